/*
 * Joins the thread name with the throwable's message, cause and stack trace, skipping either part
 * when it is null.
 */
package eu.telridor.thirds.analytics;

import android.util.Log;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Builds the description of a reported exception
 * 
 */
public class EjExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {
		StringBuilder sb = new StringBuilder();
		if (threadName != null) {
			sb.append(" threadName: ").append(threadName);
		}
		if (t != null) {
			try {
				// For the thread main the text reads " threadName: main |  message: ", followed by
				// the cause and the full stack trace.
				sb.append(" | ").append(" message: ").	append(t.getMessage())
						.append(" cause: ").append(t.getCause()).append(" ").
						append(Log.getStackTraceString(t)
						
						);			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
