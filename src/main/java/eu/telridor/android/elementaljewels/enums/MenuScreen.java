/*
 * Enumerates eight menu screens, from the main menu through the game selection steps.
 */
package eu.telridor.android.elementaljewels.enums;

public enum MenuScreen {
    MENU, OPTIONS, STATS, HIGHSCORE, GAME_TYPE, GAME_STAGE, GAME_LEVEL, GAME_CUSTOM;
}
