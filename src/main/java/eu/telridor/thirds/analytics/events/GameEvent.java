/*
 * Immutable TrackerEvent that reports the game mode as category, the outcome as action, plus a
 * free label.
 */
package eu.telridor.thirds.analytics.events;

import eu.telridor.thirds.analytics.GameMode;
import eu.telridor.thirds.analytics.GameStatus;
import eu.telridor.thirds.analytics.TrackerEvent;

public class GameEvent implements TrackerEvent {
	
	private final GameMode mode;
	private final GameStatus status;
	private final String label;

	public GameEvent (GameMode mode,GameStatus status, String label ) {
		 this.mode = mode;
		 this.status = status;
		 this.label = label;
	}
	@Override
	public String getCategory() {
		return mode.name();
	}

	@Override
	public String getAction() {
		return status.name();
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public long getValue() {
		// Each event carries the fixed value 1.
		return 1;
	}

}
