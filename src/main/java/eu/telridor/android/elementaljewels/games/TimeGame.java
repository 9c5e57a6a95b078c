/*
 * Holds the timed mode's constants and its public counters, which the constructor and resetGame
 * set to zero. Its constants match NormalGame's except for the layout and the extra TIME_BAR_MAX
 * of 60.
 */
package eu.telridor.android.elementaljewels.games;

import eu.telridor.elementaljewels.free.R;

public class TimeGame {
    public static final int GEMS_FOR_BONUS = 75;
    public static final int GEMS_IN_ROW = 7;
    public static final int GEMS_TYPE = 10;
    public static final int LAYOUT_ID = R.layout.layout_game_time;
    public static final boolean MAKE_REFILLS = false;
    public static final int TIME_BAR_MAX = 60;
    public int bonus;
    public int score;
    public int destroyed;

    public TimeGame() {
        this.resetGame();
    }

    public void resetGame() {
        bonus = 0;
        score = 0;
        destroyed = 0;
    }
}
