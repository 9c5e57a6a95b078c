/*
 * Opens another app's store page with an ACTION_VIEW intent on a market URI built from the package
 * name.
 */
package eu.telridor.dutils.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for opening other apps.
 */
public class Common {

    /**
     * Opens the store page of the given package; without a store app nothing opens.
     */
    public static void openApplicationGooglePlayPage(Activity activity, String packageName) {
        // The exception is caught and only printed, so the caller is never told that nothing
        // opened.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
