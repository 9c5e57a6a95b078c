/*
 * Turns game values into display strings: zero-padded minutes and seconds (optionally under the
 * best-time label), grouped whole numbers, and score or stage ratios against limits from Config.
 * It also maps a score to a drawable. The string methods share one static builder and replace it
 * with a new instance on each call.
 */
package eu.telridor.android.elementaljewels.utils;

import android.content.Context;

import eu.telridor.android.elementaljewels.system.Config;
import eu.telridor.elementaljewels.free.R;

import java.text.DecimalFormat;

public class Utils {

    /**
     * Returned for zero or negative seconds, and reused in the best-time fallback.
     */
    public static String TIME_EMPTY = "00:00";

    static StringBuilder builder = new StringBuilder();

    /**
     * Format the time in minutes and seconds.
     * TIME_EMPTY is used if time is not positive.
     * @param seconds
     * @return format 00:00
     */
    public static String formatTime(int seconds) {
        String time = "";
        if (seconds > 0) {
            // Minutes are not wrapped into hours, so 125 gives "02:05" and 6000 gives "100:00".
            int minutes = seconds / 60;
            int second = seconds % 60;
            builder = new StringBuilder();
            if (minutes < 10) {
                builder.append("0");
            }
            builder.append(minutes);
            builder.append(":");
            if (second < 10) {
                builder.append("0");
            }
            builder.append(second);
            time = builder.toString();
        } else {
            time = TIME_EMPTY;
        }
        return time;
    }

    /**
     * Format time for best result.
     * @param context
     * @param seconds
     * @return
     */
    public static String formatTime(Context context, int seconds) {
        String time;
        if (seconds > 0) {
            int minutes = seconds / 60;
            int second = seconds % 60;
            builder = new StringBuilder();
            // The label and the time go on separate lines, and non-positive seconds give the
            // label, a newline and TIME_EMPTY.
            builder.append(context.getString(R.string.text_label_best_time));
            builder.append("\n");
            if (minutes < 10) {
                builder.append("0");
            }
            builder.append(minutes);
            builder.append(":");
            if (second < 10) {
                builder.append("0");
            }
            builder.append(second);
            time = builder.toString();
        } else {
            time = context.getString(R.string.text_label_best_time) + "\n" + TIME_EMPTY;
        }
        return time;
    }

    public static String formatNumber(float number) {
        String text = null;
        try {
            // The pattern groups thousands and rounds away the fraction, so 1234.6 gives "1,235"
            // with the default locale's separator.
            final DecimalFormat myFormatter = new DecimalFormat("#,##0");
            text = myFormatter.format(number);
        } catch (Exception exc) {
            // skip it
            text = String.valueOf(number);
        }
        return text;
    }

    /**
     * Format score as 1/3.
     * @param score a number from 0 - 3
     * @return
     */
    public static String formatScore(int score) {
        // Negative scores clamp to 0, while values above the maximum pass through unchanged.
        if (score < 0) {
            score = 0;
        }
        builder = new StringBuilder();
        builder.append(score);
        builder.append(" / ");
        builder.append(Config.SCORE_MAX_RATE);
        return builder.toString();
    }

    public static String formatStageUnlocked(int stages) {
        // Values below 1 clamp to 1, so "1 / ..." is the smallest text shown.
        if (stages < 1) {
            stages = 1;
        }
        builder = new StringBuilder();
        builder.append(stages);
        builder.append(" / ");
        builder.append(Config.LEVELS_PER_STAGE);
        return builder.toString();
    }

    public static int getScoreStar(int score) {
        // Scores 1 to 3 pick matching drawables, and any other value (0, negatives, or above 3)
        // keeps pipe0.
        int resource = R.drawable.pipe0;
        switch (score) {
            case 1: {
                resource = R.drawable.pipe1;
                break;
            }
            case 2: {
                resource = R.drawable.pipe2;
                break;
            }
            case 3: {
                resource = R.drawable.pipe3;
                break;
            }
        }
        return resource;
    }
}
