/*
 * Draws a small pen shape whose tip lands at (offsetX, offsetY + tipOffset) in the view's own
 * coordinates. The outline is built once in the constructor, with its tip at the origin and its
 * body reaching tipOffset upwards. onDraw only translates the canvas to place it, so moving the
 * pen means changing the offsets or the view's translation and invalidating.
 */
package com.minedor.butterflydrawstepbystep.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A full-stage view that draws a pen. Its tip sits at (offsetX, offsetY) plus the view's
 * translation, so PathView moves the tip along a guide path by translating the view.
 */
public class PenView extends View {
    /** Distance from the drawn origin down to the tip; PathView lifts the translation by it. */
    public static float tipOffset = 60.0F;
    /**
     * Where the drawn pen starts; the tip lies tipOffset below offsetY.
     */
    public int offsetX;
    public int offsetY;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pen = new Path();

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF4511E);
        // Tip at the origin, body upwards.
        pen.moveTo(0.0F, 0.0F);
        pen.lineTo(-9.0F, -20.0F);
        pen.lineTo(-9.0F, -tipOffset);
        pen.lineTo(9.0F, -tipOffset);
        pen.lineTo(9.0F, -20.0F);
        pen.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // With tipOffset 60 and offsetY 100, the tip lands at y 160 and the body's top end at y
        // 100, so offsetY marks the top of the pen.
        canvas.translate(offsetX, offsetY + tipOffset);
        // save and restore keep this translation away from anything drawn on the canvas
        // afterwards.
        canvas.drawPath(pen, paint);
        canvas.restore();
    }
}
