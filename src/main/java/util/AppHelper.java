/*
 * Static helpers for the screens: a click sound, rendering a view to a bitmap, dp and range
 * conversion, and recursive file deletion. None of them keeps state except a flag the constructor
 * sets, so every helper can be called without an instance.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.View;

import java.io.File;

/**
 * Small helpers the screens share: the click sound, view rendering, unit conversions and file
 * removal. Creating one marks the helpers as ready.
 */
public class AppHelper {
    private static boolean ready;

    /**
     * The activity argument is not used. Once any instance exists, the flag stays true for the
     * life of the process.
     */
    public AppHelper(Activity activity) {
        ready = true;
    }

    public static boolean isReady() {
        return ready;
    }

    /** Plays the system click sound once. */
    public static void playClick(Activity activity) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    /**
     * handleClick and onUserClick are two more names for playClick.
     */
    public static void handleClick(Activity activity) {
        playClick(activity);
    }

    public static void onUserClick(Activity activity) {
        playClick(activity);
    }

    /** Renders the view, as it is drawn now, into a bitmap of its own size. */
    public static Bitmap viewToBitmap(View view) {
        // The view needs a non-zero size, since createBitmap rejects a zero width or height, and
        // both are 0 before layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int dpToPx(int dp) {
        // Uses the system density rather than a context's: 10 dp at density 2.75 gives 27.5, which
        // rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Maps value, from 0 to max, onto the range from..to: 50 of 100 onto 2..12 gives 7. */
    public static float mapRange(int max, int value, float from, float to) {
        // max must not be 0, or the float division gives infinity or NaN. A value above max maps
        // past to.
        return from + (to - from) * value / max;
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursive(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children are deleted
        // first because a folder must be empty before it can be deleted, and delete's result is
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
