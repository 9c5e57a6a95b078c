/*
 * Animates a jagged glowing line along a randomly chosen edge of the view, repeating in bursts.
 * start arms the ESpark runnable. Each tick regenerates a random path through update and requests
 * a redraw. After LIMIT_COUNTER ticks the runnable picks a new edge and colour, then waits a
 * random pause before the next burst. All sizes scale with MenuActivity.screenDpi.
 */
package eu.telridor.android.elementaljewels.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.android.elementaljewels.activity.MenuActivity;
import eu.telridor.dutils.sfx.DUtilsSfx;

import java.util.Random;

public class ElectricView extends View {

    /**
     * This is the number of ticks per burst: ticks 1 to 24 are drawn, and tick 25 blanks the line
     * and schedules the pause.
     */
    public static final int LIMIT_COUNTER = 25;
    /**
     * Exclusive upper bound, in milliseconds, of the random extra pause added to the fixed second
     * between bursts.
     */
    public static final int LIMIT_DELAY = 5000;

    /**
     * One of these colours is picked at random for each burst's glow.
     */
    public static int[] colors = new int[] {
            Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.YELLOW
    };

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final Random random = new Random();

    public enum BORDER {
        TOP, LEFT, BOTTOM, RIGHT
    }

    /**
     * The edge used before start has picked one.
     */
    private BORDER border = BORDER.BOTTOM;

    private ESpark spark = new ESpark();

    private int counter = 0;

    private int color = 0;

    private int sparkleOffsetX = 0;
    private int sparkleOffsetY = 0;

    /**
     * At screenDpi 2 these give jitter 10, step 24, amplitude 60, glow offset 8 and edge gap 10
     * pixels.
     */
    private int sparkleShiftRand = Math.round(MenuActivity.screenDpi * 5);
    private int sparkleShiftSize = Math.round(MenuActivity.screenDpi * 12);
    private int sparkleRandSize = Math.round(MenuActivity.screenDpi * 30);
    private int sparkleOffsetRange = Math.round(MenuActivity.screenDpi * 4);
    private int borderGap = Math.round(MenuActivity.screenDpi * 5);

    private float sparkleRadius = MenuActivity.screenDpi * 1.8f;

    public ElectricView(Context context) {
        super(context);
        init();
    }

    public ElectricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ElectricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke itself is white, and the burst colour comes only from the shadow layer set in
        // onDraw.
        paint.setStrokeWidth((int) (MenuActivity.screenDpi * 2f));
    }

    public void update(int counter) {
        // The counter set here is the one onDraw checks, so a value of LIMIT_COUNTER or more hides
        // the line.
        this.counter = counter;
        generatePath(border);
        this.postInvalidate();
    }

    public void stop() {
        // Stopping takes effect at the next tick, which still counts and updates once but posts
        // nothing further.
        if (spark != null) {
            spark.alive = false;
        }
    }

    public void start() {
        if (spark != null) {
            spark.alive = true;
            // Only the drawn counter is reset; ESpark keeps its own sparkCounter.
            counter = 0;
            prepareNextSparkle();
            // A run still pending from before the stop is dropped, so only one chain runs.
            removeCallbacks(spark);
            postDelayed(spark, 20);
        }
    }

    private void prepareNextSparkle() {
        int nextBorder = random.nextInt(4);
        try {
            // An empty colors array makes nextInt throw, and the colour then falls back to blue.
            color = colors[random.nextInt(colors.length)];
        } catch (Exception exc) {
            color = Color.BLUE;
        }
        // Horizontal edges offset the glow vertically and vertical edges offset it horizontally,
        // so the shadow sits across the line.
        switch (nextBorder) {
            case 0: {
                border = BORDER.TOP;
                sparkleOffsetX = 0;
                sparkleOffsetY = sparkleOffsetRange;
                break;
            }
            case 1: {
                border = BORDER.LEFT;
                sparkleOffsetX = sparkleOffsetRange;
                sparkleOffsetY = 0;
                break;
            }
            case 2: {
                border = BORDER.RIGHT;
                sparkleOffsetX = sparkleOffsetRange;
                sparkleOffsetY = 0;
                break;
            }
            case 3: {
                border = BORDER.BOTTOM;
                sparkleOffsetX = 0;
                sparkleOffsetY = sparkleOffsetRange;
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn during pauses or after stop, which is what makes the line vanish
        // between bursts.
        if (counter < LIMIT_COUNTER && spark != null && spark.alive) {
            paint.setShadowLayer(sparkleRadius, sparkleOffsetX, sparkleOffsetY, color);
            canvas.drawPath(path, paint);
            // The second pass mirrors the shadow offset, spreading the glow to both sides of the
            // stroke.
            paint.setShadowLayer(sparkleRadius, -sparkleOffsetX, -sparkleOffsetY, color);
            canvas.drawPath(path, paint);
        }
    }

    public void generatePath(BORDER border) {
        // The path is rebuilt from scratch on every tick, so each frame shows a fresh random
        // shape.
        path.reset();
        switch (border) {
            case TOP: {
                getTopSparkle();
                break;
            }
            case LEFT: {
                getLeftSparkle();
                break;
            }
            case BOTTOM: {
                getBottomSparkle();
                break;
            }
            case RIGHT: {
                getRightSparkle();
                break;
            }
        }
    }

    public void getBottomSparkle() {
        // Points step right by sparkleShiftSize plus jitter below sparkleShiftRand and lie up to
        // sparkleRandSize above the gap-adjusted bottom. The loop stops after the first point at
        // or past right. With step 24, jitter under 10 and right 480, i = 20 gives x from 480 to
        // 490, so 21 lineTo points are added.
        int bottom = getBottom() - borderGap;
        int right = getRight();
        float x = getRandValue(sparkleShiftRand);
        float y = bottom - getRandValue(sparkleRandSize);
        path.moveTo(x, y);
        int i = 0;
        while (x < right) {
            x = i * sparkleShiftSize + getRandValue(sparkleShiftRand);
            y = bottom - getRandValue(sparkleRandSize);
            path.lineTo(x, y);
            i++;
        }
    }

    public void getTopSparkle() {
        // Mirrors the bottom case, with points lying up to sparkleRandSize below the top plus the
        // gap.
        int top = getTop() + borderGap;
        int right = getRight();
        float x = getRandValue(sparkleShiftRand);
        float y = top + getRandValue(sparkleRandSize);
        path.moveTo(x, y);
        int i = 0;
        while (x < right) {
            x = i * sparkleShiftSize + getRandValue(sparkleShiftRand);
            y = top + getRandValue(sparkleRandSize);
            path.lineTo(x, y);
            i++;
        }
    }

    public void getLeftSparkle() {
        int bottom = getBottom();
        // Steps down the y axis in the same way until reaching bottom, with x up to
        // sparkleRandSize right of the left edge plus the gap.
        int left = getLeft() + borderGap;
        float y = getRandValue(sparkleShiftRand);
        float x = left + getRandValue(sparkleRandSize);
        path.moveTo(x, y);
        int i = 0;
        while (y < bottom) {
            y = i * sparkleShiftSize + getRandValue(sparkleShiftRand);
            x = left + getRandValue(sparkleRandSize);
            path.lineTo(x, y);
            i++;
        }
    }

    public void getRightSparkle() {
        int bottom = getBottom();
        // Mirrors the left case, with x up to sparkleRandSize left of the right edge minus the
        // gap.
        int right = getRight() - borderGap;
        float y = getRandValue(sparkleShiftRand);
        float x = right - getRandValue(sparkleRandSize);
        path.moveTo(x, y);
        int i = 0;
        while (y < bottom) {
            y = i * sparkleShiftSize + getRandValue(sparkleShiftRand);
            x = right - getRandValue(sparkleRandSize);
            path.lineTo(x, y);
            i++;
        }
    }

    public float getRandValue(float range) {
        // Returns a value uniformly in [0, range).
        return random.nextFloat() * range;
    }

    /**
     * A self-rescheduling tick that drives the bursts; it runs on the view's handler through
     * postDelayed.
     */
    public class ESpark implements Runnable {

        public boolean alive = true;
        public int sparkCounter = 0;

        @Override
        public void run() {
            // The sound plays once per burst, on its first tick.
            if (sparkCounter == 0 && alive) {
                DUtilsSfx.playSound(EJResources.soundEl05, 0.7f, EJResources.SOUNDS);
            }
            sparkCounter++;
            ElectricView.this.update(sparkCounter);
            // Ticks repeat every 35 ms, so a burst lasts about 875 ms. nextInt then yields 0 to
            // 4999, making the pause 1000 to 5999 ms.
            if (alive && sparkCounter >= LIMIT_COUNTER) {
                sparkCounter = 0;
                int randTime = random.nextInt(LIMIT_DELAY);
                prepareNextSparkle();
                ElectricView.this.postDelayed(ElectricView.this.spark, 1000 + randTime);
            } else if (alive) {
                ElectricView.this.postDelayed(ElectricView.this.spark, 35);
            }
        }
    }
}
