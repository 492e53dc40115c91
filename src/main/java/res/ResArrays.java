/*
 * Gives the brushColors array id; the drawing screen's swatches follow this list in order.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

public class ResArrays {
    public static final int brushColors = R.array.brushColors;
}
