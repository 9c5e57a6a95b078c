/*
 * Two game outcomes, win or loss, used as analytics event actions.
 */
package eu.telridor.thirds.analytics;

public enum GameStatus {
	WIN, LOST
}
