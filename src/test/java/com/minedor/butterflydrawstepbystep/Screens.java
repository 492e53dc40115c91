/*
 * Shared static helpers for the screen tests. Every test calls prepareHost first to reset statics,
 * empty external storage and pause animation frames. After that, start, follow, chooseDesign and
 * openDesign bring up screens the way the app does. idleFor and idleUntil move the main looper's
 * clock. row and stroke reach into the grid and dispatch touches. idleUntil is the common wait: it
 * polls a condition while advancing looper time and also gives background threads real time.
 */
package com.minedor.butterflydrawstepbystep;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start screens as the app starts them, let time pass, touch views. */
final class Screens {
    private Screens() {
    }

    /**
     * The host's part: MediaPlayer.create finds the app's raw sounds, and animation frames come
     * with the clock, as on a device, instead of all at once when the looper idles. A device also
     * has external storage, where getExternalMediaDirs() points.
     */
    static void prepareHost() {
        // each test starts as a new process would; the sandbox keeps the app's statics
        DrawActivity.saved = false;
        // the host keeps this folder from test to test (and FileProvider its path): empty it
        java.io.File storage = ShadowEnvironment.addExternalDir("storage");
        util.AppHelper.deleteRecursive(storage);
        storage.mkdirs();
        // Each sound is given a 200 ms duration and no preparation delay, so MediaPlayer.create
        // has something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // With frames paused, animations advance only as looper time passes.
        ShadowChoreographer.setPaused(true);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup carries the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the activity's last startActivity opens, started as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent, so each call sees the next one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        // The assertion message is the class actually started, which shows which screen opened
        // when it is the wrong one.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return start(screen, intent);
    }

    static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; background tasks get real time to finish. */
    static void idleUntil(BooleanSupplier condition) {
        // At most 400 rounds of 50 ms looper time and 5 ms real sleep, so about 20 s of clock and
        // 2 s of wall time before the assertion fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition never held", condition.getAsBoolean());
    }

    /** The grid's row at that position, scrolled into view once the grid has loaded. */
    static View row(SelectionListActivity grid, int position) {
        RecyclerView rows = grid.findViewById(R.id.recyclerView);
        idleUntil(() -> rows.getAdapter() != null);
        // Rows off screen have no view holder, so the grid is scrolled to the row and laid out
        // first.
        rows.scrollToPosition(position);
        idleFor(100);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " not shown", holder != null);
        return holder.itemView;
    }

    /** Home, the grid, a row, then an option of its dialog (iv_draw or iv_paper); returns the grid. */
    static SelectionListActivity chooseDesign(int position, int option) {
        MainActivity home = start(MainActivity.class, new Intent());
        home.findViewById(R.id.start_button).performClick();
        SelectionListActivity grid = follow(home, SelectionListActivity.class);
        View row = row(grid, position);
        // the grid drops taps within a second of the last one; the host's clock starts near 0
        idleFor(1000);
        // Tapping the row's cover opens the mode dialog whose option is clicked next.
        row.findViewById(R.id.isCovered).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return grid;
    }

    /** Opens the design of that row in DrawActivity, in drawing (iv_draw) or paper (iv_paper) mode. */
    static DrawActivity openDesign(int position, int option) {
        return follow(chooseDesign(position, option), DrawActivity.class);
    }

    /** A one-finger stroke from (x1, y1) to (x2, y2), in the view's own coordinates. */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        // One down event, then five moves in 10 ms steps, each 1/5 further along, then up at 60
        // ms. For example, 40 to 160 moves through x = 64, 88, 112, 136, 160.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
