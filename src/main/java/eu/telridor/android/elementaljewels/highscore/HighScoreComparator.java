/*
 * Sorts high scores by descending score: swapping the arguments to Integer.compare reverses the
 * order without negation overflow, and ties compare equal.
 */
package eu.telridor.android.elementaljewels.highscore;

import java.util.Comparator;

/**
 * Orders high scores from the best to the worst.
 */
public class HighScoreComparator implements Comparator<HighScore> {
    @Override
    public int compare(HighScore a, HighScore b) {
        return Integer.compare(b.score, a.score);
    }
}
