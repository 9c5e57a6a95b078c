/*
 * Passes the drawable resource ids for each sprite group to BitmapManagerBase. A single flag
 * chooses which of two gem image sets is used. The bomb, special, sparkle, prompt, animation and
 * selection images are the same either way.
 */
package eu.telridor.android.elementaljewels.system;

import eu.telridor.elementaljewels.free.R;
import eu.telridor.jewels.base.BitmapManagerBase;

public class EjBitmapManager extends BitmapManagerBase {

	/**
	 * Holds seven entries in the same positional order as jewelsResId, so either array can stand
	 * in for the other.
	 */
	private static final int[] gemsResId = { R.drawable.gem0a, R.drawable.gem1a, R.drawable.gem2a, R.drawable.gem3a, R.drawable.gem4a,
			R.drawable.gem5a, R.drawable.gem6a };
	private static final int[] jewelsResId = { R.drawable.gem0b, R.drawable.gem1b, R.drawable.gem2b, R.drawable.gem3b,
			R.drawable.gem4b, R.drawable.gem5b, R.drawable.gem6b };
	private static final int[] bombsResId = { R.drawable.bomb_circle, R.drawable.bomb_horizontal, R.drawable.bomb_vertical };
	private static final int[] specialResId = { R.drawable.sp01 };
	private static final int[] sparkleResId = { R.drawable.sparkle };
	/**
	 * The four prompt images are in the order down, up, left, right.
	 */
	private static final int[] promptsResId = { R.drawable.gem_prompt_down, R.drawable.gem_prompt_up, R.drawable.gem_prompt_left,
			R.drawable.gem_prompt_right };
	private static final int[] specialExpResId = { R.drawable.anim_sp_1, R.drawable.anim_sp_2, R.drawable.anim_sp_3, R.drawable.anim_sp_4 };
	private static final int[] selectionsResId = { R.drawable.gem_selected };

	/**
	 * True selects gemsResId and false selects jewelsResId.
	 */
	public EjBitmapManager(boolean gemsOrJewels) {
		super(gemsOrJewels ? gemsResId : jewelsResId, bombsResId, specialResId, sparkleResId, promptsResId,
				specialExpResId, selectionsResId);
	}
}
