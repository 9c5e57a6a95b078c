/*
 * Keeps one mode's high-score table in memory. loadScores replaces the list with the
 * SCORE_MAX_SIZE stored entries for a mode and sorts them. addHighScore appends an entry, and
 * saveScores re-sorts the list and writes back the first SCORE_MAX_SIZE entries. saveScores and
 * isHighScore read indices up to SCORE_MAX_SIZE - 1, so loadScores must run first to fill the
 * list.
 */
package eu.telridor.android.elementaljewels.highscore;

import android.content.Context;

import eu.telridor.android.elementaljewels.EJApp;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config;

import java.util.ArrayList;
import java.util.Collections;

public class HighScoreManager {
    public static final int SCORE_MAX_SIZE = 8;
    private ArrayList<HighScore> scoreList = new ArrayList<HighScore>();
    private Context context;

    public HighScoreManager(Context context) {
        this.context = context;
    }

    public void loadScores(Config.Mode mode) {
        scoreList.clear();
        String mPath = EJMemory.getGamePath(mode);

        for (int i = 1; i <= SCORE_MAX_SIZE; i++) {
            scoreList.add(EJMemory.readScore(this.context, mPath, i));
        }
        Collections.sort(scoreList, new HighScoreComparator());
    }

    public void addHighScore(HighScore highScore) {
        // The list is neither sorted nor trimmed here, so it can exceed SCORE_MAX_SIZE. saveScores
        // then leaves out whatever sorts past the last slot.
        scoreList.add(highScore);
    }

    public void saveScores(Config.Mode mode) {
        Collections.sort(scoreList, new HighScoreComparator());

        String mPath = EJMemory.getGamePath(mode);
        for (int i = 1; i <= SCORE_MAX_SIZE; i++) {
            EJMemory.saveScore(this.context, mPath, scoreList.get(i - 1), i);
        }
    }

    public boolean isHighScore(int score) {
        // Compares against the last entry using a strict greater-than. If that entry holds 500, a
        // score of 500 does not count as a high score.
        return score > scoreList.get(SCORE_MAX_SIZE - 1).score;
    }

    public void listScore() {
        int j = 1;
        for (HighScore hs : scoreList) {
            EJApp.print((j++) + " " + hs.toString());
        }
    }

    public ArrayList<HighScore> getScoresList() {
        // Returns the live list, so a caller's changes alter what saveScores writes.
        return scoreList;
    }

}
