/*
 * Single-method callback that maps a gem number to an int colour.
 */
package eu.telridor.jewels.interfaces;

/**
 * Maps a gem number to the colour of its effects.
 */
public interface GemColor {
	int getColor(int gemNr);
}
