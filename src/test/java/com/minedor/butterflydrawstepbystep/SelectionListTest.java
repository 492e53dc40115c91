/*
 * Checks the design grid that the home screen's start button opens. Each row shows a saved step
 * count over the design's total. A tap on a row's cover opens an options dialog whose buttons
 * start DrawActivity with the design's extras, and the back button finishes the grid. Progress is
 * seeded with DrawStore.saveInt in the "drawapp" store, keyed by the design index as a string,
 * before the grid opens, so rows read it when they bind. A last test trims a bitmap with
 * cropTransparentBorders.
 */
package com.minedor.butterflydrawstepbystep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import util.DrawStore;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectionListTest {
    @Before
    public void setUp() {
        prepareHost();
    }

    /**
     * The view with id progressBar is cast to TextView, so the row layout must give that id a
     * TextView or a subclass; otherwise the cast throws and the test fails.
     */
    static String progress(View row) {
        return ((TextView) row.findViewById(R.id.progressBar)).getText().toString();
    }

    /**
     * Renders the bar with AppHelper.viewToBitmap and samples pixel (1, 1), so the bar must draw
     * at least 2 by 2 pixels.
     */
    static int barColour(View row) {
        View bar = row.findViewById(R.id.progressBar);
        return util.AppHelper.viewToBitmap(bar).getPixel(1, 1);
    }

    @Test
    public void rowsShowProgressAndATapOpensTheDesign() {
        MainActivity home = start(MainActivity.class, new Intent());
        // Design "0" gets 9 done steps before the grid opens; row 1 has nothing saved and reads as
        // 0.
        DrawStore.saveInt(home, "drawapp", "0", 9);
        home.findViewById(R.id.start_button).performClick();
        SelectionListActivity grid = follow(home, SelectionListActivity.class);

        View first = row(grid, 0);
        // 20 designs, so rows run from 0 to 19.
        assertEquals(20, ((androidx.recyclerview.widget.RecyclerView) grid.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("9/18", progress(first));
        assertTrue(((android.widget.ImageView) first.findViewById(R.id.thumb)).getDrawable() != null);
        // Hidden because 9 of 18 steps leaves the design unfinished.
        assertEquals(View.GONE, first.findViewById(R.id.iv_complete).getVisibility());
        assertEquals("0/18", progress(row(grid, 1)));

        // Lets a second pass first, so this tap falls outside the one-second window in which
        // repeated taps are dropped.
        idleFor(1000);
        first.findViewById(R.id.isCovered).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        // a second tap within a second is dropped
        first.findViewById(R.id.isCovered).performClick();
        // The same dialog object is still the latest, so the second tap built no new dialog.
        assertEquals(options, ShadowDialog.getLatestDialog());

        options.findViewById(R.id.iv_close).performClick();
        assertFalse(options.isShowing());

        // The earlier tap started a new one-second window, so the clock must move again before the
        // next tap counts.
        idleFor(1000);
        first.findViewById(R.id.isCovered).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_draw).performClick();
        Intent draw = shadowOf(grid).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
        // The design index travels as a string under image_id; isOnPaper is false or absent for
        // the draw button.
        assertEquals("0", draw.getStringExtra("image_id"));
        assertEquals("Comma", draw.getStringExtra("data"));
        assertFalse(draw.getBooleanExtra("isOnPaper", false));

        grid.findViewById(R.id.iv_back).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void rowsAboveThreeShowTheDesignBeforeThem() {
        MainActivity home = start(MainActivity.class, new Intent());
        // Seeds designs "3" and "4". From row 4 on, row n shows design n - 1. Row 3 and row 4 both
        // read design "3" (23/23), row 5 reads design "4" (5/25), and the last row, 19, reads
        // design "18" with nothing saved (0/7).
        DrawStore.saveInt(home, "drawapp", "3", 23);
        DrawStore.saveInt(home, "drawapp", "4", 5);
        home.findViewById(R.id.start_button).performClick();
        SelectionListActivity grid = follow(home, SelectionListActivity.class);
        assertEquals("23/23", progress(row(grid, 3)));
        assertEquals("23/23", progress(row(grid, 4)));
        assertEquals("5/25", progress(row(grid, 5)));
        assertEquals("0/7", progress(row(grid, 19)));
        // green when every step is done, blue otherwise
        assertEquals(Color.parseColor("#0E9F2B"), barColour(row(grid, 3)));
        assertEquals(Color.parseColor("#165BCF"), barColour(row(grid, 5)));

        View fifth = row(grid, 5);
        idleFor(1000);
        fifth.findViewById(R.id.isCovered).performClick();
        // The paper button on row 5 carries design 4 twice, as the string image_id and as the int
        // imgPos, and sets isOnPaper to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_paper).performClick();
        Intent paper = shadowOf(grid).getNextStartedActivity();
        assertEquals("4", paper.getStringExtra("image_id"));
        assertEquals(4, paper.getIntExtra("imgPos", -1));
        assertTrue(paper.getBooleanExtra("isOnPaper", false));
    }

    @Test
    public void cropTransparentBordersKeepsTheDrawnBlock() {
        // Started on its own with an empty Intent, since only the cropping method is used here.
        SelectionListActivity grid = start(SelectionListActivity.class, new Intent());
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // clipRect's right and bottom edges are exclusive, so the red fill covers columns 10 to 39
        // and rows 20 to 49 only.
        canvas.clipRect(10, 20, 40, 50);
        canvas.drawColor(Color.RED);
        Bitmap cropped = grid.cropTransparentBorders(bitmap);
        // the bounds run from the first drawn column and row to the last, both kept
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.RED, cropped.getPixel(29, 29));
    }
}
