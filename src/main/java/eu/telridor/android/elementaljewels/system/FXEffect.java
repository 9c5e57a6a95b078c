/*
 * Describes one board effect: a jittered line, a jittered circle, or a looping four-frame
 * animation. Its color comes from GemColorImpl by gem number. Each call to getEffectPath rebuilds
 * the one shared Path with fresh random offsets, so the outline flickers from one draw to the
 * next. updateAnimationFrame advances fxFrame from the shared GameView.THREAD_SPEED step.
 */
package eu.telridor.android.elementaljewels.system;

import android.graphics.Color;
import android.graphics.Path;
import android.util.FloatMath;

import eu.telridor.android.elementaljewels.implementations.GemColorImpl;
import eu.telridor.android.elementaljewels.view.GameView;
import eu.telridor.jewels.enums.FXType;
import eu.telridor.jewels.interfaces.GemColor;

public class FXEffect {

	/**
	 * Multiplying degrees by this factor gives radians.
	 */
	public static final float RADIANS = (float) 3.14159265358979323846 / 180;
	/**
	 * Reset and refilled on each call, so the Path returned earlier changes on the next call.
	 */
	private final Path path = new Path();
	private final GemColor gemColor = new GemColorImpl();

	public int color = Color.BLUE;

	public int sparkleOffsetX = 0;
	public int sparkleOffsetY = 2;
	public int sparkleOffsetRange = 3;
	public float sparkleLineRadius = 3;
	public float sparkleCircleRadius = 1.2f;

	private boolean horizontal;
	public float sx;
	public float sy;
	public float ex;
	public float ey;
	public int gemNr;
	public FXType type;

	//animation
	public int fxFrame = 0;
	public int fxFrameCounter = 0;
	/**
	 * Counter units per frame, so a full four-frame cycle spans 300.
	 */
	public int fxFrameDelimiter = 75;

	public FXEffect(float sx, float sy, float ex, float ey, int gemNr, FXType type) {
		this.sx = sx;
		this.sy = sy;
		this.ex = ex;
		this.ey = ey;
		this.gemNr = gemNr;
		this.type = type;
		this.color = gemColor.getColor(gemNr);

		// Start and end at the same y count as horizontal, and anything else takes the vertical
		// branch.
		horizontal = sy == ey;
		if (horizontal) {
			sparkleOffsetX = sparkleOffsetRange;
			sparkleOffsetY = sparkleOffsetRange;
		} else {
			sparkleOffsetY = sparkleOffsetRange;
			sparkleOffsetX = sparkleOffsetRange;
		}

	}

	/**
	 * Sets no end point, so ex and ey stay 0 and horizontal stays false.
	 */
	public FXEffect(float sx, float sy, int gemNr, FXType type) {
		this.sx = sx;
		this.sy = sy;
		this.gemNr = gemNr;
		this.type = type;
		this.color = gemColor.getColor(gemNr);
		sparkleOffsetX = sparkleOffsetRange;
		sparkleOffsetY = sparkleOffsetRange;
	}

	public FXEffect(float sx, float sy, FXType type) {
		// Moves the start up and left by 0.375 gemSize, so a gemSize of 80 gives an offset of 30;
		// color stays BLUE and gemNr stays 0.
		final float offset = GameView.gemSize * 0.75f*0.5f;
		this.sx = sx - offset;
		this.sy = sy - offset;

		this.type = type;
		fxFrame = 0;
		fxFrameCounter = 0;
	}

	/**
	 * Updates effect frame. Make it animated.
	 */
	public void updateAnimationFrame() {
		int maxFrames = 4;
		fxFrameCounter += GameView.THREAD_SPEED;
		// Advances at most one frame per call: a counter of 150 with fxFrame at 1 gives 150/75 = 2
		// > 1, so fxFrame becomes 2.
		if (fxFrameCounter / fxFrameDelimiter > fxFrame) {
			fxFrame++;
			if (fxFrame >= maxFrames) {
				fxFrame = 0;
			}
		}
		// Wraps the counter once it passes 300, so 310 becomes 10.
		if (fxFrameCounter > fxFrameDelimiter * maxFrames) {
			int msFrames = fxFrameDelimiter * maxFrames;
			fxFrameCounter = fxFrameCounter % msFrames;
		}
	}

	public Path getEffectPath() {
		path.reset();

		// Any other type returns an empty path.
		switch (type) {
		case LINE:
			getLineEffect();
			break;
		case CIRCLE:
			getCircleEffect();
			break;
		}

		return path;
	}

	public float getEffectSparkleRadius() {
		switch (type) {
		case LINE:
			return sparkleLineRadius;
		case CIRCLE:
			return sparkleCircleRadius;
		}
		// Reached for types other than LINE and CIRCLE.
		return sparkleLineRadius;
	}

	private void getLineEffect() {
		float x;
		float y;
		// Steps along x by 8 plus up to 5 of jitter, with y raised by up to 0.35 gemSize. The loop
		// stops after the first point at or past ex; the vertical branch does the same along y.
		if (horizontal) {
			x = sx + getValue(5);
			y = sy - getValue(GameView.gemSize * 0.35f);
			path.moveTo(x, y);
			int i = 0;
			while (x < ex) {
				x = sx + i * 8 + getValue(5);
				y = sy - getValue(GameView.gemSize * 0.35f);
				path.lineTo(x, y);
				i++;
			}
		} else {
			y = sy + getValue(5);
			x = sx - getValue(GameView.gemSize * 0.35f);
			path.moveTo(x, y);
			int i = 0;
			while (y < ey) {
				y = sy + i * 8 + getValue(5);
				x = sx - getValue(GameView.gemSize * 0.35f);
				path.lineTo(x, y);
				i++;
			}
		}
	}

	private void getCircleEffect() {
		path.reset();
		final int max = 40;
		// Each point sits 0.85 gemSize from the centre plus up to 15 of jitter.
		final float rad = GameView.gemSize * 0.85f;
		float angle;
		final float startAngle = 45;
		// Uses 40 steps of 9 degrees from 45. With sine on x and cosine on y, angles run from the
		// +y axis, and the path starts at 54 degrees.
		float firstAngle = startAngle + (360 / (float) max);
		float value = firstAngle * RADIANS;
		float sinValue = FloatMath.sin(value);
		float cosValue = FloatMath.cos(value);
		float x = sx + (rad + getValue(15)) * sinValue;
		float y = sy + (rad + getValue(15)) * cosValue;
		path.moveTo(x, y);
		for (int i = 0; i < max; i++) {
			angle = startAngle + i * (360 / (float) max);
			value = angle * RADIANS;
			sinValue = FloatMath.sin(value);
			cosValue = FloatMath.cos(value);
			x = sx + (rad + getValue(15)) * sinValue;
			y = sy + (rad + getValue(15)) * cosValue;
			path.lineTo(x, y);
		}
	}

	/**
	 * Returns a uniform value in [0, range).
	 */
	public float getValue(float range) {
		return (float) (Math.random() * range);
	}

	public FXType getType() {
		return type;
	}

	public int getFxFrame() {
		return fxFrame;
	}

}
