/*
 * Holds app-wide constants and a debug logger: print writes to the Android debug log under TAG
 * only when DEBUG is true, and DEBUG is declared false.
 */
package eu.telridor.android.elementaljewels;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class EJApp extends Application {

    public static final boolean DEBUG = false;
    public static final String TAG = "EJApp";
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public static void print(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }
}
