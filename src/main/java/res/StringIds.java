/*
 * Copies string resource ids into int constants. appName, shareText and shareChooserTitle each
 * have a snake_case twin holding the same value, so code using either naming style reaches the
 * same string. Every other string has one name here.
 */
package res;

import com.minedor.butterflydrawstepbystep.R;

/** String resource ids; appName/app_name, shareText/share_template and shareChooserTitle/share_via are one string each. */
public class StringIds {
    public static final int appName = R.string.app_name;
    public static final int app_name = R.string.app_name;
    public static final int shareText = R.string.share_template;
    public static final int share_template = R.string.share_template;
    public static final int shareChooserTitle = R.string.share_via;
    public static final int share_via = R.string.share_via;
    /**
     * Messages for waiting states: loading, checking, saving and preparing.
     */
    public static final int loading = R.string.loading;
    public static final int checkingMessage = R.string.checking_message;
    public static final int savingMessage = R.string.saving_message;
    public static final int preparingMessage = R.string.preparing_message;
    public static final int savedToast = R.string.saved_toast;
    public static final int errorMessage = R.string.error_message;
    /**
     * nothing_to_reset is the toast the drawing screen shows when a confirmed restart at step 0
     * finds nothing drawn, as DrawOnScreenTest asserts.
     */
    public static final int nothingDrawn = R.string.nothing_drawn;
    public static final int nothingToReset = R.string.nothing_to_reset;
    public static final int drawingHiddenMessage = R.string.drawing_hidden_message;
    /**
     * Title and message pairs for the save, exit, paper-exit and reset confirmation dialogs.
     */
    public static final int saveTitle = R.string.save_title;
    public static final int saveMessage = R.string.save_message;
    public static final int exitTitle = R.string.exit_title;
    public static final int exitMessage = R.string.exit_message;
    public static final int exitPaperTitle = R.string.exit_paper_title;
    public static final int exitPaperMessage = R.string.exit_paper_message;
    public static final int resetTitle = R.string.reset_title;
    public static final int resetMessage = R.string.reset_message;
    /**
     * Deletion strings keep their snake_case resource names, with a separate message for
     * delete_preview.
     */
    public static final int delete_title = R.string.delete_title;
    public static final int delete_message = R.string.delete_message;
    public static final int delete_preview_message = R.string.delete_preview_message;
    public static final int deleted = R.string.deleted;
    public static final int no_selected_images = R.string.no_selected_images;
}
