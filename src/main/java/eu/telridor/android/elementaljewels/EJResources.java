/*
 * Process-wide store for audio handles, screen metrics and feature switches, kept in static fields
 * so every activity sees the same objects. LoaderActivity fills the metrics and loads each Music
 * and Sound from its path constant, and HelpActivity loads musicMenu itself if it is still null.
 * Loaders create a handle only when its field is null. The clean helpers dispose one handle and
 * tolerate null or a failing dispose.
 */
package eu.telridor.android.elementaljewels;

import eu.telridor.dutils.sfx.Music;
import eu.telridor.dutils.sfx.Sound;

public class EJResources {

	/**
	 * Feature switches, false as declared; HelpActivity passes MUSIC as the last argument of
	 * DUtilsSfx.playMusic together with VOLUME_MUSIC.
	 */
	public static boolean VIBRATIONS = false;
	public static boolean SOUNDS = false;
	public static boolean MUSIC = false;

	/**
	 * screen width in pixels
	 */
	public static int screenWidth = 0;

	/**
	 * screen height in pixels
	 */
	public static int screenHeight = 0;

	/**
	 * screen density scale factor
	 */
	public static float screenDpi = 1.0f;

	/**
	 * music volume
	 */
	public static final float VOLUME_MUSIC = 0.9f;

	/**
	 * sound effects volume
	 */
	public static final float VOLUME_SOUNDS = 0.9f;

	/**
	 * Asset paths passed to DUtilsSfx.loadMusic; PATH_MUSIC_MENU is loaded by both LoaderActivity
	 * and HelpActivity into the one shared musicMenu field.
	 */
	public final static String PATH_MUSIC_MENU = "music/menu.mp3";
	public final static String PATH_MUSIC_GAME = "music/game.mp3";

	/**
	 * LoaderActivity.loadSounds loads each sound path into its matching field below, with one
	 * progress step per sound; adding a sound means a new field, a new step there and a progress
	 * maximum larger than 31.
	 */
	public final static String PATH_SOUND_EL01 = "sounds/el_01.mp3";
	public final static String PATH_SOUND_EL02 = "sounds/el_02.mp3";
	public final static String PATH_SOUND_EL03 = "sounds/el_03.mp3";
	public final static String PATH_SOUND_EL04 = "sounds/el_04.mp3";
	public final static String PATH_SOUND_EL05 = "sounds/el_05.mp3";
	public final static String PATH_SOUND_f01 = "sounds/f_01.mp3";
	public final static String PATH_SOUND_f02 = "sounds/f_02.mp3";
	public final static String PATH_SOUND_f03 = "sounds/f_03.mp3";
	public final static String PATH_SOUND_f04 = "sounds/f_04.mp3";
	public final static String PATH_SOUND_WRONG = "sounds/wrong.ogg";
	public final static String PATH_SOUND_SELECT = "sounds/select.ogg";
	public final static String PATH_SOUND_FILL = "sounds/fill.ogg";
	public final static String PATH_SOUND_LEVER = "sounds/lever.ogg";
	public final static String PATH_SOUND_BUTTON = "sounds/button.ogg";
	public final static String PATH_SOUND_BUTTON2 = "sounds/button2.ogg";
	public final static String PATH_SOUND_SCREEN_SWITCH = "sounds/screen_switch.ogg";
	public final static String PATH_SOUND_SQUEAKY = "sounds/squeaky.ogg";
	public final static String PATH_SOUND_SFX01 = "sounds/sfx01.ogg";
	public final static String PATH_SOUND_SWIRL = "sounds/swirl.ogg";
	public final static String PATH_SOUND_ALARM01 = "sounds/alarm1.ogg";
	public final static String PATH_SOUND_OVER = "sounds/over.ogg";
	public final static String PATH_SOUND_VICTORY = "sounds/victory.ogg";
	public final static String PATH_SOUND_REFILL = "sounds/refill.ogg";
	public final static String PATH_SOUND_GLASS_BROKEN = "sounds/broken_glass.ogg";

	// music
	public static Music musicMenu = null;
	public static Music musicGame = null;

	// sound effects
	public static Sound soundEl01 = null;
	/**
	 * Each handle stays null until a loader fills it, and a null field is what triggers loading.
	 * After disposing a handle with the clean helpers, the caller must set the field back to null,
	 * or the disposed object will be handed out again.
	 */
	public static Sound soundEl02 = null;
	public static Sound soundEl03 = null;
	public static Sound soundEl04 = null;
	public static Sound soundEl05 = null;

	// sound effects
	public static Sound soundF01 = null;
	public static Sound soundF02 = null;
	public static Sound soundF03 = null;
	public static Sound soundF04 = null;

	public static Sound soundWrong = null;
	public static Sound soundSelect = null;
	public static Sound soundFill = null;
	public static Sound soundLever = null;
	public static Sound soundButton = null;
	public static Sound soundButton2 = null;
	public static Sound soundScreenSwitch = null;
	public static Sound soundSqueaky = null;
	public static Sound soundSfx01 = null;
	public static Sound soundSwirl = null;
	public static Sound soundAlarm01 = null;
	public static Sound soundOver = null;
	public static Sound soundVictory = null;
	public static Sound soundRefill = null;
	public static Sound soundGlassBroken = null;

	public static void clean() {

	}

	/**
	 * cleans the specified music file and releases all resources associated
	 * with it
	 * 
	 * @param music
	 *            music file to clean, may be null
	 */
	public static void cleanMusicFile(Music music) {

		// Null is skipped, so fields that were never loaded can be passed directly.
		if (music != null) {

			// Disposing does not clear the caller's field; any exception is printed and swallowed,
			// so it never reaches the caller.
			try {

				music.dispose();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * cleans the specified sound file and releases all resources associated
	 * with it
	 * 
	 * @param sound
	 *            sound file to clean, may be null
	 */
	public static void cleanSoundFile(Sound sound) {

		if (sound != null) {

			try {

				sound.dispose();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
