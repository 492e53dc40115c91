/*
 * Gives the ids of two sound resources under short names.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

public class ResRaw {
    public static final int completeSound = R.raw.complete_sound;
    public static final int traceSound = R.raw.trace_sound;
}
