/*
 * Runs one gem-matching game screen. onCreate loads the stored music, sound, vibration and
 * jewel-look options, reads the launching intent's extras into static fields, and then picks and
 * binds a layout for the chosen mode; the public setters let other code update score, bonus, time
 * and elemental views. onResume starts a new game, or in campaign mode shows a mission-objectives
 * dialog whose start button starts it, or else opens the pause dialog, while onPause pauses a
 * running game. End-of-game dialogs check and save high scores, record analytics events and
 * campaign best times, and one shared click listener routes their buttons. Game music is held in a
 * static EJResources field, and a database adapter opened in onCreate adds lifetime gem statistics
 * after a saved high score.
 */
package eu.telridor.android.elementaljewels.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.telridor.android.elementaljewels.EJApp;
import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.android.elementaljewels.database.EJDbAdapter;
import eu.telridor.android.elementaljewels.dialogs.PauseDialog;
import eu.telridor.android.elementaljewels.exceptions.MissingNameException;
import eu.telridor.android.elementaljewels.games.CampaignGame;
import eu.telridor.android.elementaljewels.games.InfiniteGame;
import eu.telridor.android.elementaljewels.games.NormalGame;
import eu.telridor.android.elementaljewels.games.TimeGame;
import eu.telridor.android.elementaljewels.highscore.HighScore;
import eu.telridor.android.elementaljewels.highscore.HighScoreManager;
import eu.telridor.android.elementaljewels.memory.EJKey;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config;
import eu.telridor.android.elementaljewels.system.Config.Mode;
import eu.telridor.android.elementaljewels.system.Config.Occur;
import eu.telridor.android.elementaljewels.system.Config.State;
import eu.telridor.android.elementaljewels.system.EjBitmapManager;
import eu.telridor.android.elementaljewels.system.GameConfig;
import eu.telridor.android.elementaljewels.utils.Utils;
import eu.telridor.android.elementaljewels.view.ExViewFlipper;
import eu.telridor.android.elementaljewels.view.GameView;
import eu.telridor.dutils.sfx.AndroidAudio;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.elementaljewels.free.R;
import eu.telridor.jewels.components.ActivityMediator;
import eu.telridor.jewels.interfaces.BitmapManager;
import eu.telridor.thirds.analytics.Analytics;
import eu.telridor.thirds.analytics.GameMode;
import eu.telridor.thirds.analytics.GameStatus;
import eu.telridor.thirds.analytics.events.GameEvent;
import eu.telridor.thirds.metaps.MetApsDirectTap;

/**
 * Besides being the screen, the activity provides the ActivityMediator callbacks (resumeGame,
 * pauseGame, restartGame, openEndGameDialog), so collaborators such as the pause dialog can drive
 * the game through it.
 */
public class GameActivity extends Activity implements ActivityMediator {

    /**
     * Only prepareGameCampaign assigns this, so it stays null in every other mode.
     * fillObjectivesCounters and showElementalBar test for null before using it.
     */
    private GameConfig config;

    /**
     * These are static, so they outlive any one activity instance. validateIntent writes a field
     * only when its extra is present, so a launch without, say, the level extra keeps the level
     * from the previous game.
     */
    public static int GAME_STAGE, GAME_LEVEL;
    /**
     * If no mode extra has ever arrived, this stays null and onCreate falls through to its final
     * else, so the campaign layout is prepared.
     */
    public static Mode GAME_MODE;
    public static Occur GAME_OCCUR;
    public static int GAME_GEMS_IN_ROW;
    public static boolean GAME_REFILLS, GAME_TIME_MODE;

    /**
     * Loaded in onCreate. It selects the bitmap set passed to EjBitmapManager and which objectives
     * layout the mission dialog inflates.
     */
    public static boolean JEWELS_OUTLOOK = false;

    /**
     * Placeholder values that hold until readMetrics overwrites them with the real display metrics
     * in onCreate.
     */
    public static float screenDpi = 1;
    public static int screenWidth = 100;
    public static int screenHeight = 100;
    public static int screenDensity = 1;

    /**
     * Label prefixes from readTexts, each ending in a space so a number can be appended directly,
     * for example textScore + 1200.
     */
    private String textLevel, textNeed, textScore, textBonus;

    private Vibrator vibrator;

    // used for call back synchronization
    private final Handler handler = new Handler();
    /**
     * The bonus bar is bound in every mode and the time bar only by layouts that have one. The
     * elemental bar is found only in the campaign layout, so it stays null elsewhere.
     */
    private ProgressBar gameBonusProgressBar, gameTimeProgressBar, gameElementalProgressBar;
    private HighScoreManager managerHighScore;
    private Dialog dialogConfirmGameRestart;
    /**
     * Each dialog field is non-null only between its open method and its close method, because
     * every close method dismisses the dialog and then sets the field back to null.
     */
    private Dialog dialogEndMoves, dialogGameNextLevel, dialogGameRefill, dialogEndGame, dialogEndTime;
    private Dialog dialogMissionObjectives, dialogMissionCompleted, dialogSaveHighScore;
    /**
     * Bound when the save-high-score dialog is built. saveHighScore returns false without saving
     * while this is null.
     */
    private EditText fieldName;
    // the inflated options menu; the action bar's overflow opens it with a null menu
    private Menu optionsMenu;

    // views
    private GameView gameView;
    private ExViewFlipper gameFlipper;
    private TextView scoreText, levelText, bonusText, scoreLimitText;
    private TextView counterWater, counterFire, counterEarth, counterAir;
    private TextView counterIce, counterElectricity, counterPoison, counterSpecial;

    // database
    private EJDbAdapter ejDb;
    /**
     * Built in onCreate from the jewel-look option and handed to the GameView; getBitmapManager
     * exposes the same instance.
     */
    private BitmapManager bitmapManager;

    /**
     * Closes the database and stops the game music before finishing, so neither the open adapter
     * nor the playing track outlives the screen. Finishing returns the user to whatever activity
     * lies below in the back stack.
     */
    private void openActivity(Intent intent) {
        closeDatabase();
        // stop music
        DUtilsSfx.stopMusic(EJResources.musicGame);
        // leave the game screen
        finish();
    }

    /**
     * Builds the intent that the listener passes to openActivity whenever a dialog leads back out
     * of the game.
     */
    private Intent getMenuIntent() {
        return new Intent(getApplicationContext(), MenuActivity.class);
    }

    /**
     * Starts help on top of this activity without finishing it. onPause then pauses a started
     * game, and onResume decides what to show on return.
     */
    private void openHelp() {
        startActivity(new Intent(getApplicationContext(), HelpActivity.class));
    }

    // -------------- ANALYTICS --------------
    @Override
    protected void onStart() {
        // Analytics sessions follow the visible lifetime: started here and stopped in onStop.
        super.onStart();
        Analytics.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.stop(this);
    }

    // ---------------------------------
    /**
     * Activity lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The options must be loaded before the bitmap manager is built,
        // validateIntent must run before the mode switch reads GAME_MODE, and gameView exists only
        // after a prepare method has inflated its layout.
        super.onCreate(savedInstanceState);
        // open database
        ejDb = new EJDbAdapter(getApplicationContext());
        // Opening here keeps the adapter ready for saveCollectedElementals. openActivity and
        // onDestroy close it again.
        openDatabase();
        // configure music and sounds
        EJResources.MUSIC = EJMemory.loadOptionMusic(getApplicationContext());
        EJResources.SOUNDS = EJMemory.loadOptionSound(getApplicationContext());
        EJResources.VIBRATIONS = EJMemory.loadOptionVibration(getApplicationContext());
        // configure jewel outlooks
        JEWELS_OUTLOOK = EJMemory.loadOptionJewelsLook(getApplicationContext());
        // Uses the outlook flag loaded on the previous line, so the two lines cannot be swapped.
        bitmapManager = new EjBitmapManager(JEWELS_OUTLOOK);
        // read metrics of device
        readMetrics();
        // read texts
        readTexts();
        // validate intent
        validateIntent();
        // initialise components
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The per-mode score tables are loaded later, on demand, by checkForHighScore.
        managerHighScore = new HighScoreManager(getApplicationContext());
        // prepare layout for the game mode
        if (GAME_MODE == Mode.NORMAL) {
            // Each branch inflates its own layout and binds only the views that layout contains.
            // Every mode except NORMAL, INFINITE, TIME and CUSTOM, including a null mode, ends up
            // in the campaign branch.
            prepareGameNormal();
        } else if (GAME_MODE == Mode.INFINITE) {
            prepareGameInfinite();
        } else if (GAME_MODE == Mode.TIME) {
            prepareGameTime();
        } else if (GAME_MODE == Mode.CUSTOM) {
            prepareGameCustom();
        } else {
            prepareGameCampaign();
        }
        // Safe to reach only because every prepare branch above assigns gameView from its layout.
        gameView.setBitmapManager(bitmapManager);
        // ads
        MetApsDirectTap.showIcons(this, (ViewGroup) findViewById(R.id.ads_layout));
    }

    /**
     * Back does not leave the screen; it shows the pause dialog and pauses the game, so leaving
     * goes through that dialog.
     */
    @Override
    public void onBackPressed() {
        // pause game
        openDialogGamePaused();
        pauseGame();
    }

    /**
     * Classic layout: score, bonus text, a bonus bar sized by NormalGame.GEMS_FOR_BONUS, and the
     * eight plain elemental counters.
     */
    public void prepareGameNormal() {
        setContentView(R.layout.layout_game_normal);
        // initialize views
        scoreText = (TextView) findViewById(R.id.gameScoreText);
        bonusText = (TextView) findViewById(R.id.gameBonusText);
        gameBonusProgressBar = (ProgressBar) findViewById(R.id.gameBonusProgressBar);
        gameView = (GameView) findViewById(R.id.gameView);
        // setup views
        gameBonusProgressBar.setMax(NormalGame.GEMS_FOR_BONUS);
        gameBonusProgressBar.setProgress(0);
        // initialize elemental counters
        initElementalCounters();
    }

    /**
     * Same bindings as the normal mode, but the bonus bar is sized by InfiniteGame.GEMS_FOR_BONUS.
     */
    public void prepareGameInfinite() {
        setContentView(R.layout.layout_game_infinite);
        // initialize views
        scoreText = (TextView) findViewById(R.id.gameScoreText);
        bonusText = (TextView) findViewById(R.id.gameBonusText);
        gameBonusProgressBar = (ProgressBar) findViewById(R.id.gameBonusProgressBar);
        gameView = (GameView) findViewById(R.id.gameView);
        // setup views
        gameBonusProgressBar.setMax(InfiniteGame.GEMS_FOR_BONUS);
        gameBonusProgressBar.setProgress(0);
        // initialize elemental counters
        initElementalCounters();
    }

    /**
     * Adds a level label and a time bar. The time bar starts full at TimeGame.TIME_BAR_MAX, so its
     * progress falls toward zero as time runs out.
     */
    public void prepareGameTime() {
        setContentView(R.layout.layout_game_time);
        // initialize views
        scoreText = (TextView) findViewById(R.id.gameScoreText);
        levelText = (TextView) findViewById(R.id.gameLevelText);
        bonusText = (TextView) findViewById(R.id.gameBonusText);
        gameBonusProgressBar = (ProgressBar) findViewById(R.id.gameBonusProgressBar);
        gameTimeProgressBar = (ProgressBar) findViewById(R.id.gameTimeProgressBar);
        gameView = (GameView) findViewById(R.id.gameView);
        // setup views
        gameBonusProgressBar.setMax(TimeGame.GEMS_FOR_BONUS);
        gameBonusProgressBar.setProgress(0);
        gameTimeProgressBar.setMax(TimeGame.TIME_BAR_MAX);
        gameTimeProgressBar.setProgress(TimeGame.TIME_BAR_MAX);
        // initialize elemental counters
        initElementalCounters();
    }
    
    /**
     * Reuses the time layout when GAME_TIME_MODE was set through the intent, and otherwise the
     * normal layout. The shared views are bound afterwards because both layouts contain them.
     */
    public void prepareGameCustom() {
        if (GAME_TIME_MODE) {
            setContentView(R.layout.layout_game_time);
            // initialize views
            levelText = (TextView) findViewById(R.id.gameLevelText);
            gameTimeProgressBar = (ProgressBar) findViewById(R.id.gameTimeProgressBar);
            // setup views
            gameTimeProgressBar.setMax(TimeGame.TIME_BAR_MAX);
            gameTimeProgressBar.setProgress(TimeGame.TIME_BAR_MAX);
        } else {
            setContentView(R.layout.layout_game_normal);
        }
        // initialize views
        scoreText = (TextView) findViewById(R.id.gameScoreText);
        bonusText = (TextView) findViewById(R.id.gameBonusText);
        gameBonusProgressBar = (ProgressBar) findViewById(R.id.gameBonusProgressBar);
        gameView = (GameView) findViewById(R.id.gameView);
        // setup views
        gameBonusProgressBar.setMax(75);
        gameBonusProgressBar.setProgress(0);
        // initialize elemental counters
        initElementalCounters();
    }

    /**
     * Campaign views are sized from the generated GameConfig rather than from constants, and the
     * elemental counters here show percentages of the mission targets.
     */
    public void prepareGameCampaign() {
        // generate configuration for selected stage and level
        config = CampaignGame.getGameConfig(GAME_STAGE, GAME_LEVEL);
        // configure
        setContentView(R.layout.layout_game_campaign);
        // initialize views
        gameFlipper = (ExViewFlipper) findViewById(R.id.game_elemental_flipper);
        scoreText = (TextView) findViewById(R.id.gameScoreText);
        bonusText = (TextView) findViewById(R.id.gameBonusText);
        gameView = (GameView) findViewById(R.id.gameView);
        gameBonusProgressBar = (ProgressBar) findViewById(R.id.gameBonusProgressBar);
        gameTimeProgressBar = (ProgressBar) findViewById(R.id.gameTimeProgressBar);
        gameElementalProgressBar = (ProgressBar) findViewById(R.id.gameElementalProgressBar);
        
        // setup views
        gameTimeProgressBar.setMax(config.maxTime);
        gameTimeProgressBar.setProgress(config.maxTime);
        if (!config.timeMode) {
            gameTimeProgressBar.setVisibility(View.GONE);
        }
        gameBonusProgressBar.setMax(config.gemsForBonus);
        gameBonusProgressBar.setProgress(0);
        // The elemental bar fills toward config.specialGems, the same number the objectives dialog
        // shows as the elemental goal.
        gameElementalProgressBar.setMax(config.specialGems);
        gameElementalProgressBar.setProgress(0);
        // initialize campaign elemental counters
        initCampaignElementalCounters();
        // show the first flipper child
        gameFlipper.setDisplayedChild(0);
    }

    public GameConfig getConfig() {
        return config;
    }

    /**
     * Writes plain zero counts through the two-argument overload in every mode. In campaign mode
     * counterSpecial is not bound, so it resets the elemental bar and the flipper's first child
     * instead.
     */
    public void restartCounters() {
        // restore elemental counters
        updateElementalCounter(counterAir, 0);
        updateElementalCounter(counterEarth, 0);
        updateElementalCounter(counterElectricity, 0);
        updateElementalCounter(counterFire, 0);
        updateElementalCounter(counterIce, 0);
        updateElementalCounter(counterPoison, 0);
        updateElementalCounter(counterWater, 0);
        if (GAME_MODE == Mode.CAMPAIGN) {
            gameElementalProgressBar.setProgress(0);
            gameFlipper.setDisplayedChild(0);
        } else {
            updateElementalCounter(counterSpecial, 0);
        }
    }

    /**
     * Looks up the eight counters shared by the non-campaign layouts, including the special
     * counter, and shows 0 in each.
     */
    private void initElementalCounters() {
        // elemental counters
        counterWater = (TextView) findViewById(R.id.game_all_elemental_counters_water_text);
        counterFire = (TextView) findViewById(R.id.game_all_elemental_counters_fire_text);
        counterIce = (TextView) findViewById(R.id.game_all_elemental_counters_ice_text);
        counterAir = (TextView) findViewById(R.id.game_all_elemental_counters_air_text);
        counterPoison = (TextView) findViewById(R.id.game_all_elemental_counters_poison_text);
        counterEarth = (TextView) findViewById(R.id.game_all_elemental_counters_earth_text);
        counterElectricity = (TextView) findViewById(R.id.game_all_elemental_counters_electricity_text);
        counterSpecial = (TextView) findViewById(R.id.game_all_elemental_counters_special_text);

        // restore
        updateElementalCounter(counterAir, 0);
        updateElementalCounter(counterEarth, 0);
        updateElementalCounter(counterElectricity, 0);
        updateElementalCounter(counterFire, 0);
        updateElementalCounter(counterIce, 0);
        updateElementalCounter(counterPoison, 0);
        updateElementalCounter(counterWater, 0);
        updateElementalCounter(counterSpecial, 0);
    }

    /**
     * The campaign layout has seven counters and no special one. Each starts at a percentage of
     * its collection target from config, which must already be set by prepareGameCampaign.
     */
    private void initCampaignElementalCounters() {
        // elemental counters
        counterWater = (TextView) findViewById(R.id.game_elemental_counters_water_text);
        counterFire = (TextView) findViewById(R.id.game_elemental_counters_fire_text);
        counterIce = (TextView) findViewById(R.id.game_elemental_counters_ice_text);
        counterAir = (TextView) findViewById(R.id.game_elemental_counters_air_text);
        counterPoison = (TextView) findViewById(R.id.game_elemental_counters_poison_text);
        counterEarth = (TextView) findViewById(R.id.game_elemental_counters_earth_text);
        counterElectricity = (TextView) findViewById(R.id.game_elemental_counters_electricity_text);

        // restore
        updateElementalCounter(counterAir, 0, config.collectionAir);
        updateElementalCounter(counterEarth, 0, config.collectionEarth);
        updateElementalCounter(counterElectricity, 0, config.collectionElectricity);
        updateElementalCounter(counterFire, 0, config.collectionFire);
        updateElementalCounter(counterIce, 0, config.collectionIce);
        updateElementalCounter(counterPoison, 0, config.collectionPoison);
        updateElementalCounter(counterWater, 0, config.collectionWater);
    }

    /**
     * Shows value as a percentage of maxValue, truncated to two decimals. For value 1 and maxValue
     * 3: 1*100/3 = 33.333, times 100 = 3333.33, cast to 3333, divided by 100 gives 33.33%. Zero of
     * a zero target is NaN, which the int cast turns into 0, so it reads 0.0%.
     */
    public void updateElementalCounter(TextView counter, int value, int maxValue) {
        float percent = (int) (value * 100f / maxValue * 100f) / 100f;
        counter.setText(percent + "%");
    }

    /**
     * Plain count display, used by the non-campaign counters and by restartCounters.
     */
    public void updateElementalCounter(TextView counter, int value) {
        counter.setText(value + "");
    }

    /**
     * State.END means no game is running. Outside the campaign a new game starts at once. In the
     * campaign the objectives dialog opens unless an objectives or completed dialog is still held,
     * so returning from help does not stack a second one. Any other state shows the pause dialog
     * so the player chooses when to resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gameView.gameState == State.END) {
            if (GAME_MODE == Mode.CAMPAIGN) {
                if ((dialogMissionObjectives == null) && (dialogMissionCompleted == null)) {
                    openMissionObjectivesDialog();
                }
            } else {
                // start game
                startGame();
            }
        } else {
            openDialogGamePaused();
        }
    }

    /**
     * Only a started game is paused; a game already paused or ended is left as it is.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gameView.gameState == State.STARTED) {
            pauseGame();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the database again is harmless because closeDatabase catches and prints any
        // failure. The dialogs are dismissed so that none stays attached to a destroyed window.
        super.onDestroy();
        closeDatabase();
        // stop everything
        gameView.stopGame();
        // close all dialogs
        closeDialogMissionObjectives();
        closeDialogEndGame();
        closeDialogConfirmGameRestart();
        closeDialogEndOfMoves();
        closeDialogEndOfTime();
        closeDialogGameNextLevel();
        closeDialogRefill();
        closeDialogSaveHighScore();
        closeDialogMissionCompleted();
    }

    /**
     * Resolved once per creation; the setters below prepend these labels to their numbers.
     */
    private void readTexts() {
        textLevel = getString(R.string.text_label_level) + " ";
        textNeed = getString(R.string.text_label_need) + " ";
        textScore = getString(R.string.text_label_score) + " ";
        textBonus = getString(R.string.text_label_bonus) + " ";
    }

    /**
     * With no intent or no extras, every static keeps its earlier value. GAME_OCCUR is reset to
     * NORMAL only when extras exist, and the four custom settings are read only when the resolved
     * mode is CUSTOM.
     */
    private void validateIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String game_mode = null;
                // save game mode
                if (bundle.containsKey(EJKey.EXTRA_GAME_MODE)) {
                    game_mode = bundle.getString(EJKey.EXTRA_GAME_MODE);
                }
                // save game level
                if (bundle.containsKey(EJKey.EXTRA_GAME_LEVEL)) {
                    GAME_LEVEL = bundle.getInt(EJKey.EXTRA_GAME_LEVEL);
                }
                // save game stage
                if (bundle.containsKey(EJKey.EXTRA_GAME_STAGE)) {
                    GAME_STAGE = bundle.getInt(EJKey.EXTRA_GAME_STAGE);
                }
                // default gems occur
                GAME_OCCUR = Occur.NORMAL;
                // convert game mode to configuration
                if (game_mode != null) {
                    // Any mode string that matches none of the known constants becomes NORMAL. A
                    // missing mode extra leaves GAME_MODE as it was.
                    if (game_mode.equals(Config.MODE_CAMPAIGN)) {
                        GAME_MODE = Mode.CAMPAIGN;
                    } else if (game_mode.equals(Config.MODE_INFINITE)) {
                        GAME_MODE = Mode.INFINITE;
                    } else if (game_mode.equals(Config.MODE_TIME)) {
                        GAME_MODE = Mode.TIME;
                    } else if (game_mode.equals(Config.MODE_CUSTOM)) {
                        GAME_MODE = Mode.CUSTOM;
                    } else {
                        GAME_MODE = Mode.NORMAL;
                    }
                }
                // read custom configuration
                if (GAME_MODE == Mode.CUSTOM) {
                    // save gems in row
                    if (bundle.containsKey(EJKey.EXTRA_GAME_GEMS_IN_ROW)) {
                        // Like the other custom extras, gems-in-row is copied only when present;
                        // otherwise the previous custom game's value stays.
                        GAME_GEMS_IN_ROW = bundle.getInt(EJKey.EXTRA_GAME_GEMS_IN_ROW);
                    }
                    // save gems occur
                    if (bundle.containsKey(EJKey.EXTRA_GAME_GEMS_SPECIAL_OCCUR)) {
                        // Config.getOccur turns the stored special-occurrence string into an Occur
                        // value, replacing the NORMAL default set above.
                        GAME_OCCUR = Config.getOccur(bundle.getString(EJKey.EXTRA_GAME_GEMS_SPECIAL_OCCUR));
                    }
                    // save refills
                    if (bundle.containsKey(EJKey.EXTRA_GAME_REFILLS)) {
                        GAME_REFILLS = bundle.getBoolean(EJKey.EXTRA_GAME_REFILLS);
                    }
                    // save time mode
                    if (bundle.containsKey(EJKey.EXTRA_GAME_TIME_MODE)) {
                        GAME_TIME_MODE = bundle.getBoolean(EJKey.EXTRA_GAME_TIME_MODE);
                    }
                }
            }
        }
    }

    /**
     * DISPLAY CONTROL
     */
    private void startGame() {
        // Starts a fresh game and its music. Called from onResume outside the campaign, and from
        // the objectives start button inside it.
        gameView.startNewGame();
        startMusic();
    }

    /**
     * Continues the paused game and its music from where they stopped, unlike restartGame.
     */
    @Override
    public void resumeGame() {
        gameView.resumeGame();
        startMusic();
    }

    @Override
    public void pauseGame() {
        // The track is paused rather than stopped, so startMusic later continues it instead of
        // replaying it.
        gameView.pauseGame();
        DUtilsSfx.pauseMusic(EJResources.musicGame);
    }

    /**
     * Starts a new game and replays the music from the beginning, because restartMusic stops the
     * track before playing it.
     */
    @Override
    public void restartGame() {
        gameView.startNewGame();
        restartMusic();
    }

    /**
     * Loads the looping game track into the shared static field the first time, then plays it
     * slightly quieter than VOLUME_MUSIC. The MUSIC flag is passed along so the library can honour
     * a disabled music option.
     */
    public void startMusic() {
        if (EJResources.musicGame == null) {
            EJResources.musicGame = DUtilsSfx.loadMusic(new AndroidAudio(this), EJResources.PATH_MUSIC_GAME, true);
        }
        DUtilsSfx.playMusic(EJResources.musicGame, EJResources.VOLUME_MUSIC - 0.1f, EJResources.MUSIC);
    }

    /**
     * Stopping before playing makes the track begin again rather than continue from a paused
     * position.
     */
    public void restartMusic() {
        if (EJResources.musicGame == null) {
            EJResources.musicGame = DUtilsSfx.loadMusic(new AndroidAudio(this), EJResources.PATH_MUSIC_GAME, true);
        }
        DUtilsSfx.stopMusic(EJResources.musicGame);
        DUtilsSfx.playMusic(EJResources.musicGame, EJResources.VOLUME_MUSIC - 0.1f, EJResources.MUSIC);
    }

    public void stopMusic() {
        DUtilsSfx.stopMusic(EJResources.musicGame);
    }

    public void pauseMusic() {
        DUtilsSfx.pauseMusic(EJResources.musicGame);
    }

    /**
     * screenDpi receives the scale factor, for example 2.0 on a 320 dpi screen, while
     * screenDensity receives the dots-per-inch value itself, 320 in that case.
     */
    private void readMetrics() {
        // register metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDpi = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.densityDpi;
    }

    /**
     * Loads the table for the current mode first, so the comparison is against that mode's stored
     * scores only.
     */
    private boolean checkForHighScore() {
        managerHighScore.loadScores(GAME_MODE);
        return managerHighScore.isHighScore(gameView.getScore());
    }

    /**
     * Returns false when the save dialog was never built, throws MissingNameException for an empty
     * name, and otherwise adds the current score under the entered name and saves that mode's
     * table.
     */
    private boolean saveHighScore() throws MissingNameException {
        String name = null;
        boolean saved = false;

        if (fieldName != null) {
            name = fieldName.getText().toString();
            if ((name == null) || (name.equals(""))) {
                throw new MissingNameException();
            }
            managerHighScore.addHighScore(new HighScore(name, gameView.getScore()));
            managerHighScore.saveScores(GAME_MODE);
            saved = true;
        }
        return saved;
    }

    /**
     * Posting through the handler runs the toast on the thread that created the activity, so this
     * can be called from any thread. It is skipped once the activity is finishing.
     */
    public void sendMessage(final String message) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Game Dialogs
     */
    private void openMissionObjectivesDialog() {
        // close
        closeDialogMissionObjectives();
        // Any earlier objectives dialog is closed first, which also stops a still-playing alarm
        // sound before it starts again.
        DUtilsSfx.playSound(EJResources.soundAlarm01, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
        // open
        dialogMissionObjectives = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The full-screen translucent theme plus this background colour lets the game show through
        // behind the objectives.
        dialogMissionObjectives.getWindow().setGravity(Gravity.CENTER);
        dialogMissionObjectives.getWindow().setBackgroundDrawableResource(R.color.dialog_mission_completed_transparency);
        // The back key cannot dismiss the dialog, so only the start button closes it; the help
        // button leaves it open behind the help screen.
        dialogMissionObjectives.setCancelable(false);

        if (JEWELS_OUTLOOK) {
            dialogMissionObjectives.setContentView(R.layout.dialog_game_mission_objectives_elementals);
        } else {
            dialogMissionObjectives.setContentView(R.layout.dialog_game_mission_objectives);
        }

        dialogMissionObjectives.findViewById(R.id.dialog_game_objectives_start_button).setOnClickListener(listener);
        dialogMissionObjectives.findViewById(R.id.dialog_game_objectives_help_button).setOnClickListener(listener);
        // Fills the goal numbers from config. This runs only in campaign mode, where config is
        // set.
        fillObjectivesCounters(dialogMissionObjectives);
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogMissionObjectives.show();
                }
            }
        });
    }

    /**
     * Writes each collection target and the special-gem goal into the dialog. With a null config
     * the layout's own texts stay unchanged.
     */
    private void fillObjectivesCounters(Dialog dialog) {
        // elemental counters
        TextView counterElectricity = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_electricity_text);
        TextView counterElemental = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_elemental_text);
        TextView counterPoison = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_poison_text);
        TextView counterEarth = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_earth_text);
        TextView counterWater = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_water_text);
        TextView counterFire = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_fire_text);
        TextView counterIce = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_ice_text);
        TextView counterAir = (TextView) dialog.findViewById(R.id.game_objectives_counters_gems_air_text);
        // fill
        if (config != null) {
            counterElectricity.setText(config.collectionElectricity + "");
            counterElemental.setText(config.specialGems + "");
            counterPoison.setText(config.collectionPoison + "");
            counterEarth.setText(config.collectionEarth + "");
            counterWater.setText(config.collectionWater + "");
            counterFire.setText(config.collectionFire + "");
            counterIce.setText(config.collectionIce + "");
            counterAir.setText(config.collectionAir + "");
        }
    }

    /**
     * Stops the music and plays the victory sound, which is stopped by either of the dialog's
     * buttons. The dialog is built and filled now and shown on a later handler turn.
     */
    public void openMissionCompletedDialog() {
        // stop music
        DUtilsSfx.stopMusic(EJResources.musicGame);
        // play sound
        DUtilsSfx.playSound(EJResources.soundVictory, 1.4f, EJResources.SOUNDS);
        // open
        dialogMissionCompleted = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogMissionCompleted.getWindow().setGravity(Gravity.CENTER);
        dialogMissionCompleted.getWindow().setBackgroundDrawableResource(R.color.dialog_mission_completed_transparency);
        dialogMissionCompleted.setContentView(R.layout.dialog_game_mission_completed);
        dialogMissionCompleted.setCancelable(false);
        dialogMissionCompleted.findViewById(R.id.dialog_game_mission_completed_return_button).setOnClickListener(listener);
        dialogMissionCompleted.findViewById(R.id.dialog_game_mission_completed_try_again_button).setOnClickListener(listener);
        fillMissionCompletedDialog(dialogMissionCompleted);
        // show        
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogMissionCompleted.show();
                }
            }
        });
    }

    /**
     * Works out the finish time and star rate, saves them as the level's best when the time beats
     * the stored time or when no record exists, unlocks the level progression, and fills the
     * dialog.
     */
    private void fillMissionCompletedDialog(Dialog dialog) {
        // read views
        ImageView viewRate = (ImageView) dialog.findViewById(R.id.dialog_game_mission_completed_rate_view);
        TextView viewTime = (TextView) dialog.findViewById(R.id.dialog_game_mission_completed_time_text);
        TextView viewBestTime = (TextView) dialog.findViewById(R.id.dialog_game_mission_completed_best_time_text);
        // read rate
        int bestRate = EJMemory.readInt(getApplicationContext(), EJMemory.getStagePath(GAME_STAGE), EJKey.getLevelKey(EJKey.KEY_LEVEL_SCORE, GAME_LEVEL));
        int bestTime = EJMemory.readInt(getApplicationContext(), EJMemory.getStagePath(GAME_STAGE), EJKey.getLevelKey(EJKey.KEY_LEVEL_TIME, GAME_LEVEL));
        // The difference is divided by 1000 and truncated to an int, so 65,400 becomes 65.
        int time = (int) ((gameView.getEndTime() - gameView.getStartTime()) / 1000);
        // config.maxTime / time is integer division, and the result is capped at SCORE_MAX_RATE.
        // For maxTime 120 and time 50: 120/50 = 2, plus 0.25 is 2.25, rounded to 2. For time 130
        // the quotient is 0 and round(0.25) gives 0.
        int rate = Math.min(Config.SCORE_MAX_RATE, Math.round(.25f + config.maxTime / time));
        // check if better and save
        if ((time < bestTime) || ((bestTime == -1) && (bestRate == -1))) {
            bestTime = time;
            // save best score            
            EJMemory.saveInt(getApplicationContext(), EJMemory.getStagePath(GAME_STAGE), EJKey.getLevelKey(EJKey.KEY_LEVEL_SCORE, GAME_LEVEL), rate);
            EJMemory.saveInt(getApplicationContext(), EJMemory.getStagePath(GAME_STAGE), EJKey.getLevelKey(EJKey.KEY_LEVEL_TIME, GAME_LEVEL), bestTime);
        }
        // unlock level
        EJMemory.unlockLevel(getApplicationContext(), GAME_STAGE, GAME_LEVEL);
        // update views
        viewRate.setBackgroundResource(Utils.getScoreStar(rate));
        viewTime.setText(Utils.formatTime(time));
        viewBestTime.setText(Utils.formatTime(bestTime));

        // Wrapped in a try so an analytics failure cannot stop the dialog from being shown.
        try {
            Analytics.registerEvent(new GameEvent(GameMode.CAMPAIGN, GameStatus.WIN, "" + GAME_LEVEL));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Shown when time runs out. The save button is revealed only outside the campaign and only
     * when the score qualifies for the current mode's table.
     */
    public void openEndTimeDialog() {
        // stop music
        DUtilsSfx.stopMusic(EJResources.musicGame);
        // open
        dialogEndTime = new Dialog(this);
        dialogEndTime.getWindow().setGravity(Gravity.CENTER);
        dialogEndTime.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogEndTime.setContentView(R.layout.dialog_game_end_time);
        dialogEndTime.setCancelable(false);
        dialogEndTime.findViewById(R.id.dialog_end_game_return_button).setOnClickListener(listener);
        if (GAME_MODE != Mode.CAMPAIGN) {
            if (checkForHighScore()) {
                dialogEndTime.findViewById(R.id.dialog_end_game_save_button_layout).setVisibility(View.VISIBLE);
                dialogEndTime.findViewById(R.id.dialog_end_game_save_button).setOnClickListener(listener);
            }
        }
        // register end event
        try {
            // Every mode records a LOST event here; the level is sent as a string even in modes
            // that do not use levels.
            switch (GAME_MODE) {
                case NORMAL:
                    Analytics.registerEvent(new GameEvent(GameMode.CLASSIC, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case CAMPAIGN:
                    Analytics.registerEvent(new GameEvent(GameMode.CAMPAIGN, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case TIME:
                    Analytics.registerEvent(new GameEvent(GameMode.TIME, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case INFINITE:
                    Analytics.registerEvent(new GameEvent(GameMode.INFINITE, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case CUSTOM:
                    Analytics.registerEvent(new GameEvent(GameMode.CUSTOM, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // play sound
        DUtilsSfx.playSound(EJResources.soundOver, 1.4f, EJResources.SOUNDS);
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogEndTime.show();
                }
            }
        });
    }

    /**
     * Closes a possibly open end-game dialog first so that only one end screen remains. Unlike the
     * time and end-game dialogs, its high-score check has no campaign guard.
     */
    public void openEndMovesDialog() {
        // close end game
        closeDialogEndGame();
        // stop music
        DUtilsSfx.stopMusic(EJResources.musicGame);
        // open
        dialogEndMoves = new Dialog(this);
        dialogEndMoves.getWindow().setGravity(Gravity.CENTER);
        dialogEndMoves.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogEndMoves.setContentView(R.layout.dialog_game_end_moves);
        dialogEndMoves.setCancelable(false);
        dialogEndMoves.findViewById(R.id.dialog_end_game_return_button).setOnClickListener(listener);
        // These end dialogs share the button ids, so the one listener handles return and save for
        // all three.
        if (checkForHighScore()) {
            dialogEndMoves.findViewById(R.id.dialog_end_game_save_button_layout).setVisibility(View.VISIBLE);
            dialogEndMoves.findViewById(R.id.dialog_end_game_save_button).setOnClickListener(listener);
        }
        // register end event
        try {
            switch (GAME_MODE) {
                case NORMAL:
                    Analytics.registerEvent(new GameEvent(GameMode.CLASSIC, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case CAMPAIGN:
                    Analytics.registerEvent(new GameEvent(GameMode.CAMPAIGN, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case TIME:
                    Analytics.registerEvent(new GameEvent(GameMode.TIME, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case INFINITE:
                    Analytics.registerEvent(new GameEvent(GameMode.INFINITE, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
                case CUSTOM:
                    Analytics.registerEvent(new GameEvent(GameMode.CUSTOM, GameStatus.LOST, "" + GAME_LEVEL));
                    break;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // play sound
        DUtilsSfx.playSound(EJResources.soundOver, 1.4f, EJResources.SOUNDS);
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogEndMoves.show();
                }
            }
        });
    }

    /**
     * The end-game dialog records no analytics event, unlike the end-of-time and end-of-moves
     * dialogs.
     */
    @Override
    public void openEndGameDialog() {
        // stop music
        DUtilsSfx.stopMusic(EJResources.musicGame);
        // open
        dialogEndGame = new Dialog(this);
        dialogEndGame.getWindow().setGravity(Gravity.CENTER);
        dialogEndGame.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogEndGame.setContentView(R.layout.dialog_game_end);
        dialogEndGame.setCancelable(false);
        dialogEndGame.findViewById(R.id.dialog_end_game_return_button).setOnClickListener(listener);
        if (GAME_MODE != Mode.CAMPAIGN) {
            if (checkForHighScore()) {
                dialogEndGame.findViewById(R.id.dialog_end_game_save_button_layout).setVisibility(View.VISIBLE);
                dialogEndGame.findViewById(R.id.dialog_end_game_save_button).setOnClickListener(listener);
            }
        }
        // play sound
        DUtilsSfx.playSound(EJResources.soundOver, 1.4f, EJResources.SOUNDS);
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogEndGame.show();
                }
            }
        });
    }

    /**
     * A brief, non-cancelable banner. The delayed close runs after one second even if the show was
     * skipped, because closeDialogGameNextLevel ignores a null field.
     */
    public void openNextLevelDialog() {
        // open
        dialogGameNextLevel = new Dialog(this);
        dialogGameNextLevel.getWindow().setGravity(Gravity.CENTER);
        dialogGameNextLevel.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogGameNextLevel.setContentView(R.layout.dialog_game_next_level);
        dialogGameNextLevel.setCancelable(false);
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogGameNextLevel.show();
                }
            }
        });
        // close after delay
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                closeDialogGameNextLevel();
            }
        }, 1000);
    }

    /**
     * Unlike the other dialogs this one can be cancelled. The cancel listener clears the field, so
     * the timed close 750 ms later finds null and does nothing.
     */
    public void openRefillDialog() {
        DUtilsSfx.playSound(EJResources.soundRefill, EJResources.VOLUME_SOUNDS - 0.1f, EJResources.SOUNDS);

        dialogGameRefill = new Dialog(this);
        dialogGameRefill.getWindow().setGravity(Gravity.CENTER);
        dialogGameRefill.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogGameRefill.setContentView(R.layout.dialog_game_refill);
        dialogGameRefill.setCancelable(true);
        dialogGameRefill.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                closeDialogRefill();
            }
        });
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogGameRefill.show();
                }
            }
        });
        // close after delay
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                closeDialogRefill();
            }
        }, 750);
    }

    /**
     * Binds fieldName here so saveHighScore can read the typed name, and shows the current score
     * formatted by Utils.formatNumber.
     */
    private void openSaveHighScoreDialog() {
        // open
        dialogSaveHighScore = new Dialog(this);
        dialogSaveHighScore.getWindow().setGravity(Gravity.CENTER);
        dialogSaveHighScore.getWindow().setBackgroundDrawableResource(R.color.transparency_minor);
        dialogSaveHighScore.setContentView(R.layout.dialog_game_save_highscore);
        dialogSaveHighScore.setCancelable(false);
        fieldName = (EditText) dialogSaveHighScore.findViewById(R.id.dialog_game_save_highscore_name_edit);
        dialogSaveHighScore.findViewById(R.id.dialog_game_savehighscore_save_button).setOnClickListener(listener);
        dialogSaveHighScore.findViewById(R.id.dialog_game_savehighscore_dontsave_button).setOnClickListener(listener);
        ((TextView) dialogSaveHighScore.findViewById(R.id.dialog_game_save_highscore_score_text)).setText(Utils.formatNumber(gameView.getScore()));
        // show
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    dialogSaveHighScore.show();
                }
            }
        });
    }

    /**
     * Builds a fresh PauseDialog on each call and passes this activity, which implements the
     * ActivityMediator callbacks.
     */
    private void openDialogGamePaused() {
        new PauseDialog(this).show();
    }

    /**
     * Dialog closers
     */
    private void closeDialogMissionCompleted() {
        // Dismisses and clears the field, so a second call finds null and does nothing more.
        if (dialogMissionCompleted != null) {
            dialogMissionCompleted.dismiss();
            dialogMissionCompleted = null;
        }
    }

    private void closeDialogConfirmGameRestart() {
        if (dialogConfirmGameRestart != null) {
            dialogConfirmGameRestart.dismiss();
            dialogConfirmGameRestart = null;
        }
    }

    private void closeDialogGameNextLevel() {
        if (dialogGameNextLevel != null) {
            dialogGameNextLevel.dismiss();
            dialogGameNextLevel = null;
        }
    }

    /**
     * Also stops the game-over sound, even when no dialog was open.
     */
    private void closeDialogEndOfTime() {
        if (dialogEndTime != null) {
            dialogEndTime.dismiss();
            dialogEndTime = null;
        }
        DUtilsSfx.stopSound(EJResources.soundOver);
    }

    private void closeDialogEndGame() {
        if (dialogEndGame != null) {
            dialogEndGame.dismiss();
            dialogEndGame = null;
        }
        DUtilsSfx.stopSound(EJResources.soundOver);
    }

    /**
     * Stops the alarm started when the objectives dialog opened.
     */
    private void closeDialogMissionObjectives() {
        if (dialogMissionObjectives != null) {
            dialogMissionObjectives.dismiss();
            dialogMissionObjectives = null;
        }
        DUtilsSfx.stopSound(EJResources.soundAlarm01);
    }

    private void closeDialogEndOfMoves() {
        if (dialogEndMoves != null) {
            dialogEndMoves.dismiss();
            dialogEndMoves = null;
        }
        DUtilsSfx.stopSound(EJResources.soundOver);
    }

    private void closeDialogSaveHighScore() {
        if (dialogSaveHighScore != null) {
            dialogSaveHighScore.dismiss();
            dialogSaveHighScore = null;
        }
    }

    /**
     * Shared by the cancel listener and the timed close, whichever runs first.
     */
    private void closeDialogRefill() {
        if (dialogGameRefill != null) {
            dialogGameRefill.dismiss();
            dialogGameRefill = null;
        }
    }

    /**
     * Listener
     */
    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // One listener serves every dialog button and branches on the clicked view's id. Each
            // branch plays a click sound before acting.
            final int id = view.getId();
            // The save dialog is dismissed before saving. If the name is missing, only the toast
            // appears and the scores stay unsaved.
            if (id == R.id.dialog_game_savehighscore_save_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                closeDialogSaveHighScore();

                try {
                    // Gem statistics are added only after a successful save, then the game screen
                    // is left.
                    if (saveHighScore()) {
                        // save gems
                        saveCollectedElementals();
                        // close
                        openActivity(getMenuIntent());
                    }
                } catch (MissingNameException e) {
                    // show warning message
                    sendMessage(getString(R.string.message_missing_name));
                }
            } else if (id == R.id.dialog_game_savehighscore_dontsave_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                closeDialogSaveHighScore();
                openActivity(getMenuIntent());
            } else if (id == R.id.dialog_confirm_restart_data_no_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                closeDialogConfirmGameRestart();
                resumeGame();
            } else if (id == R.id.dialog_confirm_restart_data_yes_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                closeDialogConfirmGameRestart();
                restartGame();
            } else if (id == R.id.dialog_game_mission_completed_return_button) {
                // stop victory sound
                DUtilsSfx.stopSound(EJResources.soundVictory);
                // play sound
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                // close
                closeDialogMissionCompleted();
                // Leaving from the victory screen goes back through openActivity, which also
                // closes the database.
                openActivity(getMenuIntent());
            } else if (id == R.id.dialog_game_mission_completed_try_again_button) {
                // stop victory sound
                DUtilsSfx.stopSound(EJResources.soundVictory);
                // play sound
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                // close
                closeDialogMissionCompleted();
                // Tries the same campaign level again; config is unchanged, so the mission is the
                // same.
                restartGame();
            } else if (id == R.id.dialog_game_objectives_start_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                closeDialogMissionObjectives();
                // The campaign game starts only here, after the player has seen the objectives.
                startGame();
            } else if (id == R.id.dialog_end_game_return_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                openActivity(getMenuIntent());
            } else if (id == R.id.dialog_end_game_save_button) {
                DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
                // Closes only dialogEndGame. An end-of-time or end-of-moves dialog that showed
                // this button stays open beneath the save dialog.
                closeDialogEndGame();
                // open save high score dialog
                openSaveHighScoreDialog();
            } else if (id == R.id.dialog_game_objectives_help_button) {
                // Plays a quieter glass sound, then opens help over the game while the objectives
                // dialog stays in place.
                DUtilsSfx.playSound(EJResources.soundGlassBroken, EJResources.VOLUME_SOUNDS - 0.3f, EJResources.SOUNDS);
                openHelp();
            }
        }
    };

    /**
     * Switches the flipper to its second child once a campaign level with a special-gem goal calls
     * for it. With no config, as outside the campaign, it does nothing.
     */
    public void showElementalBar() {
        if ((config != null) && (config.specialGems > 0)) {
            gameFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Database
     */
    private void openDatabase() {
        // Creates the adapter if it was never built, so the method also works when called on its
        // own.
        if (ejDb != null) {
            ejDb.open();
        } else {
            ejDb = new EJDbAdapter(getApplicationContext());
            ejDb.open();
        }
    }

    /**
     * Failures on close are printed rather than thrown, which lets openActivity and onDestroy both
     * call it.
     */
    private void closeDatabase() {
        try {
            if (ejDb != null) {
                ejDb.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Adds this game's gems and time to the single stats row. The column order read here is 0 row
     * id, 1 to 8 fire, ice, earth, electricity, water, air, poison and special gems, 9 games and
     * 10 time spent. For example, 40 stored fire gems plus 12 collected are written back as 52.
     */
    private void saveCollectedElementals() {
        try {
            if ((ejDb != null) && (gameView != null)) {
                // read saved value            
                Cursor cursor = ejDb.fetchAllStats();
                // sum games                
                int games = cursor.getInt(9) + 1;
                // time spent
                int time_spent = cursor.getInt(10) + gameView.getTimeSpent();
                // sum gems
                int all_gems_fire = cursor.getInt(1) + gameView.getCollectedFire();
                int all_gems_ice = cursor.getInt(2) + gameView.getCollectedIce();
                int all_gems_earth = cursor.getInt(3) + gameView.getCollectedEarth();
                int all_gems_electricity = cursor.getInt(4) + gameView.getCollectedElectricity();
                int all_gems_water = cursor.getInt(5) + gameView.getCollectedWater();
                int all_gems_air = cursor.getInt(6) + gameView.getCollectedAir();
                int all_gems_poison = cursor.getInt(7) + gameView.getCollectedPoison();
                int all_gems_special = cursor.getInt(8) + gameView.getCollectedSpecials();
                // update value
                ejDb.updateStats(cursor.getInt(0), time_spent, all_gems_fire, all_gems_ice, all_gems_earth, all_gems_electricity, all_gems_water,
                        all_gems_air, all_gems_poison, all_gems_special, games);
                cursor.close();
            }
        } catch (Exception e) {
            // Any database or cursor error only logs a message, so leaving the game still goes
            // ahead.
            EJApp.print("database save failed");
        }
    }

    /**
     * Options Menu Control
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_menu, menu);
        // Kept so onMenuOpened can fall back to it when it receives a null menu.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Each item's title and bulb icon are rebuilt from the current flags every time the menu
        // opens, so a change made from another screen is shown as well.
        if (menu == null) {
            menu = optionsMenu;
        }
        // show current state of each setting
        final String sON = getString(R.string.text_on), sOFF = getString(R.string.text_off);
        final String sMUSIC = getString(R.string.text_music), sSOUNDS = getString(R.string.text_sounds), sVIBRATION = getString(R.string.text_vibrations);
        MenuItem itemMusic = menu.findItem(R.id.menu_game_setting_music);
        MenuItem itemSound = menu.findItem(R.id.menu_game_setting_sound);
        MenuItem itemVibration = menu.findItem(R.id.menu_game_setting_vibration);

        if (EJResources.MUSIC) {
            // The title joins the setting name and its state with a space, for example the music
            // label followed by the on label.
            itemMusic.setTitle(sMUSIC + " " + sON);
            itemMusic.setIcon(R.drawable.bulb_green_on);
        } else {
            itemMusic.setTitle(sMUSIC + " " + sOFF);
            itemMusic.setIcon(R.drawable.bulb_green_off);
        }

        if (EJResources.SOUNDS) {
            itemSound.setTitle(sSOUNDS + " " + sON);
            itemSound.setIcon(R.drawable.bulb_red_on);
        } else {
            itemSound.setTitle(sSOUNDS + " " + sOFF);
            itemSound.setIcon(R.drawable.bulb_red_off);
        }

        if (EJResources.VIBRATIONS) {
            itemVibration.setTitle(sVIBRATION + " " + sON);
            itemVibration.setIcon(R.drawable.bulb_yellow_on);
        } else {
            itemVibration.setTitle(sVIBRATION + " " + sOFF);
            itemVibration.setIcon(R.drawable.bulb_yellow_off);
        }

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_game_setting_music) {
            changeSettingMusic();
        } else if (id == R.id.menu_game_setting_sound) {
            changeSettingSounds();
        } else if (id == R.id.menu_game_setting_vibration) {
            changeSettingVibrations();
        }
        // Returns true for any item, including ids not handled above.
        return true; // end options menu
    }

    private void changeSettingSounds() {
        // The flag is flipped for the running game at once and persisted so onCreate loads the
        // same value next time.
        EJResources.SOUNDS = !EJResources.SOUNDS;
        // save option
        EJMemory.saveOptionSound(getApplicationContext(), EJResources.SOUNDS);
    }

    private void changeSettingMusic() {
        EJResources.MUSIC = !EJResources.MUSIC;
        // save option
        EJMemory.saveOptionMusic(getApplicationContext(), EJResources.MUSIC);
        // Music reacts straight away: turning it on starts or continues the track, and turning it
        // off pauses it.
        if (EJResources.MUSIC) {
            startMusic();
        } else {
            pauseMusic();
        }
    }

    private void changeSettingVibrations() {
        // Only the flag changes; vibrate reads it on each call.
        EJResources.VIBRATIONS = !EJResources.VIBRATIONS;
        // save option
        EJMemory.saveOptionVibration(getApplicationContext(), EJResources.VIBRATIONS);
    }

    /**
     * Access
     */
    public void vibrate(int timeMS) {
        // Does nothing when the vibrator service was unavailable or vibrations are switched off.
        if ((vibrator != null) && EJResources.VIBRATIONS) {
            vibrator.vibrate(timeMS);
        }
    }

    public void updateBonus(int bonus) {
        // Shows the textBonus label followed by the number.
        bonusText.setText(textBonus + bonus);
    }

    public void updateBonusBar(int bonusValue) {
        // Progress is measured against the maximum set by the mode's prepare method, or by
        // updateBonusMaxBar.
        gameBonusProgressBar.setProgress(bonusValue);
    }

    public void updateBonusMaxBar(int maxBonus) {
        gameBonusProgressBar.setMax(maxBonus);
    }

    public void setScore(int score) {
        // Shows the textScore label followed by the number, for example the score label plus 1200.
        scoreText.setText(textScore + score);
    }

    public void setScoreLimit(int scoreLimit) {
        scoreLimitText.setText(textNeed + scoreLimit);
    }

    public void setLevel(int level) {
        levelText.setText(textLevel + level);
    }

    /**
     * In the campaign the bar's maximum is config.maxTime, and in the time modes it is
     * TimeGame.TIME_BAR_MAX, unless updateMaxTime changes it.
     */
    public void updateTime(int time) {
        gameTimeProgressBar.setProgress(time);
    }

    public void updateMaxTime(int maxTime) {
        gameTimeProgressBar.setMax(maxTime);
    }

    /**
     * The elemental bar exists only in the campaign layout, where its maximum is
     * config.specialGems.
     */
    public void updateElementalBar(int progress) {
        gameElementalProgressBar.setProgress(progress);
    }

    public BitmapManager getBitmapManager() {
        return bitmapManager;
    }

    /**
     * The counter getters return whichever views the current mode bound. In campaign mode
     * counterSpecial is never assigned, so getCounterSpecial returns null there.
     */
    public TextView getCounterWater() {
        return counterWater;
    }

    public TextView getCounterFire() {
        return counterFire;
    }

    public TextView getCounterEarth() {
        return counterEarth;
    }

    public TextView getCounterAir() {
        return counterAir;
    }

    public TextView getCounterPoison() {
        return counterPoison;
    }

    public TextView getCounterElectricity() {
        return counterElectricity;
    }

    public TextView getCounterIce() {
        return counterIce;
    }

    public TextView getCounterSpecial() {
        return counterSpecial;
    }

}
