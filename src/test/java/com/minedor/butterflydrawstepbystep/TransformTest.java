/*
 * Tests touch transforms on the drawing screen at a 1280 by 720 dp landscape size. One finger
 * drags the transform layer, two fingers scale it around the midpoint where the pinch began, and
 * reset restores it. In drawing mode a pinch adds no stroke while one finger still draws.
 * TwoPointerGestureDetector is also driven directly through a Recorder listener, and
 * ViewTransformListener.applyTransform is checked for its scale clamp and angle wrap. The touch
 * and pointerAction helpers build the synthetic multi-pointer events all tests feed in.
 */
package com.minedor.butterflydrawstepbystep;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minedor.butterflydrawstepbystep.draw.LineDraw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.icons.TwoPointerGestureDetector;
import app.icons.ViewTransformListener;

import static com.minedor.butterflydrawstepbystep.PaperModeTest.stepDrawn;
import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class TransformTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    /** A touch event with x, y pairs for pointer ids 0, 1, ..., all at that pressure. */
    static MotionEvent touch(int action, float pressure, float... xy) {
        // An odd number of coordinates drops the last one. Pointer id i always sits at index i, so
        // ids and indices match.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressure;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime. The precisions are 1, and meta
        // state, buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Packs the pointer index above the action bits, e.g. ACTION_POINTER_DOWN (5) for index 1 with
     * shift 8 gives 5 | 256 = 261.
     */
    static int pointerAction(int masked, int index) {
        return masked | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void oneFingerDragsAndTwoFingersPinch() {
        // Opens the design in row 19 through its paper button.
        openDesign(19, R.id.iv_paper);
        View layer = DrawActivity.transformLayer;
        View stage = DrawActivity.inflatedView;
        // the listener is off while the guide animates and back once it has drawn
        idleUntil(() -> DrawActivity.penView.getVisibility() == View.VISIBLE);
        // No touch listener sits on the layer while the guide is still animating.
        assertEquals(null, shadowOf(layer).getOnTouchListener());
        stepDrawn();
        assertEquals(DrawActivity.touchHandler, shadowOf(layer).getOnTouchListener());

        // Events enter through the stage, yet the layer moves by the finger's total travel: (340 -
        // 300, 320 - 300) = (40, 20).
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 300, 300));
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 320, 310));
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 340, 320));
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 340, 320));
        assertEquals(40, layer.getTranslationX(), 0.01);
        assertEquals(20, layer.getTranslationY(), 0.01);

        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 300, 300));
        // Fingers at 300 and 400 start a pinch with span 100 and midpoint x 350. Moving the second
        // finger to 450 makes the span 150, so the scale is 150 / 100 = 1.5.
        stage.dispatchTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 300, 300, 400, 300));
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 300, 300, 450, 300));
        assertEquals(1.5F, layer.getScaleX(), 0.001F);
        assertEquals(1.5F, layer.getScaleY(), 0.001F);
        // scaled around the point between the fingers where the pinch began
        assertEquals(350 - 40, layer.getPivotX(), 0.01);
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 300, 300, 600, 300));
        // The span has tripled, from 100 to 300, yet the layer reads 2.0.
        assertEquals(2.0F, layer.getScaleX(), 0.001F);

        DrawActivity.resetButton.performClick();
        assertEquals(1.0F, layer.getScaleX(), 0.001F);
        assertEquals(0, layer.getTranslationX(), 0.01);
    }

    @Test
    public void inDrawingModeTwoFingersPinchAndOneFingerStillDraws() {
        openDesign(0, R.id.iv_draw);
        DrawOnScreenTest.finishGuide();
        View layer = DrawActivity.transformLayer;
        View stage = DrawActivity.inflatedView;
        // Counted from the current size, because LineDraw.paths is static and may already hold
        // paths.
        int strokes = LineDraw.paths.size();
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 400, 300));
        // The pinch starts with a lone finger down, yet it adds no stroke. Span 100 to 150 gives a
        // scale of 1.5.
        stage.dispatchTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 400, 300, 500, 300));
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 400, 300, 550, 300));
        stage.dispatchTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 1), 1, 400, 300, 550, 300));
        stage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 400, 300));
        assertEquals(1.5F, layer.getScaleX(), 0.001F);
        assertEquals(strokes, LineDraw.paths.size());

        // A one-finger stroke afterwards adds exactly one path and leaves the scale as the pinch
        // set it.
        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        assertEquals(strokes + 1, LineDraw.paths.size());
        assertEquals(1.5F, layer.getScaleX(), 0.001F);
    }

    /**
     * Logs each callback with the detector's focus or scale ratio at that moment, and returns true
     * so the detector goes on.
     */
    static class Recorder implements TwoPointerGestureDetector.GestureListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onGestureBegin(View view, TwoPointerGestureDetector detector) {
            calls.add("begin " + detector.getFocusX() + "," + detector.getFocusY());
            return true;
        }

        @Override
        public boolean onGestureScale(View view, TwoPointerGestureDetector detector) {
            calls.add("scale " + detector.getScaleRatio());
            return true;
        }

        @Override
        public void onGestureEnd(View view, TwoPointerGestureDetector detector) {
            calls.add("end " + detector.getFocusX() + "," + detector.getFocusY());
        }
    }

    @Test
    public void detectorFollowsTwoPointersAndSkipsPressureDrops() {
        View view = new View(org.robolectric.RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        TwoPointerGestureDetector detector = new TwoPointerGestureDetector(recorder);
        detector.handleTouch(view, touch(MotionEvent.ACTION_DOWN, 1, 100, 200));
        // The second pointer begins the gesture with focus ((100 + 300) / 2, 200) = (200, 200).
        detector.handleTouch(view, touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), 1, 100, 200, 300, 200));
        assertTrue(detector.isInProgress());
        // Span 200 to 300 gives the recorded ratio 1.5.
        detector.handleTouch(view, touch(MotionEvent.ACTION_MOVE, 1, 100, 200, 400, 200));
        // a move whose pressure falls below two thirds of the last is skipped
        detector.handleTouch(view, touch(MotionEvent.ACTION_MOVE, 0.5F, 100, 200, 500, 200));
        // lifting the first finger ends the gesture with the focus on the one left
        detector.handleTouch(view, touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 0), 0.5F, 100, 200, 400, 200));
        assertFalse(detector.isInProgress());
        // Exactly three calls in this order, so the low-pressure move at 500 left no entry.
        assertEquals(List.of("begin 200.0,200.0", "scale 1.5", "end 400.0,200.0"), recorder.calls);
    }

    @Test
    public void applyTransformClampsTheScaleAndWrapsTheAngle() {
        View view = new View(org.robolectric.RuntimeEnvironment.getApplication());
        view.setScaleX(1.5F);
        view.setRotation(170);
        ViewTransformListener.TransformParams params = new ViewTransformListener.TransformParams();
        params.scale = 1.5F;
        params.rotation = 30;
        params.minScaleLimit = 0.2F;
        params.maxScaleLimit = 2.0F;
        ViewTransformListener.applyTransform(view, params);
        assertEquals(2.0F, view.getScaleX(), 0.001F);
        assertEquals(2.0F, view.getScaleY(), 0.001F);
        assertEquals(-160, view.getRotation(), 0.01);

        params.scale = 0.01F;
        params.rotation = -30;
        ViewTransformListener.applyTransform(view, params);
        assertEquals(0.2F, view.getScaleX(), 0.001F);
        assertEquals(170, view.getRotation(), 0.01);
    }
}
