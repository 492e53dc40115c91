/*
 * Robolectric tests of the saved-drawings gallery. Each test writes small PNG files with chosen
 * modification times into the app's media folder, opens the gallery from the home screen, and
 * drives its tiles by clicks. The drawing, openGallery and tile helpers are also called from
 * PreviewTest. The tests rely on setUp running prepareHost first, so the storage folder starts
 * empty and holds only the files written here. Tiles are found by adapter position after the
 * looper has run, so a test must idle before it touches a tile.
 */
package com.minedor.butterflydrawstepbystep;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.minedor.butterflydrawstepbystep.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Runs before every test. The emptied storage folder keeps files from an earlier test out of
     * the tile counts, and the reset statics make each test start as a new process would.
     */
    @Before
    public void setUp() {
        prepareHost();
    }

    /** A saved drawing in the app folder, modified at that time. */
    static File drawing(android.content.Context context, String name, long modified) throws IOException {
        // The first external media dir plus the app name. SaveDrawingTest.galleryFolder builds the
        // same path, and the gallery is expected to list this folder.
        File folder = new File(context.getExternalMediaDirs()[0], context.getString(R.string.app_name));
        // mkdirs returns false when the folder already exists, so a second drawing in the same
        // test still works.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 image. PreviewTest checks that the width of 40 comes through to the
            // preview.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set after the stream closes, because writing the file stamps it with the current time.
        // The stamp is what orders the tiles.
        file.setLastModified(modified);
        return file;
    }

    static MyDrawingActivity openGallery() {
        // Goes through the home screen's gallery button as a user would. follow then checks that
        // the started intent names MyDrawingActivity before starting it.
        MainActivity home = start(MainActivity.class, new Intent());
        home.findViewById(R.id.gallery_button).performClick();
        MyDrawingActivity gallery = follow(home, MyDrawingActivity.class);
        RecyclerView tiles = gallery.findViewById(R.id.recycler_view);
        // The grid's adapter appears only after the looper has run, so this polls for it, for up
        // to 400 rounds.
        idleUntil(() -> tiles.getAdapter() != null);
        return gallery;
    }

    static View tile(MyDrawingActivity gallery, int position) {
        RecyclerView tiles = gallery.findViewById(R.id.recycler_view);
        // Lets the RecyclerView lay out its children. findViewHolderForAdapterPosition returns
        // null for a position that is not laid out, and the next line would then throw.
        idleFor(100);
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsNewestFirstAndDeletesATile() throws IOException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // 1,000,000 ms against 2,000,000 ms for the next file, so newer is expected at position 0
        // if the gallery lists newest first.
        File older = drawing(app, "DRAW-1000.png", 1_000_000L);
        File newer = drawing(app, "DRAW-2000.png", 2_000_000L);
        // An empty subfolder beside the drawings. The count of 2 below shows that it must not
        // become a tile.
        new File(older.getParentFile(), "temp").mkdirs();
        MyDrawingActivity gallery = openGallery();
        RecyclerView tiles = gallery.findViewById(R.id.recycler_view);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Waits until tile 0 has bound its thumbnail, so the tile is fully set up before it is
        // clicked.
        idleUntil(() -> ((ImageView) tile(gallery, 0).findViewById(R.id.thumbnail)).getDrawable() != null);

        tile(gallery, 0).findViewById(R.id.item_frame).performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        // The top tile's preview gets the newer file's path.
        assertEquals(newer.getPath(), preview.getStringExtra("path"));
        // The default passed is true, so a missing extra would also fail this assertion, not just
        // a true one.
        assertFalse(preview.getBooleanExtra("isFromEditor", true));

        tile(gallery, 0).findViewById(R.id.delete_button).performClick();
        // Deleting needs the dialog's confirm; without this click the file stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertFalse(newer.exists());
        assertEquals(1, tiles.getAdapter().getItemCount());

        tile(gallery, 0).findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertFalse(older.exists());
        // Once the last drawing is gone, the empty view shows and the select button is hidden,
        // since there is nothing left to select.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.select_button).getVisibility());
    }

    @Test
    public void selectModeCountsSelectsAllAndNeedsASelection() throws IOException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        drawing(app, "DRAW-1000.png", 1_000_000L);
        drawing(app, "DRAW-2000.png", 2_000_000L);
        MyDrawingActivity gallery = openGallery();
        TextView count = gallery.findViewById(R.id.count_text);
        View selectAll = gallery.findViewById(R.id.select_all_button);
        // Select mode shows a toolbar whose counter reads selected/total, here 0 of 2.
        gallery.findViewById(R.id.select_button).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.selection_toolbar).getVisibility());
        assertEquals("0/2", count.getText().toString());

        // With nothing selected, a bulk delete only shows a toast and opens no dialog.
        gallery.findViewById(R.id.delete_selected_button).performClick();
        assertEquals(app.getString(R.string.no_selected_images), ShadowToast.getTextOfLatestToast());

        // In select mode a tile tap toggles that tile's check icon instead of opening the preview.
        tile(gallery, 1).findViewById(R.id.item_frame).performClick();
        assertEquals("1/2", count.getText().toString());
        assertEquals(View.VISIBLE, tile(gallery, 1).findViewById(R.id.checked_icon).getVisibility());
        // Select all works as a toggle. From 1/2 it selects all (2/2), the next press clears all
        // (0/2), and the third press selects both again for the share below.
        selectAll.performClick();
        assertEquals("2/2", count.getText().toString());
        selectAll.performClick();
        assertEquals("0/2", count.getText().toString());
        selectAll.performClick();

        gallery.findViewById(R.id.share_selected_button).performClick();
        // The started activity is a chooser. The real send intent is in its EXTRA_INTENT and holds
        // one stream URI per selected file.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Back first leaves select mode, hiding the toolbar, and does not close the screen.
        gallery.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, gallery.findViewById(R.id.selection_toolbar).getVisibility());
        assertTrue(!gallery.isFinishing());
    }

    @Test
    public void reloadAfterABulkDeleteLeavesTheShownListAlone() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        drawing(app, "DRAW-1000.png", 1_000_000L);
        drawing(app, "DRAW-2000.png", 2_000_000L);
        MyDrawingActivity gallery = openGallery();
        RecyclerView tiles = gallery.findViewById(R.id.recycler_view);
        // Enters select mode and selects the newest tile, so one file remains on disk after the
        // delete.
        gallery.findViewById(R.id.select_button).performClick();
        tile(gallery, 0).findViewById(R.id.item_frame).performClick();
        List<Runnable> loads = new ArrayList<>();
        // From here on, AsyncTask work is queued into loads instead of run, so the gallery's
        // reload after the delete is held back.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        gallery.findViewById(R.id.delete_selected_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The shown list is emptied at once on confirm, before any reload has run.
        assertEquals(0, tiles.getAdapter().getItemCount());

        // the reload's background part runs while the grid still shows the emptied list
        Thread load = new Thread(loads.get(0));
        // Running the queued work on its own thread and joining it completes the background part
        // only. The unchanged count after it shows that this part leaves the adapter's list alone.
        load.start();
        load.join();
        assertEquals(0, tiles.getAdapter().getItemCount());
        // Running the main looper delivers the reload's result, and the grid then shows the one
        // file still on disk.
        idleFor(100);
        assertEquals(1, tiles.getAdapter().getItemCount());
    }
}
