/*
 * Holds the string constants used as SharedPreferences keys and intent extra names. Three helpers
 * build numbered keys by appending an integer to a prefix, so per-level and per-score-slot entries
 * share a prefix and differ only in that trailing number.
 */
package eu.telridor.android.elementaljewels.memory;

/**
 * Keys mapping for SharedPreferences and intent extras.
 */
public class EJKey {
    public static final String KEY_LEVEL_UNLOCKED = "23xKEY_LEVEL_UNLOCKED";
    public static final String KEY_STAGE_UNLOCKED = "23xKEY_STAGE_UNLOCKED";
    public static final String KEY_LEVEL_SCORE = "23xKEY_LEVEL_SCORE";
    public static final String KEY_LEVEL_TIME = "23xKEY_LEVEL_TIME";
    public static final String KEY_SCORE_VALUE = "21xKEY_SCORE_VALUE";
    public static final String KEY_SCORE_NAME = "21xKEY_SCORE_NAME";
    public static final String SETTING_CUSTOM_GEMS = "21xSETTING_CUSTOM_GEMS";
    public static final String SETTING_CUSTOM_GEMS_OCCURANCE = "21xSETTING_CUSTOM_GEMS_OCCURANCE";
    public static final String SETTING_CUSTOM_TIME_MODE = "21xSETTING_CUSTOM_TIME_MODE";
    public static final String SETTING_CUSTOM_REFILLS = "21xSETTING_CUSTOM_REFILLS";
    public static final String SETTING_MUSIC = "122xSETTING_MUSIC";
    public static final String SETTING_SOUND = "122xSETTING_SOUND";
    public static final String SETTING_VIBRATION = "122xSETTING_VIBRATION";
    public static final String SETTING_JEWELS_LOOK = "122xSETTING_JEWELS_LOOK";
    public static final String LB_BANNER_TOP = "919157762";
    public static final String LB_BANNER_BOTTOM = "888901774";
    public static final String EXTRA_GAME_STAGE = "11xEXTRA_GAME_STAGE";
    public static final String EXTRA_GAME_LEVEL = "11xEXTRA_GAME_LEVEL";
    public static final String EXTRA_GAME_MODE = "11xEXTRA_GAME_MODE";
    public static final String EXTRA_GAME_GEMS_TYPE = "12xEXTRA_GAME_GEMS_TYPE";
    public static final String EXTRA_GAME_GEMS_IN_ROW = "12xEXTRA_GAME_GEMS_IN_ROW";
    public static final String EXTRA_GAME_GEMS_SPECIAL_OCCUR = "12xEXTRA_GAME_GEMS_SPECIAL_OCCUR";
    public static final String EXTRA_GAME_REFILLS = "12xEXTRA_GAME_REFILLS";
    public static final String EXTRA_GAME_TIME_MODE = "12xEXTRA_GAME_TIME_MODE";

    /**
     * Appends the decimal level to the prefix, so getLevelKey(KEY_LEVEL_SCORE, 4) is the
     * KEY_LEVEL_SCORE text followed by "4"; a negative level keeps its minus sign.
     */
    public static String getLevelKey(String prefix, int level) {
        return prefix + level;
    }

    /**
     * readScore and saveScore in EJMemory call this and getScoreValueKey with the same idx, so the
     * name and value of one slot sit under keys ending in the same number.
     */
    public static String getScoreNameKey(int idx) {
        return KEY_SCORE_NAME + idx;
    }

    public static String getScoreValueKey(int idx) {
        return KEY_SCORE_VALUE + idx;
    }
}
