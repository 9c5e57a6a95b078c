/*
 * A plain, mutable pair of name and score; toString joins the two with one space, so new
 * HighScore("A", 120) prints "A 120".
 */
package eu.telridor.android.elementaljewels.highscore;

/**
 * One row of a high-score table.
 */
public class HighScore {
    public String name;
    public int score;

    public HighScore(String name, int score) {
        this.name = name;
        this.score = score;
    }

    @Override
    public String toString() {
        return name + " " + score;
    }
}
