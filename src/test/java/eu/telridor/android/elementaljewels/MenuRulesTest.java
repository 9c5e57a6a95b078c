/*
 * Robolectric tests of the rules behind the game's menu: which level tiles LevelAdapter unlocks
 * and how it draws them, how EJMemory.unlockLevel raises stored progress per stage, how
 * HighScoreManager keeps and judges the best eight scores per mode, the two time formats, and the
 * bounds of the custom game settings. Each test first seeds values through EJMemory on the
 * Robolectric application, then builds the object that reads them. The helpers gems, specials and
 * tap read and drive the custom game screen of a MenuActivity opened through MenuActivityTest.
 */
package eu.telridor.android.elementaljewels;

import static eu.telridor.android.elementaljewels.MenuActivityTest.click;
import static eu.telridor.android.elementaljewels.MenuActivityTest.menu;
import static eu.telridor.android.elementaljewels.MenuActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import eu.telridor.android.elementaljewels.activity.MenuActivity;
import eu.telridor.android.elementaljewels.activity.StatsActivity;
import eu.telridor.android.elementaljewels.adapter.LevelAdapter;
import eu.telridor.android.elementaljewels.highscore.HighScore;
import eu.telridor.android.elementaljewels.highscore.HighScoreManager;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config.Mode;
import eu.telridor.android.elementaljewels.utils.Utils;
import eu.telridor.elementaljewels.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the menu's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MenuRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Gives every media source a length of 1000 ms and no prepare delay, so players the menu
        // creates can be prepared without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // EJResources.musicMenu is static, so without this a player from an earlier test would
        // carry into the next.
        EJResources.musicMenu = null;
    }

    @Test
    public void levelAdapterUnlocksTilesUpToTheStoredLevel() {
        // Seeds stage 0 with tiles 0 to 3 unlocked, and gives tile 1 (the key suffix is the tile
        // index) a score of 2 and a best time of 65 seconds.
        EJMemory.saveInt(ctx, EJMemory.getStagePath(0), "23xKEY_LEVEL_UNLOCKED", 3);
        EJMemory.saveInt(ctx, EJMemory.getStagePath(0), "23xKEY_LEVEL_SCORE1", 2);
        EJMemory.saveInt(ctx, EJMemory.getStagePath(0), "23xKEY_LEVEL_TIME1", 65);
        // Stage 0, with 120 as the tile height checked below.
        LevelAdapter adapter = new LevelAdapter(ctx, 0, 100, 120);
        assertEquals(21, adapter.getCount());
        for (int i = 0; i < 21; i++) {
            View tile = (View) adapter.getItem(i);
            // Unlocked tiles have their index as id and locked ones have -1; with 3 stored, the
            // ids run 0, 1, 2, 3 and then -1 for tiles 4 to 20.
            assertEquals(i <= 3 ? i : -1, adapter.getItemId(i));
            assertEquals(i <= 3 ? R.xml.menu_level_view_unlocked : R.xml.menu_level_view_locked,
                    shadowOf(tile.getBackground()).getCreatedFromResId());
            // Titles count from 1, so tile 3 reads 4, and locked tiles have no title.
            assertEquals(i <= 3 ? i + 1 + "" : "", text(tile, R.id.game_level_view_title));
            assertEquals(120, tile.getLayoutParams().height);
        }
        View second = adapter.getView(1, null, null);
        // 65 seconds is 1 minute 5 seconds, shown as 01:05 under a Best time line.
        assertEquals("Best time\n01:05", text(second, R.id.game_level_view_best_time));
        assertEquals(R.drawable.pipe2, shadowOf(((ImageView) second.findViewById(R.id.game_level_view_score))
                .getDrawable()).getCreatedFromResId());
        // A tile with no stored time shows 00:00.
        assertEquals("Best time\n00:00", text((View) adapter.getItem(0), R.id.game_level_view_best_time));

        // updateValues rereads storage; a stored 40, past the last tile, unlocks every tile up to
        // index 20.
        EJMemory.saveInt(ctx, EJMemory.getStagePath(0), "23xKEY_LEVEL_UNLOCKED", 40);
        adapter.updateValues(ctx, 0);
        assertEquals(20, adapter.getItemId(20));
        // Each stage is stored apart, so stage 1, with nothing saved, keeps its tile 1 locked.
        assertEquals(-1, new LevelAdapter(ctx, 1, 100, 120).getItemId(1));
    }

    @Test
    public void unlockLevelOnlyRaisesAndStopsAtTheLastLevel() {
        String path = EJMemory.getStagePath(0);
        // Finishing level 4 stores 5, the next level, and returns true.
        assertTrue(EJMemory.unlockLevel(ctx, 0, 4));
        assertEquals(5, EJMemory.readInt(ctx, path, "23xKEY_LEVEL_UNLOCKED"));
        // A lower level leaves the stored 5 in place.
        EJMemory.unlockLevel(ctx, 0, 2);
        assertEquals(5, EJMemory.readInt(ctx, path, "23xKEY_LEVEL_UNLOCKED"));
        EJMemory.unlockLevel(ctx, 0, 19);
        assertEquals(20, EJMemory.readInt(ctx, path, "23xKEY_LEVEL_UNLOCKED"));
        // Level 20 is the last of the 21, so finishing it stores no 21.
        EJMemory.unlockLevel(ctx, 0, 20);
        assertEquals(20, EJMemory.readInt(ctx, path, "23xKEY_LEVEL_UNLOCKED"));
        // Stage 1 gets its own value while stage 0 keeps 20.
        EJMemory.unlockLevel(ctx, 1, 0);
        assertEquals(1, EJMemory.readInt(ctx, EJMemory.getStagePath(1), "23xKEY_LEVEL_UNLOCKED"));
        assertEquals(20, EJMemory.readInt(ctx, path, "23xKEY_LEVEL_UNLOCKED"));
    }

    @Test
    public void highScoresLoadSortedSaveTheBestEightAndJudgeNewScores() {
        HighScoreManager hsm = new HighScoreManager(ctx);
        hsm.loadScores(Mode.TIME);
        assertEquals(8, hsm.getScoresList().size());
        // Before anything is saved the list holds 8 entries, and 0 already counts as a high score.
        assertTrue(hsm.isHighScore(0));
        // Adds P1 to P9 with scores 10 to 90, one more than the list keeps.
        for (int i = 1; i <= 9; i++) {
            hsm.addHighScore(new HighScore("P" + i, i * 10));
        }
        hsm.saveScores(Mode.TIME);

        HighScoreManager again = new HighScoreManager(ctx);
        again.loadScores(Mode.TIME);
        assertEquals(8, again.getScoresList().size());
        // Loaded best first: P9 with 90 is on top, P2 with 20 is last, and P1 with 10 is dropped.
        assertEquals("P9", again.getScoresList().get(0).name);
        assertEquals(20, again.getScoresList().get(7).score);
        // Equalling the lowest kept score, 20, is not enough; 21 is.
        assertFalse(again.isHighScore(20));
        assertTrue(again.isHighScore(21));
        // Each mode has its own list: NORMAL was never saved and still tops out at -1.
        again.loadScores(Mode.NORMAL);
        assertEquals(-1, again.getScoresList().get(0).score);
    }

    @Test
    public void timesAreFormattedForStatsAndTiles() {
        // 3725 s is 3600 + 120 + 5, so 1h 2m 5s, with a space after each part.
        assertEquals("1h 2m 5s ", StatsActivity.formatTime(3725));
        assertEquals("0h 0m 0s ", StatsActivity.formatTime(0));
        // Hours do not wrap at a day: 90059 s gives 25h 0m 59s.
        assertEquals("25h 0m 59s ", StatsActivity.formatTime(90059));
        // Tiles use two-digit minutes and seconds, but minutes grow past two digits: 6000 s gives
        // 100:00.
        assertEquals("02:05", Utils.formatTime(125));
        assertEquals("100:00", Utils.formatTime(6000));
        assertEquals("00:00", Utils.formatTime(0));
        // Negative seconds show as 00:00.
        assertEquals("00:00", Utils.formatTime(-5));
    }

    static String gems(MenuActivity a) {
        return text(a.getWindow().getDecorView(), R.id.layout_menu_gamecustom_gems_text);
    }

    static String specials(MenuActivity a) {
        return text(a.getWindow().getDecorView(), R.id.layout_menu_gamecustom_special_text);
    }

    static void tap(MenuActivity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void customGameStaysWithinItsBounds() {
        // Stores 3 gems, yet the test expects the screen to open at 7.
        EJMemory.saveInt(ctx, EJMemory.PATH_SETTINGS_CUSTOM_GAME, "21xSETTING_CUSTOM_GEMS", 3);
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_start_button);
        click(a, R.id.layout_menu_gametype_custom_button);
        assertEquals("7", gems(a));
        // Four left taps from 7 would reach 3 but stop at 5, the lower bound.
        for (int i = 0; i < 4; i++) {
            tap(a, R.id.layout_menu_gamecustom_gems_left_button);
        }
        assertEquals("5", gems(a));
        // Twelve right taps from 5 would reach 17 but stop at 14, the upper bound.
        for (int i = 0; i < 12; i++) {
            tap(a, R.id.layout_menu_gamecustom_gems_right_button);
        }
        assertEquals("14", gems(a));
        // Specials run rare, normal, often from left to right; two left taps end on rare.
        tap(a, R.id.layout_menu_gamecustom_special_left_button);
        tap(a, R.id.layout_menu_gamecustom_special_left_button);
        assertEquals("rare", specials(a));
        tap(a, R.id.layout_menu_gamecustom_special_right_button);
        assertEquals("normal", specials(a));
        // Two right taps from normal end on often.
        tap(a, R.id.layout_menu_gamecustom_special_right_button);
        tap(a, R.id.layout_menu_gamecustom_special_right_button);
        assertEquals("often", specials(a));
    }
}
