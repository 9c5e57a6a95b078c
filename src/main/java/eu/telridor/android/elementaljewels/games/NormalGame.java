/*
 * Holds the normal mode's constants and its public counters bonus, score and destroyed. The
 * constructor delegates to resetGame, so a new instance and a reset one both start at zero.
 */
package eu.telridor.android.elementaljewels.games;

import eu.telridor.elementaljewels.free.R;

public class NormalGame {
    public static final int GEMS_FOR_BONUS = 75;
    public static final int GEMS_IN_ROW = 7;
    public static final int GEMS_TYPE = 10;
    public static final int LAYOUT_ID = R.layout.layout_game_normal;
    public static final boolean MAKE_REFILLS = false;
    public int bonus;
    public int score;
    public int destroyed;

    public NormalGame() {
        this.resetGame();
    }

    public void resetGame() {
        bonus = 0;
        score = 0;
        destroyed = 0;
    }
}
