// Stand-in for the analytics SDK's Tracker: events are written to the log instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private static final String TAG = "Analytics";

    /**
     * Only logged; the library's Tracker sends events.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        log("event " + category + " / " + action + " / " + label + " / " + value);
    }

    void log(String message) {
        Log.i(TAG, message);
    }
}
