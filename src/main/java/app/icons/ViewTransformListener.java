/*
 * Moves, scales and optionally rotates the view it is attached to in response to touches. Each
 * event first goes to an optional external listener, whose result is ignored, and then to the
 * two-finger detector, whose callbacks build a TransformParams and apply it through
 * applyTransform. Single-finger drags are handled in onTouch itself and are skipped while the
 * detector has a gesture in progress. All changes go through the view's pivot, translation, scale
 * and rotation properties, and every event is consumed.
 */
package app.icons;

import android.view.MotionEvent;
import android.view.View;

import com.minedor.butterflydrawstepbystep.draw.Vector2D;

public class ViewTransformListener implements View.OnTouchListener {
   /**
    * Static, so it holds the last scale applied by any instance.
    */
   public static float lastScale;
   private float lastTouchX;
   private float lastTouchY;
   public boolean rotateEnabled = false;
   public boolean translateEnabled = true;
   public boolean scaleEnabled = true;
   public float minScale = 0.2F;
   public float maxScale = 2.0F;
   View.OnTouchListener externalTouchListener = null;
   private int activePointerId = -1;
   private TwoPointerGestureDetector gestureDetector = new TwoPointerGestureDetector(new GestureHandler());

   /**
    * Changes the pivot without a visible jump: the view's local origin is mapped through its
    * matrix before and after the change, and the translation is shifted back by the difference.
    */
   private static void setPivotPreservingOffset(View v, float pivotX, float pivotY) {
      if (v.getPivotX() != pivotX || v.getPivotY() != pivotY) {
         float[] prevPoint = new float[]{0.0F, 0.0F};
         v.getMatrix().mapPoints(prevPoint);
         v.setPivotX(pivotX);
         v.setPivotY(pivotY);
         float[] currPoint = new float[]{0.0F, 0.0F};
         v.getMatrix().mapPoints(currPoint);
         float dx = currPoint[0] - prevPoint[0];
         float dy = currPoint[1] - prevPoint[1];
         v.setTranslationX(v.getTranslationX() - dx);
         v.setTranslationY(v.getTranslationY() - dy);
      }

   }

   /**
    * Wraps by only one turn, so 190 becomes -170 and -200 becomes 160, while values beyond 540 in
    * either direction stay outside the -180 to 180 range.
    */
   private static float normalizeAngle(float angle) {
      if (angle > 180.0F) {
         angle -= 360.0F;
      } else if (angle < -180.0F) {
         angle += 360.0F;
      }

      return angle;
   }

   /**
    * The delta is mapped through the view's matrix, which applies scale and rotation but not
    * translation, so at scale 2 a 10-pixel local move adds 20 to the translation.
    */
   private static void translateView(View view, float dx, float dy) {
      float[] d = new float[]{dx, dy};
      view.getMatrix().mapVectors(d);
      view.setTranslationX(view.getTranslationX() + d[0]);
      view.setTranslationY(view.getTranslationY() + d[1]);
   }

   /**
    * The pivot is set first so that scale and rotation use it. The scale is clamped: a current 1.8
    * times 1.5 gives 2.7, which the default max limits to 2.0.
    */
   public static void applyTransform(View view, ViewTransformListener.TransformParams p) {
      setPivotPreservingOffset(view, p.pivotX, p.pivotY);

      translateView(view, p.translateX, p.translateY);

      lastScale = view.getScaleX() * p.scale;
      lastScale = Math.max(p.minScaleLimit, Math.min(p.maxScaleLimit, lastScale));
      view.setScaleX(lastScale);
      view.setScaleY(lastScale);

      float rotation = view.getRotation() + p.rotation;
      rotation = normalizeAngle(rotation);
      view.setRotation(rotation);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      View.OnTouchListener listener = this.externalTouchListener;
      if (listener != null) {
         listener.onTouch(view, event);
      }
      // The detector sees every event, so two-finger scaling still works when translateEnabled is
      // false.
      this.gestureDetector.handleTouch(view, event);
      if (!this.translateEnabled) {
         return true;
      }
      int action = event.getAction();
      int maskedAction = event.getActionMasked();
      if (maskedAction == MotionEvent.ACTION_DOWN) {
         this.lastTouchX = event.getX();
         this.lastTouchY = event.getY();
         this.activePointerId = event.getPointerId(0);
      } else if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
         this.activePointerId = -1;
      } else if (maskedAction == MotionEvent.ACTION_MOVE) {
         int pointerIndex = event.findPointerIndex(this.activePointerId);
         if (pointerIndex != -1) {
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            if (!this.gestureDetector.isInProgress()) {
               // lastTouch stays at the down point; event coordinates are local to the moved view,
               // so the offset from that point reflects movement since the previous shift.
               translateView(view, x - this.lastTouchX, y - this.lastTouchY);
            }
         }
      } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
         // index of the pointer that went up
         int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         if (event.getPointerId(pointerIndex) == this.activePointerId) {
            // Hands the drag to the other of the first two pointers: index 1 if index 0 lifted,
            // and index 0 otherwise.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            this.lastTouchX = event.getX(newPointerIndex);
            this.lastTouchY = event.getY(newPointerIndex);
            this.activePointerId = event.getPointerId(newPointerIndex);
         }
      }
      return true;
   }

   /**
    * Deltas for one update: translation in view-local units, rotation in degrees added to the
    * current rotation, a scale factor multiplied into the current scale, the pivot, and the clamp
    * bounds.
    */
   public static class TransformParams {
      public float translateX;
      public float translateY;
      public float rotation;
      public float scale;
      public float pivotX;
      public float pivotY;
      public float minScaleLimit;
      public float maxScaleLimit;
   }

   /**
    * Captures the focus point and finger vector at gesture start; every later update is measured
    * against these rather than against the previous update.
    */
   private class GestureHandler extends TwoPointerGestureDetector.GestureListenerAdapter {
      private float startFocusX;
      private float startFocusY;
      private Vector2D lastFocus = new Vector2D();

      @Override
      public boolean onGestureBegin(View view, TwoPointerGestureDetector detector) {
         this.startFocusX = detector.getFocusX();
         this.startFocusY = detector.getFocusY();
         this.lastFocus.set(detector.getFocusDelta());
         return true;
      }

      @Override
      public boolean onGestureScale(View view, TwoPointerGestureDetector detector) {
         ViewTransformListener.TransformParams params = new ViewTransformListener.TransformParams();
         params.scale = ViewTransformListener.this.scaleEnabled ? detector.getScaleRatio() : 1.0F;
         // Rotation is the Vector2D.getAngle result between the starting finger vector and the
         // current one.
         params.rotation = ViewTransformListener.this.rotateEnabled ? Vector2D.getAngle(this.lastFocus, detector.getFocusDelta()) : 0.0F;
         params.translateX = ViewTransformListener.this.translateEnabled ? detector.getFocusX() - this.startFocusX : 0.0F;
         params.translateY = ViewTransformListener.this.translateEnabled ? detector.getFocusY() - this.startFocusY : 0.0F;
         params.pivotX = this.startFocusX;
         params.pivotY = this.startFocusY;
         params.minScaleLimit = ViewTransformListener.this.minScale;
         params.maxScaleLimit = ViewTransformListener.this.maxScale;
         ViewTransformListener.applyTransform(view, params);
         // Returning false keeps the detector's baseline event at the gesture start.
         return false;
      }
   }
}
