/*
 * Static front for AndroidAudio, Music and Sound. Loads open an asset descriptor by path and hand
 * it to AndroidAudio. The play helpers take the volume and an enabled switch from the caller, so
 * the sound and music options are checked on every call.
 */
package eu.telridor.dutils.sfx;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Loads and plays music and sounds. A load that fails prints why and returns null; play, pause and
 * stop take null and do nothing, and a disabled play plays nothing.
 */
public class DUtilsSfx {

    /**
     * The path is opened in the assets of the activity that AndroidAudio was built with.
     */
    public static Music loadMusic(AndroidAudio audio, String path, boolean looping) {
        return loadMusic(audio.getAssets(), audio, path, looping);
    }

    /**
     * The same load, but the path is opened in the given context's assets.
     */
    public static Music loadMusic(Context context, AndroidAudio audio, String path, boolean looping) {
        return loadMusic(context.getAssets(), audio, path, looping);
    }

    /**
     * Any exception, such as a missing asset or a failed prepare, ends in null, so callers must
     * expect null and can pass it straight to the play, pause and stop helpers.
     */
    private static Music loadMusic(AssetManager assets, AndroidAudio audio, String path, boolean looping) {
        try {
            final Music music = audio.newMusic(assets.openFd(path));
            // Looping is set on the player after the constructor has already prepared it.
            music.setLooping(looping);
            return music;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Sound loadSound(Context context, AndroidAudio audio, String path) {
        try {
            // openFd cannot open an asset stored compressed, and that failure also returns null.
            return audio.newSound(context.getAssets().openFd(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void playMusic(Music music, float volume, boolean enabled) {
        if (music != null && enabled) {
            // The volume is applied before play, so resuming after a pause also takes the current
            // volume.
            music.setVolume(volume);
            music.play();
        }
    }

    public static void pauseMusic(Music music) {
        if (music != null) {
            music.pause();
        }
    }

    public static void stopMusic(Music music) {
        if (music != null) {
            music.stop();
        }
    }

    public static void playSound(Sound sound, float volume, boolean enabled) {
        if (sound != null && enabled) {
            sound.play(volume);
        }
    }

    public static void stopSound(Sound sound) {
        if (sound != null) {
            sound.stop();
        }
    }
}
