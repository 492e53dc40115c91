/*
 * Adds to PointF a signed angle between two vectors, found from the difference of their atan2
 * directions.
 */
package com.minedor.butterflydrawstepbystep.draw;

import android.graphics.PointF;

/** A 2D vector, as the two-finger gesture code uses it for the line between the fingers. */
public class Vector2D extends PointF {

    /** The signed angle in degrees that turns the first vector onto the second, within -180..180. */
    public static float getAngle(Vector2D from, Vector2D to) {
        double degrees = Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
        // The difference of two atan2 results lies within -360..360, so one wrap of 360 is enough:
        // from 170 degrees to -170 degrees gives -340, which wraps to 20.
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
