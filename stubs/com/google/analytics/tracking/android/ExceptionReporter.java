// Stand-in for the analytics SDK's ExceptionReporter: logs the parser's description of an
// uncaught exception and hands it on to the handler that was there before.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previous;
    private ExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previous) {
        this.tracker = tracker;
        this.previous = previous;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final String description = parser != null
                ? parser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        // Only logged here; the library's reporter sends it as an exception hit.
        tracker.log("exception " + description);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
