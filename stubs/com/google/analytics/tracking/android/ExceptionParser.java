// Stand-in for the analytics SDK's ExceptionParser: describes an uncaught exception.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
