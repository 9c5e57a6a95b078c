/*
 * Maps a gem number to an ARGB color int for the GemColor interface, using color constants parsed
 * once from hex strings when the class loads. The switch handles numbers 1 to 9, and every other
 * number, including 0 and negatives, gets the ice color.
 */
package eu.telridor.android.elementaljewels.implementations;

import android.graphics.Color;

import eu.telridor.jewels.interfaces.GemColor;

/**
 * Implementation for mapping correlation between gem number and gem color.
 */
public class GemColorImpl implements GemColor {
    /**
     * Color.parseColor turns each "#aarrggbb" string into one packed int with the alpha byte
     * first, so ff here means fully opaque.
     */
    private static int GEM_ICE = Color.parseColor("#ff34a8ea");
    private static int GEM_FIRE = Color.parseColor("#fffb0309");
    private static int GEM_AIR = Color.parseColor("#ffc2ceef");
    private static int GEM_ELECTRICITY = Color.parseColor("#ffe1e314");
    private static int GEM_EARTH = Color.parseColor("#ff8c541d");
    private static int GEM_POISON = Color.parseColor("#ff1da01a");
    private static int GEM_WATER = Color.parseColor("#ff0024ff");

    @Override
    public int getColor(int gemNr) {
        int color = GEM_ICE;

        switch (gemNr) {
            case 1:
                color = GEM_FIRE;
                break;
            case 2:
                color = GEM_AIR;
                break;
            case 3:
                color = GEM_ELECTRICITY;
                break;
            case 6:
                color = GEM_EARTH;
                break;
            // Numbers 1, 7, 8 and 9 all return the fire color, so getColor(8) gives the same int
            // as getColor(1).
            case 7:
                color = GEM_FIRE;
                break;
            case 8:
                color = GEM_FIRE;
                break;
            case 9:
                color = GEM_FIRE;
                break;
            case 4:
                color = GEM_POISON;
                break;
            case 5:
                color = GEM_WATER;
                break;
        }

        return color;
    }
}
