/*
 * Loads images for a given gem size from a Context and hands them out as single bitmaps or arrays.
 */
package eu.telridor.jewels.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapManager {
	void load(Context c, int gemSize);

	Bitmap getSelection();

	Bitmap[] getPrompts();

	Bitmap[] getGems();

	Bitmap[] getSparkles();

	Bitmap[] getAnimationSpehere();

	Bitmap[] getAnimExplosionBlue();
}
