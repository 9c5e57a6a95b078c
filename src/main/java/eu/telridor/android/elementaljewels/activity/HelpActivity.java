/*
 * Shows the help layout and keeps the shared menu music playing only while this screen is in
 * front: onResume loads EJResources.musicMenu if no earlier screen did, then plays it at
 * VOLUME_MUSIC with the MUSIC switch, and onPause pauses it.
 */
package eu.telridor.android.elementaljewels.activity;

import android.os.Bundle;

import eu.telridor.android.elementaljewels.EJResources;
import eu.telridor.dutils.sfx.AndroidAudio;
import eu.telridor.dutils.sfx.DUtilsSfx;
import eu.telridor.elementaljewels.free.R;

public class HelpActivity extends EjActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_help);
	}

	@Override
	protected void onResume() {

		super.onResume();

		startMusic();
	}

	@Override
	protected void onPause() {

		super.onPause();

		pauseMusic();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void startMusic() {

		// Loading here as well lets the screen play music even if musicMenu is still null.
		if (EJResources.musicMenu == null) {

			EJResources.musicMenu = DUtilsSfx.loadMusic(new AndroidAudio(this),
					EJResources.PATH_MUSIC_MENU, true);
		}

		DUtilsSfx.playMusic(EJResources.musicMenu, EJResources.VOLUME_MUSIC,
				EJResources.MUSIC);
	}

	private void pauseMusic() {

		DUtilsSfx.pauseMusic(EJResources.musicMenu);
	}
}
