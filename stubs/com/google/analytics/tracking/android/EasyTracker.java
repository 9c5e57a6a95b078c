// Stand-in for the analytics SDK's EasyTracker, which no registry here serves: it installs the
// exception reporter and hands out the Tracker that logs events.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    /**
     * Nothing is sent, so no context is kept.
     */
    public void setContext(Context context) {
    }

    /**
     * Installs the exception reporter as the default handler, over the one there before.
     */
    public void activityStart(Activity activity) {
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof ExceptionReporter)) {
            // Always installed here; the library installs it only when its settings ask for
            // uncaught exceptions to be reported.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(TRACKER, current));
        }
        TRACKER.log("activity start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        TRACKER.log("activity stop " + activity.getClass().getSimpleName());
    }
}
