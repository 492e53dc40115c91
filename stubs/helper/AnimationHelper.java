/*
 * Stand-in for the app's ad library helper (PremiumHelper), which no registry serves. shareApp
 * shares the app for real; run, the library's hook after a finished drawing (an ad or a rating
 * prompt), shows nothing.
 */
package helper;

import android.app.Activity;
import android.content.Intent;

import res.StringIds;

public class AnimationHelper {
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(StringIds.share_template,
                activity.getString(StringIds.app_name), activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(StringIds.share_via)));
    }

    public static void run(Activity activity, int delay) {
    }
}
