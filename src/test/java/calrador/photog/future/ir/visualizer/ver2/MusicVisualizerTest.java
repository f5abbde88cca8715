package calrador.photog.future.ir.visualizer.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Media;

/** The mp3 decoder's spectrum puts a sine tone's energy in the band of the tone; a missing song ends its start. */
@RunWith(RobolectricTestRunner.class)
public class MusicVisualizerTest {

    /** The band with the most energy, summed over the spectra of the whole song. */
    private static int loudestBand(int hz) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File mp3 = Media.song(activity.getCacheDir(), "tone" + hz + ".mp3", 2, hz, true, "Tone", "Test");
        // The analysis twolineHope asks for, the theme the catalog opens in decoding mode.
        MusicVisualizer decoder = new MusicVisualizer(activity, 1, new MusicVisualizer.AnalyzerConfig(2, 4, 1),
                mp3.getAbsolutePath(), new MusicVisualizer.StateListener() {
            @Override
            public void onStateChanged(MusicVisualizer.PlaybackState state) {
            }

            @Override
            public void onPrepared() {
            }
        });
        double[] sum = new double[decoder.captureSize / 2];
        int[] spectra = new int[1];
        decoder.setDataListener(new MusicVisualizer.VisualizerDataListener() {
            @Override
            public void onSpectrum(float[] spectrum) {
                for (int i = 0; i < sum.length; i++) {
                    sum[i] += spectrum[i];
                }
                spectra[0]++;
            }

            @Override
            public void onWaveform(float[] spectrum) {
            }

            @Override
            public void onFftCapture(byte[] data) {
            }

            @Override
            public void onWaveCapture(byte[] data) {
            }
        });
        decoder.start2(false);
        decoder.playbackThread.join(60_000);
        assertTrue(spectra[0] > 50);
        int best = 1;
        for (int i = 1; i < sum.length; i++) {
            if (sum[i] > sum[best]) {
                best = i;
            }
        }
        return best;
    }

    /** A song the decoder can't open ends the wait: start2 returns without playing. */
    @Test
    public void aMissingSongDoesNotHangTheStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicVisualizer decoder = new MusicVisualizer(activity, 1, new MusicVisualizer.AnalyzerConfig(2, 4, 1),
                new File(activity.getCacheDir(), "missing.mp3").getAbsolutePath(), new MusicVisualizer.StateListener() {
            @Override
            public void onStateChanged(MusicVisualizer.PlaybackState state) {
            }

            @Override
            public void onPrepared() {
            }
        });
        Thread start = new Thread(() -> decoder.start2(false));
        start.start();
        start.join(10_000);
        assertFalse(start.isAlive());
    }

    @Test
    public void loudestBandIsWhereTheToneIs() throws Exception {
        int low = loudestBand(440);
        int high = loudestBand(3000);
        // Bands are evenly spaced from 0 Hz, so the band index grows with the tone's frequency.
        assertEquals(3000.0 / 440.0, (double) high / low, 0.5);
    }
}
