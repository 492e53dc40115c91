/*
 * Stand-in for the share helper of the app's ad library (PremiumHelper), which no registry serves.
 * It only opens the system chooser for the share intent, as the screens expect.
 */
package com.zipoapps.premiumhelper.b_2;

import android.app.Activity;
import android.content.Intent;

public class b_3 {
    public static void a(Activity activity, Intent intent, String title) {
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
