/*
 * Immutable move from cell (ax, ay) to cell (bx, by); the game test plays it by tapping the first
 * cell and then the second.
 */
package eu.telridor.jewels.components;

/**
 * A possible move: the gem at (ax, ay) goes to (bx, by).
 */
public class Hint {

	private final int ax, ay, bx, by;

	public Hint(int ax, int ay, int bx, int by) {
		this.ax = ax;
		this.ay = ay;
		this.bx = bx;
		this.by = by;
	}

	public int getAx() {
		return ax;
	}

	public int getAy() {
		return ay;
	}

	public int getBx() {
		return bx;
	}

	public int getBy() {
		return by;
	}
}
