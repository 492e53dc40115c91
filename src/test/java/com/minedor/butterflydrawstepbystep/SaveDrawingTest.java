/*
 * Tests of the save flow in drawing mode on a large landscape screen. Each test opens design 0 for
 * free drawing, lets its guide end with finishGuide, draws with stroke on the lineDraw view, and
 * taps finish. finish then waits for either of two outcomes: a save dialog, or a toast with no
 * dialog. A confirmed save writes a cropped image to the gallery folder and a layer file, stores
 * progress in shared preferences, and opens the preview. cropToContent is also checked on its own
 * with a hand-made bitmap.
 */
package com.minedor.butterflydrawstepbystep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import util.DrawStore;

import static com.minedor.butterflydrawstepbystep.DrawOnScreenTest.finishGuide;
import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class SaveDrawingTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    static File galleryFolder(DrawActivity draw) {
        return new File(draw.getExternalMediaDirs()[0], draw.getString(R.string.app_name));
    }

    /** Finish, then wait for the check to end: the save dialog, or a toast and no dialog. */
    static Dialog finish(DrawActivity draw) {
        // Keeps the dialog shown before the tap, so a new save dialog can be told from it.
        // getLatestDialog returns null when none has been shown, and openDesign has already shown
        // the mode dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        DrawActivity.finishButton.performClick();
        // && binds tighter than ||. The wait ends either when the latest dialog is no longer
        // showing (the check ended with a toast) or when a new dialog with a confirm button has
        // appeared.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button) != null);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null when the check ended without a save dialog.
        return latest.isShowing() && latest.findViewById(R.id.confirm_button) != null ? latest : null;
    }

    @Test
    public void confirmedSaveWritesTheFilesAndOpensThePreview() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        // A diagonal from (40, 40) to (160, 140). At x = 100 it is halfway along, at y = 90, the
        // point the layer check reads below.
        stroke(DrawActivity.lineDraw, 40, 40, 160, 140);
        Dialog save = finish(draw);
        save.findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> shadowOf(draw).peekNextStartedActivity() != null);

        File[] gallery = galleryFolder(draw).listFiles();
        assertEquals(1, gallery.length);
        assertTrue(gallery[0].getName().matches("DRAW-\\d+\\.png"));
        Bitmap canvas = BitmapFactory.decodeFile(gallery[0].getPath());
        // The gallery copy has a white background, seen at a corner the stroke never reaches.
        assertEquals(Color.WHITE, canvas.getPixel(2, canvas.getHeight() - 2));
        Bitmap layer = BitmapFactory.decodeFile(new File(draw.getFilesDir(), "Saved Draw/0/DRAW.png").getPath());
        // The layer file is transparent where nothing was drawn, and has ink at (100, 90) on the
        // stroke.
        assertEquals(0, layer.getPixel(2, layer.getHeight() - 2));
        assertTrue(layer.getPixel(100, 90) != 0);
        // Design 0's count under "drawapp" becomes 1, and the gallery file's name maps to "0_1".
        assertEquals(1, DrawStore.getInt(draw, "drawapp", "0", 0));
        assertEquals("0_1", draw.getSharedPreferences("drawapp", 0).getString(gallery[0].getName(), null));
        assertEquals(draw.getString(R.string.saved_toast), ShadowToast.getTextOfLatestToast());

        assertTrue(draw.isFinishing());
        Intent intent = shadowOf(draw).peekNextStartedActivity();
        assertEquals(gallery[0].getPath(), intent.getStringExtra("path"));
        // The preview is told it came from the editor, which makes it landscape.
        assertTrue(intent.getBooleanExtra("isFromEditor", false));
        PreviewActivity preview = follow(draw, PreviewActivity.class);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());

        // the grid shows the new progress and the saved drawing on that row
        SelectionListActivity grid = start(SelectionListActivity.class, new Intent());
        View row = row(grid, 0);
        // Row 0 now shows progress 1/18 and the complete icon.
        assertEquals("1/18", SelectionListTest.progress(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_complete).getVisibility());
    }

    @Test
    public void nothingOrAFlatLineIsNotSaved() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        finishGuide();
        // With no stroke at all, finish shows the toast at once and opens no dialog.
        DrawActivity.finishButton.performClick();
        assertEquals(draw.getString(R.string.nothing_drawn), ShadowToast.getTextOfLatestToast());

        idleFor(1000);
        // A horizontal line has a height of zero. It counts as nothing drawn, so finish returns
        // null with the same toast.
        stroke(DrawActivity.lineDraw, 40, 60, 160, 60);
        // Clears the earlier toast so only the second check can satisfy the assertion below.
        ShadowToast.reset();
        assertEquals(null, finish(draw));
        assertEquals(draw.getString(R.string.nothing_drawn), ShadowToast.getTextOfLatestToast());
        // A refused save never creates the gallery folder.
        assertTrue(!galleryFolder(draw).exists());
    }

    @Test
    public void cropToContentTakesTheDrawnBounds() {
        DrawActivity draw = openDesign(0, R.id.iv_draw);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills only x 30 to 130 and y 10 to 60, so the content bounds are 100 by 50 and the
        // crop's first pixel is blue.
        canvas.clipRect(30, 10, 130, 60);
        canvas.drawColor(Color.BLUE);
        Bitmap cropped = draw.cropToContent(bitmap);
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
    }
}
