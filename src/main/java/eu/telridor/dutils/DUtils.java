/*
 * Static helpers for the activities: a null test, and a read of the activity's default display
 * metrics into a new DisplayMetrics.
 */
package eu.telridor.dutils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Small helpers shared by the activities.
 */
public class DUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Reads the metrics of the display the activity is shown on.
     */
    public static DisplayMetrics loadScreenMetrics(Activity activity) {
        // A new object on each call, so a caller may keep or change the returned metrics without
        // affecting another caller.
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
