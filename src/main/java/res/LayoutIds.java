/*
 * Maps layout resource ids to int constants. dialogConfirm and dialog_confirm hold the same
 * layout, so code using either naming style finds it.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

/** Layout resource ids under the names DrawActivity, PreviewActivity and MyDrawingActivity use. */
public class LayoutIds {
    public static final int activityDraw = R.layout.activity_draw;
    public static final int drawingStage = R.layout.drawing_stage;
    public static final int itemColor = R.layout.item_color;
    public static final int dialogConfirm = R.layout.dialog_confirm;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int activity_preview = R.layout.activity_preview;
    public static final int activity_my_drawing = R.layout.activity_my_drawing;
    public static final int item_drawing = R.layout.item_drawing;
}
