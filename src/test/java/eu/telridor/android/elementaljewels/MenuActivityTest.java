/*
 * Drives MenuActivity the way a user reaches each job. It covers the flipper pages, the option
 * switchers saved through EJMemory, the jewel look and reset dialogs, the high-score and stats
 * pages, game-start intents, campaign tiles, the promo dialog, the rate prompt and the help
 * screen. The small static helpers build a set-up menu and click with a wait. They also read the
 * flipper page, a view's text or the resource id behind its background, and save screenshots
 * through AppStart.png. EJResources static fields and stored preferences carry over between menu
 * instances, which is how the restart checks see saved choices.
 */
package eu.telridor.android.elementaljewels;

import static eu.telridor.android.elementaljewels.GameActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import eu.telridor.android.elementaljewels.activity.GameActivity;
import eu.telridor.android.elementaljewels.activity.HelpActivity;
import eu.telridor.android.elementaljewels.activity.MenuActivity;
import eu.telridor.android.elementaljewels.activity.StatsActivity;
import eu.telridor.android.elementaljewels.database.EJDbAdapter;
import eu.telridor.android.elementaljewels.highscore.HighScore;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config.Mode;
import eu.telridor.android.elementaljewels.view.ElectricView;
import eu.telridor.elementaljewels.free.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The menu's jobs, each driven from the menu as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MenuActivityTest {

    /**
     * The application context, used for every EJMemory and database read and write outside an
     * activity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every player reports a 1000 ms length with no preparation delay, so menu music can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the app's static fields outlive a test; an earlier test's player is not ours
        EJResources.musicMenu = null;
    }

    static MenuActivity menu() {
        // A menu taken through create, start and resume, ready for clicks.
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    static void click(Activity a, int id) {
        // Clicks the view, then runs idle(600) so the work the click posted happens before the
        // caller asserts.
        a.findViewById(id).performClick();
        idle(600);
    }

    static int page(Activity a, int flipperId) {
        // The index of the flipper's shown child, which is the page number the tests compare.
        return ((ViewFlipper) a.findViewById(flipperId)).getDisplayedChild();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int bg(Activity a, int id) {
        // The drawable resource a background was built from, read through its shadow, so states
        // compare as R.drawable ids.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void png(Activity a, String name) throws Exception {
        AppStart.png(a.getWindow().getDecorView(), name);
    }

    @Test
    public void optionSwitchersFlipSaveAndAreReadOnNextStart() throws Exception {
        MenuActivity a = menu();
        png(a, "menu_main");
        click(a, R.id.layout_main_menu_options_button);
        assertEquals(1, page(a, R.id.layout_menu_flipper));
        // By default music is on and vibration is off.
        assertEquals(R.drawable.bulb_green_on, bg(a, R.id.layout_menu_options_music_bulb));
        assertEquals(R.drawable.bulb_green_off, bg(a, R.id.layout_menu_options_vibration_bulb));
        assertTrue(EJResources.musicMenu.isPlaying());
        png(a, "menu_options");

        // Three clicks flip music off, sound off and vibration on. The music switcher also stops
        // the menu track at once.
        click(a, R.id.layout_menu_options_music_switcher);
        assertFalse(EJResources.musicMenu.isPlaying());
        click(a, R.id.layout_menu_options_sound_switcher);
        click(a, R.id.layout_menu_options_vibration_switcher);
        assertEquals(R.drawable.bulb_green_off, bg(a, R.id.layout_menu_options_music_bulb));
        assertEquals(R.drawable.switcher_down, bg(a, R.id.layout_menu_options_sound_switcher));
        assertEquals(R.drawable.bulb_green_on, bg(a, R.id.layout_menu_options_vibration_bulb));

        a.finish();
        // A fresh menu reads the saved options back into the static flags, so music and sound are
        // off and vibration is on.
        MenuActivity b = menu();
        assertFalse(EJResources.MUSIC || EJResources.SOUNDS);
        assertTrue(EJResources.VIBRATIONS);
        click(b, R.id.layout_main_menu_options_button);
        assertEquals(R.drawable.bulb_green_off, bg(b, R.id.layout_menu_options_music_bulb));
        assertEquals(R.drawable.bulb_green_off, bg(b, R.id.layout_menu_options_sound_bulb));
        assertEquals(R.drawable.switcher_top, bg(b, R.id.layout_menu_options_vibration_switcher));
        // Switching music back on restarts the menu track and stores true.
        click(b, R.id.layout_menu_options_music_switcher);
        assertTrue(EJResources.musicMenu.isPlaying());
        assertTrue(EJMemory.loadOptionMusic(ctx));
    }

    @Test
    public void sparkleRunsAsOneChainAfterPauseAndResume() throws Exception {
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        // Reads the view's private spark field through GameActivityTest.get to watch its frame
        // counter.
        ElectricView.ESpark spark = (ElectricView.ESpark) GameActivityTest.get(c.get().findViewById(R.id.menu_electric_view), "spark");
        c.pause().resume();
        // Counted after the resume. One chain gives frames at 20, 55, 90 and 125 ms, which is 4
        // within 140 ms; a second chain left running from before the pause would add more.
        final int before = spark.sparkCounter;
        idle(140);
        // one frame 20 ms after the resume, then one every 35 ms
        assertEquals(before + 4, spark.sparkCounter);
    }

    @Test
    public void jewelsLookDialogSavesTheChoice() throws Exception {
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_options_button);
        click(a, R.id.layout_menu_options_jewels_look_button);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        AppStart.png(d.getWindow().getDecorView(), "dialog_confirm_jewels_look");
        // The elemental button closes the dialog and stores true. The default button below stores
        // false again.
        d.findViewById(R.id.dialog_confirm_jewels_look_elemental_button).performClick();
        assertFalse(d.isShowing());
        assertTrue(EJMemory.loadOptionJewelsLook(ctx));

        click(a, R.id.layout_menu_options_jewels_look_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_jewels_look_default_button).performClick();
        assertFalse(EJMemory.loadOptionJewelsLook(ctx));
    }

    @Test
    public void resetDialogEmptiesStoredDataOnlyOnYes() throws Exception {
        // Seeds a high score, a campaign unlock and the sound option turned off, so each can be
        // seen to survive or be cleared.
        EJMemory.saveScore(ctx, EJMemory.getGamePath(Mode.NORMAL), new HighScore("Ann", 500), 1);
        EJMemory.unlockLevel(ctx, 0, 3);
        EJMemory.saveOptionSound(ctx, false);
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_options_button);
        click(a, R.id.layout_menu_options_reset_button);
        Dialog d = ShadowDialog.getLatestDialog();
        AppStart.png(d.getWindow().getDecorView(), "dialog_confirm_restart_data");
        // No closes the dialog and leaves the score of 500 in place.
        d.findViewById(R.id.dialog_confirm_restart_data_no_button).performClick();
        assertFalse(d.isShowing());
        assertEquals(500, EJMemory.readScore(ctx, EJMemory.getGamePath(Mode.NORMAL), 1).score);

        click(a, R.id.layout_menu_options_reset_button);
        d = ShadowDialog.getLatestDialog();
        // Yes clears the score name, leaves no stored unlock so the key reads -1, and returns
        // sound to its default, on.
        d.findViewById(R.id.dialog_confirm_restart_data_yes_button).performClick();
        assertFalse(d.isShowing());
        assertNull(EJMemory.readScore(ctx, EJMemory.getGamePath(Mode.NORMAL), 1).name);
        assertEquals(-1, EJMemory.readInt(ctx, EJMemory.getStagePath(0), "23xKEY_LEVEL_UNLOCKED"));
        assertTrue(EJMemory.loadOptionSound(ctx));
    }

    @Test
    public void highScorePagesShowTheStoredScoresOfEachMode() throws Exception {
        Mode[] modes = {Mode.NORMAL, Mode.TIME, Mode.INFINITE, Mode.CUSTOM};
        int[] pages = {R.id.stub_layout_highscore_normal_layout, R.id.layout_menu_highscore_time_layout,
                R.id.layout_menu_highscore_infinite_layout, R.id.layout_menu_highscore_custom_layout};
        for (int m = 0; m < 4; m++) {
            for (int i = 1; i <= 8; i++) {
                // Each mode's entries carry the mode in the name and score 10 * i + m, so pages
                // with the same slot still differ by m.
                EJMemory.saveScore(ctx, EJMemory.getGamePath(modes[m]), new HighScore(modes[m] + "" + i, 10 * i + m), i);
            }
        }
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_highscore_button);
        // The high-score page is page 3 of the menu flipper, and its inner flipper starts on mode
        // 0.
        assertEquals(3, page(a, R.id.layout_menu_flipper));
        for (int m = 0; m < 4; m++) {
            assertEquals(m, page(a, R.id.layout_menu_highscore_flipper));
            ViewGroup p = a.findViewById(pages[m]);
            // Nine children: the score rows are children 1 to 8, with one other child at index 0.
            assertEquals(9, p.getChildCount());
            assertEquals("1", text(p.getChildAt(1), R.id.highscore_elem_index));
            assertEquals("8", text(p.getChildAt(8), R.id.highscore_elem_index));
            // Row 1 shows the entry saved in slot 8, the highest score, and row 8 the lowest, so
            // the page is not listed in slot order.
            assertEquals(modes[m] + "8", text(p.getChildAt(1), R.id.highscore_elem_name));
            // The addition runs before the string join, so with m = 2 the expected text is "82",
            // not "802".
            assertEquals(80 + m + "", text(p.getChildAt(1), R.id.highscore_elem_score));
            assertEquals(10 + m + "", text(p.getChildAt(8), R.id.highscore_elem_score));
            png(a, "menu_highscore_" + m);
            click(a, R.id.layout_menu_highscore_next_button);
        }
        // After four next clicks the inner flipper is still on page 3, so next does not wrap past
        // the last mode.
        assertEquals(3, page(a, R.id.layout_menu_highscore_flipper));
        click(a, R.id.layout_menu_highscore_previous_button);
        assertEquals(2, page(a, R.id.layout_menu_highscore_flipper));
        click(a, R.id.layout_menu_highscore_back_button);
        assertEquals(0, page(a, R.id.layout_menu_flipper));
    }

    @Test
    public void statisticsShowTheStatsTableAndBackReturns() throws Exception {
        EJDbAdapter db = new EJDbAdapter(ctx).open();
        // Seeds the stats table: 3725 seconds reads as 1h 2m 5s, since 3600 + 120 + 5 = 3725.
        db.updateStats(1, 3725, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        db.close();
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_stats_button);
        // The stats button starts StatsActivity instead of flipping a menu page.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), i.getComponent().getClassName());

        StatsActivity s = Robolectric.buildActivity(StatsActivity.class, i).setup().get();
        ViewGroup rows = s.findViewById(R.id.layout_stats_computer_layout);
        // Ten rows: games played first, then time played, then rows whose values start from the
        // seeded 1.
        assertEquals(10, rows.getChildCount());
        assertEquals("Games played:", text(rows.getChildAt(0), R.id.elem_stats_name));
        assertEquals("9", text(rows.getChildAt(0), R.id.elem_stats_value));
        assertEquals("1h 2m 5s ", text(rows.getChildAt(1), R.id.elem_stats_value));
        assertEquals("1", text(rows.getChildAt(2), R.id.elem_stats_value));
        assertEquals("8", text(rows.getChildAt(9), R.id.elem_stats_value));
        png(s, "layout_stats");
        click(s, R.id.back_button);
        assertTrue(s.isFinishing());
    }

    static void assertGame(Activity a, String mode) {
        // Reading the started intent removes it, so the next call sees only the next start.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(mode, i.getStringExtra("11xEXTRA_GAME_MODE"));
    }

    @Test
    public void gameTypeButtonsOpenTheModesAndPages() throws Exception {
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_start_button);
        // Start opens the game-type page, page 4.
        assertEquals(4, page(a, R.id.layout_menu_flipper));
        png(a, "menu_gametype");
        click(a, R.id.layout_menu_gametype_classic);
        assertGame(a, "MODE_NORMAL");
        click(a, R.id.layout_menu_gametype_infinite_button);
        assertGame(a, "MODE_INFINITE");
        click(a, R.id.layout_menu_gametype_time_button);
        assertGame(a, "MODE_TIME");
        click(a, R.id.layout_menu_gametype_custom_button);
        // Custom opens page 7 without starting a game; campaign opens page 6, and back from there
        // returns to page 4.
        assertEquals(7, page(a, R.id.layout_menu_flipper));
        click(a, R.id.layout_menu_gamecustom_back_button);
        click(a, R.id.layout_menu_gametype_campaign_button);
        assertEquals(6, page(a, R.id.layout_menu_flipper));
        a.onBackPressed();
        assertEquals(4, page(a, R.id.layout_menu_flipper));
        click(a, R.id.layout_menu_gametype_back_button);
        assertEquals(0, page(a, R.id.layout_menu_flipper));
        // Every started intent has been read, so none of the back steps started anything.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void customGameStartsWithItsSettingsAndShowsThemAgain() throws Exception {
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_start_button);
        click(a, R.id.layout_menu_gametype_custom_button);
        // The custom settings default to 7 gems, normal special gems, and refills off.
        assertEquals("7", text(a.getWindow().getDecorView(), R.id.layout_menu_gamecustom_gems_text));
        assertEquals("normal", text(a.getWindow().getDecorView(), R.id.layout_menu_gamecustom_special_text));
        assertEquals(R.drawable.bulb_green_off_mini, bg(a, R.id.layout_menu_gamecustom_refills_image));
        png(a, "menu_gamecustom");
        // Four clicks change the settings: 8 gems, rare special gems, and both refills and time
        // mode on.
        click(a, R.id.layout_menu_gamecustom_gems_right_button);
        click(a, R.id.layout_menu_gamecustom_special_left_button);
        click(a, R.id.layout_menu_gamecustom_refills_layout);
        click(a, R.id.layout_menu_gamecustom_timemode_layout);
        assertEquals(R.drawable.switcher_right, bg(a, R.id.layout_menu_gamecustom_timemode_layout));
        click(a, R.id.layout_menu_gamecustom_start_button);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("MODE_CUSTOM", i.getStringExtra("11xEXTRA_GAME_MODE"));
        // The start intent carries each setting, with the special setting sent as its OCCUR_ name.
        assertEquals(8, i.getIntExtra("12xEXTRA_GAME_GEMS_IN_ROW", 0));
        assertEquals("OCCUR_RARE", i.getStringExtra("12xEXTRA_GAME_GEMS_SPECIAL_OCCUR"));
        assertTrue(i.getBooleanExtra("12xEXTRA_GAME_REFILLS", false));
        assertTrue(i.getBooleanExtra("12xEXTRA_GAME_TIME_MODE", false));

        a.finish();
        MenuActivity b = menu();
        click(b, R.id.layout_main_menu_start_button);
        click(b, R.id.layout_menu_gametype_custom_button);
        // A new menu shows the same settings, so the start stored them.
        assertEquals("8", text(b.getWindow().getDecorView(), R.id.layout_menu_gamecustom_gems_text));
        assertEquals("rare", text(b.getWindow().getDecorView(), R.id.layout_menu_gamecustom_special_text));
        assertEquals(R.drawable.bulb_green_on_mini, bg(b, R.id.layout_menu_gamecustom_refills_image));
        assertEquals(R.drawable.bulb_green_on_mini, bg(b, R.id.layout_menu_gamecustom_timemode_image));
    }

    @Test
    public void campaignTilesOpenUnlockedLevelsAfterTheirAnimation() throws Exception {
        // Unlocking from level 1 makes level 2 playable, while level 3 stays locked.
        EJMemory.unlockLevel(ctx, 0, 1);
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_start_button);
        click(a, R.id.layout_menu_gametype_campaign_button);
        GridView grid = a.findViewById(R.id.layout_menu_campaign_level_grid);
        // Twenty-one levels are listed, and more than three tiles are laid out for the clicks
        // below.
        assertEquals(21, grid.getAdapter().getCount());
        assertTrue(grid.getChildCount() > 3);
        png(a, "menu_campaign");

        // otherwise Robolectric runs the 2.5 s animation's frames at once and moves the clock with them
        ShadowChoreographer.setPaused(true);
        View tile = grid.getChildAt(2);
        grid.performItemClick(tile, 2, grid.getItemIdAtPosition(2));
        assertEquals(2500, tile.getAnimation().getDuration());
        // Nothing starts before the 2500 ms animation ends; 2450 ms passes without a start, and
        // 100 ms more brings one.
        idle(2450);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(100);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("MODE_CAMPAIGN", i.getStringExtra("11xEXTRA_GAME_MODE"));
        assertEquals(0, i.getIntExtra("11xEXTRA_GAME_STAGE", -1));
        assertEquals(2, i.getIntExtra("11xEXTRA_GAME_LEVEL", -1));

        // Clicking locked level 3 only shows the toast about finishing the previous mission, even
        // after waiting past the animation.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        idle(3000);
        assertEquals(ctx.getString(R.string.message_mission_complete_previous), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void promotionDialogListsProductsThatOpenTheirStorePage() throws Exception {
        MenuActivity a = menu();
        click(a, R.id.promo_icon);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        GridView grid = (GridView) ((ViewGroup) d.findViewById(R.id.grid_layout)).getChildAt(0);
        // The dialog lists 8 products in a grid inside grid_layout.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("Unicorn Pet", text(grid.getChildAt(1), R.id.name));
        AppStart.png(d.getWindow().getDecorView(), "dialog_promotional");
        // Clicking the second product starts an ACTION_VIEW intent with that product's store page.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=eu.telridor.unicornpet", i.getDataString());
        d.findViewById(R.id.back_button).performClick();
        assertFalse(d.isShowing());
    }

    /** Launches the menu once; returns the rate dialog if that launch showed one. */
    static Dialog launch(Dialog before) {
        // Building a menu is one launch counted by the rate prompt.
        MenuActivity a = menu();
        Dialog d = ShadowDialog.getLatestDialog();
        a.finish();
        // Only a dialog that is new, not the one passed in, and still showing counts as this
        // launch's prompt.
        return d != before && d != null && d.isShowing() ? d : null;
    }

    @Test
    public void raterShowsOnFifthNetworkedLaunchLaterKeepsNeverEnds() throws Exception {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        assertTrue(net.isConnected());
        // The first launch is made with no network and shows nothing; since the fifth networked
        // launch is the one that prompts, the offline launch is not counted.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(launch(null));
        shadowOf(cm).setActiveNetworkInfo(net);
        for (int n = 1; n < 5; n++) {
            // The first four networked launches show no prompt.
            assertNull(launch(ShadowDialog.getLatestDialog()));
        }
        Dialog d = launch(ShadowDialog.getLatestDialog());
        AppStart.png(d.getWindow().getDecorView(), "dialog_rater");
        // Later closes the prompt, and the very next launch shows it again.
        d.findViewById(R.id.app_rater_button_later_button).performClick();
        assertFalse(d.isShowing());
        d = launch(d);
        // Never closes it for good; the following launch shows nothing.
        d.findViewById(R.id.app_rater_button_never_button).performClick();
        assertFalse(d.isShowing());
        assertNull(launch(d));
    }

    @Test
    public void raterRateOpensStorePageAndEndsPrompts() {
        // A preset launch count of 4 makes this menu launch the fifth, so it prompts at once, with
        // network on by default.
        ctx.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 4).commit();
        MenuActivity a = menu();
        Dialog d = ShadowDialog.getLatestDialog();
        // Rate opens this app's store page and closes the dialog; later launches show no prompt.
        d.findViewById(R.id.app_rater_button_rate_button).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=eu.telridor.elementaljewels.free", i.getDataString());
        assertFalse(d.isShowing());
        assertNull(launch(d));
    }

    /** The help texts are named by no code, so R.java has no field for them. */
    String help(String name) {
        // Looks the string up by name in the app's package, so a text with no R field can still be
        // compared.
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    @Test
    public void helpShowsItsTexts() throws Exception {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help texts sit two levels inside the content view; children 1 and 6 of the inner
        // group hold the basic and modes texts.
        ViewGroup texts = (ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
        texts = (ViewGroup) texts.getChildAt(0);
        assertEquals(help("help_basic"), ((TextView) texts.getChildAt(1)).getText().toString());
        assertEquals(help("help_modes"), ((TextView) texts.getChildAt(6)).getText().toString());
        // The menu music keeps playing on the help screen.
        assertTrue(EJResources.musicMenu.isPlaying());
        png(h, "layout_help");
    }

    @Test
    public void endButtonAndBackOnMainPageLeaveThroughExitScreen() {
        MenuActivity a = menu();
        click(a, R.id.layout_main_menu_options_button);
        // Back on the options page returns to the main page without finishing; back on the main
        // page finishes the menu.
        a.onBackPressed();
        assertEquals(0, page(a, R.id.layout_menu_flipper));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        MenuActivity b = menu();
        // The end button finishes the menu as well.
        click(b, R.id.layout_main_menu_end_button);
        assertTrue(b.isFinishing());
    }
}
