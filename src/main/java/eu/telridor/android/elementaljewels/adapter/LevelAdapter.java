package eu.telridor.android.elementaljewels.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.telridor.android.elementaljewels.memory.EJKey;
import eu.telridor.android.elementaljewels.memory.EJMemory;
import eu.telridor.android.elementaljewels.system.Config;
import eu.telridor.android.elementaljewels.utils.Utils;
import eu.telridor.elementaljewels.free.R;

import java.util.ArrayList;

/**
 * Holds 21 level tiles inflated up front; getView always returns these and never uses convertView.
 */
public class LevelAdapter extends BaseAdapter
{
	// Members
	private ArrayList<View> list = new ArrayList<View>();
	private int unlockedLevels = 0;

	/**
	 * Loads an adapter with level views
	 *
	 * @param context context for inflater
	 * @param stageNr number of the stage
	 * @param levelWidth the width of the level
	 * @param levelHeight the height of the level
	 */
	public LevelAdapter(Context context, int stageNr, int levelWidth, int levelHeight)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One shared params object fixes every tile to the given size.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(levelWidth, levelHeight);

		// Create locked levels
		for (int i = 0; i < Config.LEVELS_PER_STAGE; i++)
		{
			// Inflate the level layout
			View view = inflater.inflate(R.layout.game_level_view, null);
			view.setLayoutParams(params);

			// Update the level
			view.setBackgroundResource(R.xml.menu_level_view_locked);

			list.add(view);
		}

		// Load all data
		updateValues(context, stageNr);
	}

	/**
	 * Updates the current level resources
	 *
	 * @param context context for level view background
	 * @param stageNr current stage number
	 */
	public void updateValues(Context context, int stageNr)
	{
		// A stored value n unlocks tiles 0 to n.
		unlockedLevels = EJMemory.readInt(context, EJMemory.getStagePath(stageNr), EJKey.KEY_LEVEL_UNLOCKED);

		if (unlockedLevels < 0)
			unlockedLevels = 0;

		// Clamped to 0..20 so the inclusive loop stays within the 21 tiles; a negative value still
		// unlocks the first tile.
		if (unlockedLevels >= Config.LEVELS_PER_STAGE)
			unlockedLevels = 20;

		// First level is always unlocked
		for (int i = 0; i <= unlockedLevels; i++)
		{
			// Tiles above the unlocked index are not touched here.
			View view = list.get(i);
			if (view != null)
				updateLevelView(context, stageNr, view, i);
		}
	}

	public void updateLevelView(Context context, int stageNr, View view, int levelNr)
	{
		TextView title = (TextView) view.findViewById(R.id.game_level_view_title);
		TextView time = (TextView) view.findViewById(R.id.game_level_view_best_time);
		ImageView score = (ImageView) view.findViewById(R.id.game_level_view_score);

		int scoreValue = EJMemory.readInt(context, EJMemory.getStagePath(stageNr), EJKey.getLevelKey(EJKey.KEY_LEVEL_SCORE, levelNr));
		int timeValue = EJMemory.readInt(context, EJMemory.getStagePath(stageNr), EJKey.getLevelKey(EJKey.KEY_LEVEL_TIME, levelNr));

		view.setBackgroundResource(R.xml.menu_level_view_unlocked);

		// The addition runs before the concatenation, so index 0 shows "1".
		title.setText(levelNr + 1 + "");
		time.setText(Utils.formatTime(context, timeValue));
		score.setImageResource(Utils.getScoreStar(scoreValue));
	}

	/*
	 * ADAPTER FUNCTIONS
	 */

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Locked tiles report id -1, which lets click handlers tell them apart from unlocked ones.
		return position <= unlockedLevels ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		if (list != null && list.get(position) != null)
			v = list.get(position);

		return v;
	}
}
