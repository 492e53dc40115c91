/*
 * Turns raw touch events into a two-finger gesture defined by a primary and a secondary pointer
 * id. handleTouch tracks those ids as fingers go down and up, and keeps a copied baseline event
 * (prevEvent) and a copied current event. Through updateFromEvent it derives the vector between
 * the two fingers, their midpoint and their summed pressure. The listener is told when a pair
 * starts, on each accepted move, and when the pair ends or changes; its return values decide
 * whether the gesture counts as in progress and whether the baseline moves forward. Span lengths
 * and the scale ratio are computed lazily from those vectors and cached until the next update.
 */
package app.icons;

import android.view.MotionEvent;
import android.view.View;

import com.minedor.butterflydrawstepbystep.draw.Vector2D;

public class TwoPointerGestureDetector {
   private final TwoPointerGestureDetector.GestureListener listener;
   /**
    * True only while the listener has accepted the current pair in onGestureBegin.
    */
   private boolean inProgress;
   /**
    * Decides which old id survives when another finger lands mid-gesture: true keeps the old
    * primary, while false promotes the old secondary to primary.
    */
   private boolean swapPending;
   private float currSpanX;
   private float spanDeltaX;
   private float currSpanY;
   private float spanDeltaY;
   /**
    * The span and ratio caches use -1 to mean unset, a value a length never takes, so each getter
    * recomputes once after every update.
    */
   private float currentSpan;
   private float previousSpan;
   private float scaleRatio;
   private long timeDelta;
   private float focusX;
   private float focusY;
   private MotionEvent currEvent;
   private Vector2D focusDelta;
   private MotionEvent prevEvent;
   private float currentPressure;
   private float previousPressure;
   private int primaryPointerId;
   private int secondaryPointerId;
   /**
    * Set when either tracked pointer is missing from the baseline or the current event;
    * handleTouch then ignores everything until the next ACTION_DOWN resets it.
    */
   private boolean pointersLost;
   public TwoPointerGestureDetector(TwoPointerGestureDetector.GestureListener listener) {
      this.listener = listener;
      this.focusDelta = new Vector2D();
   }

   /**
    * Returns the first pointer index that is neither actionIndex nor the index of excludeId, or -1
    * if there is none; passing -1 as actionIndex excludes only the id. With three pointers,
    * excludeId at index 0 and actionIndex 1, the result is 2.
    */
   private int findOtherPointer(MotionEvent event, int excludeId, int actionIndex) {
      int count = event.getPointerCount();
      int excludeIndex = event.findPointerIndex(excludeId);
      for (int i = 0; i < count; i++) {
         if (i != actionIndex && i != excludeIndex) {
            return i;
         }
      }
      return  -1;
   }

   /**
    * Recycles both copied events and clears the ids and flags, but leaves swapPending and the
    * computed values as they were.
    */
   private void reset() {
      if (this.prevEvent != null) {
         this.prevEvent.recycle();
         this.prevEvent = null;
      }
      if (this.currEvent != null) {
         this.currEvent.recycle();
         this.currEvent = null;
      }
      this.inProgress = false;
      this.primaryPointerId = -1;
      this.secondaryPointerId = -1;
      this.pointersLost = false;
   }

   /**
    * Requires prevEvent to be non-null, because it reads pointer positions from the baseline
    * event.
    */
   private void updateFromEvent(View view, MotionEvent event) {
      if (this.currEvent != null) {
         this.currEvent.recycle();
      }
      this.currEvent = MotionEvent.obtain(event);
      // Invalidates the cached span values so that the getters recompute them from this event.
      this.currentSpan = -1.0F;
      this.previousSpan = -1.0F;
      this.scaleRatio = -1.0F;
      this.focusDelta.set(0.0F, 0.0F);
      MotionEvent prev = this.prevEvent;
      int prevPrimaryIndex = prev.findPointerIndex(this.primaryPointerId);
      int prevSecondaryIndex = prev.findPointerIndex(this.secondaryPointerId);
      int currPrimaryIndex = event.findPointerIndex(this.primaryPointerId);
      int currSecondaryIndex = event.findPointerIndex(this.secondaryPointerId);
      // Both tracked ids must appear in both the baseline and the current event; otherwise the
      // pair is treated as lost.
      if (prevPrimaryIndex >= 0 && prevSecondaryIndex >= 0 && currPrimaryIndex >= 0 && currSecondaryIndex >= 0) {
         float prevPrimaryX = prev.getX(prevPrimaryIndex);
         float prevPrimaryY = prev.getY(prevPrimaryIndex);
         float prevSecondaryX = prev.getX(prevSecondaryIndex);
         float prevSecondaryY = prev.getY(prevSecondaryIndex);
         float currPrimaryX = event.getX(currPrimaryIndex);
         float currPrimaryY = event.getY(currPrimaryIndex);
         float currSecondaryX = event.getX(currSecondaryIndex);
         float currSecondaryY = event.getY(currSecondaryIndex);
         // Vector from primary to secondary: with the primary at (100, 200) and the secondary at
         // (300, 400) it is (200, 200), and the focus midpoint is (200, 300).
         float dx = currSecondaryX - currPrimaryX;
         float dy = currSecondaryY - currPrimaryY;
         this.focusDelta.set(dx, dy);
         this.spanDeltaX = prevSecondaryX - prevPrimaryX;
         this.spanDeltaY = prevSecondaryY - prevPrimaryY;
         this.currSpanX = dx;
         this.currSpanY = dy;
         this.focusX = currPrimaryX + dx * 0.5F;
         this.focusY = currPrimaryY + dy * 0.5F;
         // Time in milliseconds between the baseline and the current event; pressures are summed
         // over both fingers for the move filter in handleTouch.
         this.timeDelta = event.getEventTime() - prev.getEventTime();
         this.currentPressure = event.getPressure(currPrimaryIndex) + event.getPressure(currSecondaryIndex);
         this.previousPressure = prev.getPressure(prevPrimaryIndex) + prev.getPressure(prevSecondaryIndex);
      } else {
         // Ends any running gesture, and later events are refused until the next ACTION_DOWN.
         this.pointersLost = true;
         if (this.inProgress) {
            this.listener.onGestureEnd(view, this);
         }
      }
   }

   /**
    * Length of the current primary-to-secondary vector, so the (200, 200) example gives about
    * 282.8.
    */
   public float getCurrentSpan() {
      if (this.currentSpan == -1.0F) {
         this.currentSpan = (float) Math.sqrt(this.currSpanX * this.currSpanX + this.currSpanY * this.currSpanY);
      }
      return this.currentSpan;
   }

   public Vector2D getFocusDelta() {
      return this.focusDelta;
   }

   public float getFocusX() {
      return this.focusX;
   }

   public float getFocusY() {
      return this.focusY;
   }

   public float getPreviousSpan() {
      if (this.previousSpan == -1.0F) {
         this.previousSpan = (float) Math.sqrt(this.spanDeltaX * this.spanDeltaX + this.spanDeltaY * this.spanDeltaY);
      }
      return this.previousSpan;
   }

   /**
    * Current span divided by baseline span, so 150 over 100 gives 1.5. A baseline span of 0 yields
    * Infinity, or NaN when both spans are 0, by float division.
    */
   public float getScaleRatio() {
      if (this.scaleRatio == -1.0F) {
         this.scaleRatio = this.getCurrentSpan() / this.getPreviousSpan();
      }
      return this.scaleRatio;
   }

   public boolean isInProgress() {
      return this.inProgress;
   }

   /**
    * Returns false only while the pair is lost; every other event is reported as handled.
    */
   public boolean handleTouch(View view, MotionEvent event) {
      int action = event.getActionMasked();
      boolean needsUpdate = false;
      // A new touch sequence always starts from a cleared state, which also clears pointersLost.
      if (action == MotionEvent.ACTION_DOWN) {
         reset();
      }
      if (this.pointersLost) {
         return false;
      }
      if (!this.inProgress) {
         if (action == MotionEvent.ACTION_DOWN) {
            this.primaryPointerId = event.getPointerId(0);
            this.swapPending = true;
         } else if (action == MotionEvent.ACTION_UP) {
            reset();
         } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (this.prevEvent != null) {
               this.prevEvent.recycle();
            }
            this.prevEvent = MotionEvent.obtain(event);
            this.timeDelta = 0L;
            int actionIndex = event.getActionIndex();
            int primaryIndex = event.findPointerIndex(this.primaryPointerId);
            this.secondaryPointerId = event.getPointerId(actionIndex);
            if (primaryIndex < 0 || primaryIndex == actionIndex) {
               int other = this.findOtherPointer(event, this.secondaryPointerId, -1);
               this.primaryPointerId = event.getPointerId(other);
            }
            this.swapPending = false;
            this.updateFromEvent(view, event);
            this.inProgress = this.listener.onGestureBegin(view, this);
         }
      } else if (action == MotionEvent.ACTION_UP) {
         reset();
      } else if (action == MotionEvent.ACTION_MOVE) {
         this.updateFromEvent(view, event);
         // Moves where the summed pressure falls to 67% or less of the baseline's skip the
         // listener entirely; 1.0 falling to 0.6 gives a ratio of 0.6, so nothing happens. The
         // baseline advances only when the listener returns true, otherwise later ratios stay
         // measured from the older baseline.
         if (this.currentPressure / this.previousPressure > 0.67F && this.listener.onGestureScale(view, this)) {
            this.prevEvent.recycle();
            this.prevEvent = MotionEvent.obtain(event);
         }
      } else if (action == MotionEvent.ACTION_CANCEL) {
         this.listener.onGestureEnd(view, this);
         this.reset();
      } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
         this.listener.onGestureEnd(view, this);
         int prevPrimary = this.primaryPointerId;
         int prevSecondary = this.secondaryPointerId;
         this.reset();
         this.prevEvent = MotionEvent.obtain(event);
         this.primaryPointerId = !this.swapPending ? prevSecondary : prevPrimary;
         this.secondaryPointerId = event.getPointerId(event.getActionIndex());
         this.swapPending = false;
         // Falls back to another pointer when the chosen primary has left or is the new finger
         // itself.
         if (event.findPointerIndex(this.primaryPointerId) < 0 || this.primaryPointerId == this.secondaryPointerId) {
            this.primaryPointerId = event.getPointerId(this.findOtherPointer(event, this.secondaryPointerId, -1));
         }
         this.updateFromEvent(view, event);
         this.inProgress = this.listener.onGestureBegin(view, this);
      } else if (action == MotionEvent.ACTION_POINTER_UP) {
         int fingers = event.getPointerCount();
         int actionIndex = event.getActionIndex();
         int actionPointerId = event.getPointerId(actionIndex);
         // With more than two fingers, a lifted pair member is replaced by a remaining finger, if
         // one exists, and the gesture restarts; a lifted finger outside the pair only refreshes
         // the baseline.
         if (fingers > 2) {
            if (actionPointerId == this.primaryPointerId) {
               int newPrimaryIndex = this.findOtherPointer(event, this.secondaryPointerId, actionIndex);
               if (newPrimaryIndex >= 0) {
                  this.listener.onGestureEnd(view, this);
                  this.primaryPointerId = event.getPointerId(newPrimaryIndex);
                  this.swapPending = true;
                  this.prevEvent.recycle();
                  this.prevEvent = MotionEvent.obtain(event);
                  this.updateFromEvent(view, event);
                  this.inProgress = this.listener.onGestureBegin(view, this);
               } else {
                  needsUpdate = true;
               }
            } else if (actionPointerId == this.secondaryPointerId) {
               int newSecondaryIndex = this.findOtherPointer(event, this.primaryPointerId, actionIndex);
               if (newSecondaryIndex >= 0) {
                  this.listener.onGestureEnd(view, this);
                  this.secondaryPointerId = event.getPointerId(newSecondaryIndex);
                  this.swapPending = false;
                  this.prevEvent.recycle();
                  this.prevEvent = MotionEvent.obtain(event);
                  this.updateFromEvent(view, event);
                  this.inProgress = this.listener.onGestureBegin(view, this);
               } else {
                  needsUpdate = true;
               }
            }
            // Every case with more than two fingers refreshes the baseline from this event, so the
            // next move is measured from here.
            this.prevEvent.recycle();
            this.prevEvent = MotionEvent.obtain(event);
            this.updateFromEvent(view, event);
         } else {
            needsUpdate = true;
         }
         // The pair is broken: the focus moves to the remaining finger's position before
         // onGestureEnd, and that finger is kept as primary with swapPending set, so the next
         // finger to land pairs with it.
         if (needsUpdate) {
            this.updateFromEvent(view, event);
            int remainingId = actionPointerId == this.primaryPointerId ? this.secondaryPointerId : this.primaryPointerId;
            int remainingIndex = event.findPointerIndex(remainingId);
            this.focusX = event.getX(remainingIndex);
            this.focusY = event.getY(remainingIndex);
            this.listener.onGestureEnd(view, this);
            this.reset();
            this.primaryPointerId = remainingId;
            this.swapPending = true;
         }
      }

      return true;
   }

   /**
    * The result of onGestureBegin becomes inProgress; the result of onGestureScale decides whether
    * the baseline moves to the current event.
    */
   public interface GestureListener {
      boolean onGestureBegin(View view, TwoPointerGestureDetector detector);
      boolean onGestureScale(View view, TwoPointerGestureDetector detector);
      void onGestureEnd(View view, TwoPointerGestureDetector detector);
   }

   /**
    * Supplies an empty onGestureEnd, so subclasses need only implement begin and scale.
    */
   public abstract static class GestureListenerAdapter implements TwoPointerGestureDetector.GestureListener {
      @Override
      public void onGestureEnd(View view, TwoPointerGestureDetector detector) {
      }
   }
}
