/*
 * A TextView that paints its own progress fill under its text. onDraw lays a dark grey track over
 * the full size, then a rectangle in the fill colour, then lets TextView draw the text on top.
 * setProgress and setBackgroundColor only store a value and invalidate, so they can be called in
 * any order.
 */
package com.minedor.butterflydrawstepbystep.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A bar that shows its text over a dark track, filled from the left for progress percent of its
 * width in the colour given by setBackgroundColor.
 */
public class ButtonProgressBar extends TextView {
    private final Paint trackPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private int progress;

    public ButtonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFF424242);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden so the colour goes to the fill and never becomes the view's real background.
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // progress is a percentage of the width: 40 on a 250 px bar fills 100 px. Nothing clamps
        // it, and the float division keeps fractions of a pixel.
        canvas.drawRect(0, 0, getWidth() * progress / 100.0F, getHeight(), fillPaint);
        // Last, so the text draws over both rectangles.
        super.onDraw(canvas);
    }
}
