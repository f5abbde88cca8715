package fft;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * The one-dimensional double FFT of JTransforms, under the name MusicVisualizer uses.
 */
public class Fft {
    private final DoubleFFT_1D fft;

    public Fft(long n) {
        fft = new DoubleFFT_1D(n);
    }

    public void realForward(double[] a) {
        fft.realForward(a);
    }

    public void complexForward(double[] a) {
        fft.complexForward(a);
    }
}
