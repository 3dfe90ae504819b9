/*
 * Wraps one private SharedPreferences file behind static methods that store and read strings and
 * longs. init must run before any other call, because prefs and editor start null; each controller
 * constructor calls it. Every write commits synchronously.
 */
package on9888.app.on9888.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared Preference Helper
 */
public class PreferenceHelper {

    private static final String PREF_KEY = "on9888";

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Initialize helper.
     */
    public static void init(Context context) {
        // Calling init again replaces both statics, so the context passed last is the one used.
        prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Insert String data.
     */
    public static void insertString(String key, String data) {
        editor.putString(key, data);
        // commit() writes synchronously and returns a result that is ignored here.
        editor.commit();
    }

    /**
     * Get string data.
     */
    public static String getString(String key) {
        // Missing keys read as "", which the controllers treat as no token.
        return prefs.getString(key, "");
    }

    /**
     * delete data
     */
    public static void deleteString(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * set long data
     */
    public static void setLong(String key, long data) {
        editor.putLong(key, data);
        editor.commit();
    }

    /**
     * get long data
     */
    public static long getLong(String key) {
        // Missing keys read as 0.
        return prefs.getLong(key, 0);
    }
}
