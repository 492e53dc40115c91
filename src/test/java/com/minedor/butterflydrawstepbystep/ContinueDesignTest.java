/*
 * Robolectric tests of resuming a design. saved writes a drawing file and a progress value the way
 * a save leaves them. Each test then opens a design's "draw on screen" row and checks the start
 * dialog, the shown preview and the step the guide lands on. startDialog tells a start dialog from
 * any other dialog by its continue button.
 */
package com.minedor.butterflydrawstepbystep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.icons.DrawState;
import util.DrawStore;

import static com.minedor.butterflydrawstepbystep.DrawOnScreenTest.finishGuide;
import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ContinueDesignTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    /** A saved drawing of that design, as a save leaves it, and its stored progress. */
    static void saved(int design, int progress) throws IOException {
        // Starting the home screen also copies the design art and gives a context for the files
        // folder and the preferences.
        MainActivity home = start(MainActivity.class, new Intent());
        // 300 px wide, so the shown preview can be recognised by its width. The black circle gives
        // it opaque pixels on a transparent ground.
        Bitmap drawing = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        drawing.eraseColor(Color.TRANSPARENT);
        new android.graphics.Canvas(drawing).drawCircle(150, 100, 40, new android.graphics.Paint());
        File folder = new File(home.getFilesDir(), "Saved Draw/" + design);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "DRAW.png"))) {
            drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Progress is stored in the "drawapp" preferences, under the design number as a string
        // key.
        DrawStore.saveInt(home, "drawapp", "" + design, progress);
    }

    /** The start dialog of the row's "draw on screen", or null when the design opens at once. */
    static Dialog startDialog(SelectionListActivity grid) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog without the continue button counts as no start dialog at all.
        return latest.findViewById(R.id.iv_continue) != null ? latest : null;
    }

    @Test
    public void continueResumesAtTheSavedStepOverTheSavedDrawing() throws IOException {
        saved(1, 9);
        SelectionListActivity grid = chooseDesign(1, R.id.iv_draw);
        // Continues from saved progress 9 of design 1.
        startDialog(grid).findViewById(R.id.iv_continue).performClick();
        DrawActivity draw = follow(grid, DrawActivity.class);

        // The saved drawing is shown over the stage, recognised by its 300 px width.
        assertEquals(View.VISIBLE, DrawActivity.previewImage.getVisibility());
        Bitmap shown = ((BitmapDrawable) DrawActivity.previewImage.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        finishGuide();
        // step 10 of design 1 has three strokes, after the 8 + 3 strokes of steps 1 to 9
        assertEquals(14, DrawState.strokeIndex);
        // Saved progress 9 resumes at step 10, and the counter shows "10/18".
        assertEquals(10, DrawState.stepIndex);
        assertEquals("10/18", ((TextView) draw.findViewById(R.id.pageCounter)).getText().toString());
    }

    @Test
    public void newStartsOverAndAFinishedDesignDoesNotAsk() throws IOException {
        saved(1, 9);
        SelectionListActivity grid = chooseDesign(1, R.id.iv_draw);
        startDialog(grid).findViewById(R.id.iv_new).performClick();
        follow(grid, DrawActivity.class);
        // New hides the saved drawing, and the guide starts again from step 1.
        assertEquals(View.GONE, DrawActivity.previewImage.getVisibility());
        finishGuide();
        assertEquals(1, DrawState.stepIndex);

        // Progress 21 on design 2 opens with no dialog, no preview and step index 0.
        saved(2, 21);
        grid = chooseDesign(2, R.id.iv_draw);
        assertEquals(null, startDialog(grid));
        follow(grid, DrawActivity.class);
        assertEquals(View.GONE, DrawActivity.previewImage.getVisibility());
        assertEquals(0, DrawState.stepIndex);
    }

    @Test
    public void aSaveAfterContinuingKeepsTheOldDrawing() {
        DrawActivity first = openDesign(0, R.id.iv_draw);
        finishGuide();
        // First session: one stroke from (40,40) to (160,140), which passes through (100,90).
        stroke(DrawActivity.lineDraw, 40, 40, 160, 140);
        SaveDrawingTest.finish(first).findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> first.isFinishing());

        SelectionListActivity grid = chooseDesign(0, R.id.iv_draw);
        startDialog(grid).findViewById(R.id.iv_continue).performClick();
        DrawActivity second = follow(grid, DrawActivity.class);
        finishGuide();
        // Second session: a stroke from (400,40) to (520,140), which passes through (460,90).
        stroke(DrawActivity.lineDraw, 400, 40, 520, 140);
        SaveDrawingTest.finish(second).findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> second.isFinishing());

        Bitmap layer = BitmapFactory.decodeFile(new File(second.getFilesDir(), "Saved Draw/0/DRAW.png").getPath());
        // Both midpoints are inked in the one saved file, so the second save wrote the earlier
        // stroke together with the new one.
        assertTrue(layer.getPixel(100, 90) != 0);
        assertTrue(layer.getPixel(460, 90) != 0);
        // After the second save, the stored progress for design 0 is 2.
        assertEquals(2, DrawStore.getInt(second, "drawapp", "0", 0));
    }
}
