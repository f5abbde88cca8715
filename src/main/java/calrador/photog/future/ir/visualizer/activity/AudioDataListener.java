/*
 * Feeds visualizer capture callbacks into owner.spectrumData, the array PlaybackTimerTask later
 * hands to the board layers. The four callbacks follow one rule: data is stored only while the
 * player position is above 0 and at most durationMs, with byte arrays first passing through
 * owner.toFloatArray. Once the position reaches or passes durationMs, loading is switched off
 * instead. Any exception, including one from the player lookup, is swallowed, so a failed frame
 * leaves the previous spectrumData in place.
 */
package calrador.photog.future.ir.visualizer.activity;

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer;

class AudioDataListener implements MusicVisualizer.VisualizerDataListener {
    MainVisualizer owner;

    AudioDataListener(MainVisualizer mainVisualizer) {
        this.owner = mainVisualizer;
    }

    @Override
    public void onFftCapture(byte[] data) {
        try {
            // A position equal to durationMs matches this first branch, so the else branch only
            // fires beyond durationMs; at position 0 or below neither branch runs.
            if (MainVisualizer.getPlayerController(owner).getPosition() <= owner.durationMs && MainVisualizer.getPlayerController(owner).getPosition() > 0) {
                owner.spectrumData = owner.toFloatArray(data);
            } else if (MainVisualizer.getPlayerController(owner).getPosition() >= owner.durationMs) {
                MainVisualizer.setLoading(owner,false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSpectrum(float[] spectrum) {
        try {
            if (MainVisualizer.getPlayerController(owner).getPosition() <= owner.durationMs && MainVisualizer.getPlayerController(owner).getPosition() > 0) {
                owner.spectrumData = spectrum;
            } else if (MainVisualizer.getPlayerController(owner).getPosition() >= owner.durationMs) {
                MainVisualizer.setLoading(owner,false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onWaveform(float[] waveform) {
        try {
            if (MainVisualizer.getPlayerController(owner).getPosition() <= owner.durationMs && MainVisualizer.getPlayerController(owner).getPosition() > 0) {
                owner.spectrumData = waveform;
            } else if (MainVisualizer.getPlayerController(owner).getPosition() >= owner.durationMs) {
                MainVisualizer.setLoading(owner,false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onWaveCapture(byte[] data) {
        try {
            if (MainVisualizer.getPlayerController(owner).getPosition() <= owner.durationMs && MainVisualizer.getPlayerController(owner).getPosition() > 0) {
                // Waveform bytes go through the same toFloatArray conversion as FFT bytes before
                // landing in spectrumData.
                owner.spectrumData = owner.toFloatArray(data);
            } else if (MainVisualizer.getPlayerController(owner).getPosition() >= owner.durationMs) {
                MainVisualizer.setLoading(owner,false);
            }
        } catch (Exception ignored) {
        }
    }
}
