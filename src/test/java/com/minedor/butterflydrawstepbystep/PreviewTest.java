/*
 * Tests of PreviewTest's subject, PreviewActivity, which shows one saved drawing and lets the user
 * share or delete it. It is reached two ways, told apart by the isFromEditor extra that previewOf
 * sets with the path. From the gallery it is portrait, and back just finishes. From the editor it
 * is landscape, and back closes the design grid and opens the gallery. The first test goes through
 * the real gallery screens; the second builds the screen directly with a controller so the test
 * can destroy it.
 */
package com.minedor.butterflydrawstepbystep;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    /**
     * The two extras the screen reads: the drawing's file path and whether it was opened from the
     * editor.
     */
    static Intent previewOf(File file, boolean fromEditor) {
        return new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("path", file.getPath()).putExtra("isFromEditor", fromEditor);
    }

    @Test
    public void showsSharesAndDeletesTheDrawing() throws IOException {
        File file = GalleryTest.drawing(RuntimeEnvironment.getApplication(), "DRAW-1000.png", 1_000_000L);
        MyDrawingActivity gallery = GalleryTest.openGallery();
        GalleryTest.tile(gallery, 0).findViewById(R.id.item_frame).performClick();
        PreviewActivity preview = follow(gallery, PreviewActivity.class);
        // 40 is the width GalleryTest.drawing writes, so the preview shows that file's bitmap at
        // its own size.
        assertEquals(40, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap().getWidth());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, preview.getRequestedOrientation());
        assertEquals(Color.parseColor("#012665"), ((ColorDrawable) preview.findViewById(R.id.toolbar_layout).getBackground()).getColor());

        // Sharing goes through a chooser. The inner intent's stream is a FileProvider content URI.
        preview.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.minedor.butterflydrawstepbystep.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        preview.findViewById(R.id.delete_button).performClick();
        // Keep closes the dialog and leaves the file on disk.
        ShadowDialog.getLatestDialog().findViewById(R.id.keep_button).performClick();
        assertTrue(file.exists());
        preview.findViewById(R.id.delete_button).performClick();
        // Confirm deletes the file, shows a toast, and finishes the preview without starting
        // another screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertFalse(file.exists());
        assertEquals(preview.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void fromTheEditorItClosesTheGridAndOpensTheGallery() throws IOException {
        File file = GalleryTest.drawing(RuntimeEnvironment.getApplication(), "DRAW-1000.png", 1_000_000L);
        // A running grid stands for the design list the editor was opened from, so the test can
        // check that back closes it.
        SelectionListActivity grid = start(SelectionListActivity.class, new Intent());
        // Set as the editor leaves it after a save.
        DrawActivity.saved = true;
        org.robolectric.android.controller.ActivityController<PreviewActivity> controller =
                org.robolectric.Robolectric.buildActivity(PreviewActivity.class, previewOf(file, true)).setup();
        PreviewActivity preview = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
        // From the editor, back finishes both the grid and the preview, and starts the gallery.
        preview.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(grid.isFinishing());
        assertTrue(preview.isFinishing());
        assertEquals(MyDrawingActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Destroying the preview clears DrawActivity.saved again.
        controller.pause().stop().destroy();
        assertFalse(DrawActivity.saved);
    }
}
