/*
 * Shows the splash layout for about 1.5 seconds, then starts SplashAnimationActivity and finishes.
 * LoaderRunnable is posted on resume and removed on pause and destroy. A touch-down cancels it and
 * launches the next screen at once; both paths go through startActivityAndFinish.
 */
package eu.telridor.android.elementaljewels.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import eu.telridor.elementaljewels.free.R;

/**
 * Splash Screen
 */
public class SplashScreenActivity extends Activity {

	// ---Handler--------------------------------------------------------------------
	private final Handler handler = new Handler();

	private LoaderRunnable loaderRunnable = new LoaderRunnable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_splash_screen);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// start splash immediately. The user should be able
		// to interrupt the splash screen animation at any moment with the onTouchEvent
		// method
		if (loaderRunnable != null) {

			loaderRunnable.startAnimation();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (loaderRunnable != null) {

			loaderRunnable.stopAnimation();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (loaderRunnable != null) {

			loaderRunnable.stopAnimation();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the first ACTION_DOWN launches, because isFinishing is true after finish; stopping
		// the runnable first keeps a pending tick from launching a second time. Returning true
		// consumes every event.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !this.isFinishing()) {

			if (loaderRunnable != null) {

				loaderRunnable.stopAnimation();
			}

			startActivityAndFinish(getSplashAnimationIntent());
		}

		return true;
	}

    private void startActivityAndFinish(Intent intent) {

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.finish();
    }

    private Intent getSplashAnimationIntent() {

        return new Intent(getApplicationContext(), SplashAnimationActivity.class);
    }

	class LoaderRunnable implements Runnable {

		private boolean running = false;
		/**
		 * Elapsed milliseconds, kept across a pause so a resumed splash continues where it stopped
		 * rather than restarting.
		 */
		private int counter = 0;

		public void startAnimation() {

			running = true;
			handler.post(this);
		}

		public void stopAnimation() {

			running = false;
			handler.removeCallbacks(this);
		}

		public void run() {

			// The first run sees counter 0 and reschedules itself every 100 ms. After 15 ticks
			// counter is 1500, so the 16th run, about 1500 ms after start, takes the launch
			// branch.
			if (running && counter < 1500) {

				counter += 100;
				handler.postDelayed(this, 100);

			} else {

				// now launch the splash animation once the delay has passed
				if (running && !isFinishing()) {

				    startActivityAndFinish(getSplashAnimationIntent());
				}
			}
		}
	}
}
