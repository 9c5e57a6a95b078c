/*
 * Shows a statistics screen built from the one stored stats row. onCreate opens the database,
 * inflates ten row views into a LinearLayout, wires the back button and fills every row from one
 * cursor. Menu music starts on each resume and pauses on each pause. Back, from the button or the
 * system key, closes the database and finishes the activity, and onDestroy closes it once more.
 */
package eu.telridor.android.elementaljewels.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.android.elementaljewels.database.EJDbAdapter;
import eu.telridor.dutils.sfx.AndroidAudio;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.elementaljewels.free.R;

import java.util.ArrayList;

public class StatsActivity extends EjActivity
{
	/*
	 * DECLARATION ROWS
	 */

	private static final int STATS_COUNTER = 10;
	private EJDbAdapter ejDb;
	/**
	 * Row views in display order, as fillStats indexes them: 0 is games played, 1 is time spent,
	 * and 2 to 9 are the eight element counts.
	 */
	private ArrayList<View> statViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_stats);

		ejDb = new EJDbAdapter(getApplicationContext());
		// Must run before fillStats, which queries through ejDb; failures are only printed here.
		openDatabase();

		LinearLayout layoutStats = (LinearLayout) findViewById(R.id.layout_stats_computer_layout);
		// fillStats reads indexes 0 to 9, so at least ten rows must exist before it runs.
		createStatViews(layoutStats, statViews, STATS_COUNTER);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});

		fillStats();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startMusic();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		pauseMusic();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		closeDatabase();
	}

	@Override
	public void onBackPressed()
	{
		backAction();
	}

	/**
	 * Leaves the statistics screen towards the menu
	 */
	private void backAction()
	{
		openActivity(new Intent(getApplicationContext(), MenuActivity.class));
	}

	/**
	 * Closes the database and finishes the current activity
	 *
	 * @param intent	intent of the target activity (not started here)
	 */
	private void openActivity(Intent intent)
	{
		closeDatabase();
		finish();
	}

	private void openDatabase()
	{
		try
		{
			if (ejDb == null)
				ejDb = new EJDbAdapter(getApplicationContext());

			ejDb.open();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void closeDatabase()
	{
		try
		{
			if (ejDb != null)
				ejDb.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void createStatViews(ViewGroup vgRoot, ArrayList<View> views, int statsCounter)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Emptying the list restarts indexes at 0; views already added to vgRoot stay in the
		// layout.
		views.clear();

		for (int i = 0; i < statsCounter; i++)
		{
			View view = inflater.inflate(R.layout.elem_stats, null);
			views.add(view);
			vgRoot.addView(view);
		}
	}

	private void fillStats()
	{
		// The adapter moves the cursor to its first row, so getInt reads that row directly. Column
		// indexes follow its projection: 0 is row_id, 1 to 8 are fire through special, 9 is games
		// and 10 is time.
		Cursor cStats = ejDb.fetchAllStats();

		updateScoreView(statViews.get(0), getString(R.string.text_games_played) + ":", cStats.getInt(9));

		// Column 10 holds seconds, which formatTime turns into hours, minutes and seconds.
		updateTimeView(statViews.get(1), getString(R.string.text_time_spent) + ":", formatTime(cStats.getInt(10)));

		updateScoreView(statViews.get(2), getString(R.string.elem_fire) + ":", cStats.getInt(1));
		updateScoreView(statViews.get(3), getString(R.string.elem_ice) + ":", cStats.getInt(2));
		updateScoreView(statViews.get(4), getString(R.string.elem_earth) + ":", cStats.getInt(3));

		updateScoreView(statViews.get(5), getString(R.string.elem_electricity) + ":", cStats.getInt(4));
		updateScoreView(statViews.get(6), getString(R.string.elem_water) + ":", cStats.getInt(5));
		updateScoreView(statViews.get(7), getString(R.string.elem_air) + ":", cStats.getInt(6));
		updateScoreView(statViews.get(8), getString(R.string.elem_poison) + ":", cStats.getInt(7));

		updateScoreView(statViews.get(9), getString(R.string.elem_special) + ":", cStats.getInt(8));

		cStats.close();
	}

	public static String  formatTime(int sec)
	{
		// Float division then a cast truncates toward zero, so for 3725 seconds hour is 1, the
		// remainder 125 gives 2 minutes, 5 seconds remain, and the result is "1h 2m 5s " with a
		// trailing space.
		int hour = (int) (((float)sec) / 3600);

		sec %= 3600;
		int min = (int) (((float)sec) / 60);

		sec %= 60;

		return hour + "h " + min + "m " + sec + "s ";
	}

	/**
	 * Update the views with the specific text
	 *
	 * @param view item to update
	 * @param name name of the item
	 * @param value the value in the format
	 */
	private void updateScoreView(View view, String name, int value)
	{
		((TextView) view.findViewById(R.id.elem_stats_name)).setText(name);
		((TextView) view.findViewById(R.id.elem_stats_value)).setText("" + value);
	}

	/**
	 * Update the views with the specific text
	 *
	 * @param view item to update
	 * @param name name of the item
	 * @param value the value in the format
	 */
	private void updateTimeView(View view, String name, String value)
	{
		((TextView) view.findViewById(R.id.elem_stats_name)).setText(name);
		((TextView) view.findViewById(R.id.elem_stats_value)).setText(value);
	}

	/*
	 * Music
	 */

	/**
	 * Starts a menu music
	 */
	private void startMusic()
	{
		// The music is loaded into the static EJResources field only while it is null, so later
		// resumes reuse the loaded track.
		if (EJResources.musicMenu == null)
			EJResources.musicMenu = DUtilsSfx.loadMusic(new AndroidAudio(this), EJResources.PATH_MUSIC_MENU, true);

		DUtilsSfx.playMusic(EJResources.musicMenu, EJResources.VOLUME_MUSIC, EJResources.MUSIC);
	}

	/**
	 * Pause the menu music
	 */
	private void pauseMusic()
	{
		// Pauses the same static track that startMusic played.
		DUtilsSfx.pauseMusic(EJResources.musicMenu);
	}
}
