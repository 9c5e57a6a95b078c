package eu.telridor.jewels.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Source of the game's bitmaps; load receives the Context and the gem size.
 */
public interface BitmapManager {
	public abstract void load(Context c, int gemSize);

	public abstract Bitmap getSelection();

	public abstract Bitmap[] getPrompts();

	public abstract Bitmap[] getGems();

	public abstract Bitmap[] getSparkles();

	public abstract Bitmap[] getAnimationSpehere();

	public abstract Bitmap[] getAnimExplosionBlue();
}
