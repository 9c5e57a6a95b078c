/*
 * Runs a match-three board inside an Android view: it keeps a square grid of gem numbers, turns
 * taps and drags into swaps, animates falling gems, finds lines of three, detonates exploding gems
 * and reports score, bonus, time and element counts to the hosting GameActivity. run() reposts
 * itself every THREAD_SPEED ms to tick the clock, pulses, animation and hint, and to request a
 * redraw. Each onDraw pass then moves the board on through shrinking marked gems, wiping them,
 * letting gems fall and checking again. Touches are accepted only while no gems are moving or
 * shrinking, and Checker receives this view as its Mediator.
 */
package eu.telridor.android.elementaljewels.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.android.elementaljewels.activity.GameActivity;
import eu.telridor.android.elementaljewels.games.InfiniteGame;
import eu.telridor.android.elementaljewels.games.NormalGame;
import eu.telridor.android.elementaljewels.games.TimeGame;
import eu.telridor.android.elementaljewels.system.Config.Mode;
import eu.telridor.android.elementaljewels.system.Config.Occur;
import eu.telridor.android.elementaljewels.system.Config.State;
import eu.telridor.android.elementaljewels.system.FXEffect;
import eu.telridor.android.elementaljewels.system.GameConfig;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.dutils.sfx.Sound;
import eu.telridor.jewels.components.GemShift;
import eu.telridor.jewels.components.Hint;
import eu.telridor.jewels.components.Mediator;
import eu.telridor.jewels.enums.FXType;
import eu.telridor.jewels.interfaces.BitmapManager;
import eu.telridor.jewels.utils.Checker;
import eu.telridor.jewels.utils.HighQualityRandom;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds both the board and its loop: as a Runnable it is posted back to itself through
 * postDelayed, and as a Mediator it supplies random gems, hint display and the special-gem count
 * to Checker.
 */
public class GameView extends View implements Runnable, Mediator {

	/**
	 * Delay in milliseconds between run() ticks; updateAnimationFrame also adds it to its frame
	 * clock, assuming each tick lasts this long.
	 */
	public static final int THREAD_SPEED = 33;
	/**
	 * Idle seconds before the hint shows; run() compares whole seconds with '>', so the hint
	 * appears only after at least 8 seconds without a touch or wipe.
	 */
	public static final int HINT_TRIGGER = 7;
	public static final int EXPLODING_GEMS_TYPES = 3;
	/**
	 * Cap on exploding gems alive at once, checked in generateRandomGem; init() resets it to 3,
	 * and CUSTOM games set 2 or 4 for RARE or OFTEN occurrence.
	 */
	public static int EXPLODING_GEMS_MAX = 3;

	public static int EXPLOSION_GEM_RANDOM_CHECKS = 3;

	/**
	 * These layout and mode fields are static and rewritten by every init(), so the most recently
	 * constructed view decides them for every reader.
	 */
	public static Mode gameMode;
	public static float gemSize = 30.0f;

	public static int gemGapMultiplier;
	public static int gemsForBonus;

	/**
	 * Starting seconds of a timed game; getMaxTime lowers it per level, down to 30.
	 */
	public static int levelMaxTime = 60;
	public static int gemsInRow = 7;
	public static int gemGap = 2;

	public static float gemSizeHalf = 15.0f;
	public static float margin = 0.0f;
	public static int gapMultiply = 1;

	/**
	 * Highest ordinary gem number rather than a count: generateRandomGem yields 0..gemTypes, so 6
	 * gives seven ordinary kinds, matching the seven element counters fed by numbers 0 to 6.
	 */
	public static int gemTypes = 6;

	public State gameState = State.END;
	public static boolean TIME_MODE = false;
	public static boolean REFILLS = false;

	/**
	 * Gem numbers indexed [column][row]: -1 is an empty cell (wiped or with its gem in flight),
	 * 0..6 are ordinary gems, 7..9 exploding gems (7 clears a 3x3 block, 8 a row, 9 a column) and
	 * 10 or more a special gem.
	 */
	private int[][] board;

	/**
	 * Cells marked for removal by the latest checkBoard pass; non-null means a removal is under
	 * way, and wipeBoard or an empty check sets it back to null.
	 */
	private boolean[][] gemray;

	private int score;
	/**
	 * cascadeGems sums removed gems across one whole cascade for scoring, destroyed is the
	 * progress toward the next bonus step, and bonus multiplies the cascade score.
	 */
	private int cascadeGems;
	private int destroyed;
	private int bonus;
	private boolean gameOver;
	private long gameStartTime;
	/**
	 * Time of the last touch or wipe; run() shows the hint once this is more than HINT_TRIGGER
	 * whole seconds old.
	 */
	private long timeLastAction;
	/**
	 * Start of the current timed level; the remaining time is maxTime minus the seconds since
	 * then, so moving it later grants time.
	 */
	private long timerStart;
	private long timerPaused;
	private boolean isHintVisible;
	/**
	 * touchX/touchY hold the selected cell; lastAX/lastAY and lastBX/lastBY remember both cells of
	 * the last swap so that a swap without a match can be run backwards.
	 */
	private int touchX, touchY, lastAX, lastAY, lastBX, lastBY;

	private Paint paint = new Paint();
	private Paint gemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fxPaint = new Paint();

	private boolean isSelected;
	/**
	 * 0 idle, 1 a player swap in flight, 2 a failed swap moving back, 3 gems falling after a wipe;
	 * shiftGems uses it to decide what to check once every gem has landed.
	 */
	private int shiftMode;
	private int maxTime;
	/**
	 * Pulse offset in pixels, cycled by updateSpecialSize between 0 and about -3; it resizes
	 * exploding gems and nudges the hint arrows.
	 */
	private float spSize;
	private int tgemSize;
	private GameActivity parent;
	private GameConfig config;
	/**
	 * Gems currently animating; while non-null, the cells they head for stay -1 and touches are
	 * refused.
	 */
	private Vector<GemShift> shiftingGems;
	private int level;
	private long missionCompletedTime;
	private int scoreLevelLimit;
	private Hint hint;

	private BitmapManager bitmapManager;
	private HighQualityRandom randomGenerator;

	//GEM IMGS AND PAINT
	private Bitmap[] gems = null;
	private Bitmap[] sparkles = null;
	private Bitmap[] animSphere = null;
	private Bitmap[] prompts = null;
	private Bitmap[] animExplosionBlue = null;
	private Bitmap selection = null;

	private Paint selectionPaint = new Paint();

	/**
	 * True stops run() from reposting itself; init() clears it and stopGame() sets it.
	 */
	private boolean dieoff = true;

	/**
	 * Inset factor of marked gems: checkBoard sets it to 1, updateShrinking grows it every frame
	 * and wipeBoard runs once it passes 14; above 1.1 it also blocks touches.
	 */
	private float shrinked;
	private float shrinkStep = 2.0f;
	private boolean spGrow = false;
	/**
	 * Per-tick change of spSize; it scales with density while the -3 turning point does not, so
	 * denser screens complete a pulse in fewer ticks.
	 */
	private float spSizeStep = 0.25f * GameActivity.screenDpi;

	/**
	 * Line, circle and special-burst effects added by checkBoard and the bomb methods, drawn every
	 * frame and cleared whenever gemray is discarded.
	 */
	private ArrayList<FXEffect> fxList;

	/**
	 * Drawing rectangles reused across frames, set in place before each bitmap draw rather than
	 * created anew.
	 */
	private Rect src = new Rect();
	private RectF dst = new RectF();
	private Rect ssrc = new Rect();
	private RectF sdst = new RectF();
	private Rect animRect = new Rect();

	//EVENTS
	private boolean missionCompleted = false;
	/**
	 * isGeneratingSpecial lets generateSpecialGem create special gems; isSpecialGem asks the next
	 * drawBoard to fire the gem at specialGemX/specialGemY instead of scanning for lines.
	 */
	private boolean isGeneratingSpecial = false;
	private boolean isSpecialGem = false;
	/**
	 * Exploding gems on the board: raised when generateRandomGem creates one and lowered each time
	 * a bomb method fires. It caps creation at EXPLODING_GEMS_MAX and, under NORMAL and RARE
	 * occurrence, makes further ones rarer.
	 */
	private int explodingGemsOnScreen = 0;
	/**
	 * Special gems on the board, raised by generateSpecialGem and lowered when one is collected;
	 * Checker can also read and set it through the Mediator calls.
	 */
	private int specialsOnScreen;
	public static float gemSparkleMiddle = 15.0f;
	private int timeSpent = 0;
	private int animSphereFrame = 0;
	private int countedHeight = 0;
	/**
	 * Shifting gems that have not yet landed, used only to play the landing sound as they arrive;
	 * set back to null once all have landed.
	 */
	private Vector<GemShift> shiftingGemsVoices;
	//SPECIAL GEM
	private int specialGemNr = -1;
	private int specialGemX;
	private int specialGemY;
	private int animFrameCounter = 0;
	/**
	 * Milliseconds each special-sphere frame is shown; 18 frames make a 1350 ms cycle.
	 */
	private int animFrameDelimiter = 75;

	//COLLECTIONS
	private int collectedSpecials;
	private int collectedWater;
	private int collectedFire;
	private int collectedEarth;
	private int collectedAir;
	private int collectedIce;
	private int collectedPoison;
	private int collectedElectricity;

	/**
	 * Every constructor runs init(), which reads mode settings from GameActivity statics and casts
	 * the Context to GameActivity, so the view only works inside that activity.
	 */
	public GameView(Context context) {
		super(context);
		init();
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Must be called before the board can appear, since onDraw skips drawing while bitmapManager
	 * is null. It loads bitmaps at the computed gem size, then copies the bitmap arrays from
	 * parent.getBitmapManager().
	 */
	public void setBitmapManager(BitmapManager bitmapManager) {
		this.bitmapManager = bitmapManager;
		bitmapManager.load(getContext(), tgemSize);
		gems = parent.getBitmapManager().getGems();
		sparkles = parent.getBitmapManager().getSparkles();
		animSphere = parent.getBitmapManager().getAnimationSpehere();
		selection = parent.getBitmapManager().getSelection();
		prompts = parent.getBitmapManager().getPrompts();
		animExplosionBlue = parent.getBitmapManager().getAnimExplosionBlue();
	}

	/**
	 * Picks gems per row, bonus threshold, refills and time mode for the active mode, then derives
	 * the pixel layout from the screen width and fixes the view size at screenWidth by dw.
	 */
	private void init() {
		randomGenerator = new HighQualityRandom();

		this.fxList = new ArrayList<FXEffect>();
		this.parent = (GameActivity) getContext();

		EXPLOSION_GEM_RANDOM_CHECKS = 3;
		EXPLODING_GEMS_MAX = 3;

		if (GameActivity.GAME_MODE == Mode.NORMAL) {
			GameView.gameMode = Mode.NORMAL;
			GameView.gemsInRow = NormalGame.GEMS_IN_ROW;
			GameView.gemsForBonus = NormalGame.GEMS_FOR_BONUS;
			GameView.REFILLS = NormalGame.MAKE_REFILLS;
			GameView.TIME_MODE = false;
		} else if (GameActivity.GAME_MODE == Mode.INFINITE) {
			GameView.gameMode = Mode.INFINITE;
			GameView.gemsInRow = InfiniteGame.GEMS_IN_ROW;
			GameView.gemsForBonus = InfiniteGame.GEMS_FOR_BONUS;
			GameView.REFILLS = InfiniteGame.MAKE_REFILLS;
			GameView.TIME_MODE = false;
		} else if (GameActivity.GAME_MODE == Mode.TIME) {
			GameView.gameMode = Mode.TIME;
			GameView.gemsInRow = TimeGame.GEMS_IN_ROW;
			GameView.gemsForBonus = TimeGame.GEMS_FOR_BONUS;
			GameView.levelMaxTime = TimeGame.TIME_BAR_MAX;
			GameView.REFILLS = TimeGame.MAKE_REFILLS;
			GameView.TIME_MODE = true;
		} else if (GameActivity.GAME_MODE == Mode.CUSTOM) {
			GameView.gameMode = Mode.CUSTOM;
			GameView.gemsInRow = GameActivity.GAME_GEMS_IN_ROW;
			// Custom games fix the bonus threshold at 75 removed gems.
			GameView.gemsForBonus = 75;
			GameView.REFILLS = GameActivity.GAME_REFILLS;

			if (GameActivity.GAME_TIME_MODE) {
				GameView.TIME_MODE = true;
				GameView.levelMaxTime = 60;
			} else {
				GameView.TIME_MODE = false;
			}

			if (GameActivity.GAME_OCCUR == Occur.NORMAL) {
				EXPLOSION_GEM_RANDOM_CHECKS = 3;
				EXPLODING_GEMS_MAX = 3;
			} else if (GameActivity.GAME_OCCUR == Occur.RARE) {
				EXPLOSION_GEM_RANDOM_CHECKS = 2;
				EXPLODING_GEMS_MAX = 2;
			} else if (GameActivity.GAME_OCCUR == Occur.OFTEN) {
				EXPLOSION_GEM_RANDOM_CHECKS = 4;
				EXPLODING_GEMS_MAX = 4;
			}
		} else if (GameActivity.GAME_MODE == Mode.CAMPAIGN) {
			GameView.gameMode = Mode.CAMPAIGN;
			// Campaign values come from the level's GameConfig, which later calls also read for
			// collection targets and the special-gem goal.
			config = parent.getConfig();
			GameView.gemsInRow = config.gemsInRow;
			GameView.gemsForBonus = config.gemsForBonus;
			GameView.levelMaxTime = config.maxTime;
			GameView.REFILLS = config.refills;
			GameView.TIME_MODE = config.timeMode;
		}

		// Worked layout for a 480 px screen with 7 gems: gaps 14, dw 466, tgemSize 466/7 - 2 = 64,
		// spareWidth 466 % 64 = 18, margin 9. The last column then ends at 6*66 + 9 + 64 = 469.
		GameView.gemGapMultiplier = GameView.gemGap * GameView.gapMultiply;
		int gaps = GameView.gemsInRow * gemGapMultiplier;
		int dw = GameActivity.screenWidth - gaps;

		tgemSize = (dw / GameView.gemsInRow)
				- gemGapMultiplier;
		float spareWidth = (dw % tgemSize);

		float gemsThatFit = dw / tgemSize;
		if (gemsThatFit > GameView.gemsInRow) {
			spareWidth += (gemsThatFit - GameView.gemsInRow) * tgemSize;
		}

		// The view is made as tall as the usable width, so the square board fills it.
		this.countedHeight = dw;
		GameView.margin = spareWidth / 2;

		GameView.gemSize = tgemSize;
		GameView.gemSizeHalf = tgemSize / 2.0f;
		GameView.gemSparkleMiddle = 0.65f * tgemSize;

		// This reduces to 1.25 * screenDpi per frame; at dpi 2 the inset runs 1, 3.5, 6, 8.5, 11,
		// 13.5, 16, so wipeBoard runs on the sixth frame.
		this.shrinkStep = GameView.gemSize * GameActivity.screenDpi
				/ (GameView.gemSize * 0.8f);

		measure(GameActivity.screenWidth, dw);

		this.dieoff = false;

		// A zeroed board; startNewGame replaces it through Checker.createBoard before play begins.
		this.board = new int[GameView.gemsInRow][GameView.gemsInRow];

		// Source rectangle covering one gem bitmap at the computed size, used whenever a gem is
		// drawn scaled.
		this.src.set(0, 0, tgemSize, tgemSize);

		this.selectionPaint.setStyle(Paint.Style.STROKE);

		this.fxPaint.setColor(Color.WHITE);
		this.fxPaint.setStyle(Paint.Style.STROKE);
		this.fxPaint.setStrokeWidth(Math.round(GameActivity.screenDpi) * 2);

		setOnTouchListener(new ShiftTouchListener());

		this.gameState = State.END;
	}

	class ShiftTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			isHintVisible = false;
			timeLastAction = System.currentTimeMillis();

			if (validateMove()) {
				if (action == MotionEvent.ACTION_DOWN) {
					actionDown(event);
				} else if (action == MotionEvent.ACTION_MOVE) {
					actionMove(event);
				}
			}
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's specs and always reports screenWidth by countedHeight.
		setMeasuredDimension(GameActivity.screenWidth, this.countedHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmapManager != null) {
			drawBoard(canvas);
		}
	}

	/**
	 * Order matters: updateShrinking may call wipeBoard, which creates shiftingGems, so shiftGems
	 * in the same frame starts the fall; a pending exploding or special gem is resolved by
	 * checkBoard before any gems are shifted.
	 */
	public void drawBoard(Canvas canvas) {
		drawGems(canvas);
		drawFxEffects(canvas);
		updateShrinking();
		drawSelection(canvas);
		if (isSpecialGem) {
			checkBoard();
		}
		shiftGems(canvas);
		drawHint(canvas);
	}

	private void drawHint(Canvas canvas) {
		if (isHintVisible && hint != null) {
			// Arrows sit a quarter gem into each of the two hinted cells. The prompt pair is
			// chosen by how the cells lie, by x when they differ in column and otherwise by y, and
			// each arrow is nudged by the current pulse offset.
			float gemSizeQuarter = GameView.gemSize / 4.0f;
			float ax = hint.getAx() * GameView.gemSize + hint.getAx()
					* gemGapMultiplier + margin + gemSizeQuarter;
			float ay = hint.getAy() * GameView.gemSize
					+ hint.getAy() * gemGapMultiplier + gemSizeQuarter;

			float bx = hint.getBx() * GameView.gemSize + hint.getBx()
					* gemGapMultiplier + margin + gemSizeQuarter;
			float by = hint.getBy() * GameView.gemSize
					+ hint.getBy() * gemGapMultiplier + gemSizeQuarter;

			float sparklePowerOffset = this.spSize * 1.25f;

			try {
				if (ax < bx) {//hint.getAx() < hint.getBx()
					canvas.drawBitmap(prompts[3], ax + sparklePowerOffset, ay, paint);
					canvas.drawBitmap(prompts[2], bx - sparklePowerOffset, by, paint);
				} else if (ax > bx) {
					canvas.drawBitmap(prompts[2], ax - sparklePowerOffset, ay, paint);
					canvas.drawBitmap(prompts[3], bx + sparklePowerOffset, by, paint);
				} else if (ay < by) {//hint.getAy() < hint.getBy()
					canvas.drawBitmap(prompts[0], ax, ay + sparklePowerOffset, paint);
					canvas.drawBitmap(prompts[1], bx, by - sparklePowerOffset, paint);
				} else {
					canvas.drawBitmap(prompts[1], ax, ay - sparklePowerOffset, paint);
					canvas.drawBitmap(prompts[0], bx, by + sparklePowerOffset, paint);
				}

			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Cell (i, j) has its top-left corner at i*(gemSize+gap)+margin, j*(gemSize+gap); with the 64
	 * px gem, 2 px gap and 9 px margin of the layout example, cell (2, 1) starts at (141, 66).
	 */
	private void drawGems(Canvas canvas) {
		for (int i = 0; i < GameView.gemsInRow; i++) {
			for (int j = 0; j < GameView.gemsInRow; j++) {
				if (board[i][j] != -1) {
					float x = i * GameView.gemSize + i
							* this.gemGapMultiplier + GameView.margin;
					float y = j * GameView.gemSize + j * this.gemGapMultiplier;

					// Marked gems are drawn inset on every side by shrinked*dpi pixels, so they
					// contract frame by frame until wipeBoard removes them.
					if (gemray != null && gemray[i][j]) {
						float inset = shrinked
								* GameActivity.screenDpi;
						this.dst.set(x + inset, y + inset, x
								+ GameView.gemSize - inset, y
								+ GameView.gemSize - inset);
						canvas.drawBitmap(gems[board[i][j]], src, dst,
								gemPaint);
					} else if (board[i][j] >= 10) {
						this.dst.set(x, y, x
								+ GameView.gemSize, y
								+ GameView.gemSize);
						float animHalfWidth = animSphere[animSphereFrame].getWidth() / 2.0f;
						float animHalfHeight = animSphere[animSphereFrame].getHeight() / 2.0f;
						animRect.set((int) (animHalfWidth - gemSizeHalf),
								(int) (animHalfHeight - gemSizeHalf),
								(int) (animHalfWidth + gemSizeHalf),
								(int) (animHalfHeight + gemSizeHalf));
						canvas.drawBitmap(animSphere[animSphereFrame], animRect, dst, paint);
						canvas.drawBitmap(gems[board[i][j]], src, dst, gemPaint);
					} else if (board[i][j] >= 7) {
						this.dst.set(x - this.spSize, y - this.spSize, x
								+ GameView.gemSize + spSize, y
								+ GameView.gemSize + spSize);
						canvas.drawBitmap(gems[board[i][j]], src, dst, gemPaint);
					} else {
						canvas.drawBitmap(gems[board[i][j]], x, y, gemPaint);
					}
				}
			}
		}
	}

	/**
	 * SPECIAL effects play frames of the blue explosion, each effect advancing its own frame after
	 * it is read; other effects stroke their path twice with shadows offset in opposite
	 * directions, which gives a glow on both sides.
	 */
	private void drawFxEffects(Canvas canvas) {
		for (FXEffect fxEffect : fxList) {
			FXType fxType = fxEffect.getType();
			switch (fxType) {
			case SPECIAL:
				if (animExplosionBlue != null) {
					int frame = fxEffect.getFxFrame();
					if (animExplosionBlue[frame] != null) {
						fxEffect.updateAnimationFrame();
						canvas.drawBitmap(animExplosionBlue[frame],
								fxEffect.sx, fxEffect.sy, fxPaint);
					}
				}
				break;
			default:
				Path path = fxEffect.getEffectPath();
				float sparkleRadius = fxEffect.getEffectSparkleRadius();
				float sparkleOffsetX = GameActivity.screenDpi
						* fxEffect.sparkleOffsetX;
				float sparkleOffsetY = GameActivity.screenDpi
						* fxEffect.sparkleOffsetY;
				fxPaint.setShadowLayer(sparkleRadius, sparkleOffsetX, sparkleOffsetY, Color.WHITE);
				fxPaint.setColor(fxEffect.color);
				canvas.drawPath(path, fxPaint);
				fxPaint.setShadowLayer(sparkleRadius, -sparkleOffsetX, -sparkleOffsetY, Color.WHITE);
				canvas.drawPath(path, fxPaint);
				break;
			}
		}
	}

	/**
	 * Frames the selected cell and draws two sparkles, at 30% of their bitmap size, at fresh
	 * random spots inside it each frame, so they flicker.
	 */
	private void drawSelection(Canvas canvas) {
		if (isSelected) {
			float x = touchX * GameView.gemSize + touchX * gemGapMultiplier;
			float y = touchY * GameView.gemSize + touchY * gemGapMultiplier;

			if (selection != null) {
				canvas.drawBitmap(selection, x + margin, y, paint);
			}

			Bitmap sparkle = sparkles[0];
			if (sparkle != null) {
				int w = sparkle.getWidth();
				int h = sparkle.getHeight();
				this.ssrc.set(0, 0, w, h);

				w = (int) (0.3f * w);
				h = (int) (0.3f * h);

				for (int i = 0; i < 2; i++) {
					float xt = (float) (x + margin + getRandom()
							* (GameView.gemSize - w));
					float yt = (float) (y + getRandom() * (GameView.gemSize - h));
					this.sdst.set(xt, yt, xt + w, yt + h);
					canvas.drawBitmap(sparkle, ssrc, sdst, gemPaint);
				}
			}
		}
	}

	/**
	 * Ranges follow the board encoding: 10 and above is special, 7 to 9 is exploding.
	 */
	private boolean isSpecial(int x, int y) {
		return board[x][y] >= 10;
	}

	private boolean isExploding(int x, int y) {
		return board[x][y] >= 7 && board[x][y] < 10;
	}

	/**
	 * Chain step for the bombs: an exploding neighbour fires its own pattern into the same mark
	 * grid instead of just being marked.
	 */
	private void makeExplodingAction(int x, int y) {
		int gemNr = board[x][y];
		switch (gemNr) {
		case 7:
			bombCircle(gemray, x, y);
			break;
		case 8:
			bombHorizontal(gemray, x, y);
			break;
		case 9:
			bombVertical(gemray, x, y);
			break;
		}
	}

	/**
	 * Builds a fresh mark grid and either scans for lines or, when isSpecialGem is set, fires the
	 * recorded gem. It then counts marked cells: none resets the effect state and returns false;
	 * otherwise it feeds the cascade and bonus totals, restarts shrinking at 1 and returns true.
	 * Any selection is dropped either way.
	 */
	public boolean checkBoard() {
		gemray = new boolean[GameView.gemsInRow][GameView.gemsInRow];

		if (!isSpecialGem) {
			int counter = 0;
			for (int i = 0; i < GameView.gemsInRow; i++) {
				// j runs down a column, so board[i][j..j+2] are three gems stacked vertically.
				// Runs overlap, so a line of four is found twice and gets two effects and two
				// sounds, while its marks simply coincide.
				for (int j = 0; j < GameView.gemsInRow - 2; j++) {
					if (board[i][j] == board[i][j + 1]
							&& board[i][j] == board[i][j + 2]) {

						gemray[i][j] = true;
						gemray[i][j + 1] = true;
						gemray[i][j + 2] = true;

						float aX = i * GameView.gemSize + i
								* this.gemGapMultiplier + GameView.margin
								+ gemSparkleMiddle;
						float aY = j * GameView.gemSize + j
								* this.gemGapMultiplier + gemSparkleMiddle;
						float bX = i * GameView.gemSize + i
								* this.gemGapMultiplier + GameView.margin
								+ gemSparkleMiddle;
						float bY = (j + 2) * GameView.gemSize + (j + 2)
								* this.gemGapMultiplier + gemSparkleMiddle;

						fxList.add(new FXEffect(aX, aY, bX, bY, board[i][j],
								FXType.LINE));

						// counter grows with each line found in this call, so successive lines
						// play a rising series of sounds.
						DUtilsSfx.playSound(getIncreasingSound(counter),
								EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
						counter++;
					}
				}
			}

			// This pass compares neighbours across columns and so catches horizontal lines.
			for (int i = 0; i < GameView.gemsInRow - 2; i++) {
				for (int j = 0; j < GameView.gemsInRow; j++) {
					if (board[i][j] == board[i + 1][j]
							&& board[i][j] == board[i + 2][j]) {
						gemray[i][j] = true;
						gemray[i + 1][j] = true;
						gemray[i + 2][j] = true;

						float ax = i * GameView.gemSize + i
								* this.gemGapMultiplier + GameView.margin
								+ gemSparkleMiddle;
						float ay = j * GameView.gemSize + j
								* this.gemGapMultiplier + gemSparkleMiddle;
						float bx = (i + 2) * GameView.gemSize + (i + 2)
								* this.gemGapMultiplier + GameView.margin
								+ gemSparkleMiddle;
						float by = j * GameView.gemSize + j
								* this.gemGapMultiplier + gemSparkleMiddle;

						fxList.add(new FXEffect(ax, ay, bx, by, board[i][j],
								FXType.LINE));
						DUtilsSfx.playSound(getIncreasingSound(counter),
								EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);
						counter++;
					}
				}
			}
		} else {
			// Cleared first so the next check goes back to line scanning; the bomb's marks then
			// shrink and wipe like a match.
			isSpecialGem = false;

			switch (specialGemNr) {
			case 7:
				bombCircle(gemray, specialGemX, specialGemY);
				break;

			case 8:
				bombHorizontal(gemray, specialGemX, specialGemY);
				break;

			case 9:
				bombVertical(gemray, specialGemX, specialGemY);
				break;

			// specialGemNr 10 is set only by checkLastRow, after a special gem reaches the bottom
			// row; that gem alone is removed and counted as collected.
			case 10:
				parent.vibrate(50);
				gemray[specialGemX][specialGemY] = true;
				specialsOnScreen--;
				collectedSpecials++;

				if (gameMode == Mode.CAMPAIGN) {
					parent.updateElementalBar(collectedSpecials);
				} else {
					parent.updateElementalCounter(
							parent.getCounterSpecial(), collectedSpecials);
				}

				// gemGap * gapMultiply equals gemGapMultiplier, so this is the cell's top-left
				// corner, where the burst animation is drawn.
				float aX = specialGemX * GameView.gemSize + specialGemX
						* gemGap * GameView.gapMultiply + GameView.margin;
				float aY = specialGemY * GameView.gemSize + specialGemY
						* gemGap * GameView.gapMultiply;

				fxList.add(new FXEffect(aX, aY, FXType.SPECIAL));
				DUtilsSfx.playSound(EJResources.soundF04,
						1.4f,
						EJResources.SOUNDS);
				break;
			}
		}

		int cnt = 0;
		for (int i = 0; i < GameView.gemsInRow; i++) {
			for (int j = 0; j < GameView.gemsInRow; j++) {
				if (gemray[i][j]) {
					cnt++;
				}
			}
		}
		this.isSelected = false;

		boolean foundSomething;
		// With nothing marked, the effects are dropped and gemray becomes null, which leaves
		// updateShrinking idle.
		if (cnt == 0) {
			gemray = null;
			fxList.clear();
			shrinked = 1;
			foundSomething = false;
		} else {
			this.cascadeGems += cnt;
			this.destroyed += cnt;

			parent.updateBonusBar(this.destroyed);

			// Overflow past the threshold is dropped: with 75 needed, 72 plus a line of 6 gives
			// 78, and destroyed then restarts at 0 rather than 3.
			if (this.destroyed >= GameView.gemsForBonus) {
				this.destroyed = 0;
				this.bonus++;
				parent.updateBonusBar(this.destroyed);
				parent.updateBonus(this.bonus);
			}
			shrinked = 1;
			foundSomething = true;
		}
		return foundSomething;
	}

	/**
	 * Maps the line count of the current pass onto five rising sounds in a cycle: 0 gives El01, 4
	 * gives El05 and 5 starts over at El01.
	 */
	private Sound getIncreasingSound(int counter) {
		switch (counter % 5) {
		case 1:
			return EJResources.soundEl02;
		case 2:
			return EJResources.soundEl03;
		case 3:
			return EJResources.soundEl04;
		case 4:
			return EJResources.soundEl05;
		default:
			return EJResources.soundEl01;
		}
	}

	/**
	 * Marks the 3x3 block around (x, y), clipped at the edges. Exploding neighbours fire their own
	 * pattern into the same grid and special gems stay unmarked; each firing lowers the
	 * exploding-gem count, vibrates and plays a sound before the circle effect is queued.
	 */
	private void bombCircle(boolean[][] gemray, int x, int y) {
		if (!gemray[x][y]) {
			// The own cell is marked before the block is visited, so a chain that reaches this bomb
			// again sees it as done and stops.
			gemray[x][y] = true;
			parent.vibrate(50);
			removeExplodingGem();
			DUtilsSfx.playSound(EJResources.soundF01, EJResources.VOLUME_SOUNDS,
					EJResources.SOUNDS);

			if (validateCoords(x - 1, y - 1)) {
				if (isExploding(x - 1, y - 1)) {
					makeExplodingAction(x - 1, y - 1);
				} else if (!isSpecial(x - 1, y - 1)) {
					gemray[x - 1][y - 1] = true;
				}
			}
			if (validateCoords(x, y - 1)) {
				if (isExploding(x, y - 1)) {
					makeExplodingAction(x, y - 1);
				} else if (!isSpecial(x, y - 1)) {
					gemray[x][y - 1] = true;
				}
			}
			if (validateCoords(x + 1, y - 1)) {
				if (isExploding(x + 1, y - 1)) {
					makeExplodingAction(x + 1, y - 1);
				} else if (!isSpecial(x + 1, y - 1)) {
					gemray[x + 1][y - 1] = true;
				}
			}

			if (validateCoords(x - 1, y)) {
				if (isExploding(x - 1, y)) {
					makeExplodingAction(x - 1, y);
				} else if (!isSpecial(x - 1, y)) {
					gemray[x - 1][y] = true;
				}
			}
			if (validateCoords(x + 1, y)) {
				if (isExploding(x + 1, y)) {
					makeExplodingAction(x + 1, y);
				} else if (!isSpecial(x + 1, y)) {
					gemray[x + 1][y] = true;
				}
			}

			if (validateCoords(x - 1, y + 1)) {
				if (isExploding(x - 1, y + 1)) {
					makeExplodingAction(x - 1, y + 1);
				} else if (!isSpecial(x - 1, y + 1)) {
					gemray[x - 1][y + 1] = true;
				}
			}
			if (validateCoords(x, y + 1)) {
				if (isExploding(x, y + 1)) {
					makeExplodingAction(x, y + 1);
				} else if (!isSpecial(x, y + 1)) {
					gemray[x][y + 1] = true;
				}
			}
			if (validateCoords(x + 1, y + 1)) {
				if (isExploding(x + 1, y + 1)) {
					makeExplodingAction(x + 1, y + 1);
				} else if (!isSpecial(x + 1, y + 1)) {
					gemray[x + 1][y + 1] = true;
				}
			}

			float centerX = x * GameView.gemSize + x * this.gemGapMultiplier
					+ GameView.margin + 0.5f * GameView.gemSize;
			float centerY = y * GameView.gemSize + y * this.gemGapMultiplier + 0.5f
					* GameView.gemSize;

			fxList.add(new FXEffect(centerX, centerY, 8, FXType.CIRCLE));

		}
	}

	private boolean validateCoords(int x, int y) {
		return x >= 0 && x < GameView.gemsInRow && y >= 0
				&& y < GameView.gemsInRow;
	}

	/**
	 * Marks all of row y except special gems, chaining through exploding gems on it, and queues a
	 * line effect from the first to the last column. The loop also meets the bomb's own cell, and
	 * the mark set first makes that re-entry return at once.
	 */
	private void bombHorizontal(boolean[][] gemray, int x, int y) {
		if (!gemray[x][y]) {
			gemray[x][y] = true;
			parent.vibrate(50);
			removeExplodingGem();
			DUtilsSfx.playSound(EJResources.soundF02, EJResources.VOLUME_SOUNDS,
					EJResources.SOUNDS);
			for (int i = 0; i < GameView.gemsInRow; i++) {
				if (isExploding(i, y)) {
					makeExplodingAction(i, y);
				} else if (!isSpecial(i, y)) {
					gemray[i][y] = true;
				}
			}
			float aX = 0 * GameView.gemSize + 0 * gemGap * GameView.gapMultiply
					+ GameView.margin + gemSparkleMiddle;
			float aY = y * GameView.gemSize + y * gemGap * GameView.gapMultiply
					+ gemSparkleMiddle;
			float bX = (GameView.gemsInRow - 1) * GameView.gemSize
					+ (GameView.gemsInRow - 1) * gemGap * GameView.gapMultiply
					+ GameView.margin + gemSparkleMiddle;
			float bY = y * GameView.gemSize + y * gemGap * GameView.gapMultiply
					+ gemSparkleMiddle;

			fxList.add(new FXEffect(aX, aY, bX, bY, 8, FXType.LINE));

		}
	}

	/**
	 * Same as bombHorizontal, but for column x from top to bottom.
	 */
	private void bombVertical(boolean[][] gemray, int x, int y) {
		if (!gemray[x][y]) {
			gemray[x][y] = true;
			parent.vibrate(50);
			removeExplodingGem();
			DUtilsSfx.playSound(EJResources.soundF02, EJResources.VOLUME_SOUNDS,
					EJResources.SOUNDS);
			for (int i = 0; i < GameView.gemsInRow; i++) {
				if (isExploding(x, i)) {
					makeExplodingAction(x, i);
				} else if (!isSpecial(x, i)) {
					gemray[x][i] = true;
				}
			}

			float aX = x * GameView.gemSize + x * gemGap * GameView.gapMultiply
					+ GameView.margin + gemSparkleMiddle;
			float aY = 0 * GameView.gemSize + 0 * gemGap * GameView.gapMultiply
					+ gemSparkleMiddle;
			float bX = x * GameView.gemSize + x * gemGap * GameView.gapMultiply
					+ GameView.margin + gemSparkleMiddle;
			float bY = (GameView.gemsInRow - 1) * GameView.gemSize
					+ (GameView.gemsInRow - 1) * gemGap * GameView.gapMultiply
					+ gemSparkleMiddle;

			fxList.add(new FXEffect(aX, aY, bX, bY, 9, FXType.LINE));

		}
	}

	/**
	 * Run once a cascade settles; a special gem in the bottom row is queued for collection by the
	 * next drawBoard. If several sit there, the coordinates of the rightmost one are kept.
	 */
	private void checkLastRow() {
		for (int x = 0; x < GameView.gemsInRow; x++) {
			int gemNr = board[x][GameView.gemsInRow - 1];
			if (gemNr >= 10) {
				isSpecialGem = true;
				specialGemNr = 10;
				setSpecialGemCoords(x, GameView.gemsInRow - 1);
			}
		}
	}

	private void updateShrinking() {
		if (gemray != null) {
			shrinked += shrinkStep;
			if (shrinked > 14) {
				wipeBoard();
			}
		}
	}

	/**
	 * Adds the marked gems to the element counters, so it must run while their numbers are still
	 * on the board; in campaign mode it also turns special-gem generation on or off by whether all
	 * seven counters have reached their targets.
	 */
	private void updateCounters() {
		if (gameMode == Mode.CAMPAIGN) {
			updateCampaignElementalCounters();
			updateCampaignElementalCountersView();

			isGeneratingSpecial = validateCountersFillage();

			if (isGeneratingSpecial) {
				parent.showElementalBar();
			}
		} else {
			updateElementalCounters();
			updateElementalCountersView();
		}
	}

	/**
	 * Refreshes the counter displays without counting anything, for a new game or a resume.
	 */
	private void updateCountersView() {
		if (gameMode == Mode.CAMPAIGN) {
			updateCampaignElementalCountersView();

			isGeneratingSpecial = validateCountersFillage();

			if (isGeneratingSpecial) {
				parent.showElementalBar();
			}
		} else {
			updateElementalCountersView();
		}
	}

	/**
	 * Turns the marked cells into holes and plans the fall: in each column, from the bottom up,
	 * every hole takes the nearest gem above it, and holes left at the top get new gems. Each move
	 * becomes a GemShift, and its source cell is emptied at once so that the same upward walk
	 * fills it later.
	 */
	private void wipeBoard() {
		updateCounters();

		for (int i = 0; i < GameView.gemsInRow; i++) {
			for (int j = 0; j < GameView.gemsInRow; j++) {
				if (gemray[i][j]) {
					board[i][j] = -1;
				}
			}
		}
		this.shrinked = 0;

		this.shiftingGems = new Vector<GemShift>();

		for (int x = 0; x < GameView.gemsInRow; x++) {
			// lastColl caps where the next search may start; 11 leaves the first search unlimited
			// on boards of up to 13 rows. Trace for 7 rows with rows 5 and 6 removed: rows 6..2
			// take the gems from rows 4..0, then row 1 gets a new gem starting at -1 and row 0 one
			// starting at -2.
			int lastColl = 11;

			for (int y = GameView.gemsInRow - 1; y >= 0; y--) {
				if (this.board[x][y] == -1) {
					int sourceY = y - 1;
					if (lastColl < sourceY) {
						sourceY = lastColl;
					}

					int gemNr = -1;

					while (sourceY >= 0 && board[x][sourceY] == -1)
						sourceY--;

					// new gems start above the board, stacked one over another
					if (sourceY < 0) {
						gemNr = generateRandomGem(GameView.gemTypes, x, y);
					} else {
						gemNr = board[x][sourceY];
					}
					lastColl = sourceY - 1;
					GemShift shiftinggem = new GemShift(x, sourceY, x, y, gemNr,
							GameView.gemSize, GameView.margin,
							this.gemGapMultiplier, GameView.gemsInRow);
					this.shiftingGems.addElement(shiftinggem);
					if (sourceY > -1) {
						board[x][sourceY] = -1;
					}
				}
			}
		}

		// Outside campaign, each wipe moves the level start 2 s later but never past the present,
		// so the clock gains up to two seconds and can at most return to full time.
		if (gameMode != Mode.CAMPAIGN) {
			this.timerStart += 2000L;
			long currentTime = System.currentTimeMillis();
			if (this.timerStart > currentTime)
				this.timerStart = currentTime;
		}

		this.timeLastAction = System.currentTimeMillis();
		// Marks the fall as a cascade so that shiftGems checks the board again once every gem has
		// landed.
		this.shiftMode = 3;

		this.gemray = null;
		this.fxList.clear();
		this.shrinked = 0;
	}

	/**
	 * Counts each marked ordinary gem into its element by number: 0 ice, 1 fire, 2 air, 3
	 * electricity, 4 poison, 5 water, 6 earth; exploding and special gems are skipped.
	 */
	private void updateElementalCounters() {
		for (int i = 0; i < GameView.gemsInRow; i++) {
			for (int j = 0; j < GameView.gemsInRow; j++) {
				if (gemray[i][j]) {
					int gemNr = board[i][j];
					if (gemNr < 7) {
						switch (gemNr) {
						case 0:
							collectedIce++;
							break;
						case 1:
							collectedFire++;
							break;
						case 2:
							collectedAir++;
							break;
						case 3:
							collectedElectricity++;
							break;
						case 4:
							collectedPoison++;
							break;
						case 5:
							collectedWater++;
							break;
						case 6:
							collectedEarth++;
							break;

						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Validates collected gems value and corrects value if it exceeds
	 * dedicated mission limit. Returns same value if nothing to correct.
	 * @param value - value to validate
	 * @param limit - dedicated or specified elemental limit of gems to collect
	 * @return corrected(or original) value for specified elemental counter
	 */
	private int validateCounterValue(int value, int limit) {
		// Callers pass a pre-incremented counter: at limit 5, a counter of 5 becomes 6 and comes
		// back as 5, so counters that start at 0 stop at their limit.
		return value > limit ? value - 1 : value;
	}

	/**
	 * Campaign version of updateElementalCounters, with the same number-to-element mapping,
	 * holding each counter at the level's collection target.
	 */
	private void updateCampaignElementalCounters() {
		for (int i = 0; i < gemsInRow; i++) {
			for (int j = 0; j < gemsInRow; j++) {
				if (gemray[i][j]) {
					int gemNr = board[i][j];
					if (gemNr < 7) {
						switch (gemNr) {
						case 0:
							collectedIce = validateCounterValue(++collectedIce, config.collectionIce);
							break;
						case 1:
							collectedFire = validateCounterValue(++collectedFire, config.collectionFire);
							break;
						case 2:
							collectedAir = validateCounterValue(++collectedAir, config.collectionAir);
							break;
						case 3:
							collectedElectricity = validateCounterValue(++collectedElectricity, config.collectionElectricity);
							break;
						case 4:
							collectedPoison = validateCounterValue(++collectedPoison, config.collectionPoison);
							break;
						case 5:
							collectedWater = validateCounterValue(++collectedWater, config.collectionWater);
							break;
						case 6:
							collectedEarth = validateCounterValue(++collectedEarth, config.collectionEarth);
							break;

						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Pushes all eight totals, the specials included, to the activity's counter widgets.
	 */
	private void updateElementalCountersView() {
		parent.updateElementalCounter(parent.getCounterAir(), collectedAir);
		parent.updateElementalCounter(parent.getCounterEarth(), collectedEarth);
		parent.updateElementalCounter(parent.getCounterElectricity(),
				collectedElectricity);
		parent.updateElementalCounter(parent.getCounterFire(), collectedFire);
		parent.updateElementalCounter(parent.getCounterIce(), collectedIce);
		parent.updateElementalCounter(parent.getCounterPoison(),
				collectedPoison);
		parent.updateElementalCounter(parent.getCounterWater(), collectedWater);
		parent.updateElementalCounter(parent.getCounterSpecial(),
				collectedSpecials);
	}

	/**
	 * Shows each of the seven element totals against its target; the special count goes to the
	 * elemental bar from checkBoard instead.
	 */
	private void updateCampaignElementalCountersView() {
		parent.updateElementalCounter(parent.getCounterAir(), collectedAir,
				config.collectionAir);
		parent.updateElementalCounter(parent.getCounterEarth(), collectedEarth,
				config.collectionEarth);
		parent.updateElementalCounter(parent.getCounterElectricity(),
				collectedElectricity, config.collectionElectricity);
		parent.updateElementalCounter(parent.getCounterFire(), collectedFire,
				config.collectionFire);
		parent.updateElementalCounter(parent.getCounterIce(), collectedIce,
				config.collectionIce);
		parent.updateElementalCounter(parent.getCounterPoison(),
				collectedPoison, config.collectionPoison);
		parent.updateElementalCounter(parent.getCounterWater(), collectedWater,
				config.collectionWater);
	}

	/**
	 * True only when all seven counters equal their targets exactly; a target of 0 counts as met
	 * from the start.
	 */
	private boolean validateCountersFillage() {
		return validateFillage(collectedAir, config.collectionAir)
				&& validateFillage(collectedEarth, config.collectionEarth)
				&& validateFillage(collectedElectricity,
						config.collectionElectricity)
				&& validateFillage(collectedFire, config.collectionFire)
				&& validateFillage(collectedIce, config.collectionIce)
				&& validateFillage(collectedPoison, config.collectionPoison)
				&& validateFillage(collectedWater, config.collectionWater);
	}

	private boolean validateFillage(int value, int limit) {
		return value == limit;
	}

	/**
	 * Moves each planned GemShift one step and draws it, skipping the draw for numbers outside the
	 * gem bitmap array. Once all report being in place, their numbers are written to the
	 * destination cells, the list is dropped and shiftMode decides what follows.
	 */
	private void shiftGems(Canvas canvas) {
		if (this.shiftingGems != null) {
			boolean shiftingOver = true;
			boolean nextVoice = false;
			try {
				// The copy is made on the first frame of a shift; the landing sound then plays at
				// most once per frame, whenever at least one gem lands in it.
				if (shiftingGemsVoices == null) {
					shiftingGemsVoices = new Vector<GemShift>();
					this.shiftingGemsVoices.addAll(this.shiftingGems);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			int size = this.shiftingGems.size();
			for (int j = 0; j < size; j++) {
				final GemShift sh = this.shiftingGems.elementAt(j);
				sh.shiftPiece();
				final float xOnScreen = sh.getShowX();
				final float yOnScreen = sh.getShowY();
				try {
					final int gemNumber = sh.getGemNumber();
					if (gemNumber >= 0 && gemNumber < gems.length) {
						canvas.drawBitmap(gems[gemNumber], xOnScreen, yOnScreen, gemPaint);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				if (!sh.isInPlace()) {
					shiftingOver = false;
				} else {
					try {
						if (this.shiftingGemsVoices != null) {
							if (this.shiftingGemsVoices.remove(sh)) {
								nextVoice = true;
							}
						}
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
			}
			if (size > 0 && nextVoice) {
				DUtilsSfx.playSound(EJResources.soundFill, 0.7f, EJResources.SOUNDS);
				try {
					if (shiftingGemsVoices.isEmpty()) {
						shiftingGemsVoices = null;
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			if (shiftingOver) {
				for (int k = 0, size1 = this.shiftingGems.size(); k < size1; k++) {
					final GemShift sh = this.shiftingGems.elementAt(k);
					// Writing back only after every gem lands keeps the destination cells at -1
					// during the move, so the board is checked only once it is complete.
					this.board[sh.getDestX()][sh.getDestY()] = sh.getGemNumber();
				}
				this.shiftingGems = null;

				if (this.shiftMode == 3) {
					// A cascade ends when a check finds nothing; only then is the score added and
					// the game-over test run.
					if (!checkBoard()) {
						this.shiftMode = 0;

						// Score grows with the square of the gems cleared in one cascade, so 5
						// gems at bonus 2 add 5*5*2 = 50. cascadeGems sums every checkBoard in the
						// cascade and is reset only here.
						this.score += this.cascadeGems * this.cascadeGems
								* this.bonus;
						this.cascadeGems = 0;

						parent.setScore(this.score);

						// Timed non-campaign games move to the next level once the total score
						// reaches the level limit.
						if (GameView.TIME_MODE && gameMode != Mode.CAMPAIGN) {
							validateScore(this.score);
						}

						if (specialsOnScreen > 0) {
							checkLastRow();
						}

						// Checker decides whether any move remains; if none does, the game ends
						// and the activity shows its dialog.
						if (Checker.isGameOver(this, this.board, GameView.gemSize,
								margin, gemGapMultiplier, GameView.gemsInRow,
								GameView.gemTypes, GameView.REFILLS)) {
							makeGameOver();
							this.parent.openEndMovesDialog();
						}
					}
				}

				// a swap that made no match is moved back
				if (this.shiftMode == 1) {
					if (!checkBoard()) {
						DUtilsSfx.playSound(EJResources.soundWrong, EJResources.VOLUME_SOUNDS, EJResources.SOUNDS);

						// The reverse shift carries both gems back from their new cells and
						// empties those cells; shiftMode 2 leaves the result unchecked when they
						// land.
						this.shiftingGems = new Vector<GemShift>();
						final GemShift shiftinggem = new GemShift(this.lastAX,
								this.lastAY, this.lastBX, this.lastBY,
								this.board[this.lastAX][this.lastAY],
								GameView.gemSize, GameView.margin,
								this.gemGapMultiplier);
						final GemShift shiftinggem2 = new GemShift(this.lastBX,
								this.lastBY, this.lastAX, this.lastAY,
								this.board[this.lastBX][this.lastBY],
								GameView.gemSize, GameView.margin,
								this.gemGapMultiplier);

						this.shiftingGems.addElement(shiftinggem);
						this.shiftingGems.addElement(shiftinggem2);

						this.shiftMode = 2;

						this.board[lastAX][lastAY] = -1;
						this.board[lastBX][lastBY] = -1;
					}
				}
			}
		}
	}

	/**
	 * Moves to level+1, opens the level dialog, shortens the limit through getMaxTime and restarts
	 * the level clock.
	 */
	private void newTimeLevel(int level) {
		this.level = level + 1;

		this.parent.openNextLevelDialog();

		this.maxTime = getMaxTime(this.level);
		parent.setLevel(this.level);
		parent.updateMaxTime(this.maxTime);
		parent.updateTime(this.maxTime);

		this.timerStart = System.currentTimeMillis();
	}

	/**
	 * Total score needed to finish the given level, scaled by the current bonus: bonus 2 at level
	 * 3 needs 3000.
	 */
	private int countScoreLevelLimit(int level) {
		return Math.round(this.bonus * level * 500);
	}

	/**
	 * Each level removes 4.5 s, truncated, with a 30 s floor: from 60, level 2 gives 51, and level
	 * 7 would give 29, so it gets 30.
	 */
	private int getMaxTime(final int level) {
		return Math.max(GameView.levelMaxTime
				- (int) (level * 4.5f),
				30);
	}

	/**
	 * Returns 10 or -1. A special gem needs generation switched on, room under the cap (campaign:
	 * at most 2 and no more than are still to collect; other modes: min(3, bonus*0.4), so none
	 * before bonus 3) and a destination above the bottom row.
	 */
	private int generateSpecialGem(int x, int y) {
		int gemNr = -1;

		if (isGeneratingSpecial) {
			int specialMax = 0;

			if (gameMode == Mode.CAMPAIGN) {
				specialMax = Math
						.min(2,
								(config.specialGems - collectedSpecials));
			} else {
				specialMax = Math
						.min(3,
								(int) (this.bonus * 0.4));
			}

			if (this.specialsOnScreen < specialMax
					&& y < GameView.gemsInRow - 1) {
				// round(r*2) is 1 for r in [0.25, 0.75), half the time; the second roll hits 7
				// with chance 1 in (8 + 2.5*specials), so with none on screen a new gem is special
				// 1 time in 16.
				final int firstRoll = (int) Math.round(getRandom() * 2);

				if (firstRoll == 1) {
					final int secondRoll = (int) Math.round(getRandom()
							* (8.0f + specialsOnScreen * 2.5f));

					if (secondRoll == 7) {
						this.specialsOnScreen++;
						gemNr = 10;
					}
				}
			}
		}
		return gemNr;
	}

	/**
	 * random is round(r*30), so each inner value comes up with chance 1/30. NORMAL: the gate
	 * (int)(0.5 + r*(1.5 + 0.8e)) is 1 two times in three with no exploding gems on screen, about
	 * 9% overall, falling as e grows. RARE: the gate is 1 with chance 1/(e+2), giving 1/30 at e=0.
	 * OFTEN has no gate.
	 */
	private boolean validateExplosionGemRandom(int random) {
		if (GameActivity.GAME_OCCUR == Occur.NORMAL) {
			int rand = (int) (0.5 + getRandom() * (1.5f + explodingGemsOnScreen * 0.8f));
			if (rand == 1) {
				switch (random) {
				case 9:
				case 16:
				case 22:
				case 29:
					return true;
				}
			}
		} else if (GameActivity.GAME_OCCUR == Occur.RARE) {
			int rand = (int) (getRandom() * (explodingGemsOnScreen + 2));
			if (rand == 1) {
				switch (random) {
				case 16:
				case 28:
					return true;
				}
			}
		} else if (GameActivity.GAME_OCCUR == Occur.OFTEN) {
			switch (random) {
			case 9:
			case 17:
			case 22:
			case 33:
			case 39:
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets score, bonus, counters and hint, sets up the clock for TIME, timed CUSTOM and
	 * CAMPAIGN games, asks Checker for a fresh board and starts the run() loop. Special generation
	 * starts on, except in campaign, where updateCountersView enables it only if the targets are
	 * already met.
	 */
	public void startNewGame() {
		this.score = 0;
		this.bonus = 1;
		this.destroyed = 0;
		explodingGemsOnScreen = 0;
		specialsOnScreen = 0;
		this.gameOver = false;
		isHintVisible = false;
		this.isSelected = false;
		this.gameStartTime = System.currentTimeMillis();
		this.timeLastAction = System.currentTimeMillis();
		isGeneratingSpecial = true;
		collectedAir = 0;
		collectedEarth = 0;
		collectedElectricity = 0;
		collectedFire = 0;
		collectedIce = 0;
		collectedPoison = 0;
		collectedWater = 0;
		collectedSpecials = 0;
		hint = null;
		this.parent.setScore(this.score);
		this.parent.updateBonus(this.bonus);
		this.parent.updateBonusBar(this.destroyed);
		this.parent.restartCounters();

		if (gameMode != Mode.NORMAL && gameMode != Mode.INFINITE) {
			if (gameMode == Mode.TIME) {
				this.level = 1;
				this.scoreLevelLimit = countScoreLevelLimit(this.level);
				this.maxTime = GameView.levelMaxTime;
				this.timerStart = System.currentTimeMillis();
				this.parent.updateTime(this.maxTime);
				this.parent.updateMaxTime(this.maxTime);
				this.parent.setLevel(this.level);
			} else if (gameMode == Mode.CUSTOM) {
				if (GameView.TIME_MODE) {
					this.level = 1;
					this.scoreLevelLimit = countScoreLevelLimit(this.level);
					this.maxTime = GameView.levelMaxTime;
					this.timerStart = System.currentTimeMillis();
					this.parent.updateTime(this.maxTime);
					this.parent.updateMaxTime(this.maxTime);
					this.parent.setLevel(this.level);
				}
			} else if (gameMode == Mode.CAMPAIGN) {
				isGeneratingSpecial = false;
				missionCompletedTime = 0;
				missionCompleted = false;
				this.maxTime = GameView.levelMaxTime;
				this.timerStart = System.currentTimeMillis();
				this.parent.updateTime(this.maxTime);
				this.parent.updateMaxTime(this.maxTime);
			}
		}

		this.board = Checker.createBoard(this, this.board, gemSize, margin,
				gemGapMultiplier, gemsInRow, gemTypes, REFILLS, true);
		updateCountersView();

		this.gameState = State.STARTED;
		// The first tick comes after 25 ms; run() then reposts itself while the game is STARTED.
		postDelayed(this, 25L);
	}

	/**
	 * Only a running game pauses; the run() loop ends at its next tick because the state is no
	 * longer STARTED.
	 */
	public void pauseGame() {
		if (gameState == State.STARTED) {
			gameState = State.PAUSED;
			timerPaused = System.currentTimeMillis();
		}
	}

	/**
	 * Shifts every stored timestamp by the paused span, so neither the level clock, the play time
	 * nor the hint timer counts the pause, then restarts the loop.
	 */
	public void resumeGame() {
		gameState = State.STARTED;
		long diffTime = System.currentTimeMillis() - timerPaused;
		timerStart += diffTime;
		gameStartTime += diffTime;
		timeLastAction += diffTime;
		updateCountersView();
		postDelayed(this, 25L);
	}

	/**
	 * Ends the loop after its current tick; the game state is left as it is.
	 */
	public void stopGame() {
		this.dieoff = true;
	}

	public void makeGameOver() {
		gameOver = true;
		gameState = State.END;
	}

	public void missionCompleted() {
		missionCompletedTime = System.currentTimeMillis();
		missionCompleted = true;
	}

	/**
	 * After newTimeLevel raises the level, the limit is recomputed for the new level: at bonus 1,
	 * level 2 needs a total of 1000.
	 */
	private void validateScore(int score) {
		if (score >= scoreLevelLimit) {
			newTimeLevel(this.level);
			scoreLevelLimit = countScoreLevelLimit(level);
		}
	}

	/**
	 * One tick: requests a redraw and completes a campaign mission once enough specials are
	 * collected; otherwise it updates the level clock, advances the pulse and sphere animation,
	 * records play time and raises the hint after idle time. Exceptions are caught so that the
	 * loop keeps running.
	 */
	@Override
	public void run() {
		postInvalidate();
		if (gameMode == Mode.CAMPAIGN && isGeneratingSpecial
				&& collectedSpecials >= config.specialGems) {
			missionCompleted();
		}

		try {
			if (missionCompleted) {
				makeGameOver();
				this.parent.openMissionCompletedDialog();
			} else if (!this.gameOver) {
				if (GameView.TIME_MODE) {
					// The cast applies to the elapsed milliseconds before dividing, giving whole
					// seconds left: maxTime 60 with 12.7 s elapsed gives 48. The game ends only
					// below zero, so the 0 second is still shown.
					int currentTime = this.maxTime
							- (int) (System.currentTimeMillis() - this.timerStart)
							/ 1000;
					if (currentTime < 0) {
						makeGameOver();
						this.parent.openEndTimeDialog();
					} else {
						this.parent.updateTime(currentTime);
					}
				}
				updateSpecialSize();
				updateAnimationFrame();
				timeSpent = ((int) (System.currentTimeMillis() - this.gameStartTime)) / 1000;
				if ((((int) (System.currentTimeMillis() - this.timeLastAction)) / 1000) > GameView.HINT_TRIGGER) {
					showHint();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The loop continues only while STARTED and not stopped; pause, game over and stopGame all
		// end it.
		if (!this.dieoff && gameState == State.STARTED) {
			postDelayed(this, THREAD_SPEED);
		}
	}

	/**
	 * Triangle wave: spSize falls by spSizeStep each tick to -3 or below, then rises back and is
	 * clamped at 0. At dpi 1 it falls from 0 to -3 in 12 ticks and climbs back in 12.
	 */
	private void updateSpecialSize() {
		if (spGrow) {
			spSize += spSizeStep;
			if (spSize >= 0) {
				spGrow = false;
				spSize = 0;
			}
		} else {
			spSize -= spSizeStep;
			if (spSize <= -3) {
				spGrow = true;
			}
		}
	}

	/**
	 * Runs only while specials are on screen. The counter grows by 33 ms per tick, and the sphere
	 * frame advances at most one step per tick once counter/75 passes it. The chosen frame is also
	 * written into gems[10], so gems drawn through the gem array animate too, and the counter
	 * wraps modulo 1350.
	 */
	private void updateAnimationFrame() {
		if (specialsOnScreen > 0) {
			animFrameCounter += THREAD_SPEED;
			if ((animFrameCounter / animFrameDelimiter) > animSphereFrame) {
				animSphereFrame++;
				if (animSphereFrame >= 18) {
					animSphereFrame = 0;
				}
				if (animSphere != null) {
					if (animSphere[animSphereFrame] != null) {
						gems[10] = animSphere[animSphereFrame];
					}
				}
			}
			int frameTotal = animFrameDelimiter
					* 18;
			if (animFrameCounter > frameTotal) {
				animFrameCounter %= frameTotal;
			}
		}
	}

	/**
	 * Starts a player swap between the selected cell and (x, y): both cells are emptied while two
	 * GemShift objects carry the gems, and the pair is remembered so that shiftGems can reverse it
	 * if no line forms.
	 */
	public void doSwap(int x, int y) {
		this.shiftMode = 1;
		this.isSelected = false;
		this.shiftingGems = new Vector<GemShift>();
		final GemShift shiftinggem = new GemShift(touchX, touchY, x, y,
				board[touchX][touchY], GameView.gemSize, GameView.margin,
				this.gemGapMultiplier);
		final GemShift shiftinggem2 = new GemShift(x, y, touchX, touchY,
				board[x][y], GameView.gemSize, GameView.margin,
				this.gemGapMultiplier);
		this.shiftingGems.addElement(shiftinggem);
		this.shiftingGems.addElement(shiftinggem2);
		board[x][y] = -1;
		board[touchX][touchY] = -1;
		lastAX = x;
		lastAY = y;
		lastBX = touchX;
		lastBY = touchY;
	}

	public boolean validateMove() {
		// Touches are refused while gems move, after game over, or once marked gems have started
		// shrinking; when idle, shrinked is 0 or 1.
		return !(this.shiftingGems != null || this.gameOver || this.shrinked > 1.1f);
	}

	/**
	 * A second tap on the selected cell deselects it, and a tap elsewhere is handled like a drag.
	 * Without a selection the tapped cell is selected, with the column clamped so that taps in the
	 * right margin pick the last column; the int cast truncates toward zero, so taps just left of
	 * the board map to column 0.
	 */
	public void actionDown(MotionEvent event) {
		if (isSelected) {
			int tapX = (int) ((event.getX() - margin) / (GameView.gemSize + GameView.gemGapMultiplier));
			int tapY = (int) (event.getY() / (GameView.gemSize + GameView.gemGapMultiplier));

			if (tapX == touchX && tapY == touchY) {
				isSelected = false;
			} else {
				tryToShift(event);
			}
		} else {
			touchX = (int) ((event.getX() - margin) / (GameView.gemSize + GameView.gemGapMultiplier));
			touchY = (int) (event.getY() / (GameView.gemSize + GameView.gemGapMultiplier));

			if (touchX >= GameView.gemsInRow) {
				touchX = GameView.gemsInRow - 1;
			}
			selectGem(touchX, touchY);
		}
	}

	public void actionMove(MotionEvent event) {
		tryToShift(event);
	}

	/**
	 * Moving onto an orthogonal neighbour of the selection swaps with it, or fires it if it is an
	 * exploding gem; moving onto any other cell on the board, diagonal ones included, moves the
	 * selection there.
	 */
	private void tryToShift(MotionEvent event) {
		if (isSelected) {
			int x = convertEventToX(event);
			int y = convertEventToY(event);

			if (x != touchX || y != touchY) {
				if (x < GameView.gemsInRow && y < GameView.gemsInRow && x >= 0
						&& y >= 0) {
					if (x == touchX - 1 || x == touchX + 1) {
						if (y == touchY) {
							makeAction(x, y);
							return;
						}
					} else if (y == touchY - 1 || y == touchY + 1) {
						if (x == touchX) {
							makeAction(x, y);
							return;
						}
					}
					selectGem(x, y);
				}
			}
		}
	}

	private int convertEventToX(MotionEvent event) {
		return (int)((event.getX() - margin) / (GameView.gemSize + gemGapMultiplier));
	}

	private int convertEventToY(MotionEvent event) {
		return (int)(event.getY() / (GameView.gemSize + gemGapMultiplier));
	}

	/**
	 * Tapping an exploding gem records it for detonation on the next frame instead of selecting
	 * it; isSpecialGem sets the flag and gem number, and this method sets the coordinates.
	 */
	private void selectGem(int x, int y) {
		if (isSpecialGem(x, y)) {
			setSpecialGemCoords(x, y);
		} else if (x < GameView.gemsInRow && y < GameView.gemsInRow && x >= 0
				&& y >= 0) {
			isSelected = true;
			touchX = x;
			touchY = y;
			DUtilsSfx.playSound(EJResources.soundSelect, EJResources.VOLUME_SOUNDS - 0.4f,
					EJResources.SOUNDS);
		}
	}

	private void makeAction(int x, int y) {
		if (isSpecialGem(x, y)) {
			setSpecialGemCoords(x, y);
		} else {
			doSwap(x, y);
		}
	}

	/**
	 * Besides answering, it has side effects: for an in-range exploding gem (7 to 9) it sets
	 * isSpecialGem and specialGemNr, which makes the next drawBoard fire it. Values of 10 and
	 * above are not matched here.
	 */
	private boolean isSpecialGem(int x, int y) {
		boolean found = false;
		if (x < GameView.gemsInRow && y < GameView.gemsInRow && x >= 0
				&& y >= 0) {
			int gemNr = board[x][y];
			if (gemNr < 10) {
				if (gemNr >= 7) {
					this.isSpecialGem = true;
					this.specialGemNr = gemNr;
					found = true;
				}
			}
		}
		return found;
	}

	private void setSpecialGemCoords(int x, int y) {
		specialGemX = x;
		specialGemY = y;
	}

	private void addExplodingGem() {
		explodingGemsOnScreen++;
	}

	private void removeExplodingGem() {
		explodingGemsOnScreen--;
	}

	public int getScore() {
		return score;
	}

	/**
	 * 0 unless missionCompleted() has run.
	 */
	public long getEndTime() {
		return missionCompletedTime;
	}

	/**
	 * Start of the current timed level, moved later by pauses and wipes.
	 */
	public long getStartTime() {
		return timerStart;
	}

	public int getCollectedSpecials() {
		return collectedSpecials;
	}

	public int getCollectedWater() {
		return collectedWater;
	}

	public int getCollectedFire() {
		return collectedFire;
	}

	public int getCollectedEarth() {
		return collectedEarth;
	}

	public int getCollectedAir() {
		return collectedAir;
	}

	public int getCollectedIce() {
		return collectedIce;
	}

	public int getCollectedPoison() {
		return collectedPoison;
	}

	public int getCollectedElectricity() {
		return collectedElectricity;
	}

	/**
	 * Whole seconds since the game started, pauses excluded, as of the last tick.
	 */
	public int getTimeSpent() {
		return timeSpent;
	}

	@Override
	public int generateRandomGem(int gemTypes, int x, int y) {
		int gemNr = generateSpecialGem(x, y);

		if (gemNr < 10) {
			if (explodingGemsOnScreen < EXPLODING_GEMS_MAX) {
				// The roll spans 0 to 30; validateExplosionGemRandom turns it into the odds for
				// the current occurrence setting.
				int random = (int) Math.round(getRandom() * 30);

				if (validateExplosionGemRandom(random)) {
					addExplodingGem();

					// gemTypes + 1 + round(r*2): with gemTypes 6 this gives 7, 8 or 9 with chances
					// 1/4, 1/2 and 1/4.
					gemNr = gemTypes + 1 + (int) Math.round(getRandom() * 2);
					return gemNr;
				}
			}

			// round(r*(gemTypes+1) - 0.5) equals floor(r*(gemTypes+1)), so each of 0..gemTypes is
			// equally likely, and the clamps bound the result.
			int randomGemNr = (int) Math.round(getRandom() * (gemTypes + 1) - 0.5d);
			if (randomGemNr < 0) {
				gemNr = 0;
			} else if (randomGemNr > gemTypes) {
				gemNr = gemTypes;
			} else {
				gemNr = randomGemNr;
			}
		}
		return gemNr;
	}

	@Override
	public void openRefillDialog() {
		if (parent != null) {
			parent.openRefillDialog();
		}
	}

	@Override
	public void showHint() {
		this.isHintVisible = true;
	}

	@Override
	public void hideHint() {
		this.isHintVisible = false;
	}

	@Override
	public void setHint(Hint hint) {
		this.hint = hint;
	}

	@Override
	public double getRandom() {
		return randomGenerator.nextDouble();
	}

	@Override
	public int getSpecials() {
		return specialsOnScreen;
	}

	@Override
	public void setSpecials(int value) {
		specialsOnScreen = value;
	}
}
