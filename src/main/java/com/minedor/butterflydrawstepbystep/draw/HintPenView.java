/*
 * Keeps PenView's shape and tip placement and replaces only the paint colour, after PenView's
 * constructor has set its own.
 */
package com.minedor.butterflydrawstepbystep.draw;

import android.content.Context;
import android.util.AttributeSet;

/** The pen of the first-time hint: the same pen in another colour. */
public class HintPenView extends PenView {
    public HintPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }
}
