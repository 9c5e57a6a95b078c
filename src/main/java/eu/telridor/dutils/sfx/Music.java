/*
 * Keeps a MediaPlayer and a prepared flag in step: the constructor sets the source and prepares,
 * stop clears the flag, and play prepares again while it is clear, because a stopped MediaPlayer
 * needs prepare before it can start. play, pause, stop and dispose are synchronized, so these
 * steps do not interleave across threads.
 */
package eu.telridor.dutils.sfx;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A music track played by its own MediaPlayer. After stop the player is prepared again on the next
 * play.
 */
public class Music {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;

    public Music(AssetFileDescriptor descriptor) throws IOException {
        try {
            // The offset and length pick out this asset's bytes inside the package file that the
            // descriptor points to.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
        } finally {
            // Closed even when setDataSource throws, so a failed load leaves no descriptor open.
            descriptor.close();
        }
        mediaPlayer.prepare();
        prepared = true;
    }

    public synchronized void play() {
        // Returns early while playing, so repeated play calls do not restart the track.
        if (mediaPlayer.isPlaying()) {
            return;
        }
        try {
            if (!prepared) {
                mediaPlayer.prepare();
                prepared = true;
            }
            mediaPlayer.start();
        } catch (IOException e) {
            // A failed prepare is only printed, and prepared stays false, so the next play tries
            // to prepare again.
            e.printStackTrace();
        }
    }

    public synchronized void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        // Stops only a prepared player, so a second stop in a row does nothing.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public synchronized void dispose() {
        // Goes through stop so the flag is cleared before release; the object cannot be played
        // after dispose.
        stop();
        mediaPlayer.release();
    }
}
