package testsupport;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A device's AudioTrack in stream mode: a write blocks until the samples before it have played, so
 * a decoder feeding it runs at the song's own pace. Use with
 * {@code @Config(shadows = ShadowDeviceAudioTrack.class)}.
 */
@Implements(AudioTrack.class)
public class ShadowDeviceAudioTrack extends ShadowAudioTrack {
    @RealObject
    AudioTrack track;
    private long playStart;
    private long framesWritten;

    @Implementation
    @Override
    protected void play() {
        super.play();
        playStart = System.nanoTime();
        framesWritten = 0;
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        framesWritten += size / track.getChannelCount();
        long wait = playStart + framesWritten * 1_000_000_000L / track.getSampleRate() - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
