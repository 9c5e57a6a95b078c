/*
 * Wraps the EasyTracker analytics library: start binds it to an activity and begins tracking, stop
 * ends tracking, and registerEvent sends a TrackerEvent's category, action, label and value. Each
 * call catches and prints its exceptions, and registerEvent also catches Errors, so tracking
 * failures do not reach the caller.
 */
package eu.telridor.thirds.analytics;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;

/**
 * Generate google analytics
 * 
 */
public class Analytics {

	public static void start(Activity ac) {		
		try {
			EasyTracker.getInstance().setContext(ac);
			EasyTracker.getInstance().activityStart(ac);
	        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	        // Crash descriptions switch to EjExceptionParser only when the process-wide default
	        // handler is the library's ExceptionReporter.
	        if (defaultHandler instanceof ExceptionReporter) {
	        	ExceptionReporter reporter = (ExceptionReporter) defaultHandler;
	        	reporter.setExceptionParser(new EjExceptionParser());       	
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop(Activity ac) {
		try {
			EasyTracker.getInstance().activityStop(ac);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the given event to analytics
	 */
	public static void registerEvent(TrackerEvent ev) {
		try {
			EasyTracker.getTracker().sendEvent(ev.getCategory(), ev.getAction(), ev.getLabel(),
					ev.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
