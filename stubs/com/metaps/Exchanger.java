// Stand-in for the Metaps exchanger SDK, which no registry here serves: its finish screen shows no
// ad and finishes the activity, as the real screen does when the user leaves.
package com.metaps;

import android.app.Activity;
import android.util.Log;

public class Exchanger {

    /**
     * Told when the finish screen closes the activity.
     */
    public interface FinishScreenListener {
        void onFinish(Activity activity);
    }

    private static String startedKey;

    public static void start(Activity activity, String key, int mode, boolean testMode) {
        startedKey = key;
        Log.i("Exchanger", "start " + activity.getClass().getSimpleName() + " mode " + mode + " test " + testMode);
    }

    /**
     * Like the SDK, refuses to show before start.
     */
    public static void showFinishScreen(Activity activity, FinishScreenListener listener, boolean testMode) {
        if (startedKey == null) {
            throw new IllegalStateException("Exchanger.start was not called");
        }
        if (listener != null) {
            listener.onFinish(activity);
        }
        activity.finish();
    }
}
