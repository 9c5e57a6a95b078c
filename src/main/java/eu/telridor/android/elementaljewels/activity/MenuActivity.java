/*
 * Runs the game's main menu as one flipper of sub-screens: main menu, options, high scores, game
 * type, campaign levels and custom game. Most sub-screens are inflated from ViewStubs the first
 * time they are opened. Click listeners map view ids to switchScreen, which plays feedback and
 * calls an open*Screen method. That method records currentScreen, binds views on first inflation
 * and sets the flipper's displayed child. onResume reopens currentScreen, so the visible screen
 * survives a pause. Game launches build GameActivity intents carrying mode extras, and option
 * toggles update both this activity's fields and the shared EJResources flags that gate every
 * sound and vibration.
 */
package eu.telridor.android.elementaljewels.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.android.elementaljewels.adapter.LevelAdapter;
import eu.telridor.android.elementaljewels.enums.MenuScreen;
import eu.telridor.android.elementaljewels.highscore.HighScore;
import eu.telridor.android.elementaljewels.highscore.HighScoreManager;
import eu.telridor.android.elementaljewels.implementations.PromotionConfiguration;
import eu.telridor.android.elementaljewels.memory.EJKey;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config;
import eu.telridor.android.elementaljewels.system.Config.Mode;
import eu.telridor.android.elementaljewels.system.Config.Occur;
import eu.telridor.android.elementaljewels.utils.AppRater;
import eu.telridor.android.elementaljewels.view.ElectricView;
import eu.telridor.android.elementaljewels.view.ExViewFlipper;
import eu.telridor.dutils.promo.Product;
import eu.telridor.dutils.promo.PromoCreator;
import eu.telridor.dutils.sfx.AndroidAudio;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.elementaljewels.free.R;
import eu.telridor.thirds.metaps.MetApsDirectTap;
import eu.telridor.thirds.metaps.MetApsExchanger;

import java.util.ArrayList;

/**
 * 
 * Main menu class.
 * 
 */
public class MenuActivity extends EjActivity {
	// METRICS
	public static float screenDpi = 1f;
	/**
	 * Default values hold only until readMetrics overwrites them in onCreate; these fields are
	 * public static, so every instance and any other reader sees the last values read.
	 */
	public static int screenWidth = 100;
	public static int screenHeight = 100;
	/**
	 * Holds DisplayMetrics.densityDpi (for example 320), while screenDpi holds the scale factor
	 * DisplayMetrics.density (for example 2.0); the level grid sizing multiplies by screenDpi.
	 */
	public static int screenDensity = 1;
	// ACTIVITIES SWITCHER
	private ExViewFlipper flipper = null;
	/**
	 * Stays null until openHighscoreScreen inflates the high-score stub, and the paging methods
	 * are only reachable from buttons bound in that same step.
	 */
	private ExViewFlipper highscoreFlipper = null;
	// CAMPAIGN
	private GridView levelGrid = null;
	// OPTIONS
	private boolean optionMusic = false;
	/**
	 * Copies of the persisted options, loaded when the options stub is first inflated and kept in
	 * step with EJResources by optionListener.
	 */
	private boolean optionSound = false;
	private boolean optionVibration = false;
	// OPTIONS - GUI
	private ImageView optionMusicBulb;
	/**
	 * These views are bound only when the options stub is inflated, so updateOptions must not run
	 * before openOptionsScreen has bound them.
	 */
	private ImageView optionMusicSwitcher;
	private ImageView optionSoundBulb;
	private ImageView optionSoundSwitcher;
	private ImageView optionVibrationBulb;
	private ImageView optionVibrationSwitcher;
	// GAME - CUSTOM
	public static final int GAME_CUSTOM_GEMS_MIN = 5;
	/**
	 * Inclusive bounds for the gems-in-row stepper: the left button stops at 5 and the right
	 * button stops at 14.
	 */
	public static final int GAME_CUSTOM_GEMS_MAX = 14;
	private Occur customOccur = Occur.NORMAL;
	private boolean customRefills = false;
	private boolean customTimeMode = false;
	/**
	 * Seven is both the starting value and the fallback that openGameCustomScreen uses when the
	 * stored value is below GAME_CUSTOM_GEMS_MIN.
	 */
	private int customGems = 7;
	// GAME - CUSTOM - GUI
	private ImageView customRefillsImage;
	private ImageView customRefillsSwitcherImage;
	private ImageView customTimeModeImage;
	private ImageView customTimeModeSwitcherImage;
	private TextView customGemsText;
	private TextView customSpecialsText;
	// HIGH SCORE
	public static final int MENU_HIGHSCORE_SCREENS = 4;
	/**
	 * Kept across visits, so reopening the high scores shows the page last viewed.
	 */
	private int highscoreCurrentPage = 0;
	/**
	 * Row views for each high-score page in display order: the view at index i shows rank i + 1.
	 * Each list is filled once by createScoreViews.
	 */
	private ArrayList<View> highscoreNormalViews = new ArrayList<View>();
	private ArrayList<View> highscoreTimeViews = new ArrayList<View>();
	private ArrayList<View> highscoreInfiniteViews = new ArrayList<View>();
	private ArrayList<View> highscoreCustomViews = new ArrayList<View>();
	/**
	 * Drives onBackPressed, the screen restored in onResume, and the check made by the delayed
	 * campaign launch.
	 */
	private MenuScreen currentScreen;
	// OTHERS
	private Vibrator vibrator;
	private ElectricView electricView;
	private static final int BTN_PROMO = R.id.promo_icon;
	/**
	 * Package names used as keys of the products shown in the promotion dialog.
	 */
	public static final String APP_PACKAGE_EJ_PAID = "eu.telridor.elementaljewels";
	public static final String APP_PACKAGE_EJ_FREE = "eu.telridor.elementaljewels.free";
	public static final String APP_PACKAGE_DRAGON_PET = "eu.telridor.dragonpet";
	public static final String APP_PACKAGE_UNICORN_PET = "eu.telridor.unicornpet";
	public static final String APP_PACKAGE_REAL_DRAGON_PET = "eu.telridor.real.dragon.pet";
	public static final String APP_PACKAGE_UNICORN_RIDE = "eu.telridor.unicornride";
	public static final String APP_PACKAGE_FLAPPY_DRAGON = "eu.telridor.floppydragon";
	public static final String APP_PACKAGE_BATTERY_CIRCLE = "eu.telridor.widget.battery.circle";
	public static final String APP_PACKAGE_BATTERY_BEAUTIFUL = "eu.telridor.widget.battery.beautiful";
	public static final String APP_PACKAGE_LABORATORY_JEWELS = "eu.telridor.laboratory.jewels";
	public static final String APP_PACKAGE_LABORATORY_JEWELS_HD = "eu.telridor.best.laboratory.jewels";

	/**
	 * All starts of other activities from this menu go through here.
	 */
	private void openActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Shared router for buttons on several sub-screens. Screen changes get their feedback inside
	 * switchScreen, so the high-score and campaign back buttons play button feedback plus switch
	 * feedback. Game launches play button2 feedback and start GameActivity directly, without
	 * changing currentScreen.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.layout_main_menu_start_button) {
				switchScreen(MenuScreen.GAME_TYPE);
			} else if (id == R.id.layout_main_menu_end_button) {
				exit();
			} else if (id == R.id.layout_main_menu_highscore_button) {
				switchScreen(MenuScreen.HIGHSCORE);
			} else if (id == R.id.layout_main_menu_stats_button) {
				switchScreen(MenuScreen.STATS);
			} else if (id == R.id.layout_main_menu_options_button) {
				switchScreen(MenuScreen.OPTIONS);
			} else if (id == R.id.layout_menu_gamecustom_back_button) {
				switchScreen(MenuScreen.GAME_TYPE);
			} else if (id == R.id.layout_menu_gametype_custom_button) {
				switchScreen(MenuScreen.GAME_CUSTOM);
			} else if (id == R.id.layout_menu_gametype_back_button) {
				switchScreen(MenuScreen.MENU);
			} else if (id == R.id.layout_menu_highscore_back_button) {
				makeButtonFeedback();
				switchScreen(MenuScreen.MENU);
			} else if (id == R.id.layout_menu_options_back_button) {
				switchScreen(MenuScreen.MENU);
			} else if (id == R.id.layout_menu_gametype_campaign_button) {
				switchScreen(MenuScreen.GAME_LEVEL);
			} else if (id == R.id.layout_menu_gametype_classic) {
				makeButton2Feedback();
				openActivity(getGameIntent(Mode.NORMAL));
			} else if (id == R.id.layout_menu_gametype_infinite_button) {
				makeButton2Feedback();
				openActivity(getGameIntent(Mode.INFINITE));
			} else if (id == R.id.layout_menu_gametype_time_button) {
				makeButton2Feedback();
				openActivity(getGameIntent(Mode.TIME));
			} else if (id == R.id.layout_menu_gamecustom_start_button) {
				makeButton2Feedback();
				// Passes the custom screen's current values; this overload of getGameIntent also
				// persists them, so the next visit to the custom screen reloads them.
				openActivity(getGameIntent(Mode.CUSTOM, customGems, customOccur,
						customRefills, customTimeMode));
			} else if (id == R.id.menu_campaign_back_button) {
				makeButtonFeedback();
				switchScreen(MenuScreen.MENU);
			}
		}
	};

	/**
	 * Moves forward only while below the last index 3; from page 3 a press does nothing and plays
	 * no sound. The page is validated before it is displayed, so its rows exist and hold freshly
	 * loaded scores when it slides in.
	 */
	private void highscoreNextPage(){
		if(highscoreCurrentPage < (MENU_HIGHSCORE_SCREENS -1)){
			highscoreCurrentPage++;
			validateHighScorePage(highscoreCurrentPage);
			highscoreFlipper.setDisplayedChild(highscoreCurrentPage);
			makeSqueakyFeedback();
		}
	}
	
	/**
	 * Mirror of highscoreNextPage: from page 0 a press does nothing.
	 */
	private void highscorePreviousPage(){
		if(highscoreCurrentPage > 0){
			highscoreCurrentPage--;
			validateHighScorePage(highscoreCurrentPage);
			highscoreFlipper.setDisplayedChild(highscoreCurrentPage);
			makeSqueakyFeedback();
		}
	}

	private OnClickListener highscoreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.layout_menu_highscore_previous_button) {
				highscorePreviousPage();
			} else if (id == R.id.layout_menu_highscore_next_button) {
				highscoreNextPage();
			}
		}
	};
	
	/**
	 * Pages 1 to 3 inflate their stub and create their rows on the first visit. Every call then
	 * loads that mode's scores with a new HighScoreManager and writes them into the rows. Page 0,
	 * and any number not matched, shows the normal-game scores.
	 */
	private void validateHighScorePage(int page){
		HighScoreManager hsm;
		switch(page){
			case 1:
			{ // TIME GAME 
				ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_highscore_time_layout);
				// The stub is found only before it is inflated. Once made visible it replaces
				// itself in the hierarchy, so later lookups return null and the rows are not
				// created twice.
				if (vs != null) {
					vs.setVisibility(View.VISIBLE);
					
					createScoreViews((ViewGroup) findViewById(R.id.layout_menu_highscore_time_layout), highscoreTimeViews);
				}
				
				hsm = new HighScoreManager(getApplicationContext());
				hsm.loadScores(Mode.TIME); 
				
				updateScores(highscoreTimeViews, hsm.getScoresList());
				break;
			}
			case 2:
			{ // INFINITE GAME 
				ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_highscore_infinite_layout);
				if (vs != null) {
					vs.setVisibility(View.VISIBLE);
					
					createScoreViews((ViewGroup) findViewById(R.id.layout_menu_highscore_infinite_layout), highscoreInfiniteViews);
				}
				
				hsm = new HighScoreManager(getApplicationContext());
				hsm.loadScores(Mode.INFINITE); 
				
				updateScores(highscoreInfiniteViews, hsm.getScoresList());
				break;
			}
			case 3:
			{ // CUSTOM GAME 
				ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_highscore_custom_layout);
				if (vs != null) {
					vs.setVisibility(View.VISIBLE);
					
					createScoreViews((ViewGroup) findViewById(R.id.layout_menu_highscore_custom_layout), highscoreCustomViews);
				}
				
				hsm = new HighScoreManager(getApplicationContext());
				hsm.loadScores(Mode.CUSTOM); 
				
				updateScores(highscoreCustomViews, hsm.getScoresList());
				break;
			}
			case 0:
			default:
			{ // NORMAL GAME 
				// The normal page is not inflated here, so an empty list is the only guard against
				// adding a second set of rows on later visits.
				if(highscoreNormalViews.size() == 0){
					createScoreViews((ViewGroup) findViewById(R.id.stub_layout_highscore_normal_layout), highscoreNormalViews);
				}

				hsm = new HighScoreManager(getApplicationContext());
				hsm.loadScores(Mode.NORMAL); 
				
				updateScores(highscoreNormalViews, hsm.getScoresList());
				break;
			}
		}
	}
	
	/**
	 * Inflates SCORE_MAX_SIZE row views, appends each to vg and records it in list. Clearing list
	 * first keeps list indexes equal to child order in vg.
	 */
	private void createScoreViews(ViewGroup vg, ArrayList<View> list) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		list.clear();
		
		// CREATE GUI COMPONENTS
		for(int idx = 0 ; idx < HighScoreManager.SCORE_MAX_SIZE; idx++){
			View view = inflater.inflate(R.layout.highscore_elem, null);
			list.add(view);
			vg.addView(view);
		}
	}
	
	/**
	 * Writes score entry i into row view i in list order. When fewer scores than rows exist, the
	 * remaining rows keep whatever they showed before.
	 */
	private void updateScores(ArrayList<View>list, ArrayList<HighScore> scores){
		int idx = 0;
		for(HighScore hs : scores){
			View view = list.get(idx);
			updateScoreView(view, hs, idx);
			idx++;
		}
	}
	
	/**
	 * The displayed rank is one-based: idx 0 shows "1".
	 */
	private void updateScoreView(View view, HighScore highscore, int idx){
		((TextView) view.findViewById(R.id.highscore_elem_index)).setText((idx + 1)+"");
		((TextView) view.findViewById(R.id.highscore_elem_score)).setText(highscore.score+"");
		((TextView) view.findViewById(R.id.highscore_elem_name)).setText(highscore.name);
	}
	
	/**
	 * Gems step by one within 5 to 14. Special occurrence moves one step along RARE, NORMAL, OFTEN
	 * without wrapping. The two switchers toggle. Feedback plays only when a value actually
	 * changes, and the labels and switcher images are always redrawn at the end.
	 */
	private OnClickListener customGameListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.layout_menu_gamecustom_gems_left_button) {
				if (customGems > GAME_CUSTOM_GEMS_MIN) {
					customGems--;
					makeSqueakyFeedback();
				}
			} else if (id == R.id.layout_menu_gamecustom_gems_right_button) {
				if (customGems < GAME_CUSTOM_GEMS_MAX) {
					customGems++;
					makeSqueakyFeedback();
				}
			} else if (id == R.id.layout_menu_gamecustom_special_left_button) {
				// Left steps down: NORMAL becomes RARE and OFTEN becomes NORMAL; at RARE a press
				// changes nothing and stays silent.
				if (customOccur == Occur.NORMAL) {
					customOccur = Occur.RARE;
					makeSqueakyFeedback();
				} else if (customOccur == Occur.OFTEN) {
					customOccur = Occur.NORMAL;
					makeSqueakyFeedback();
				}
			} else if (id == R.id.layout_menu_gamecustom_special_right_button) {
				// Right steps up: NORMAL becomes OFTEN and RARE becomes NORMAL; at OFTEN a press
				// changes nothing.
				if (customOccur == Occur.NORMAL) {
					customOccur = Occur.OFTEN;
					makeSqueakyFeedback();
				} else if (customOccur == Occur.RARE) {
					customOccur = Occur.NORMAL;
					makeSqueakyFeedback();
				}
			} else if (id == R.id.layout_menu_gamecustom_refills_layout) {
				customRefills = !customRefills;
				makeLeverFeedback();
			} else if (id == R.id.layout_menu_gamecustom_timemode_layout) {
				customTimeMode = !customTimeMode;
				makeLeverFeedback();
			}

			updateCustomGameParams();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. The content view must be set before initComponents looks up views.
		// The metrics are read before the level grid can size cells from them. The sound, music
		// and vibration flags are loaded before any feedback can play.
		super.onCreate(savedInstanceState);

		// show content view and load its elements
		setContentView(R.layout.layout_menu);

		// prepare other components
		readMetrics();
		// prepare device's vibrator
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// load options preferences
		EJResources.MUSIC = EJMemory.loadOptionMusic(getApplicationContext());
		EJResources.SOUNDS = EJMemory
				.loadOptionSound(getApplicationContext());
		EJResources.VIBRATIONS = EJMemory
				.loadOptionVibration(getApplicationContext());
		initComponents();
		// Only records the screen; onResume, which runs after onCreate, performs the actual
		// switch.
		currentScreen = MenuScreen.MENU;

		// RATE ME
		AppRater.app_launched(this);
		
		// METAPS INIT
		MetApsDirectTap.init(this);
		MetApsExchanger.init(this);
	}

	@Override
	protected void onResume() {
		// Restores the saved screen through switchScreen, so each resume also plays switch
		// feedback and re-runs that screen's open method. Music restarts here and is paused in
		// onPause.
		super.onResume();
		// start electric animations
		if (electricView != null) {
			electricView.start();
		}
		// switch to current screen
		switchScreen(currentScreen);
		// start music
		startMusic();
		// show metaps icons
		MetApsDirectTap.showIcons(this, (ViewGroup) findViewById(R.id.ads_layout));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// stop electric animation
		if (electricView != null) {
			electricView.stop();
		}
		// pause music
		pauseMusic();
	}

	@Override
	public void onBackPressed() {
		// MENU leads to the exit flow. GAME_CUSTOM and GAME_LEVEL return to the game-type screen,
		// and every other screen returns to the main menu. The open methods are called directly,
		// so feedback plays once here instead of again in switchScreen.
		if (currentScreen == MenuScreen.MENU) {
			// exit
			exit();
		} else if (currentScreen == MenuScreen.GAME_CUSTOM) {
			makeScreenSwitchFeedback();
			openGameTypeScreen();
		} else if (currentScreen == MenuScreen.GAME_LEVEL) {
			makeScreenSwitchFeedback();
			openGameTypeScreen();
		} else {
			makeScreenSwitchFeedback();
			openMenuScreen();
		}
	}

	/**
	 * Stats live in a separate activity rather than a flipper page, so the STATS case never
	 * changes currentScreen.
	 */
	private Intent getStatsIntent() {
		return new Intent(getApplicationContext(), StatsActivity.class);
	}

	/**
	 * Mode-only launch used by the classic, infinite and time buttons; the mode travels as the
	 * string produced by Config.getModeExtraString.
	 */
	private Intent getGameIntent(Mode gameMode) {
		Intent intent = new Intent(getApplicationContext(), GameActivity.class);
		intent.putExtra(EJKey.EXTRA_GAME_MODE, Config.getModeExtraString(gameMode));

		return intent;
	}

	/**
	 * Campaign launch: the level grid passes stage 0 and the tapped grid position as the level
	 * number.
	 */
	private Intent getGameIntent(Mode gameMode, int stageNr, int levelNr) {
		Intent intent = new Intent(getApplicationContext(), GameActivity.class);
		intent.putExtra(EJKey.EXTRA_GAME_MODE, Config.getModeExtraString(gameMode));
		intent.putExtra(EJKey.EXTRA_GAME_STAGE, stageNr);
		intent.putExtra(EJKey.EXTRA_GAME_LEVEL, levelNr);

		return intent;
	}

	/**
	 * Custom launch. Besides filling the extras, it saves the same values through EJMemory; if
	 * saving throws, the stack trace is printed and the intent is still returned.
	 */
	private Intent getGameIntent(Mode gameMode, int gemsInRow,
			Occur specialOccur, boolean refills, boolean timeMode) {
		Intent intent = new Intent(getApplicationContext(), GameActivity.class);
		// app data
		String occurString = Config.getOccurExtraString(specialOccur);
		intent.putExtra(EJKey.EXTRA_GAME_MODE, Config.getModeExtraString(gameMode));
		intent.putExtra(EJKey.EXTRA_GAME_GEMS_IN_ROW, gemsInRow);
		intent.putExtra(EJKey.EXTRA_GAME_GEMS_SPECIAL_OCCUR, occurString);
		intent.putExtra(EJKey.EXTRA_GAME_REFILLS, refills);
		intent.putExtra(EJKey.EXTRA_GAME_TIME_MODE, timeMode);
		try {
			EJMemory.saveCustomSettings(getApplicationContext(),
					gemsInRow, occurString, refills, timeMode);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return intent;
	}

	/**
	 * Does not finish the activity itself; it hands control to the exchanger's exit screen.
	 */
	private void exit() {
		MetApsExchanger.showExitScreen(this);
	}

	/**
	 * Reads the default display's metrics. For example, on a 720-pixel-wide screen with density
	 * 2.0, screenWidth is 720 and screenDpi is 2.0.
	 */
	protected void readMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// read dpi
		screenDpi = metrics.density;
		// read screen dimensions
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
	}

	private void startMusic() {
		// The menu music is loaded once into the shared EJResources slot with the loop flag set;
		// later calls only play it. Whether it is audible depends on the MUSIC flag passed to
		// playMusic.
		if (EJResources.musicMenu == null) {
			EJResources.musicMenu = DUtilsSfx.loadMusic(new AndroidAudio(this),
					EJResources.PATH_MUSIC_MENU, true);
		}
		DUtilsSfx.playMusic(EJResources.musicMenu, EJResources.VOLUME_MUSIC, EJResources.MUSIC);
	}

	private void pauseMusic() {
		DUtilsSfx.pauseMusic(EJResources.musicMenu);
	}

	/**
	 * Binds only the main-menu buttons; the buttons of each sub-screen are bound when its stub is
	 * first inflated. Both flipper transitions slide for 500 ms.
	 */
	private void initComponents() {
		// BUTTONS
		findViewById(R.id.layout_main_menu_start_button).setOnClickListener(
				listener);
		findViewById(R.id.layout_main_menu_highscore_button)
				.setOnClickListener(listener);
		findViewById(R.id.layout_main_menu_stats_button).setOnClickListener(
				listener);
		findViewById(R.id.layout_main_menu_options_button).setOnClickListener(
				listener);
		findViewById(R.id.layout_main_menu_end_button).setOnClickListener(
				listener);
		// ELECTRIC VIEW
		electricView = (ElectricView) findViewById(R.id.menu_electric_view);

		// FLIPPER
		Animation animationIn = AnimationUtils.loadAnimation(
				getApplicationContext(), android.R.anim.slide_in_left);
		Animation animationOut = AnimationUtils.loadAnimation(
				getApplicationContext(), android.R.anim.slide_out_right);

		animationIn.setDuration(500L);
		animationOut.setDuration(500L);

		flipper = (ExViewFlipper) findViewById(R.id.layout_menu_flipper);
		flipper.setInAnimation(animationIn);
		flipper.setOutAnimation(animationOut);

		Animation aTitle = AnimationUtils.loadAnimation(this,
				R.anim.anim_title);
		aTitle.reset();
		
		// PROMOTION BUTTON
		addPromotionButton();
	}

	/**
	 * Entries shown in the promotion dialog, in this order.
	 */
	private final Product[] products = {
			new Product(APP_PACKAGE_DRAGON_PET, "Dragon Pet", R.drawable.icon_dp),
			new Product(APP_PACKAGE_UNICORN_PET, "Unicorn Pet", R.drawable.icon_up), 
			new Product(APP_PACKAGE_REAL_DRAGON_PET, "Dragon Pet", R.drawable.icon_rdp),
			new Product(APP_PACKAGE_UNICORN_RIDE, "Unicorn Ride", R.drawable.icon_ur),
			new Product(APP_PACKAGE_LABORATORY_JEWELS, "Laboratory Jewels", R.drawable.icon_lj), 
			new Product(APP_PACKAGE_FLAPPY_DRAGON, "Flappy Dragon", R.drawable.icon_fd),
			new Product(APP_PACKAGE_BATTERY_CIRCLE, "Circle Battery", R.drawable.icon_bc),
			new Product(APP_PACKAGE_BATTERY_BEAUTIFUL, "Circle Battery", R.drawable.icon_bb),};

	/**
	 * Builds a full-screen dialog, clears its grid and fills it with the view PromoCreator makes
	 * from products, sharing the button sound and SOUNDS flag. Any exception is printed and the
	 * dialog is then not shown.
	 */
	private void openPromotionDialog() {
		try {
			final Dialog dialog = new Dialog(MenuActivity.this,
					android.R.style.Theme_NoTitleBar_Fullscreen);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setContentView(R.layout.dialog_promotional);
			// PROMOTION
			dialog.findViewById(R.id.back_button).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DUtilsSfx.playSound(EJResources.soundButton,
									EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
						}
					});
			ViewGroup group = (ViewGroup) dialog.findViewById(R.id.grid_layout);
			group.removeAllViews();

			group.addView(PromoCreator.create(this, products,
					new PromotionConfiguration(EJResources.SOUNDS,
							EJResources.soundButton)));
			dialog.show();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * The promo icon gets animationPromoButton and a listener that opens the dialog before playing
	 * button feedback.
	 */
	private void addPromotionButton() {
		// ANIMATION
		findViewById(BTN_PROMO).setAnimation(animationPromoButton);
		// LISTENER
		OnClickListener promoListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPromotionDialog();
				makeButtonFeedback();
			}
		};
		findViewById(BTN_PROMO).setOnClickListener(promoListener);
	}

	/**
	 * Feedback always plays first, even when the target is the screen already shown, as in
	 * onResume.
	 */
	private void switchScreen(MenuScreen screen) {
		makeScreenSwitchFeedback();

		switch (screen) {
		case MENU:
			openMenuScreen();
			break;
		case OPTIONS:
			openOptionsScreen();
			break;
		case STATS:
			openStatsScreen();
			break;
		case HIGHSCORE:
			openHighscoreScreen();
			break;
		case GAME_TYPE:
			openGameTypeScreen();
			break;
		case GAME_LEVEL:
			openGameLevelScreen();
			break;
		case GAME_CUSTOM:
			openGameCustomScreen();
			break;
		default:
			break;
		}
	}

	/**
	 * Flipper child indexes used by the open methods: 0 menu, 1 options, 3 high scores, 4 game
	 * type, 6 campaign, 7 custom. They must match the child order of layout_menu_flipper.
	 */
	private void openMenuScreen() {
		currentScreen = MenuScreen.MENU;
		flipper.setDisplayedChild(0);
	}

	/**
	 * Each feedback method plays one sound, gated by the SOUNDS flag, and vibrates for the given
	 * number of milliseconds.
	 */
	public void makeLeverFeedback() {
		DUtilsSfx.playSound(EJResources.soundLever, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
		vibrate(30);
	}

	public void makeButtonFeedback() {
		DUtilsSfx.playSound(EJResources.soundButton, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
		vibrate(20);
	}

	public void makeButton2Feedback() {
		DUtilsSfx.playSound(EJResources.soundButton2, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
		vibrate(20);
	}

	public void makeScreenSwitchFeedback() {
		// Played 0.3 below the normal sound volume, the same offset the campaign swirl uses.
		DUtilsSfx.playSound(EJResources.soundScreenSwitch, EJResources.VOLUME_SOUNDS - 0.3f, EJResources.SOUNDS);
		vibrate(20);
	}

	/**
	 * Uses a fixed volume of 0.7 rather than VOLUME_SOUNDS.
	 */
	public void makeSqueakyFeedback() {
		DUtilsSfx.playSound(EJResources.soundSqueaky, 0.7f, EJResources.SOUNDS); 
		vibrate(35);
	}

	public void makeSfx01Feedback() {
		DUtilsSfx.playSound(EJResources.soundSfx01, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS); 
		vibrate(35);
	}

	/**
	 * Does nothing when the vibrator service was not obtained or VIBRATIONS is off; value is the
	 * duration in milliseconds.
	 */
	public void vibrate(int value) {
		if (vibrator != null && EJResources.VIBRATIONS) {
			vibrator.vibrate(value);
		}
	}

	/**
	 * On the first visit this inflates the stub, binds the switchers and loads the persisted
	 * options. Later visits reuse the fields that optionListener keeps current, and updateOptions
	 * redraws them on every visit.
	 */
	private void openOptionsScreen() {
		currentScreen = MenuScreen.OPTIONS;

		ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_menu_options_layout);
		if (vs != null) {
			vs.setVisibility(View.VISIBLE);

			findViewById(R.id.layout_menu_options_back_button)
					.setOnClickListener(listener);
			
			findViewById(R.id.layout_menu_options_jewels_look_button)
							.setOnClickListener(optionListener);
			findViewById(R.id.layout_menu_options_reset_button)
					.setOnClickListener(optionListener);

			optionMusicBulb = (ImageView) findViewById(R.id.layout_menu_options_music_bulb);
			optionMusicSwitcher = (ImageView) findViewById(R.id.layout_menu_options_music_switcher);
			optionMusicSwitcher.setOnClickListener(optionListener);

			optionSoundBulb = (ImageView) findViewById(R.id.layout_menu_options_sound_bulb);
			optionSoundSwitcher = (ImageView) findViewById(R.id.layout_menu_options_sound_switcher);
			optionSoundSwitcher.setOnClickListener(optionListener);

			optionVibrationBulb = (ImageView) findViewById(R.id.layout_menu_options_vibration_bulb);
			optionVibrationSwitcher = (ImageView) findViewById(R.id.layout_menu_options_vibration_switcher);
			optionVibrationSwitcher.setOnClickListener(optionListener);

			optionMusic = EJMemory
					.loadOptionMusic(getApplicationContext());
			optionSound = EJMemory
					.loadOptionSound(getApplicationContext());
			optionVibration = EJMemory
					.loadOptionVibration(getApplicationContext());

		}

		updateOptions();
		flipper.setDisplayedChild(1);
	}

	/**
	 * Each toggle flips its field, copies it into EJResources so the change applies at once,
	 * persists it, redraws, then plays lever feedback. Because the flag changes before the
	 * feedback, turning sound off makes that lever click silent, and turning vibration on vibrates
	 * immediately.
	 */
	private OnClickListener optionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.layout_menu_options_music_switcher) {
				optionMusic = !optionMusic;
				EJResources.MUSIC = optionMusic;
				// update data
				if (EJResources.MUSIC) {
					startMusic();
				} else {
					pauseMusic();
				}
				EJMemory.saveOptionMusic(getApplicationContext(),
						optionMusic);
				
				// update screen
				updateOptions();
				// feedback
				makeLeverFeedback();
			} else if (v.getId() == R.id.layout_menu_options_sound_switcher) {
				optionSound = !optionSound;
				EJResources.SOUNDS = optionSound;
				// update data
				EJMemory
						.saveOptionSound(getApplicationContext(), optionSound);
				
				// update screen
				updateOptions();
				// feedback
				makeLeverFeedback();
			} else if (v.getId() == R.id.layout_menu_options_vibration_switcher) {
				optionVibration = !optionVibration;
				EJResources.VIBRATIONS = optionVibration;
				// update data
				EJMemory.saveOptionVibration(getApplicationContext(),
						optionVibration);
				// update screen
				updateOptions();
				// feedback
				makeLeverFeedback();
			} else if (v.getId() == R.id.layout_menu_options_jewels_look_button){
				openJewelsLookDialog();
				makeButtonFeedback();
			}else if(v.getId() == R.id.layout_menu_options_reset_button){
				openRestartDialog();
				makeButtonFeedback();
			}
		}

	};

	/**
	 * An enabled option shows the lit bulb with the switcher up; a disabled one shows the unlit
	 * bulb with the switcher down.
	 */
	private void updateOptions() {
		// update music option
		if (optionMusic) {
			optionMusicBulb.setBackgroundResource(R.drawable.bulb_green_on);
			optionMusicSwitcher.setBackgroundResource(R.drawable.switcher_top);
		} else {
			optionMusicBulb.setBackgroundResource(R.drawable.bulb_green_off);
			optionMusicSwitcher
					.setBackgroundResource(R.drawable.switcher_down);
		}

		// update sound option
		if (optionSound) {
			optionSoundBulb.setBackgroundResource(R.drawable.bulb_green_on);
			optionSoundSwitcher.setBackgroundResource(R.drawable.switcher_top);
		} else {
			optionSoundBulb.setBackgroundResource(R.drawable.bulb_green_off);
			optionSoundSwitcher
					.setBackgroundResource(R.drawable.switcher_down);
		}

		// update vibrations option
		if (optionVibration) {
			optionVibrationBulb.setBackgroundResource(R.drawable.bulb_green_on);
			optionVibrationSwitcher
					.setBackgroundResource(R.drawable.switcher_top);
		} else {
			optionVibrationBulb
					.setBackgroundResource(R.drawable.bulb_green_off);
			optionVibrationSwitcher
					.setBackgroundResource(R.drawable.switcher_down);
		}
	}

	/**
	 * Confirmation dialog for wiping saved data: yes runs restartAllData and then dismisses, no
	 * only dismisses, and back also cancels. The alarm sound plays once the dialog is showing.
	 */
	private void openRestartDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_confirm_restart_data);
		dialog.setCancelable(true);

		View btn = dialog
				.findViewById(R.id.dialog_confirm_restart_data_yes_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartAllData();
				dialog.dismiss();
			}
		});

		btn = dialog.findViewById(R.id.dialog_confirm_restart_data_no_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		DUtilsSfx.playSound(EJResources.soundAlarm01, 1.3f, EJResources.SOUNDS);
	}
	
	/**
	 * Saves the jewel style as a boolean: the default button stores false and the elemental button
	 * stores true. Cancelling the dialog saves nothing.
	 */
	private void openJewelsLookDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_confirm_jewels_look);
		dialog.setCancelable(true);

		View btn = dialog.findViewById(R.id.dialog_confirm_jewels_look_default_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EJMemory.saveOptionJewelsLook(getApplicationContext(), false);
				makeButtonFeedback();
				dialog.dismiss();
			}
		});

		btn = dialog.findViewById(R.id.dialog_confirm_jewels_look_elemental_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EJMemory.saveOptionJewelsLook(getApplicationContext(), true);
				makeButtonFeedback();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Feedback sounds play before EJMemory.restartData clears the stored data.
	 */
	private void restartAllData() {
		makeButtonFeedback();
		DUtilsSfx.playSound(EJResources.soundOver, 1.2f, EJResources.SOUNDS);
		EJMemory.restartData(getApplicationContext());
	}

	private void openStatsScreen() {
		openActivity(getStatsIntent());
	}

	/**
	 * The first visit inflates the stub, binds the three buttons, sets 500 ms slide animations on
	 * the inner flipper and validates the current page. Later visits only reshow
	 * highscoreCurrentPage as it was last loaded; scores are reloaded when the user pages.
	 */
	private void openHighscoreScreen() {
		currentScreen = MenuScreen.HIGHSCORE;

		ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_menu_highscore_layout);
		if (vs != null) {
			vs.setVisibility(View.VISIBLE);

			Button button = (Button) findViewById(R.id.layout_menu_highscore_back_button);
			button.setOnClickListener(listener);
			button = (Button) findViewById(R.id.layout_menu_highscore_previous_button);
			button.setOnClickListener(highscoreListener);
			button = (Button) findViewById(R.id.layout_menu_highscore_next_button);
			button.setOnClickListener(highscoreListener);

			Animation animationIn = AnimationUtils.loadAnimation(
					getApplicationContext(), android.R.anim.slide_in_left);
			Animation animationOut = AnimationUtils.loadAnimation(
					getApplicationContext(), android.R.anim.slide_out_right);

			animationIn.setDuration(500L);
			animationOut.setDuration(500L);

			highscoreFlipper = (ExViewFlipper) findViewById(R.id.layout_menu_highscore_flipper);
			highscoreFlipper.setInAnimation(animationIn);
			highscoreFlipper.setOutAnimation(animationOut);
			
			// validate and display current page
			validateHighScorePage(highscoreCurrentPage);
			highscoreFlipper.setDisplayedChild(highscoreCurrentPage);
		}
		else{
			highscoreFlipper.setDisplayedChild(highscoreCurrentPage);
		}

		flipper.setDisplayedChild(3);
	}

	/**
	 * Binds the back button and the five mode buttons to the shared listener on first inflation;
	 * every visit shows flipper child 4.
	 */
	private void openGameTypeScreen() {
		currentScreen = MenuScreen.GAME_TYPE;

		ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_menu_gametype_layout);
		if (vs != null) {
			vs.setVisibility(View.VISIBLE);

			Button backButton = (Button) findViewById(R.id.layout_menu_gametype_back_button);
			backButton.setOnClickListener(listener);

			Button campaignButton = (Button) findViewById(R.id.layout_menu_gametype_campaign_button);
			campaignButton.setOnClickListener(listener);
			Button classicButton = (Button) findViewById(R.id.layout_menu_gametype_classic);
			classicButton.setOnClickListener(listener);
			Button infinityButton = (Button) findViewById(R.id.layout_menu_gametype_infinite_button);
			infinityButton.setOnClickListener(listener);
			Button timeButton = (Button) findViewById(R.id.layout_menu_gametype_time_button);
			timeButton.setOnClickListener(listener);
			Button customButton = (Button) findViewById(R.id.layout_menu_gametype_custom_button);
			customButton.setOnClickListener(listener);
		}
		flipper.setDisplayedChild(4);
	}

	/**
	 * Requires the custom-screen views bound in openGameCustomScreen. Enabled switches show the
	 * lit mini bulb with the switcher right, disabled ones show the unlit bulb with the switcher
	 * left.
	 */
	private void updateCustomGameParams() {
		customGemsText.setText(customGems + "");
		customSpecialsText.setText(Config.getOccurString(this, customOccur) + "");

		if (customRefills) {
			customRefillsImage
					.setBackgroundResource(R.drawable.bulb_green_on_mini);
			customRefillsSwitcherImage
					.setBackgroundResource(R.drawable.switcher_right);
		} else {
			customRefillsImage
					.setBackgroundResource(R.drawable.bulb_green_off_mini);
			customRefillsSwitcherImage
					.setBackgroundResource(R.drawable.switcher_left);
		}

		if (customTimeMode) {
			customTimeModeImage
					.setBackgroundResource(R.drawable.bulb_green_on_mini);
			customTimeModeSwitcherImage
					.setBackgroundResource(R.drawable.switcher_right);
		} else {
			customTimeModeImage
					.setBackgroundResource(R.drawable.bulb_green_off_mini);
			customTimeModeSwitcherImage
					.setBackgroundResource(R.drawable.switcher_left);
		}
	}

	/**
	 * Every visit reloads all four custom values from EJMemory. Values stored only when a custom
	 * game starts therefore replace any unsaved stepper changes from a previous visit.
	 */
	private void openGameCustomScreen() {
		currentScreen = MenuScreen.GAME_CUSTOM;

		ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_menu_gamecustom_layout);
		if (vs != null) {
			vs.setVisibility(View.VISIBLE);

			customRefillsImage = (ImageView) findViewById(R.id.layout_menu_gamecustom_refills_image);
			customRefillsSwitcherImage = (ImageView) findViewById(R.id.layout_menu_gamecustom_refills_layout);
			customTimeModeImage = (ImageView) findViewById(R.id.layout_menu_gamecustom_timemode_image);
			customTimeModeSwitcherImage = (ImageView) findViewById(R.id.layout_menu_gamecustom_timemode_layout);

			customGemsText = (TextView) findViewById(R.id.layout_menu_gamecustom_gems_text);
			customSpecialsText = (TextView) findViewById(R.id.layout_menu_gamecustom_special_text);

			findViewById(R.id.layout_menu_gamecustom_back_button)
					.setOnClickListener(listener);
			// Gems in row
			findViewById(R.id.layout_menu_gamecustom_gems_left_button)
					.setOnClickListener(customGameListener);
			findViewById(R.id.layout_menu_gamecustom_gems_right_button)
					.setOnClickListener(customGameListener);
			// Specials occur
			findViewById(R.id.layout_menu_gamecustom_special_left_button)
					.setOnClickListener(customGameListener);
			findViewById(R.id.layout_menu_gamecustom_special_right_button)
					.setOnClickListener(customGameListener);

			// Start game
			findViewById(R.id.layout_menu_gamecustom_start_button)
					.setOnClickListener(listener);
			// Features bulb switchers
			findViewById(R.id.layout_menu_gamecustom_refills_layout)
					.setOnClickListener(customGameListener);
			findViewById(R.id.layout_menu_gamecustom_timemode_layout)
					.setOnClickListener(customGameListener);
		}
		// load custom settings from memory
		// Gems in row
		customGems = EJMemory.readInt(getApplicationContext(),
				EJMemory.PATH_SETTINGS_CUSTOM_GAME,
				EJKey.SETTING_CUSTOM_GEMS);
		// Only the lower bound is checked: a stored 0 becomes 7, while a stored 9 stays 9.
		customGems = customGems < GAME_CUSTOM_GEMS_MIN ? 7
				: customGems;

		// Specials occur
		customOccur = Config.getOccur(EJMemory.readString(
				getApplicationContext(), EJMemory.PATH_SETTINGS_CUSTOM_GAME,
				EJKey.SETTING_CUSTOM_GEMS_OCCURANCE));
		// Refills
		customRefills = EJMemory.readBoolean(getApplicationContext(),
				EJMemory.PATH_SETTINGS_CUSTOM_GAME,
				EJKey.SETTING_CUSTOM_REFILLS);
		// Time mode
		customTimeMode = EJMemory.readBoolean(getApplicationContext(),
				EJMemory.PATH_SETTINGS_CUSTOM_GAME,
				EJKey.SETTING_CUSTOM_TIME_MODE);

		updateCustomGameParams();

		flipper.setDisplayedChild(7);
	}

	/**
	 * On the first visit the stub is inflated and the grid is sized from the screen metrics. Later
	 * visits refresh the existing adapter instead.
	 */
	private void openGameLevelScreen() {
		currentScreen = MenuScreen.GAME_LEVEL;

		ViewStub vs = (ViewStub) findViewById(R.id.stub_layout_menu_campaign_layout);
		if (vs != null) {
			vs.setVisibility(View.VISIBLE);

			findViewById(R.id.menu_campaign_back_button).setOnClickListener(listener);

			// Example: with screenWidth 720 and screenDpi 2.0, levelWidth is round(232.26 - 40) =
			// 192 and levelHeight is round(261.82 - 40) = 222. vSpacing becomes 40, and the
			// padding becomes 24 horizontally and 50 vertically.
			int levelWidth = Math.round(MenuActivity.screenWidth
					/ 3.1f
					- 20f * MenuActivity.screenDpi);
			int levelHeight = Math.round(MenuActivity.screenWidth
					/ 2.75f
					- 20f * MenuActivity.screenDpi);
			int vSpacing = Math.round(20f * screenDpi);

			levelGrid = (GridView) findViewById(R.id.layout_menu_campaign_level_grid);
			levelGrid.setGravity(Gravity.CENTER_HORIZONTAL);
			levelGrid.setNumColumns(GridView.AUTO_FIT);
			levelGrid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
			levelGrid.setColumnWidth(levelWidth);
			levelGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			levelGrid.setVerticalSpacing(vSpacing);
			levelGrid.setPadding(
					(int) (screenDpi * 12f),
					(int) (screenDpi * 25f),
					(int) (screenDpi * 12f),
					(int) (screenDpi * 25f));

			levelGrid.setAdapter(new LevelAdapter(getApplicationContext(), 0,
					levelWidth, levelHeight));

			levelGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The adapter's item id decides the outcome. A non-negative id animates the
					// cell and schedules the launch, while a negative id plays sfx feedback and
					// shows the toast asking to complete the previous mission.
					if (id >= 0) {
						final Animation scaleAnim = AnimationUtils
								.loadAnimation(MenuActivity.this,
										R.anim.scale_rotate);

						scaleAnim.reset();
						view.clearAnimation();
						view.startAnimation(scaleAnim);

						DUtilsSfx.playSound(EJResources.soundSwirl, EJResources.VOLUME_SOUNDS - 0.3f, EJResources.SOUNDS);
						// The 2500 ms delay lets the scale-rotate animation play. The runnable
						// checks that the activity is not finishing and that GAME_LEVEL is still
						// shown, so backing out during the delay cancels the launch.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// ensure that this activity is not closed
								// nor user switched to another screen
								if (!isFinishing()
										&& currentScreen == MenuScreen.GAME_LEVEL) {
									openActivity(getGameIntent(Mode.CAMPAIGN,
											0, position));
								}
							}
						}, 2500L);
					} else {
						makeSfx01Feedback();
						Toast.makeText(
								MenuActivity.this,
								getString(R.string.message_mission_complete_previous),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// On later visits the adapter is refreshed with stage 0, so the cells can reflect
			// levels played since the grid was built.
			LevelAdapter adapter = (LevelAdapter) levelGrid.getAdapter();
			adapter.updateValues(getApplicationContext(), 0);
		}
		flipper.setDisplayedChild(6);
	}
}
