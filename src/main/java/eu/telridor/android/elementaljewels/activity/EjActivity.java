/*
 * Base activity for the menu screens: it holds one Handler for posting work back to the UI thread
 * and loads the promo button animation on every create.
 */
package eu.telridor.android.elementaljewels.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import eu.telridor.elementaljewels.free.R;

/**
 * Base of the menu screens: a handler on the UI thread and the promo button animation.
 */
public class EjActivity extends Activity {

	/**
	 * Built while the activity is constructed, so it posts to the looper of that thread, which for
	 * an activity is the main one.
	 */
	protected final Handler handler = new Handler();
	protected Animation animationPromoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animationPromoButton = AnimationUtils.loadAnimation(this, R.anim.anim_promo_button);
	}
}
