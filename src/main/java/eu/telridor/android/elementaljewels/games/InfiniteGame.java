/*
 * Holds the infinite mode's constants and its public run counters bonus, score and destroyed,
 * which the constructor and resetGame both set to zero. Unlike NormalGame and TimeGame, it uses
 * 125 for GEMS_FOR_BONUS and enables refills.
 */
package eu.telridor.android.elementaljewels.games;

import eu.telridor.elementaljewels.free.R;

public class InfiniteGame {
    public static final int GEMS_FOR_BONUS = 125;
    public static final int GEMS_IN_ROW = 7;
    public static final int GEMS_TYPE = 10;
    public static final int LAYOUT_ID = R.layout.layout_game_infinite;
    public static final boolean MAKE_REFILLS = true;
    public int bonus;
    public int score;
    public int destroyed;

    public InfiniteGame() {
        this.resetGame();
    }

    public void resetGame() {
        bonus = 0;
        score = 0;
        destroyed = 0;
    }
}
