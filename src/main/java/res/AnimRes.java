/*
 * Gives the pulse and enter animation ids short constant names.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

public class AnimRes {
    public static final int pulse = R.anim.pulse;
    public static final int enterAnim = R.anim.enter_anim;
}
