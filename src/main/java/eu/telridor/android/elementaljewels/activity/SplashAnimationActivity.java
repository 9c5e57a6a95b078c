package eu.telridor.android.elementaljewels.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import eu.telridor.elementaljewels.free.R;

/**
 * Activity that displays the Doctor Logo over the splash screen image.
 * 
 * @see SplashScreenActivity
 * 
 */
public class SplashAnimationActivity extends Activity {

	// ---Handler--------------------------------------------------------------------
	private final Handler handler = new Handler();

	private ImageView logoDoctor;

	private TextView text;

	private AnimationRunnable animationRunnable = new AnimationRunnable();

	/*
	 * ------------------------------------------------------------------------
	 * 
	 * onCreate
	 * 
	 * The method is called when the Activity is created * @param
	 * savedInstanceState a reference to the parameter object Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_splash_screen2);

		text = (TextView) findViewById(R.id.splash_screen2_text);
		logoDoctor = (ImageView) findViewById(R.id.splash_screen2_logo_doctor);
	}

	/*
	 * ------------------------------------------------------------------------
	 * 
	 * onResume
	 * 
	 * The method is called when the Activity is resumed.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// start splash immediately
		// the user should be able to interrupt
		// the splash screen animation at any moment with the onTouchEvent
		// method
		if (animationRunnable != null) {

			animationRunnable.startAnimation();
		}
	}

	/*
	 * ------------------------------------------------------------------------
	 * 
	 * onPause
	 * 
	 * The method is called when the Activity is paused.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if (animationRunnable != null) {

			animationRunnable.stopAnimation();
		}
	}

	/*
	 * ------------------------------------------------------------------------
	 * 
	 * onDestroy
	 * 
	 * The method is called when the Activity is destroyed.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (animationRunnable != null) {

			animationRunnable.stopAnimation();
		}
	}

	/*
	 * ------------------------------------------------------------------------
	 * 
	 * onTouchEvent
	 * 
	 * The method is called when a touch event is registered
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN skips the sequence, and isFinishing keeps repeated taps from launching
		// the menu twice. Stopping first removes a pending step. All events are consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !this.isFinishing()) {

			if (animationRunnable != null) {

				animationRunnable.stopAnimation();
			}

			startActivityAndFinish(getMenuIntent());
		}

		return true;
	}
	
	private void startActivityAndFinish(Intent intent) {
	    
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.finish();
    }
	
    private Intent getMenuIntent() {
        
        return new Intent(getApplicationContext(), MenuActivity.class);
    }

	/**
	 * Three steps on the UI handler. Step 1 fades the text in; 1400 ms later step 2 runs the logo
	 * animation; 2500 ms after that step 3 opens the menu. A step schedules the next one only
	 * while running is true.
	 */
	class AnimationRunnable implements Runnable {

		private static final int DEFAULT_START_FRAME = 1;

		private boolean running = false;
		private int counter = DEFAULT_START_FRAME;

		/**
		 * counter is not reset, so resuming after a pause continues with the next step rather than
		 * replaying. For example, a pause after step 1 means step 2 runs as soon as the activity
		 * resumes.
		 */
		public void startAnimation() {

			running = true;
			handler.post(this);
		}

		public void stopAnimation() {

			running = false;
			handler.removeCallbacks(this);
		}

		public void run() {

			// Once counter passes 3, a run does nothing. Step 3 also needs running and not
			// finishing, so a menu already opened by a touch is not opened a second time.
			if (counter == 1) {

				logoDoctor.setVisibility(View.GONE);

				// start animation on text with fade in mode
				final Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
						android.R.anim.fade_in);
				// The fade lasts 750 ms and fits inside the 1400 ms before step 2 replaces the
				// text.
				fadeInAnimation.setDuration(750);

				text.startAnimation(fadeInAnimation);
				text.setVisibility(View.VISIBLE);

				// schedule the next animation step
				if (running) {

					handler.postDelayed(animationRunnable, 1400);
				}

			} else if (counter == 2) {

				// set the text invisible and start animating the Doctor Logo
				text.setVisibility(View.GONE);

				final Animation animationLogoDoctor = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.anim_logo_doctor2);
				// Clears any logo animation still in progress so the new one starts from its
				// beginning.
				animationLogoDoctor.reset();
				logoDoctor.clearAnimation();
				logoDoctor.startAnimation(animationLogoDoctor);
				logoDoctor.setVisibility(View.VISIBLE);

				if (running) {

					// now launch menu after it animation ends
					handler.postDelayed(animationRunnable, 2500);
				}

			} else if (counter == 3 && !isFinishing() && running) {

				startActivityAndFinish(getMenuIntent());
			}

			counter++;
		}
	}
}
