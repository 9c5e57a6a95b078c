/*
 * Shares one SoundPool among all sound effects and keeps the activity's AssetManager, while each
 * Music gets its own MediaPlayer. Every Sound made here refers to this one pool, so effects are
 * played, stopped and unloaded through it.
 */
package eu.telridor.dutils.sfx;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Loads music and sound effects from the assets: music into MediaPlayers, effects into one
 * SoundPool.
 */
public class AndroidAudio {

    /**
     * The most streams the pool plays at the same time.
     */
    private static final int DEFAULT_MAX_STREAMS = 20;

    private final AssetManager assets;
    private final SoundPool soundPool;

    public AndroidAudio(Activity activity) {
        this(activity, DEFAULT_MAX_STREAMS);
    }

    public AndroidAudio(Activity activity, int maxStreams) {
        assets = activity.getAssets();
        // Effects use the music stream, so the media volume controls them together with the music.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    public AssetManager getAssets() {
        return assets;
    }

    public Music newMusic(AssetFileDescriptor descriptor) throws IOException {
        return new Music(descriptor);
    }

    public Sound newSound(AssetFileDescriptor descriptor) throws IOException {
        // The descriptor is closed in finally whether the load succeeds or throws, so callers
        // never close it themselves.
        try {
            return new Sound(soundPool, soundPool.load(descriptor, 1));
        } finally {
            descriptor.close();
        }
    }
}
