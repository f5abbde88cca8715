package app.audio;

/**
 * Discrete Fourier transform of one length n, in place, with the forward sign exp(-2*pi*i*j*k/n).
 * Any n works: a power of two goes through radix-2 directly, other lengths (an mp3 frame of 2304
 * stereo samples is 2^8 * 9) through Bluestein's chirp-z form on the next power of two.
 */
public class Fft {
    private final int n;

    public Fft(long n) {
        this.n = (int) n;
    }

    /**
     * Transforms the first n real values of a. The result is packed into the same n slots:
     * a[2k] = Re[k] and a[2k+1] = Im[k] for 0 < k < n/2, a[0] = Re[0], and a[1] = Re[n/2] when n
     * is even, Im[(n-1)/2] when n is odd (with a[n-1] = Re[(n-1)/2]). Slots past n are untouched.
     */
    public void realForward(double[] a) {
        double[] re = new double[n];
        double[] im = new double[n];
        System.arraycopy(a, 0, re, 0, n);
        transform(re, im);
        a[0] = re[0];
        if (n % 2 == 0) {
            a[1] = re[n / 2];
            for (int k = 1; k < n / 2; k++) {
                a[2 * k] = re[k];
                a[2 * k + 1] = im[k];
            }
        } else if (n > 1) {
            int half = (n - 1) / 2;
            a[1] = im[half];
            for (int k = 1; k < half; k++) {
                a[2 * k] = re[k];
                a[2 * k + 1] = im[k];
            }
            a[n - 1] = re[half];
        }
    }

    /**
     * Transforms n complex values stored as (re, im) pairs in the first 2n slots of a.
     */
    public void complexForward(double[] a) {
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = a[2 * i];
            im[i] = a[2 * i + 1];
        }
        transform(re, im);
        for (int i = 0; i < n; i++) {
            a[2 * i] = re[i];
            a[2 * i + 1] = im[i];
        }
    }

    private void transform(double[] re, double[] im) {
        if (n <= 1) {
            return;
        }
        if ((n & (n - 1)) == 0) {
            radix2(re, im);
        } else {
            bluestein(re, im);
        }
    }

    /**
     * X[k] = conj(w[k]) * sum x[j] conj(w[j]) w[k-j] with w[j] = exp(i*pi*j^2/n): a convolution,
     * done as a circular one of power-of-two length m >= 2n-1.
     */
    private void bluestein(double[] re, double[] im) {
        int m = 1;
        while (m < 2 * n - 1) {
            m <<= 1;
        }
        double[] wr = new double[n];
        double[] wi = new double[n];
        for (int j = 0; j < n; j++) {
            // j*j mod 2n keeps the angle small and exact for long inputs.
            long sq = ((long) j * j) % (2L * n);
            double angle = Math.PI * sq / n;
            wr[j] = Math.cos(angle);
            wi[j] = Math.sin(angle);
        }
        double[] ar = new double[m];
        double[] ai = new double[m];
        for (int j = 0; j < n; j++) {
            // x[j] * conj(w[j])
            ar[j] = re[j] * wr[j] + im[j] * wi[j];
            ai[j] = im[j] * wr[j] - re[j] * wi[j];
        }
        double[] br = new double[m];
        double[] bi = new double[m];
        br[0] = wr[0];
        bi[0] = wi[0];
        for (int j = 1; j < n; j++) {
            br[j] = br[m - j] = wr[j];
            bi[j] = bi[m - j] = wi[j];
        }
        radix2(ar, ai, m);
        radix2(br, bi, m);
        for (int k = 0; k < m; k++) {
            double r = ar[k] * br[k] - ai[k] * bi[k];
            ai[k] = ar[k] * bi[k] + ai[k] * br[k];
            ar[k] = r;
        }
        // inverse transform as conj(FFT(conj(x))) / m
        for (int k = 0; k < m; k++) {
            ai[k] = -ai[k];
        }
        radix2(ar, ai, m);
        for (int k = 0; k < n; k++) {
            double cr = ar[k] / m;
            double ci = -ai[k] / m;
            // times conj(w[k])
            re[k] = cr * wr[k] + ci * wi[k];
            im[k] = ci * wr[k] - cr * wi[k];
        }
    }

    private void radix2(double[] re, double[] im) {
        radix2(re, im, n);
    }

    private static void radix2(double[] re, double[] im, int len) {
        for (int i = 1, j = 0; i < len; i++) {
            int bit = len >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int size = 2; size <= len; size <<= 1) {
            double angle = -2 * Math.PI / size;
            double stepR = Math.cos(angle);
            double stepI = Math.sin(angle);
            int half = size / 2;
            for (int start = 0; start < len; start += size) {
                double wr = 1;
                double wi = 0;
                for (int k = 0; k < half; k++) {
                    int p = start + k;
                    int q = p + half;
                    double tr = re[q] * wr - im[q] * wi;
                    double ti = re[q] * wi + im[q] * wr;
                    re[q] = re[p] - tr;
                    im[q] = im[p] - ti;
                    re[p] += tr;
                    im[p] += ti;
                    double nwr = wr * stepR - wi * stepI;
                    wi = wr * stepI + wi * stepR;
                    wr = nwr;
                }
            }
        }
    }
}
