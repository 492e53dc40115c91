/*
 * Copies view ids from R.id into int constants, grouped by screen with blank lines between the
 * groups. The first five ids have two names each, a dialog* name and the resource's own snake_case
 * name. Both names hold one value, so findViewById with either reaches the same view.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

/** View ids; the dialog* names and their snake_case twins stand for the same views. */
public class ViewIds {
    /**
     * Dialog views: the title and message texts and three buttons. The tests click the confirm
     * button to accept a save, an exit or a restart.
     */
    public static final int dialogTitle = R.id.title_text;
    public static final int title_text = R.id.title_text;
    public static final int dialogMessage = R.id.message_text;
    public static final int message_text = R.id.message_text;
    public static final int dialogClose = R.id.cancel_button;
    public static final int cancel_button = R.id.cancel_button;
    public static final int dialogNegative = R.id.keep_button;
    public static final int keep_button = R.id.keep_button;
    public static final int dialogPositive = R.id.confirm_button;
    public static final int confirm_button = R.id.confirm_button;

    /**
     * Controls of the drawing screen. They include navigation, the page counter that shows steps
     * as "1/18", and the pen, eraser, size and colour tools. The size and colour panels also live
     * here, with their seek bar, brush preview and swatch list.
     */
    public static final int rootLayout = R.id.rootLayout;
    public static final int blockerImage = R.id.blockerImage;
    public static final int backButton = R.id.backButton;
    public static final int mirrorButton = R.id.mirrorButton;
    public static final int flipButton = R.id.flipButton;
    public static final int finishButton = R.id.finishButton;
    public static final int shareButton = R.id.shareButton;
    public static final int completeLayout = R.id.completeLayout;
    public static final int gifView = R.id.gifView;
    public static final int prevButton = R.id.prevButton;
    public static final int nextButton = R.id.nextButton;
    public static final int pageCounter = R.id.pageCounter;
    public static final int toolsLayout = R.id.toolsLayout;
    public static final int eraserButton = R.id.eraserButton;
    public static final int penButton = R.id.penButton;
    public static final int sizeButton = R.id.sizeButton;
    public static final int sizeCloseButton = R.id.sizeCloseButton;
    public static final int colorButton = R.id.colorButton;
    public static final int exitButton = R.id.exitButton;
    public static final int undoButton = R.id.undoButton;
    public static final int clearButton = R.id.clearButton;
    public static final int restartButton = R.id.restartButton;
    public static final int resetButton = R.id.resetButton;
    public static final int sizePanel = R.id.sizePanel;
    public static final int brushSizeSeekBar = R.id.brushSizeSeekBar;
    public static final int brushPreview = R.id.brushPreview;
    public static final int colorPanel = R.id.colorPanel;
    public static final int colorList = R.id.colorList;
    public static final int stageLayout = R.id.stageLayout;

    /**
     * The layers of the drawing stage, among them the preview and step images, the guide path
     * view, the finger-drawing layer, the transform layer and the two pens.
     */
    public static final int previewImage = R.id.previewImage;
    public static final int drawLayout = R.id.drawLayout;
    public static final int overlayLayout = R.id.overlayLayout;
    public static final int transformLayer = R.id.transformLayer;
    public static final int canvasLayout = R.id.canvasLayout;
    public static final int outlineImage = R.id.outlineImage;
    public static final int stepImage = R.id.stepImage;
    public static final int pathView = R.id.pathView;
    public static final int lineDraw = R.id.lineDraw;
    public static final int penView = R.id.penView;
    public static final int hintPenView = R.id.hintPenView;

    /**
     * Views inside one colour swatch row: the swatch that picks a colour when clicked, and the
     * mark shown only on the chosen one.
     */
    public static final int selectedMark = R.id.selectedMark;
    public static final int colorSwatch = R.id.colorSwatch;

    /**
     * Snake_case ids of a toolbar, its back, share and delete buttons, and a preview image.
     */
    public static final int toolbar_layout = R.id.toolbar_layout;
    public static final int back_button = R.id.back_button;
    public static final int share_button = R.id.share_button;
    public static final int delete_button = R.id.delete_button;
    public static final int preview_image = R.id.preview_image;

    /**
     * Two toolbars, select, select-all, delete and share buttons, a count text, a recycler view
     * and an empty-state view.
     */
    public static final int main_toolbar = R.id.main_toolbar;
    public static final int selection_toolbar = R.id.selection_toolbar;
    public static final int select_button = R.id.select_button;
    public static final int select_all_button = R.id.select_all_button;
    public static final int delete_selected_button = R.id.delete_selected_button;
    public static final int share_selected_button = R.id.share_selected_button;
    public static final int count_text = R.id.count_text;
    public static final int recycler_view = R.id.recycler_view;
    public static final int empty_view = R.id.empty_view;

    /**
     * Views of one list item: frame, overlay, thumbnail, checked icon and selection toggle.
     */
    public static final int item_frame = R.id.item_frame;
    public static final int normal_overlay = R.id.normal_overlay;
    public static final int thumbnail = R.id.thumbnail;
    public static final int checked_icon = R.id.checked_icon;
    public static final int select_toggle = R.id.select_toggle;
}
