/*
 * Lists three effect kinds: LINE, CIRCLE and SPECIAL, with no extra data.
 */
package eu.telridor.jewels.enums;

public enum FXType {
	LINE, CIRCLE, SPECIAL;
}
