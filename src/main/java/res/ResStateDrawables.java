/*
 * Pairs an on drawable and an off drawable for each tool button and each selection control, so a
 * button shows one or the other by its state.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

/** On and off drawables of the tool and selection buttons, and the completion GIF. */
public class ResStateDrawables {
    public static final int penOn = R.drawable.ic_pen_on;
    public static final int penOff = R.drawable.ic_pen_off;
    public static final int eraserOn = R.drawable.ic_eraser_on;
    public static final int eraserOff = R.drawable.ic_eraser_off;
    public static final int sizeOn = R.drawable.ic_size_on;
    public static final int sizeOff = R.drawable.ic_size_off;
    public static final int colorOn = R.drawable.ic_color_on;
    public static final int colorOff = R.drawable.ic_color_off;
    public static final int select_all_on = R.drawable.ic_select_all_on;
    public static final int select_all_off = R.drawable.ic_select_all_off;
    public static final int item_checked = R.drawable.ic_item_checked;
    public static final int item_unchecked = R.drawable.ic_item_unchecked;
    /**
     * Unlike the rest of this class, this id comes from R.raw, not R.drawable, so it is loaded as
     * a raw resource.
     */
    public static final int completeGif = R.raw.complete;
}
