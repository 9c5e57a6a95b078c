/*
 * Drives GameActivity through each game mode under Robolectric: touches are dispatched at the
 * drawn cell centres and frames are stepped on the main looper's fake clock. Private GameView
 * state is read and replaced by reflection, including the board, the hint, the random source and
 * flags such as gameOver. The random source is swapped in after create but before the game starts,
 * so later draws follow a fixed seed and any queued values. Assertions check score, bonus,
 * counters, progress bars, dialogs, stored options and analytics log lines, and pictures are
 * written through AppStart.png.
 */
package eu.telridor.android.elementaljewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.telridor.android.elementaljewels.activity.GameActivity;
import eu.telridor.android.elementaljewels.activity.HelpActivity;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config.State;
import eu.telridor.android.elementaljewels.view.ExViewFlipper;
import eu.telridor.android.elementaljewels.view.GameView;
import eu.telridor.elementaljewels.free.R;
import eu.telridor.jewels.components.Hint;
import eu.telridor.jewels.utils.HighQualityRandom;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game screen in each mode, driven by touches and frames as a player drives it. Each test
 * also writes its screens and dialogs to target/screens/game_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, so GameView's clock is the looper's fake one.
@Config(qualifiers = "w360dp-h640dp-hdpi", instrumentedPackages = "eu.telridor.android.elementaljewels.view")
public class GameActivityTest {

    /** Seeded in place of the view's random source; queued values come first. */
    static class Rng extends HighQualityRandom {
        /**
         * Values added here are taken in insertion order by poll.
         */
        final ArrayDeque<Double> queue = new ArrayDeque<>();
        /**
         * Fixed seed 3, so nextDouble values after the queue repeat from run to run.
         */
        final Random random = new Random(3);

        /**
         * Only nextDouble is overridden; every other Random method still draws from
         * HighQualityRandom's own state.
         */
        @Override
        public double nextDouble() {
            return queue.isEmpty() ? random.nextDouble() : queue.poll();
        }
    }

    /**
     * Shared by all the helpers below: start replaces them for each game, and stop clears the
     * controller.
     */
    static ActivityController<GameActivity> controller;
    static GameActivity game;
    static GameView view;
    static Rng rng;
    /**
     * Off-screen 600 by 600 canvas that frames draws on, so the view's drawing code runs without a
     * real window.
     */
    static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));

    /** Starts the game as the menu does, after the statics of any earlier game are cleared. */
    static GameActivity start(String mode, Object... extras) throws Exception {
        // GameActivity keeps these values in statics, which outlive an activity, so one test's
        // mode and settings would otherwise reach the next.
        GameActivity.GAME_MODE = null;
        GameActivity.GAME_OCCUR = null;
        GameActivity.GAME_STAGE = GameActivity.GAME_LEVEL = GameActivity.GAME_GEMS_IN_ROW = 0;
        GameActivity.GAME_REFILLS = GameActivity.GAME_TIME_MODE = false;
        // Cleared so that musicPlays looks at the track this game loads rather than one left from
        // an earlier test.
        EJResources.musicGame = null;
        // A long track, so the shadow player queues no loop messages during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The mode extra is always set; any further extras come as name and value pairs.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("11xEXTRA_GAME_MODE", mode);
        // An even index holds the key and the next one its value; Integer and Boolean keep their
        // type and anything else is cast to String, so an odd count throws.
        for (int i = 0; i < extras.length; i += 2) {
            final Object v = extras[i + 1];
            if (v instanceof Integer) intent.putExtra((String) extras[i], (Integer) v);
            else if (v instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) v);
            else intent.putExtra((String) extras[i], (String) v);
        }
        // Only create runs at first, so the view exists and its random source can be replaced
        // before the later lifecycle steps.
        controller = Robolectric.buildActivity(GameActivity.class, intent).create();
        game = controller.get();
        view = game.findViewById(R.id.gameView);
        set(view, "randomGenerator", rng = new Rng());
        // The remaining lifecycle steps attach the window, so the views are laid out and can be
        // drawn and touched.
        controller.start().postCreate(null).resume().visible();
        // Lets the work posted at start-up run before the test looks at the screen.
        idle(100);
        return game;
    }

    @After
    public void stop() {
        // A test may call stop itself, as the custom one does, so a null controller means there is
        // nothing left to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
            // Idles so messages posted during destroy run in this test instead of the next one.
            idle(100);
            controller = null;
        }
    }

    /**
     * Runs every looper task that falls due while the fake clock moves ahead by ms.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame moves the clock by GameView.THREAD_SPEED and then draws once on the
            // off-screen canvas.
            idle(GameView.THREAD_SPEED);
            view.draw(CANVAS);
        }
    }

    /** Frames until nothing moves, shrinks or waits to go off. */
    static void settle() throws Exception {
        // Up to 1000 frames while gems still shift, a ray is out or a special gem is pending, then
        // one more frame so the settled board is drawn.
        for (int i = 0; i < 1000 && (get(view, "shiftingGems") != null || get(view, "gemray") != null || (Boolean) get(view, "isSpecialGem")); i++) {
            frames(1);
        }
        frames(1);
    }

    /** A touch on the drawn centre of cell (x, y). */
    static void touch(int action, int x, int y) {
        // Cells lie gemSize plus gemGapMultiplier apart, and the board is offset by margin only
        // across; with gemSize 40, gap 2 and margin 10, cell (1, 4) is touched at x = 10 + 42 + 20
        // = 72 and y = 168 + 20 = 188.
        final float step = GameView.gemSize + GameView.gemGapMultiplier;
        // Down time, event time and meta state are all zero; only the action and the coordinates
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, GameView.margin + x * step + GameView.gemSize / 2, y * step + GameView.gemSize / 2, 0));
    }

    static void tap(int x, int y) {
        // Down then up on the same cell, with no move in between.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Plays the move the hint holds and waits until the board settles. */
    static void playHint() throws Exception {
        // The view must hold a hint at this point, because a null hint throws at the first tap.
        final Hint hint = (Hint) get(view, "hint");
        tap(hint.getAx(), hint.getAy());
        tap(hint.getBx(), hint.getBy());
        settle();
    }

    /**
     * Returns the view's own array, not a copy, so later play changes what the caller holds.
     */
    static int[][] board() throws Exception {
        return (int[][]) get(view, "board");
    }

    /**
     * Reads a field of the given name, private or not, from the object's class or one of its
     * superclasses.
     */
    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) throws Exception {
        // Walks up from the runtime class to the first class that declares the name; the loop has
        // no end at Object, so an unknown name ends in a NullPointerException instead of
        // NoSuchFieldException.
        for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                // Lets the test read and write the view's private fields.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /**
     * Reads the current text of a TextView on the game screen.
     */
    static String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    static ProgressBar bar(int id) {
        return game.findViewById(id);
    }

    /**
     * Ids of the seven running element totals, in the same element order as TARGETS.
     */
    static final int[] COUNTERS = {R.id.game_all_elemental_counters_water_text, R.id.game_all_elemental_counters_fire_text,
            R.id.game_all_elemental_counters_ice_text, R.id.game_all_elemental_counters_air_text, R.id.game_all_elemental_counters_poison_text,
            R.id.game_all_elemental_counters_earth_text, R.id.game_all_elemental_counters_electricity_text};

    /** Sum of the seven element counters. */
    static int counted() {
        int sum = 0;
        for (int id : COUNTERS) {
            // Each counter text must be a plain integer; any other text fails the test with
            // NumberFormatException.
            sum += Integer.parseInt(text(id));
        }
        return sum;
    }

    static int score() {
        // Every non-digit is removed, so any label or separator around the number is ignored.
        return Integer.parseInt(text(R.id.gameScoreText).replaceAll("\\D", ""));
    }

    static Dialog dialog() {
        // Only the latest dialog is looked at, and a dismissed one counts as none.
        final Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Whether the open dialog shows the named string (which no code names, so it has no pinned id). */
    static boolean shows(String string) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which fails
        // the test rather than returning false.
        final int id = game.getResources().getIdentifier(string, "string", game.getPackageName());
        return dialog() != null && find(dialog().getWindow().getDecorView(), game.getString(id)) != null;
    }

    static View find(View v, String text) {
        // Matches the exact text on a shown TextView, so hidden views and other wording are
        // skipped.
        return find(v, c -> c instanceof TextView && ((TextView) c).getText().toString().equals(text) && c.isShown());
    }

    static View find(View v, Predicate<View> match) {
        // Depth first, parent before children, returning the first match.
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks a view in the latest shown dialog; with no dialog showing this throws.
     */
    static void click(int id) {
        dialog().findViewById(id).performClick();
        idle(100);
    }

    static String analytics() {
        final StringBuilder events = new StringBuilder();
        // Analytics events are read back from log lines under the tag Analytics, one line each.
        ShadowLog.getLogsForTag("Analytics").forEach(l -> events.append(l.msg).append('\n'));
        return events.toString();
    }

    static boolean musicPlays() {
        // False when no track is loaded as well as when the track is paused or stopped.
        return EJResources.musicGame != null && EJResources.musicGame.isPlaying();
    }

    /** Writes the screen or the open dialog to target/screens for a look. */
    static void png(String name, View root) throws Exception {
        // The game_ prefix keeps these pictures apart from AppStart's in the same folder.
        AppStart.png(root, "game_" + name);
    }

    static void screen(String name) throws Exception {
        png(name, game.getWindow().getDecorView());
    }

    static void shot(String name) throws Exception {
        // Needs an open dialog.
        png(name, dialog().getWindow().getDecorView());
    }

    /** No line, no move: (x + 2y) % 5, with earth in the 2x2 top-left corner. */
    static int[][] stuck() {
        // Indexed b[x][y], like the view's board, with 7 columns of 7.
        final int[][] b = new int[7][7];
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                // Example: column 2 reads 2, 4, 1, 3, 0, 2, 4 down its rows; neighbours along x
                // differ by 1 and along y by 2 modulo 5, so no three equal gems stand in a line.
                b[x][y] = x < 2 && y < 2 ? 6 : (x + 2 * y) % 5;
            }
        }
        return b;
    }

    /** Whether the board's gem 0 is the given drawable at gem size. */
    static boolean gemLooksLike(int drawable) throws Exception {
        // Decodes the drawable and scales it to the first gem's width on both sides, so the
        // comparison treats gems as square.
        final Bitmap gem = ((Bitmap[]) get(view, "gems"))[0];
        final Bitmap expected = BitmapFactory.decodeResource(game.getResources(), drawable);
        return gem.sameAs(Bitmap.createScaledBitmap(expected, gem.getWidth(), gem.getWidth(), true));
    }

    @Test
    public void classicPlaysTurnsUntilNoMoveIsLeft() throws Exception {
        start("MODE_NORMAL");
        // Classic mode deals a 7 by 7 board.
        assertEquals(7, board().length);
        assertTrue(musicPlays());
        assertTrue(gemLooksLike(R.drawable.gem0b));
        // Sparkle i is the gem size divided by 2 + i and rounded: a 60-pixel gem gives 30, 20 and
        // 15.
        final int size = ((Bitmap[]) get(view, "gems"))[0].getWidth();
        final Bitmap[] sparkles = (Bitmap[]) get(view, "sparkles");
        for (int i = 0; i < 3; i++) {
            assertEquals(Math.round(size / (2f + i)), sparkles[i].getWidth());
        }
        // The hint is still hidden after 7.8 s of idle play and is shown by 8.2 s.
        idle(7800);
        assertFalse((Boolean) get(view, "isHintVisible"));
        idle(400);
        assertTrue((Boolean) get(view, "isHintVisible"));
        frames(1);
        screen("classic_hint");

        // Each settled turn adds cleared squared times bonus; 75 cleared raise the bonus.
        for (int turn = 0; !(Boolean) get(view, "gameOver"); turn++) {
            // Bounds the loop, so a game that never ends fails instead of hanging.
            assertTrue(turn < 100);
            final int before = counted(), score = score();
            playHint();
            // Example: 3 cleared at bonus 1 adds 9, and 4 cleared at bonus 2 adds 32.
            final int cleared = counted() - before, bonus = counted() >= 75 ? 2 : 1;
            assertTrue(cleared >= 3);
            assertEquals("Bonus " + bonus, text(R.id.gameBonusText));
            assertEquals(score + cleared * cleared * bonus, score());
            final int progress = bar(R.id.gameBonusProgressBar).getProgress();
            // Below 75 the bar equals the count; after the raise it restarts and holds at most
            // what was counted past 75.
            assertTrue(bonus == 1 ? progress == counted() : progress <= counted() - 75);
        }
        assertTrue(counted() > 75);
        assertTrue(shows("text_game_end_moves"));
        assertTrue(dialog().findViewById(R.id.dialog_end_game_save_button).isShown());
        // The loss is logged with its mode, and the music is stopped by the time the end dialog
        // shows.
        assertTrue(analytics().contains("CLASSIC / LOST"));
        assertFalse(musicPlays());
        screen("classic");
        shot("dialog_end_moves");
        // Returning from the end dialog finishes the activity.
        click(R.id.dialog_end_game_return_button);
        assertTrue(game.isFinishing());
    }

    @Test
    public void classicSwapBackAndBombChain() throws Exception {
        start("MODE_NORMAL");
        // Special gems go into a board that has no line and no move, so only they can clear
        // anything.
        final int[][] b = stuck();
        // Cell (3, 3) holds the gem the tap sets off; (4, 3) and (6, 3) hold the ones it reaches
        // in turn.
        b[3][3] = 7;
        b[4][3] = 8;
        b[6][3] = 9;
        set(view, "board", b);
        // A drag onto a neighbour swaps; no line forms, so the gems move back.
        touch(MotionEvent.ACTION_DOWN, 1, 4);
        // A down on a cell selects it before any move.
        assertTrue((Boolean) get(view, "isSelected"));
        frames(1);
        screen("classic_selected");
        touch(MotionEvent.ACTION_MOVE, 2, 4);
        frames(3);
        screen("classic_swap");
        settle();
        // The swap back leaves the board exactly as placed and gives no score.
        assertEquals(Arrays.deepToString(b), Arrays.deepToString(board()));
        assertEquals(0, score());

        // A tap sets off the block bomb, which sets off the row bomb, which sets off the column bomb.
        tap(3, 3);
        // Frames until the first counter rises, at most 30; frame 2 is saved mid-blast.
        for (int i = 0; i < 30 && counted() == 0; i++) {
            frames(1);
            if (i == 2) screen("classic_bombs");
        }
        // 16 gems are counted, and the score below squares 16 + 3 = 19, giving 361.
        assertEquals(9 + 4 + 6 - 3, counted());
        settle();
        assertEquals((counted() + 3) * (counted() + 3), score());

        // A block bomb set off by the one below it goes off once, and so does the one below.
        final int[][] c = stuck();
        // Two of the same bomb, one above the other in column 3.
        c[3][2] = 7;
        c[3][3] = 7;
        set(view, "board", c);
        set(view, "explodingGemsOnScreen", 2);
        // The on-screen explosion count was preset to 2 just before this tap.
        tap(3, 3);
        frames(1);
        // The preset 2 is back at 0 after one frame, one blast for each bomb.
        assertEquals(0, get(view, "explodingGemsOnScreen"));
    }

    @Test
    public void infiniteRefillsAStuckBoardAndRaisesTheBonusAt125() throws Exception {
        start("MODE_INFINITE");
        // Infinite mode's bonus bar runs to 125, where classic raises the bonus at 75.
        assertEquals(125, bar(R.id.gameBonusProgressBar).getMax());
        // Plays until at least 130 are counted, so the bonus text is checked on both sides of 125.
        while (counted() < 130) {
            playHint();
            assertEquals("Bonus " + (counted() >= 125 ? 2 : 1), text(R.id.gameBonusText));
        }
        screen("infinite");

        // The bomb clears the corner; the four new earth gems leave no move, so a new board is dealt.
        final int[][] b = stuck();
        b[0][0] = 7;
        set(view, "board", b);
        // Twelve queued draws feed the new gems, so they come out as the comment above describes
        // rather than from the seed.
        for (int i = 0; i < 12; i++) rng.queue.add(6.5 / 7);
        tap(0, 0);
        settle();
        assertTrue(shows("text_game_refilling"));
        shot("dialog_refill");
        // The dealt board differs from stuck(), and the game goes on.
        assertNotEquals(Arrays.deepToString(stuck()), Arrays.deepToString(board()));
        assertEquals(State.STARTED, view.gameState);
        // The refill dialog is gone after one second.
        idle(1000);
        assertNull(dialog());
    }

    @Test
    public void timeCountsDownLevelsUpWithLessTimeAndEnds() throws Exception {
        start("MODE_TIME");
        // Time mode starts with a 60-second bar, and 10 s of idle play take it down to 50.
        assertEquals(60, bar(R.id.gameTimeProgressBar).getMax());
        assertEquals("Level 1", text(R.id.gameLevelText));
        idle(10000);
        assertEquals(50, bar(R.id.gameTimeProgressBar).getProgress());

        set(view, "score", 499);
        // The score was set to 499 just before, so the match played here is enough for the level 2
        // the asserts expect.
        playHint();
        assertTrue(shows("text_next_level"));
        shot("dialog_next_level");
        screen("time");
        assertEquals("Level 2", text(R.id.gameLevelText));
        // Level 2 gets a bar of 51 and starts it full, so 50 s later it reads 1.
        assertEquals(51, bar(R.id.gameTimeProgressBar).getMax());
        idle(50000);
        assertNull(dialog());
        assertEquals(1, bar(R.id.gameTimeProgressBar).getProgress());
        // Two more seconds run out the time and end the game, with a save offered.
        idle(2000);
        assertTrue(shows("text_game_end_time"));
        assertTrue(dialog().findViewById(R.id.dialog_end_game_save_button).isShown());
        assertTrue(analytics().contains("TIME / LOST"));
        shot("dialog_end_time");
    }

    @Test
    public void customTakesSizeSpecialsRefillsAndTimeFromTheMenu() throws Exception {
        start("MODE_CUSTOM", "12xEXTRA_GAME_GEMS_IN_ROW", 9, "12xEXTRA_GAME_GEMS_SPECIAL_OCCUR", "OCCUR_OFTEN",
                "12xEXTRA_GAME_REFILLS", true, "12xEXTRA_GAME_TIME_MODE", true);
        // The board size, the explosion limit and the refill flag all follow the menu extras:
        // OCCUR_OFTEN gives 4 here and OCCUR_RARE gives 2 below.
        assertEquals(9, board().length);
        assertEquals(4, GameView.EXPLODING_GEMS_MAX);
        assertTrue(GameView.REFILLS);
        assertEquals("Level 1", text(R.id.gameLevelText));
        playHint();
        screen("custom");
        // Stopped here so the second start gets a new activity; @After then tears down the second
        // controller.
        stop();

        start("MODE_CUSTOM", "12xEXTRA_GAME_GEMS_IN_ROW", 5, "12xEXTRA_GAME_GEMS_SPECIAL_OCCUR", "OCCUR_RARE",
                "12xEXTRA_GAME_REFILLS", false, "12xEXTRA_GAME_TIME_MODE", false);
        assertEquals(5, board().length);
        assertEquals(2, GameView.EXPLODING_GEMS_MAX);
        assertFalse(GameView.REFILLS);
        // Without time mode the layout has no time bar at all.
        assertNull(game.findViewById(R.id.gameTimeProgressBar));
        // 70 s of idle play without time mode leave the game running.
        idle(70000);
        assertEquals(State.STARTED, view.gameState);
        screen("custom_small");
    }

    /**
     * Ids of the per-element target percentages, in the same order as COUNTERS.
     */
    static final int[] TARGETS = {R.id.game_elemental_counters_water_text, R.id.game_elemental_counters_fire_text, R.id.game_elemental_counters_ice_text,
            R.id.game_elemental_counters_air_text, R.id.game_elemental_counters_poison_text, R.id.game_elemental_counters_earth_text,
            R.id.game_elemental_counters_electricity_text};

    @Test
    public void campaignShowsTheTargetsThenCountsThemAndCompletesWithTheSpheres() throws Exception {
        // Saved before start, so the game reads it: its gem then matches gem0a, where the classic
        // test sees gem0b.
        EJMemory.saveOptionJewelsLook(RuntimeEnvironment.getApplication(), true);
        start("MODE_CAMPAIGN", "11xEXTRA_GAME_STAGE", 1, "11xEXTRA_GAME_LEVEL", 2);
        // A campaign opens on its objectives dialog, and the state stays END until start is
        // clicked.
        assertEquals(State.END, view.gameState);
        shot("dialog_objectives_elementals");
        final TextView fire = dialog().findViewById(R.id.game_objectives_counters_gems_fire_text);
        assertEquals("30", fire.getText().toString());
        assertEquals("1", ((TextView) dialog().findViewById(R.id.game_objectives_counters_gems_elemental_text)).getText().toString());
        final ViewGroup row = (ViewGroup) fire.getParent();
        // The icon just left of the fire count must have come from gem1a.
        assertEquals(R.drawable.gem1a, shadowOf(((ImageView) row.getChildAt(row.indexOfChild(fire) - 1)).getDrawable()).getCreatedFromResId());
        click(R.id.dialog_game_objectives_help_button);
        // The help button starts HelpActivity.
        assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        idle(100);
        // Only one dialog was ever shown, so the pause and resume after help brought up no second
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(R.id.dialog_game_objectives_start_button);
        assertEquals(State.STARTED, view.gameState);
        assertTrue(gemLooksLike(R.drawable.gem0a));
        // Every target starts at 0.0%.
        assertEquals("0.0%", text(R.id.game_elemental_counters_fire_text));

        final ExViewFlipper flipper = game.findViewById(R.id.game_elemental_flipper);
        int turns = 0;
        // Turns until the flipper leaves its first page, when every target has reached 100%.
        while (flipper.getDisplayedChild() == 0) {
            // The limits count turns across both loops: 200 for the targets, then 400 in all.
            assertTrue(turns++ < 200);
            playHint();
        }
        screen("campaign");
        for (int id : TARGETS) {
            assertEquals("100.0%", text(id));
        }
        while (!shows("text_mission_completed")) {
            assertTrue(turns++ < 400);
            playHint();
        }
        screen("campaign_spheres");
        shot("dialog_mission_completed");
        final String time = ((TextView) dialog().findViewById(R.id.dialog_game_mission_completed_time_text)).getText().toString();
        // On the first win the time and the best time are equal.
        assertEquals(time, ((TextView) dialog().findViewById(R.id.dialog_game_mission_completed_best_time_text)).getText().toString());
        // Winning level 2 of stage 1 stores 3 under that key.
        assertEquals(3, EJMemory.readInt(game, EJMemory.getStagePath(1), "23xKEY_LEVEL_UNLOCKED"));
        assertTrue(analytics().contains("CAMPAIGN / WIN / 2"));
        // Try again restarts the same level, with the flipper and the counters back at the start.
        click(R.id.dialog_game_mission_completed_try_again_button);
        assertEquals(State.STARTED, view.gameState);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("0.0%", text(R.id.game_elemental_counters_fire_text));
    }

    @Test
    public void campaignTimeOutEndsTheMissionWithoutASave() throws Exception {
        start("MODE_CAMPAIGN", "11xEXTRA_GAME_STAGE", 0, "11xEXTRA_GAME_LEVEL", 0);
        shot("dialog_objectives");
        click(R.id.dialog_game_objectives_start_button);
        // Stage 0, level 0 runs on a 180-second bar.
        assertEquals(180, bar(R.id.gameTimeProgressBar).getMax());
        idle(180500);
        // Half a second past the limit no dialog is up yet; it shows within the next second.
        assertNull(dialog());
        idle(1000);
        assertTrue(shows("text_game_end_time"));
        // A campaign loss offers no high-score save.
        assertFalse(dialog().findViewById(R.id.dialog_end_game_save_button).isShown());
        assertTrue(analytics().contains("CAMPAIGN / LOST / 0"));
    }

    @Test
    public void backPausesAndTheDialogResumesRestartsOrEnds() throws Exception {
        start("MODE_NORMAL");
        playHint();
        // Back pauses the game and stops the music.
        game.onBackPressed();
        idle(100);
        assertEquals(State.PAUSED, view.gameState);
        assertFalse(musicPlays());
        shot("dialog_paused");
        click(R.id.dialog_pause_game_resume_button);
        assertEquals(State.STARTED, view.gameState);
        assertTrue(musicPlays());

        // Kept to check that restart deals a different board.
        final String played = Arrays.deepToString(board());
        game.onBackPressed();
        click(R.id.dialog_pause_game_restart_button);
        assertEquals(State.STARTED, view.gameState);
        assertEquals(0, score());
        assertNotEquals(played, Arrays.deepToString(board()));

        // Leaving the screen pauses the game; coming back offers the pause dialog.
        controller.pause().resume();
        // Idles so the pause dialog offered on resume has time to show.
        idle(100);
        assertEquals(State.PAUSED, view.gameState);
        click(R.id.dialog_pause_game_end_button);
        assertTrue(shows("text_game_over"));
        assertFalse(musicPlays());
        shot("dialog_end");
        // Choosing save and then don't save finishes the activity without storing, so the classic
        // score read at index 1 stays -1.
        click(R.id.dialog_end_game_save_button);
        click(R.id.dialog_game_savehighscore_dontsave_button);
        assertTrue(game.isFinishing());
        assertEquals(-1, EJMemory.readScore(game, EJMemory.PATH_GAME_NORMAL, 1).score);
    }

    /** Taps the action bar's overflow button and returns the list that it opens. */
    static ListView openOverflow() {
        // The overflow button is matched by the end of its class name.
        find(game.getWindow().getDecorView(), v -> v.getClass().getName().endsWith("$OverflowMenuButton")).performClick();
        idle(100);
        final ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        // Fails unless the popup opened.
        return popup.getListView();
    }

    /** Opens the overflow and taps the row with the given title. */
    static void select(String title) {
        final ListView list = openOverflow();
        // Only rows on screen are child views of the list, so an off-screen title is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                // Passes the row, its position and its id, as a real tap on the row would.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle(100);
                return;
            }
        }
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void theOptionsMenuShowsAndFlipsMusicSoundsAndVibrations() throws Exception {
        start("MODE_NORMAL");
        // The titles show each option's current state.
        ListView list = openOverflow();
        assertNotNull(find(list, "Music on"));
        assertNotNull(find(list, "Sounds on"));
        assertNotNull(find(list, "Vibrations off"));
        png("menu", list.getRootView());
        // Back closes the popup; each select then opens it again.
        game.onBackPressed();
        idle(100);
        select("Music on");
        select("Sounds on");
        select("Vibrations off");
        // Turning music off stops the track at once.
        assertFalse(musicPlays());
        list = openOverflow();
        assertNotNull(find(list, "Music off"));
        assertNotNull(find(list, "Sounds off"));
        assertNotNull(find(list, "Vibrations on"));
        // The first row's icon shows the off bulb once music is off.
        assertEquals(R.drawable.bulb_green_off, shadowOf(((MenuItem) list.getAdapter().getItem(0)).getIcon()).getCreatedFromResId());
        assertFalse(EJMemory.loadOptionMusic(game));
        assertFalse(EJMemory.loadOptionSound(game));
        assertTrue(EJMemory.loadOptionVibration(game));
        game.onBackPressed();
        idle(100);
        select("Music off");
        // Turning music back on restarts the track.
        assertTrue(musicPlays());
    }

    @Test
    public void aTapSelectsTheGemDrawnUnderItOnAWideBoard() throws Exception {
        start("MODE_CUSTOM", "12xEXTRA_GAME_GEMS_IN_ROW", 14, "12xEXTRA_GAME_GEMS_SPECIAL_OCCUR", "OCCUR_RARE",
                "12xEXTRA_GAME_REFILLS", false, "12xEXTRA_GAME_TIME_MODE", false);
        // Makes sure the margin on this board is wider than half a gem, so it matters where taps
        // land.
        assertTrue(GameView.margin > GameView.gemSize / 2);
        for (int x = 0; x < 14; x++) {
            tap(x, 4);
            // touchX and touchY hold the cell the view mapped the tap to.
            assertEquals(x, get(view, "touchX"));
            assertEquals(4, get(view, "touchY"));
            tap(x, 4);
        }
    }
}
