/*
 * Supplies the fixed setup for campaign levels. getGameConfig picks a GameConfig by level number
 * from twenty-one explicit levels plus a default. The constants give the campaign's layout, rule
 * view and refill setting. The stage number is passed to GameConfig unchanged and never affects
 * which values are chosen.
 */
package eu.telridor.android.elementaljewels.games;

import eu.telridor.android.elementaljewels.system.GameConfig;
import eu.telridor.elementaljewels.free.R;

public class CampaignGame {
    public static final int GEMS_TYPE = 10;
    public static final int LAYOUT_ID = R.layout.layout_game_campaign;
    public static final int RULE_VIEW_ID_BASIC = R.layout.rule_basic;
    /**
     * True here, as in InfiniteGame, whereas NormalGame and TimeGame set it to false.
     */
    public static final boolean MAKE_REFILLS = true;

    /**
     * Every branch passes the same fourth argument of 150, the same two true flags and
     * RULE_VIEW_ID_BASIC. Levels differ only in the third argument, the fifth argument, the group
     * of seven values after it and the single value that follows the group. Any level outside 0 to
     * 20, including a negative one, falls to the default. For example, getGameConfig(2, 25) yields
     * a third argument of 7, a fifth of 600, the seven values 30, 12, 30, 12, 30, 12, 30 and then
     * 4.
     */
    public static GameConfig getGameConfig(int stageNumber, int levelNumber) {
        GameConfig gameConfig;

        switch (levelNumber) {
            case 0:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 180, 10, 10, 10, 10, 10, 10, 10, 0, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 1:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 360, 15, 15, 15, 15, 15, 15, 15, 1, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 2:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 360, 10, 30, 10, 10, 10, 10, 10, 1, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 3:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 420, 30, 10, 30, 10, 30, 10, 10, 1, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 4:
                // Like level 15, this level sets all seven grouped values to zero.
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 600, 0, 0, 0, 0, 0, 0, 0, 4, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 5:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 480, 20, 20, 20, 20, 20, 20, 20, 1, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 6:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 540, 30, 30, 30, 30, 30, 30, 30, 1, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 7:
                // Levels 7 and 8 mirror each other: the 30s and 0s in the seven-value group swap
                // positions.
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 600, 30, 0, 30, 0, 30, 0, 30, 2, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 8:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 600, 0, 30, 0, 30, 0, 30, 0, 2, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 9:
                // Levels 9 to 12 are the only ones whose third argument is not 7; they use 8, 9,
                // 10 and then 5.
                gameConfig = new GameConfig(stageNumber, levelNumber, 8, 150, 600, 30, 30, 30, 30, 30, 30, 30, 3, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 10:
                gameConfig = new GameConfig(stageNumber, levelNumber, 9, 150, 600, 30, 30, 30, 30, 30, 30, 30, 3, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 11:
                gameConfig = new GameConfig(stageNumber, levelNumber, 10, 150, 540, 30, 30, 30, 30, 30, 30, 30, 2, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 12:
                gameConfig = new GameConfig(stageNumber, levelNumber, 5, 150, 480, 20, 20, 20, 20, 20, 20, 20, 3, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 13:
                // Here and at level 18, only the last of the seven grouped values is non-zero.
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 480, 0, 0, 0, 0, 0, 0, 150, 2, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 14:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 600, 0, 50, 0, 0, 50, 50, 0, 3, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 15:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 720, 0, 0, 0, 0, 0, 0, 0, 6, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 16:
                // Levels 16 and 17 pair up the same way as levels 7 and 8. Each places 75 in
                // alternating positions of the first six values, and both set the seventh to zero.
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 720, 75, 0, 75, 0, 75, 0, 0, 3, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 17:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 720, 0, 75, 0, 75, 0, 75, 0, 3, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 18:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 600, 0, 0, 0, 0, 0, 0, 200, 2, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 19:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 780, 25, 25, 25, 25, 25, 25, 25, 6, true, true, RULE_VIEW_ID_BASIC);
                break;
            case 20:
                // Its fifth argument, 1080, is the largest in the table. It is one of three
                // levels, with 15 and 19, whose value after the group is 6.
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 1080, 50, 50, 50, 50, 50, 50, 50, 6, true, true, RULE_VIEW_ID_BASIC);
                break;
            default:
                gameConfig = new GameConfig(stageNumber, levelNumber, 7, 150, 600, 30, 12, 30, 12, 30, 12, 30, 4, true, true, RULE_VIEW_ID_BASIC);
                break;
        }
        return gameConfig;
    }

}
