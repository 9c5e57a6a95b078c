/*
 * Five game modes, whose names serve as analytics event categories.
 */
package eu.telridor.thirds.analytics;

public enum GameMode {
	CAMPAIGN, CLASSIC, TIME, INFINITE, CUSTOM;
}
