/*
 * Starts the Exchanger library with its key and shows its finish screen for an activity. Both
 * calls catch and print any Exception or Error, so failures never reach the caller.
 */
package eu.telridor.thirds.metaps;

import android.app.Activity;

import com.metaps.Exchanger;

/**
 * Used to create a full Exit screen for the game
 * 
 */
public class MetApsExchanger {

	private static final String KEY = "YOUR_EXCHANGER_KEY";

	public static void init(Activity ac) {
		try {
			Exchanger.start(ac, KEY, 2, false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public static void showExitScreen(Activity ac) {
		try {
			Exchanger.showFinishScreen(ac, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
