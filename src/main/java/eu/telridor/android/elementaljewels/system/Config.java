/*
 * Holds game-wide constants and converts the Mode and Occur enums to and from the string keys
 * passed between screens. It also gives a localized label for an Occur. Strings go to enums only
 * through getOccur, which falls back to NORMAL.
 */
package eu.telridor.android.elementaljewels.system;

import android.content.Context;

import eu.telridor.elementaljewels.free.R;

public class Config {

	public static final int SCORE_MAX_RATE = 3;

	public static final int LEVELS_PER_STAGE = 21;

	public static final int STAGE_COUNTER = 3;

	public static final String MODE_CAMPAIGN = "MODE_CAMPAIGN";
	public static final String MODE_INFINITE = "MODE_INFINITE";
	public static final String MODE_NORMAL = "MODE_NORMAL";
	public static final String MODE_TIME = "MODE_TIME";
	public static final String MODE_CUSTOM = "MODE_CUSTOM";

	public static final String OCCUR_NORMAL = "OCCUR_NORMAL";
	public static final String OCCUR_RARE = "OCCUR_RARE";
	public static final String OCCUR_OFTEN = "OCCUR_OFTEN";

	public static enum Mode {
		NORMAL, CAMPAIGN, TIME, INFINITE, CUSTOM
	};
	
	public static enum Occur {
		RARE, NORMAL, OFTEN
	};
	
	public static enum State {
		STARTED, PAUSED, END
	};

	public static String getModeExtraString(Mode mode) {
		// Every Mode constant has a key, so null comes back only when mode itself is null.
		return mode == Mode.CAMPAIGN ? MODE_CAMPAIGN : mode == Mode.INFINITE ? MODE_INFINITE : mode == Mode.TIME ? MODE_TIME
				: mode == Mode.NORMAL ? MODE_NORMAL : mode == Mode.CUSTOM ? MODE_CUSTOM : null;
	}

	public static String getOccurString(Context context, Occur occur) {
		// Needs a Context to resolve the string resource and returns null for a null occur.
		return occur == Occur.NORMAL ? context.getString(R.string.text_occur_normal) :
				occur == Occur.RARE ? context.getString(R.string.text_occur_rare) :
					occur == Occur.OFTEN ? context.getString(R.string.text_occur_often) : null;
	}

	public static Occur getOccur(String occurString) {
		// A null or unknown string gives NORMAL, and so does OCCUR_NORMAL, which has no test of
		// its own.
		return occurString == null ? Occur.NORMAL : occurString.equals(OCCUR_RARE) ? Occur.RARE : 
			occurString.equals(OCCUR_OFTEN) ? Occur.OFTEN : Occur.NORMAL;
	}
	
	public static String getOccurExtraString(Occur occur) {
		return occur == Occur.NORMAL ? OCCUR_NORMAL : occur == Occur.RARE ? OCCUR_RARE : occur == Occur.OFTEN ? OCCUR_OFTEN : null;
	}
	
}
