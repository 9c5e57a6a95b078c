/*
 * Clears a whole private SharedPreferences file by its name; commit writes synchronously, so the
 * file is already empty when reset returns.
 */
package eu.telridor.dutils.pref;

import android.content.Context;

/**
 * Works on whole SharedPreferences files.
 */
public class MultiPref {

    /**
     * Removes every value stored in the named file.
     */
    public static void reset(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
