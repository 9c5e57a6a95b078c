/*
 * Pairs a SoundPool with one loaded sound id and remembers the stream id returned by the latest
 * play.
 */
package eu.telridor.dutils.sfx;

import android.media.SoundPool;

/**
 * A sound effect loaded into a SoundPool; stop ends the stream it last played.
 */
public class Sound {

    private final SoundPool soundPool;
    private final int soundId;
    private int streamId;

    public Sound(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    public void play(float volume) {
        // Equal left and right volume, priority 0, no loop and normal rate; each play overwrites
        // streamId, so only the newest stream can be stopped here.
        streamId = soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

    public void stop() {
        soundPool.stop(streamId);
    }

    public void dispose() {
        soundPool.unload(soundId);
    }
}
