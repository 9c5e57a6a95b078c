/*
 * The four directions of a gem shift, with no data or behaviour attached.
 */
package eu.telridor.jewels.enums;

/**
 * Directions a gem moves in while shifting.
 */
public enum Direction {
	UP, DOWN, LEFT, RIGHT;
}
