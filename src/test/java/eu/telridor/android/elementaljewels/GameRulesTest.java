/*
 * Checks the game rules behind the play screen under Robolectric. Checker's board dealing and
 * dead-board detection are compared against brute-force line and move searches written here, fed
 * by the seeded Dealer mediator. Other tests cover bitmap loading, gem sliding and the campaign
 * level configs. The rest drive a running game through the statically imported GameActivityTest
 * helpers and their shared static view and game fields: time-mode limits, the mission-completed
 * dialog and the high-score save. The @After hook stops that game so each test begins without the
 * previous one's activity.
 */
package eu.telridor.android.elementaljewels;

import static eu.telridor.android.elementaljewels.GameActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import eu.telridor.android.elementaljewels.database.EJDbAdapter;
import eu.telridor.android.elementaljewels.games.CampaignGame;
import eu.telridor.android.elementaljewels.highscore.HighScore;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.GameConfig;
import eu.telridor.android.elementaljewels.view.GameView;
import eu.telridor.elementaljewels.free.R;
import eu.telridor.jewels.base.BitmapManagerBase;
import eu.telridor.jewels.components.GemShift;
import eu.telridor.jewels.components.Hint;
import eu.telridor.jewels.components.Mediator;
import eu.telridor.jewels.utils.Checker;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the game screen rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "eu.telridor.android.elementaljewels.view")
public class GameRulesTest {

    /**
     * Runs on a fresh GameActivityTest instance, so what stop() ends must live in the static state
     * that the imported helpers share.
     */
    @After
    public void stopGame() {
        new GameActivityTest().stop();
    }

    /** Plain gems from a seeded source; counts the refills asked for. */
    static class Dealer implements Mediator {
        /**
         * Seed 11 makes every run deal the same gem sequence, so a failing board repeats on the
         * next run.
         */
        final Random random = new Random(11);
        /**
         * Holds the last hint the checker passed to setHint. Tests null it before each check so a
         * hint left from an earlier board cannot pass an assertion.
         */
        Hint hint;
        /**
         * Counts openRefillDialog calls, so a test can tell whether the checker asked for a
         * refill.
         */
        int refills;

        /**
         * Reports no special gems and ignores attempts to set them, so every dealt gem is plain.
         */
        public int getSpecials() { return 0; }
        public void setSpecials(int specials) { }
        public void setHint(Hint hint) { this.hint = hint; }
        public void openRefillDialog() { refills++; }
        public double getRandom() { return random.nextDouble(); }
        /**
         * Ignores the position and returns 0 to gemTypes inclusive, which is gemTypes + 1 kinds;
         * with gemTypes 4 it returns one of 0, 1, 2, 3, 4.
         */
        public int generateRandomGem(int gemTypes, int x, int y) { return random.nextInt(gemTypes + 1); }
        public void showHint() { }
        public void hideHint() { }
    }

    /**
     * Brute-force search for three equal gems in a straight line. At each cell it looks down the
     * column (y) and along the row (x). Both loops use b.length, so it assumes a square board. A
     * column holding 1, 1, 1 from y 0 returns true at x 0, y 0.
     */
    static boolean hasLine(int[][] b) {
        for (int x = 0; x < b.length; x++) {
            for (int y = 0; y < b.length; y++) {
                // The y + 2 bound keeps the look-ahead inside the column; the x + 2 bound on the
                // next line does the same across columns.
                if (y + 2 < b.length && b[x][y] == b[x][y + 1] && b[x][y] == b[x][y + 2]) return true;
                if (x + 2 < b.length && b[x][y] == b[x + 1][y] && b[x][y] == b[x + 2][y]) return true;
            }
        }
        // Reached only when no cell starts a run of three in either direction.
        return false;
    }

    /**
     * Tells whether a hint is a real move. It swaps the two hinted cells in a copy and requires
     * that they touch side by side and that the copy then holds a line. hasLine scans the whole
     * copy, so this is meaningful only on boards that had no line before the swap, which is how
     * the tests call it.
     */
    static boolean makesLine(int[][] b, Hint h) {
        final int[][] c = new int[b.length][];
        // Each column is cloned on its own; cloning only the outer array would share the columns,
        // and the swap would write into b.
        for (int x = 0; x < b.length; x++) c[x] = b[x].clone();
        c[h.getAx()][h.getAy()] = b[h.getBx()][h.getBy()];
        c[h.getBx()][h.getBy()] = b[h.getAx()][h.getAy()];
        // The Manhattan distance must be 1. Hint(2, 3, 2, 4) gives 0 + 1 = 1 and passes; the
        // diagonal Hint(2, 3, 3, 4) gives 2 and fails, even if its swap would form a line.
        return Math.abs(h.getAx() - h.getBx()) + Math.abs(h.getAy() - h.getBy()) == 1 && hasLine(c);
    }

    /**
     * Tries every swap with the right neighbour and with the neighbour below. That covers each
     * adjacent pair once, because left and up swaps are the same pairs seen from the other cell.
     */
    static boolean hasMove(int[][] b) {
        for (int x = 0; x < b.length; x++) {
            for (int y = 0; y < b.length; y++) {
                // && binds tighter than ||, so each bounds check guards only its own swap; a cell
                // on the last column can still try its downward swap.
                if (x + 1 < b.length && makesLine(b, new Hint(x, y, x + 1, y)) || y + 1 < b.length && makesLine(b, new Hint(x, y, x, y + 1))) return true;
            }
        }
        // No adjacent swap makes a line, so the board is stuck.
        return false;
    }

    /**
     * Calls Checker.isGameOver with fixed arguments shared by all tests, taking the board size
     * from b.length. The refills flag chooses whether a stuck board may be refilled; the refill
     * test shows that refilling rewrites b in place and counts one openRefillDialog call.
     */
    static boolean over(Dealer d, int[][] b, boolean refills) {
        return Checker.isGameOver(d, b, 30, 0, 2, b.length, 6, refills);
    }

    @Test
    public void checkerDealsBoardsWithoutLinesWithAMoveAndHintsIt() {
        // One Dealer serves the whole test, so every board comes from one continuing seeded
        // sequence.
        final Dealer d = new Dealer();
        // For every size from 5 to 10, forty dealt boards must have no line, must not be over, and
        // must come with a hint that is a real move.
        for (int n = 5; n <= 10; n++) {
            for (int i = 0; i < 40; i++) {
                final int[][] b = Checker.createBoard(d, new int[n][n], 30, 0, 2, n, 6, false, true);
                assertFalse(hasLine(b));
                // Cleared so that the makesLine check reads a hint set by this very isGameOver
                // call.
                d.hint = null;
                assertFalse(over(d, b, false));
                assertTrue(makesLine(b, d.hint));
            }
        }
        // On boards with few moves, the checker finds a move exactly when one exists.
        for (int i = 0; i < 5000; i++) {
            // i % 4 cycles the sizes 4, 5, 6, 7. With only 5 gem kinds, many of these random
            // boards have few or no moves, which tests the stuck case.
            final int[][] b = new int[4 + i % 4][4 + i % 4];
            for (int[] column : b) {
                for (int y = 0; y < column.length; y++) column[y] = d.random.nextInt(5);
            }
            // Boards that already hold a line are skipped, because the comparison is made only on
            // line-free boards.
            if (!hasLine(b)) {
                d.hint = null;
                // The checker must declare game over exactly when the brute-force search finds no
                // move, in both directions of the equivalence.
                assertEquals(!hasMove(b), over(d, b, false));
                // A null hint is allowed because a stuck board gets none. Any hint that is set
                // must still be a valid move.
                assertTrue(d.hint == null || makesLine(b, d.hint));
            }
        }
    }

    @Test
    public void checkerEndsAStuckBoardOrRefillsIt() {
        final Dealer d = new Dealer();
        // With refills off, the board from stuck() ends the game. The next lines confirm that no
        // hint was set and no refill was asked for.
        assertTrue(over(d, stuck(), false));
        assertNull(d.hint);
        assertEquals(0, d.refills);

        final int[][] b = stuck();
        // With refills on, the same kind of board does not end the game. One refill is asked for,
        // and b itself is redealt.
        assertFalse(over(d, b, true));
        assertEquals(1, d.refills);
        assertFalse(hasLine(b));
        // The redealt board is checked again with refills off, only to collect its hint; it must
        // be live, line-free and hinted with a real move.
        assertFalse(over(d, b, false));
        assertTrue(makesLine(b, d.hint));
    }

    @Test
    public void bitmapsLoadWithFewerPromptAndExplosionIdsThanSlots() {
        // Eleven gem slots, all loaded from one drawable, because only the loading of the other
        // arrays matters here.
        final int[] gems = new int[11];
        Arrays.fill(gems, R.drawable.gem0a);
        // The prompt and explosion arrays get one id each, fewer than the slots the manager holds;
        // the anonymous subclass exists because BitmapManagerBase is abstract here.
        final BitmapManagerBase bitmaps = new BitmapManagerBase(gems, new int[0], new int[0], new int[] {R.drawable.sparkle},
                new int[] {R.drawable.gem_prompt_down}, new int[] {R.drawable.anim_sp_1}, new int[] {R.drawable.gem_selected}) { };
        // Loads at size 64. The first prompt then comes out 32 pixels wide, the second prompt slot
        // stays null instead of failing, and the first explosion frame is 112 pixels wide.
        bitmaps.load(RuntimeEnvironment.getApplication(), 64);
        assertEquals(32, bitmaps.getPrompts()[0].getWidth());
        assertNull(bitmaps.getPrompts()[1]);
        assertEquals(112, bitmaps.getAnimExplosionBlue()[0].getWidth());
    }

    @Test
    public void gemShiftSlidesFromCellToCellAndLandsExactly() {
        // Pixels: index times (size + gap), plus the margin on x.
        final GemShift swap = new GemShift(3, 1, 2, 1, 5, 50, 10, 2);
        // Worked example: x index 3 gives 3 * (50 + 2) + 10 = 166 before any frame has run; y
        // index 1 gives 52, with no margin on y.
        assertEquals(3 * 52 + 10, swap.getShowX(), 0);
        assertEquals(52, swap.getShowY(), 0);
        // This form takes a ninth argument and starts at row -2, above the board, so its first
        // shown y is -104; it must end at row 6.
        final GemShift fall = new GemShift(4, -2, 4, 6, 1, 50, 10, 2, 7);
        float last = fall.getShowY(), step = 0;
        // Capped at 30 frames, so a shift that never lands fails the test instead of looping
        // forever.
        for (int frames = 0; !fall.isInPlace(); frames++) {
            assertTrue(frames < 30);
            fall.shiftPiece();
            // The swap advances in the same loop; it must have landed by the time the fall does.
            swap.shiftPiece();
            // It speeds up as it falls and stops on its cell.
            assertTrue(fall.isInPlace() || fall.getShowY() - last >= step);
            step = fall.getShowY() - last;
            last = fall.getShowY();
        }
        // Lands exactly on row 6: 6 * 52 = 312, with no rounding left over from the speeding
        // frames.
        assertEquals(6 * 52, fall.getShowY(), 0);
        assertEquals(4 * 52 + 10, fall.getShowX(), 0);
        assertTrue(swap.isInPlace());
        assertEquals(2 * 52 + 10, swap.getShowX(), 0);
        // The gem number passed in stays with the shift after it lands.
        assertEquals(5, swap.getGemNumber());
    }

    @Test
    public void campaignLevelsSetTargetsSpheresAndTime() {
        // Every level under the first argument 2 has refills and time mode on, a bonus at 150
        // gems, and 7 gems in a row, except levels 9 to 12, which take 8, 9, 10 and 5. Its fire
        // target always equals the one under the first argument 0.
        for (int level = 0; level <= 21; level++) {
            final GameConfig c = CampaignGame.getGameConfig(2, level);
            assertTrue(c.refills && c.timeMode);
            assertEquals(150, c.gemsForBonus);
            assertEquals(level == 9 ? 8 : level == 10 ? 9 : level == 11 ? 10 : level == 12 ? 5 : 7, c.gemsInRow);
            assertEquals(CampaignGame.getGameConfig(0, level).collectionFire, c.collectionFire);
        }
        GameConfig c = CampaignGame.getGameConfig(0, 0);
        // The fields are joined into one string so that a failure shows every value at once. Level
        // 0 gives 180 time, 10 of each element except poison at 0, and no special gems.
        assertEquals("180 10 10 10 10 10 10 10 0", c.maxTime + " " + c.collectionWater + " " + c.collectionFire + " " + c.collectionIce + " "
                + c.collectionEarth + " " + c.collectionAir + " " + c.collectionElectricity + " " + c.collectionPoison + " " + c.specialGems);
        c = CampaignGame.getGameConfig(0, 2);
        assertEquals(30, c.collectionFire);
        assertEquals(10, c.collectionWater);
        c = CampaignGame.getGameConfig(0, 14);
        assertEquals("50 50 50 0", c.collectionFire + " " + c.collectionAir + " " + c.collectionElectricity + " " + c.collectionPoison);
        assertEquals(150, CampaignGame.getGameConfig(0, 13).collectionPoison);
        assertEquals(0, CampaignGame.getGameConfig(0, 15).collectionWater);
        assertEquals(6, CampaignGame.getGameConfig(0, 15).specialGems);
        c = CampaignGame.getGameConfig(0, 20);
        assertEquals("1080 50 6", c.maxTime + " " + c.collectionIce + " " + c.specialGems);
        // Level 99, beyond the 22 levels looped above, still returns a config rather than failing.
        c = CampaignGame.getGameConfig(0, 99);
        assertEquals("600 30 12 4", c.maxTime + " " + c.collectionWater + " " + c.collectionFire + " " + c.specialGems);
    }

    @Test
    public void timeLevelsNeedMorePointsAndGiveLessTime() throws Exception {
        start("MODE_TIME");
        // Both methods are private in GameView, so they are reached by reflection and opened with
        // setAccessible before the calls.
        final Method maxTime = GameView.class.getDeclaredMethod("getMaxTime", int.class);
        final Method limit = GameView.class.getDeclaredMethod("countScoreLevelLimit", int.class);
        maxTime.setAccessible(true);
        limit.setAccessible(true);
        final StringBuilder times = new StringBuilder();
        for (int level = 2; level <= 8; level++) {
            times.append(maxTime.invoke(view, level)).append(' ');
        }
        // The time drops by 4 or 5 per level from 51 and holds at 30 from level 7 on.
        assertEquals("51 47 42 38 33 30 30 ", times.toString());
        // At level 2 the limit is 1000 with the bonus field as the game started it. After the
        // private bonus field is set to 3, level 4 needs 6000.
        assertEquals(1000, limit.invoke(view, 2));
        set(view, "bonus", 3);
        assertEquals(6000, limit.invoke(view, 4));
    }

    @Test
    public void missionCompletedRatesTheTimeKeepsTheBestAndUnlocksTheNextLevel() throws Exception {
        // A campaign game on stage 0, level 5, whose stored results sit under the keys ending in
        // 5.
        start("MODE_CAMPAIGN", "11xEXTRA_GAME_STAGE", 0, "11xEXTRA_GAME_LEVEL", 5);
        final String stage = EJMemory.getStagePath(0);
        // Each row holds the run's seconds, the expected rating index, and the expected best time
        // after that run.
        final int[][] runs = {{100, 3, 100}, {200, 2, 100}, {170, 2, 100}, {90, 3, 90}, {480, 1, 90}};
        for (int[] run : runs) {
            set(view, "timerStart", 1000L);
            set(view, "missionCompletedTime", 1000L + run[0] * 1000L + 400);
            game.openMissionCompletedDialog();
            idle(100);
            final TextView time = dialog().findViewById(R.id.dialog_game_mission_completed_time_text);
            final TextView best = dialog().findViewById(R.id.dialog_game_mission_completed_best_time_text);
            // Formatted as minutes and seconds, for example 480 s gives 08:00 and 90 s gives
            // 01:30.
            assertEquals(String.format("%02d:%02d", run[0] / 60, run[0] % 60), time.getText().toString());
            // The best time keeps the minimum so far: 100, then 100 after the 200 s and 170 s
            // runs, then 90 from the fourth run, and 90 still after 480.
            assertEquals(String.format("%02d:%02d", run[2] / 60, run[2] % 60), best.getText().toString());
            final int[] pipes = {R.drawable.pipe0, R.drawable.pipe1, R.drawable.pipe2, R.drawable.pipe3};
            // The rating picks the background: 100 s and 90 s get pipe3, 200 s and 170 s get
            // pipe2, and 480 s gets pipe1.
            assertEquals(pipes[run[1]], shadowOf(dialog().findViewById(R.id.dialog_game_mission_completed_rate_view).getBackground()).getCreatedFromResId());
            assertEquals(run[2], EJMemory.readInt(game, stage, "23xKEY_LEVEL_TIME5"));
            // Level 6, the one after 5, stays unlocked through every run.
            assertEquals(6, EJMemory.readInt(game, stage, "23xKEY_LEVEL_UNLOCKED"));
            // The first four runs try again; the last one returns, which finishes the activity.
            click(run == runs[4] ? R.id.dialog_game_mission_completed_return_button : R.id.dialog_game_mission_completed_try_again_button);
        }
        assertTrue(game.isFinishing());
        // The stored rating stays 3 even though the last run rated only 1, so the best rating is
        // kept.
        assertEquals(3, EJMemory.readInt(game, stage, "23xKEY_LEVEL_SCORE5"));
        // An earlier level never locks a later one again; the last level unlocks nothing.
        EJMemory.unlockLevel(game, 0, 2);
        EJMemory.unlockLevel(game, 0, 20);
        assertEquals(6, EJMemory.readInt(game, stage, "23xKEY_LEVEL_UNLOCKED"));
        // Unlocking from level 19 raises the stored value to 20, because that is above the 6
        // already stored.
        EJMemory.unlockLevel(game, 0, 19);
        assertEquals(20, EJMemory.readInt(game, stage, "23xKEY_LEVEL_UNLOCKED"));
    }

    @Test
    public void aHighScoreIsSavedOnlyWithANameAndAddsThisGameToTheStats() throws Exception {
        final String table = EJMemory.getGamePath(eu.telridor.android.elementaljewels.system.Config.Mode.INFINITE);
        // Slot i gets the name p(9 - i) with 10 * (9 - i) points: slot 1 holds p8 with 80 and slot
        // 8 holds p1 with 10, the score to beat.
        for (int i = 1; i <= 8; i++) {
            EJMemory.saveScore(RuntimeEnvironment.getApplication(), table, new HighScore("p" + (9 - i), 10 * (9 - i)), i);
        }
        start("MODE_INFINITE");
        final EJDbAdapter db = new EJDbAdapter(game).open();
        // Seeded so each stats column checked below has a known base: 100 in column 10, 1 to 7 in
        // columns 1 to 7, and 9 in column 9.
        db.updateStats(1, 100, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        playHint();
        playHint();
        idle(3000);
        final int score = view.getScore();
        // The score must exceed the 10 in slot 8, or no save would be offered.
        assertTrue(score > 10);

        // Back opens the pause dialog; end and save lead to the save dialog, which shows the
        // current score.
        game.onBackPressed();
        click(R.id.dialog_pause_game_end_button);
        click(R.id.dialog_end_game_save_button);
        assertEquals(String.valueOf(score), ((TextView) dialog().findViewById(R.id.dialog_game_save_highscore_score_text)).getText().toString());
        shot("dialog_save_highscore");
        // Saving with the name left empty only shows a toast. The activity stays open, slot 8
        // still holds 10, and the games count stays 9, so nothing was recorded.
        click(R.id.dialog_game_savehighscore_save_button);
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        assertEquals(10, EJMemory.readScore(game, table, 8).score);
        Cursor stats = db.fetchAllStats();
        assertEquals(9, stats.getInt(9));
        stats.close();

        game.onBackPressed();
        click(R.id.dialog_pause_game_end_button);
        click(R.id.dialog_end_game_save_button);
        ((EditText) dialog().findViewById(R.id.dialog_game_save_highscore_name_edit)).setText("Ann");
        // With a name entered, the save goes through and finishes the activity.
        click(R.id.dialog_game_savehighscore_save_button);
        assertTrue(game.isFinishing());
        final StringBuilder saved = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Appending a HighScore relies on its text being the name, a space and the score,
            // which is how the expected string is built.
            saved.append(EJMemory.readScore(game, table, i)).append(", ");
        }
        final StringBuilder expected = new StringBuilder();
        // Builds the expected table: p8 down to p2 in order, with Ann placed before the first
        // entry her score beats. With 55 points this gives p8 80, p7 70, p6 60, Ann 55, p5 50 and
        // so on down to p2 20, while p1 drops off the end.
        for (int i = 8; i >= 2; i--) {
            if (10 * i < score && expected.indexOf("Ann") < 0) expected.append("Ann ").append(score).append(", ");
            expected.append("p").append(i).append(' ').append(10 * i).append(", ");
        }
        // A score from 11 to 20 beats no listed entry from p8 to p2, so Ann goes last and takes
        // p1's place.
        if (expected.indexOf("Ann") < 0) expected.append("Ann ").append(score).append(", ");
        assertEquals(expected.toString(), saved.toString());
        // The normal-mode table was never written; its slot 1 reads a score of -1.
        assertEquals(-1, EJMemory.readScore(game, EJMemory.PATH_GAME_NORMAL, 1).score);

        // A new adapter reads what the finished game wrote to the stats.
        stats = new EJDbAdapter(game).open().fetchAllStats();
        assertEquals(100 + view.getTimeSpent(), stats.getInt(10));
        assertEquals(10, stats.getInt(9));
        int gems = 0;
        for (int column = 1; column <= 7; column++) gems += stats.getInt(column);
        // Columns 1 to 7 together grew by counted() over the seeded 1 to 7.
        assertEquals(1 + 2 + 3 + 4 + 5 + 6 + 7 + counted(), gems);
        // Column 2 grew by exactly the ice this game collected.
        assertEquals(2 + view.getCollectedIce(), stats.getInt(2));

        // A score that does not beat the eighth is offered no save.
        stopGame();
        // A new game starts with its own score, which does not beat the 10 in slot 8.
        start("MODE_INFINITE");
        game.onBackPressed();
        click(R.id.dialog_pause_game_end_button);
        assertFalse(dialog().findViewById(R.id.dialog_end_game_save_button).isShown());
    }
}
