/*
 * Analytics event made of a category, an action, a label and a long value.
 */
package eu.telridor.thirds.analytics;

/**
 * An event sent to analytics.
 */
public interface TrackerEvent {
	String getCategory();

	String getAction();

	String getLabel();

	long getValue();
}
