/*
 * The finger-drawing layer of the drawing screen. Every stroke is a Path with its own Paint in the
 * static paths list, and onDraw replays that list into a separate layer, so eraser strokes cut
 * through earlier strokes but not the views beneath. onTouchEvent turns one finger into a stroke
 * and hands two-finger touches to DrawActivity.touchHandler. A finished stroke makes
 * DrawActivity.nextButton visible and enabled.
 */
package com.minedor.butterflydrawstepbystep.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.minedor.butterflydrawstepbystep.DrawActivity;

import java.util.ArrayList;

/**
 * The finger-drawing layer. Each touch, while the view is enabled, adds a stroke in the brush
 * colour and size, or an eraser stroke that clears what lies under it on this layer.
 */
public class LineDraw extends View {
    /** The strokes drawn, oldest first; a non-empty list means the drawing has unsaved strokes. */
    public static ArrayList<Pair<Path, Paint>> paths = new ArrayList<>();
    /**
     * Static, so one setting covers every instance. newStrokePaint reads it when a stroke starts,
     * so toggling it mid-stroke affects only the next stroke.
     */
    public static boolean eraseMode = false;
    /** Hides the ring at the last touch point until the next touch. */
    public boolean frozen;
    /** Empties the layer on the next onDraw. */
    public boolean clearRequested;
    /** Set by a touch: the ring marks the last touch point. */
    public boolean showing;
    /**
     * The default 5 gives a 15 px stroke and a ring of radius 7.5.
     */
    private float brushSize = 5.0F;
    private int brushColor = Color.BLACK;
    private float touchX;
    private float touchY;
    /**
     * The stroke the finger is drawing, or null when none is in progress, so MOVE and UP with no
     * live stroke add nothing.
     */
    private Path currentPath;
    /** Set from a second finger until the last one lifts: the touch zooms and moves the drawing. */
    private boolean transforming;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2.0F);
    }

    public float getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
    }

    public boolean hasDrawing() {
        return !paths.isEmpty();
    }

    /**
     * Drops only the newest stroke; on an empty list it just redraws.
     */
    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
        }
        invalidate();
    }

    /**
     * Empties the list at once, unlike clearRequested, which waits for the next onDraw.
     */
    public void clear() {
        paths.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag resets itself, so one request clears the strokes made up to then, and strokes
        // made after it stay.
        if (clearRequested) {
            clearRequested = false;
            paths.clear();
        }
        // The strokes go into a layer of their own, so eraser strokes clear only this layer.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Pair<Path, Paint> stroke : paths) {
            canvas.drawPath(stroke.first, stroke.second);
        }
        canvas.restoreToCount(layer);
        // The ring's radius is 1.5 times the brush size, half the stroke width, so it outlines the
        // stroke the next touch would make.
        if (showing && !frozen) {
            ringPaint.setColor(brushColor);
            canvas.drawCircle(touchX, touchY, brushSize * 1.5F, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch reach the views beneath.
        if (!isEnabled()) {
            return false;
        }
        // One finger draws. A second finger drops the stroke the first began, and the touch goes to
        // the handler of transformLayer, whose coordinates this layer shares, until the last lifts.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Every new gesture starts as drawing.
            transforming = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && !transforming) {
            // The first finger's DOWN always began a stroke, the last one in paths.
            transforming = true;
            showing = false;
            currentPath = null;
            // Removes that stroke, so a pinch leaves no mark on the layer.
            undo();
        }
        // DOWN always goes to the handler too, so it has the first finger's start if a second
        // finger follows.
        if (action == MotionEvent.ACTION_DOWN || transforming) {
            DrawActivity.touchHandler.onTouch(DrawActivity.transformLayer, event);
            if (transforming) {
                // While transforming nothing is drawn, and this holds until the next DOWN resets
                // the flag.
                return true;
            }
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(touchX, touchY);
                // The stroke joins the list at DOWN, so it shows while the finger moves and undo
                // can take it back.
                paths.add(new Pair<>(currentPath, newStrokePaint()));
                frozen = false;
                showing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(touchX, touchY);
                    currentPath = null;
                    // A finished stroke lets the user go on to the next step.
                    DrawActivity.nextButton.setVisibility(View.VISIBLE);
                    DrawActivity.nextButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Each stroke gets a new Paint, so later changes of size, colour or eraser mode leave earlier
     * strokes as they were drawn.
     */
    private Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // As wide as the dot of the brush preview, whose radius is 1.5 times the brush size.
        paint.setStrokeWidth(brushSize * 3.0F);
        paint.setColor(brushColor);
        if (eraseMode) {
            // CLEAR wipes the pixels under the stroke inside the saved layer, so an eraser
            // stroke's colour never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }
}
