/*
 * Copies drawable resource ids into int constants that code outside the app package can read by
 * name. Each dialog button and each next-button variant has its own drawable.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

/** Drawables of the dialog buttons, the next button and the colour swatch; confirmIcon/confirm_icon is one. */
public class DialogIconIds {
    public static final int confirmIcon = R.drawable.ic_confirm;
    public static final int confirm_icon = R.drawable.ic_confirm;
    public static final int cancelIcon = R.drawable.ic_cancel;
    public static final int keep_icon = R.drawable.ic_keep;
    public static final int exitYesIcon = R.drawable.ic_exit_yes;
    public static final int exitNoIcon = R.drawable.ic_exit_no;
    public static final int nextPaperIcon = R.drawable.ic_next_paper;
    public static final int nextDrawIcon = R.drawable.ic_next_draw;
    public static final int colorSwatchBackground = R.drawable.color_swatch;
}
