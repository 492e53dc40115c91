/*
 * Thin wrappers over private SharedPreferences: each call opens the named file and either reads
 * one value with a default or writes one value. Writes use apply, so a read right after a write
 * already sees the new value while the disk write finishes in the background.
 */
package util;

import android.content.Context;

/** Values kept in a SharedPreferences file, named by the first argument after the context. */
public class DrawStore {
    public static int getInt(Context context, String file, String key, int defaultValue) {
        // Returns defaultValue when the key is absent from that file.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void saveString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
