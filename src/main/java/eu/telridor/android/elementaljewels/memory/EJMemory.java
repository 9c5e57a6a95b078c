/*
 * Reads and writes game progress, high scores and settings in private SharedPreferences files
 * named by the PATH_ constants, with keys taken from EJKey. Callers pass a Context and, for the
 * generic methods, a path and key. Every read opens the file on each call and falls back to a
 * fixed default when the key is absent. Save methods apply one change and commit it at once. Only
 * unlockLevel and saveCustomSettings return the commit result.
 */
package eu.telridor.android.elementaljewels.memory;

import android.content.Context;
import android.content.SharedPreferences;

import eu.telridor.android.elementaljewels.highscore.HighScore;
import eu.telridor.android.elementaljewels.system.Config;
import eu.telridor.dutils.pref.MultiPref;

/**
 * Module that save and load data from  SharedPreferences.
 * Hard coded values represents SharedPreferences file paths.
 * The option methods that save data take as arguments only the value to be saved. For constraints
 * like what file to be open, or what key to be use, these are already specific for every such method.
 */
public class EJMemory {
    /**
     * Each path names a separate private preferences file, and restartData resets all ten of them.
     */
    public static String PATH_SETTINGS_CUSTOM_GAME = "13xPATH_SETTINGS_CUSTOM_GAME";
    public static String PATH_SETTINGS_MEMORY = "13xPATH_SETTINGS_MEMORY";
    public static String PATH_GAME_MEMORY = "13xPATH_GAME_MEMORY";
    public static String PATH_GAME_INFINITE = "12xPATH_GAME_INFINITE";
    public static String PATH_GAME_CUSTOM = "12xPATH_GAME_CUSTOM";
    public static String PATH_GAME_NORMAL = "12xPATH_GAME_NORMAL";
    public static String PATH_GAME_TIME = "12xPATH_GAME_TIME";
    public static String PATH_CAMPAIGN_STAGE1 = "13xPATH_CAMPAIGN_STAGE1";
    public static String PATH_CAMPAIGN_STAGE2 = "13xPATH_CAMPAIGN_STAGE2";
    public static String PATH_CAMPAIGN_STAGE3 = "13xPATH_CAMPAIGN_STAGE3";

    /**
     * Stage numbers are zero-based here: 1 maps to the second campaign file, 2 to the third, and 0
     * or any other value, such as 3 or -1, maps to the first.
     */
    public static String getStagePath(int stage) {
        String path = PATH_CAMPAIGN_STAGE1;
        switch (stage) {
            case 1:
                path = PATH_CAMPAIGN_STAGE2;
                break;
            case 2:
                path = PATH_CAMPAIGN_STAGE3;
                break;
        }
        return path;
    }

    /**
     * Later assignments override earlier ones, and the comparisons use ==, so a null mode does not
     * throw. NORMAL, TIME and INFINITE get their own files, while CUSTOM, null or any other mode
     * gets the custom-game file.
     */
    public static String getGamePath(Config.Mode mode) {
        String path = PATH_GAME_CUSTOM;
        path = mode == Config.Mode.NORMAL ? PATH_GAME_NORMAL : path;
        path = mode == Config.Mode.TIME ? PATH_GAME_TIME : path;
        path = mode == Config.Mode.INFINITE ? PATH_GAME_INFINITE : path;
        path = mode == Config.Mode.CUSTOM ? PATH_GAME_CUSTOM : path;
        return path;
    }

    /*---------------- SPECIAL CASES ----------------*/

    public static boolean unlockLevel(Context ctx, int stage, int level) {
        String path = getStagePath(stage);
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        // A stage that was never written to reads as 0 here.
        int unlock_level = pref.getInt(EJKey.KEY_LEVEL_UNLOCKED, 0);


        SharedPreferences.Editor edit = pref.edit();
        // The stored value is the level after the one just finished. For example, finishing level
        // 3 with 2 stored makes level 4, which is written if LEVELS_PER_STAGE is above 4.
        level += 1;
        // The check only ever raises the stored value, so replaying an earlier level changes
        // nothing. Finishing the last level of a stage, where level + 1 equals LEVELS_PER_STAGE,
        // also writes nothing.
        if (level > unlock_level && level < Config.LEVELS_PER_STAGE) {
            edit.putInt(EJKey.KEY_LEVEL_UNLOCKED, level);
        }

        // The commit runs even when no value was put, and its result is returned to the caller.
        return edit.commit();
    }

    /**
     * All four custom-game values go into one editor and one commit, so they are written together.
     */
    public static boolean saveCustomSettings(Context ctx, int gems, String occurance, boolean refills, boolean time) {
        SharedPreferences pref = ctx.getSharedPreferences(PATH_SETTINGS_CUSTOM_GAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(EJKey.SETTING_CUSTOM_GEMS, gems);
        edit.putString(EJKey.SETTING_CUSTOM_GEMS_OCCURANCE, occurance);
        edit.putBoolean(EJKey.SETTING_CUSTOM_REFILLS, refills);
        edit.putBoolean(EJKey.SETTING_CUSTOM_TIME_MODE, time);
        return edit.commit();
    }

    /*---------------- LOAD VALUES ----------------*/

    public static boolean loadOptionMusic(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PATH_SETTINGS_MEMORY, Context.MODE_PRIVATE);
        // Music and sound default to on when never saved, while vibration and jewels look below
        // default to off.
        return pref.getBoolean(EJKey.SETTING_MUSIC, true);
    }

    public static boolean loadOptionSound(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PATH_SETTINGS_MEMORY, Context.MODE_PRIVATE);
        return pref.getBoolean(EJKey.SETTING_SOUND, true);
    }

    public static boolean loadOptionVibration(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PATH_SETTINGS_MEMORY, Context.MODE_PRIVATE);
        return pref.getBoolean(EJKey.SETTING_VIBRATION, false);
    }

    public static boolean loadOptionJewelsLook(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PATH_SETTINGS_MEMORY, Context.MODE_PRIVATE);
        return pref.getBoolean(EJKey.SETTING_JEWELS_LOOK, false);
    }

    /*---------------- SAVE VALUES ----------------*/

    public static void saveOptionMusic(Context ctx, boolean music) {
        saveBoolean(ctx, PATH_SETTINGS_MEMORY, EJKey.SETTING_MUSIC, music);
    }

    public static void saveOptionSound(Context ctx, boolean sound) {
        saveBoolean(ctx, PATH_SETTINGS_MEMORY, EJKey.SETTING_SOUND, sound);
    }

    public static void saveOptionVibration(Context ctx, boolean vibration) {
        saveBoolean(ctx, PATH_SETTINGS_MEMORY, EJKey.SETTING_VIBRATION, vibration);
    }

    public static void saveOptionJewelsLook(Context ctx, boolean look) {
        saveBoolean(ctx, PATH_SETTINGS_MEMORY, EJKey.SETTING_JEWELS_LOOK, look);
    }


    /*---------------- UTILS ----------------*/

    public static void restartData(Context ctx) {
        // Passes each of the ten path files to MultiPref.reset, covering campaign progress,
        // per-mode game data and both settings files.
        MultiPref.reset(ctx, PATH_CAMPAIGN_STAGE1);
        MultiPref.reset(ctx, PATH_CAMPAIGN_STAGE2);
        MultiPref.reset(ctx, PATH_CAMPAIGN_STAGE3);
        MultiPref.reset(ctx, PATH_GAME_CUSTOM);
        MultiPref.reset(ctx, PATH_GAME_INFINITE);
        MultiPref.reset(ctx, PATH_GAME_MEMORY);
        MultiPref.reset(ctx, PATH_GAME_NORMAL);
        MultiPref.reset(ctx, PATH_GAME_TIME);
        MultiPref.reset(ctx, PATH_SETTINGS_CUSTOM_GAME);
        MultiPref.reset(ctx, PATH_SETTINGS_MEMORY);
    }

    /*---------------- READ METHODS ----------------*/

    public static String readString(Context ctx, String path, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    public static boolean readBoolean(Context ctx, String path, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public static int readInt(Context ctx, String path, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        return pref.getInt(key, -1);
    }

    public static long readLong(Context ctx, String path, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        return pref.getLong(key, -1);
    }

    public static float readFloat(Context ctx, String path, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        return pref.getFloat(key, -1f);
    }

    /**
     * Always builds a HighScore object. An empty slot yields name null and score -1, so callers
     * must check those values rather than the reference.
     */
    public static HighScore readScore(Context ctx, String path, int idx) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);

        String scoreName = pref.getString(EJKey.getScoreNameKey(idx), null);
        int scoreValue = pref.getInt(EJKey.getScoreValueKey(idx), -1);

        return new HighScore(scoreName, scoreValue);
    }


    /*---------------- SAVE METHODS ----------------*/

    public static void saveString(Context ctx, String path, String key, String value) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * score is dereferenced for its name and score, so it must not be null. The name and the value
     * go into one commit under keys sharing idx.
     */
    public static void saveScore(Context ctx, String path, HighScore score, int idx) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(EJKey.getScoreNameKey(idx), score.name);
        edit.putInt(EJKey.getScoreValueKey(idx), score.score);
        edit.commit();
    }

    public static void saveLong(Context ctx, String path, String key, long value) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void saveBoolean(Context ctx, String path, String key, boolean value) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void saveInt(Context ctx, String path, String key, int value) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void saveFloat(Context ctx, String path, String key, float value) {
        SharedPreferences pref = ctx.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putFloat(key, value);
        edit.commit();
    }
}
