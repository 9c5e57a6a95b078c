/*
 * Decodes and resizes the game's bitmaps from the resource ids given to the constructor, then
 * serves them through getters. load() runs the loaders in a fixed order. Gems load first, because
 * the sphere animation is built from the last gem slot after that slot has been scaled. All
 * decodes share one BitmapFactory.Options, and most results are made square with
 * Bitmap.createScaledBitmap at a size derived from the scale argument. The getters return the
 * stored arrays and bitmaps themselves, so they hold nothing useful until load() has run.
 */
package eu.telridor.jewels.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import eu.telridor.jewels.interfaces.BitmapManager;

public abstract class BitmapManagerBase implements BitmapManager {
	/**
	 * Gems, bombs and special gems, in that order.
	 */
	private Bitmap[] gems = new Bitmap[11];

	private Bitmap[] sparkles = new Bitmap[3];

	/**
	 * Frame 0 is the scaled gem in slot 10, and frames 1 to 17 are new bitmaps that loadSphere
	 * draws into.
	 */
	private Bitmap[] animSphere = new Bitmap[18];
	private Bitmap[] prompts = new Bitmap[4];

	private Bitmap[] animExplosionBlue = new Bitmap[4];
	private Bitmap selection;

	/**
	 * Id arrays are kept as passed and are read only during load(), so changes the caller makes
	 * before then affect what gets decoded.
	 */
	private int[] gemResId, bombsResId, specialResId, sparkleResId,
			promptsResId, specialExpResId, selectionsResId;

	public BitmapManagerBase(int[] gems, int[] bombs, int[] special,
			int[] sparkles, int[] prompts, int[] specialExp, int[] selections) {
		this.gemResId = gems;
		this.bombsResId = bombs;
		this.specialResId = special;
		this.sparkleResId = sparkles;
		this.promptsResId = prompts;
		this.specialExpResId = specialExp;
		this.selectionsResId = selections;
	}

	@Override
	public void load(Context context, int scale) {
		Resources res = context.getResources();

		// This single options object configures every decode below: 32-bit colour with dithering.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		loadGems(res, options, scale);
		loadSparkles(res, options, scale);
		// This must run after loadGems, since loadSphere reads gems[10] and takes its width and
		// height from it.
		loadSphere(res, options, scale);
		loadPrompts(res, options, scale);
		loadExplosionBlue(res, options, scale);
		loadSelection(res, options, scale);
	}

	private void loadGems(Resources res, BitmapFactory.Options options,
			int scale) {
		// Ids are packed in the order gems, bombs, specials. Their combined count must not exceed
		// the 11 slots, or the write throws ArrayIndexOutOfBoundsException.
		int gemNumberCounter = 0;
		for (int resource : gemResId) {
			gems[gemNumberCounter] = BitmapFactory.decodeResource(res,
					resource, options);
			gemNumberCounter++;
		}
		for (int resource : bombsResId) {
			gems[gemNumberCounter] = BitmapFactory.decodeResource(res,
					resource, options);
			gemNumberCounter++;
		}
		for (int resource : specialResId) {
			gems[gemNumberCounter] = BitmapFactory.decodeResource(res,
					resource, options);
			gemNumberCounter++;
		}
		// Every filled slot becomes scale × scale, so scale 60 gives 60×60 gems.
		gems = scale(gems, scale, true);
	}

	private void loadSparkles(Resources res, BitmapFactory.Options options,
			int scale) {
		for (int i = 0; i < 3; i++) {
			sparkles[i] = BitmapFactory.decodeResource(res, sparkleResId[0], options);
		}

		int index = 0, sparklesScale;
		for (Bitmap bitmap : sparkles) {
			// Each successive sparkle is smaller. With scale 60, Math.round gives 60/2 = 30, 60/3
			// = 20 and 60/4 = 15.
			sparklesScale = Math.round(scale / (2f + index));
			sparkles[index++] = scale(bitmap, sparklesScale, true);
		}
	}

	/**
	 * Animation sphere consists of 18 frames of the sphere gem rotated around
	 * its center
	 */
	private void loadSphere(Resources res, BitmapFactory.Options options,
			int scale) {
		RectF dst = new RectF();
		Rect crop = new Rect();

		Paint paint = new Paint();
		// The same matrix is rotated again for each frame, so frame i shows the gem turned −20·i
		// degrees. The 17 rotated frames plus the unrotated frame 0 cover 0° to −340° in equal
		// steps.
		float angle = -20;

		int width = gems[10].getWidth();
		int height = gems[10].getHeight();

		float w2 = (float) width / 2;
		float h2 = (float) height / 2;

		// The destination fills the whole frame, so the cropped width × height area maps 1:1 onto
		// it.
		dst.set(0, 0, width, height);

		Matrix matrix = new Matrix();
		matrix.postTranslate(w2, h2);

		animSphere[0] = gems[10];// is used for creating others
		for (int i = 1, length = animSphere.length; i < length; i++) {
			animSphere[i] = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		}

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Bitmap rotated = null;
		for (int i = 1, length = animSphere.length; i < length; i++) {
			matrix.postRotate(angle);
			rotated = Bitmap.createBitmap(gems[10], 0, 0,
					width, height, matrix, true);
			// The rotated bitmap is its bounding box, larger than the gem; crop cuts out the
			// centred width × height area so every frame keeps the gem's size. Example: width 100
			// rotated to 130 wide gives columns 15 to 115.
			w2 = (float) rotated.getWidth() / 2;
			h2 = (float) rotated.getHeight() / 2;

			crop.set((int) (w2 - width / 2f), (int) (h2 - height / 2f),
					(int) (w2 + width / 2f), (int) (h2 + height / 2f));

			Canvas frameCanvas = new Canvas(animSphere[i]);
			frameCanvas.drawBitmap(rotated, crop, dst, paint);
		}
		if (rotated != null) {
			rotated.recycle();
		}
	}

	protected void loadPrompts(Resources res, BitmapFactory.Options options,
			int scale) {
		prompts = loadBitmaps(res, options, prompts, promptsResId);
		// The prompt size is half the gem size, truncated, so scale 61 gives 30.
		int promptSize = (int) (scale / 2f);
		prompts = scale(prompts, promptSize, true);
	}

	protected void loadExplosionBlue(Resources res,
			BitmapFactory.Options options, int scale) {
		animExplosionBlue = loadBitmaps(res, options, animExplosionBlue,
				specialExpResId);
		// Explosion frames are larger than a gem, so scale 60 gives 105.
		int fixedSize = (int) (scale * 1.75f);
		animExplosionBlue = scale(animExplosionBlue, fixedSize, true);
	}

	public void loadSelection(Resources res, BitmapFactory.Options options,
			int scale) {
		// This call resolves to the single-Bitmap overload below, because selection is a Bitmap
		// rather than an array.
		selection = loadBitmaps(res, options, selection, selectionsResId);
		selection = scale(selection, scale, true);
	}

	/**
	 * Fills bitmaps from index 0 in id order and returns the same array. Slots beyond the id count
	 * keep their previous value, and more ids than slots throws ArrayIndexOutOfBoundsException.
	 */
	public Bitmap[] loadBitmaps(Resources res, BitmapFactory.Options options,
			Bitmap[] bitmaps, int[] resourceIds) {
		int index = 0;

		for (int resId : resourceIds) {
			bitmaps[index++] = BitmapFactory.decodeResource(res, resId,
					options);
		}
		return bitmaps;
	}

	/**
	 * Each decode replaces result, so the last id's bitmap is the one returned. With no ids, the
	 * passed-in bitmap comes back unchanged.
	 */
	private Bitmap loadBitmaps(Resources res, BitmapFactory.Options options,
			Bitmap result, int[] resourceIds) {
		for (int resId : resourceIds) {
			result = BitmapFactory.decodeResource(res, resId, options);
		}
		return result;
	}

	private Bitmap[] scale(Bitmap[] bitmaps, int scale, boolean filter) {
		for (int i = 0; i < bitmaps.length; i++) {
			// Slots left empty by a shorter id array stay empty.
			if (bitmaps[i] != null) {
				bitmaps[i] = scale(bitmaps[i], scale, true);
			}
		}
		return bitmaps;
	}

	/**
	 * The result is always square, because scale is used for both width and height.
	 */
	private Bitmap scale(Bitmap original, int scale, boolean filter) {
		return Bitmap.createScaledBitmap(original, scale, scale, filter);
	}

	/**
	 * The getters hand out the internal arrays, so an element a caller replaces is also seen by
	 * every other caller.
	 */
	@Override
	public Bitmap[] getGems() {
		return gems;
	}

	@Override
	public Bitmap[] getSparkles() {
		return sparkles;
	}

	@Override
	public Bitmap[] getAnimationSpehere() {
		return animSphere;
	}

	@Override
	public Bitmap[] getPrompts() {
		return prompts;
	}

	@Override
	public Bitmap[] getAnimExplosionBlue() {
		return animExplosionBlue;
	}

	@Override
	public Bitmap getSelection() {
		return selection;
	}
}
