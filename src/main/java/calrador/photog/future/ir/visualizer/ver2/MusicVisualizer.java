/*
 * Plays an audio source and feeds visualization data to a VisualizerDataListener, in one of two
 * modes picked by the constructor used. Mode 0 attaches an Android Visualizer to a MediaPlayer
 * session and forwards its waveform or FFT byte captures. Mode 1 first scans a file on a
 * background thread for frame count, duration and sample rate and builds an AudioTrack. Then play
 * starts a thread that decodes each frame with the javazoom Bitstream and Decoder, writes the PCM
 * to the AudioTrack and emits either a windowed FFT spectrum or scaled amplitudes. The threads
 * coordinate through the volatile flags prepared, stopRequested and outputReady and the shared
 * PlaybackState, while position, pause, seek and start dispatch on mode.
 */
package calrador.photog.future.ir.visualizer.ver2;

import static app.videoencoder.VisualUtils.logDebug;
import static app.videoencoder.VisualUtils.logIf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import fft.Fft;

public class MusicVisualizer {
    Context context;
    /**
     * Set true by the scan thread only after audioTrack exists; runPlaybackLoop and start2 poll it
     * before touching the decoder path.
     */
    volatile boolean prepared;
    private FileInputStream fileStream;

    private Bitstream bitstream;
    PlaybackState state;
    MediaPlayer mediaPlayer;
    private double[] window;
    /**
     * 0 selects the MediaPlayer path and 1 the decode path; the first constructor sets 0 and the
     * second always sets 1, whatever its own mode argument is.
     */
    int mode;
    /**
     * Reused for every frame and handed to the callback each time, so listeners see it overwritten
     * on the next frame.
     */
    float[] spectrum;
    AnalyzerConfig config;
    /**
     * play allocates this many floats; the FFT path fills only the first captureSize/2 of them.
     */
    public int captureSize = 1000;
    Thread playbackThread;
    private AudioTrack audioTrack;
    VisualizerDataListener callback;
    public boolean fftEnabled;
    public boolean spectrumMode;
    int frameCount = 0;
    String sourcePath;
    boolean startPending = false;
    Visualizer visualizer;
    /**
     * Checked by the playback loop once per frame; pause, seekTo, play and release raise it to end
     * that thread.
     */
    volatile boolean stopRequested;
    /**
     * True once the playback loop reaches its first frame at or after the requested position;
     * isPlaying reports it in mode 1.
     */
    volatile boolean outputReady;

    /**
     * Shared by the scan thread, the playback thread and the getters; msPerFrame converts between
     * milliseconds and frame indices.
     */
    public static class PlaybackState {
        String errorMessage;
        int frameIndex = 0;
        public int totalMs = 0;
        public float msPerFrame = 0;
        public int totalFrames = 0;
        int sampleRate = 41000;
        /**
         * Cleared only when scanning or decoding throws; start2 keeps waiting only while this is
         * true and prepared is false.
         */
        volatile boolean ready = true;
    }

    public interface StateListener {
        public void onStateChanged(final PlaybackState state);

        public void onPrepared();
    }

    public interface VisualizerDataListener {
        public void onWaveform(float[] spectrum);

        public void onSpectrum(float[] spectrum);

        public void onFftCapture(byte[] data);

        public void onWaveCapture(byte[] data);
    }


    /**
     * spectrum == 1 selects FFT capture and any other value waveform capture; the caller thread
     * sleeps two seconds before the first Visualizer is released and a new one is configured.
     */
    public MusicVisualizer(Context context, int spectrum, MediaPlayer mediaPlayer) throws InterruptedException {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        this.mode = 0;
        this.context = context;
        this.mediaPlayer = mediaPlayer;
        this.state = new PlaybackState();
        outputReady = false;
        boolean waveForm = true;
        boolean fft = false;
        if (spectrum == 1) {
            fft = true;
            waveForm = false;
        }

        Thread.sleep(2000);

        visualizer.release();
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Index 1 of getCaptureSizeRange is the largest supported capture size.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_PEAK_RMS);
        visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
        // Captures arrive at the maximum rate and go straight to callback, which setDataListener
        // must have set before then; the waveForm and fft flags decide which of the two methods
        // fires.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {

                callback.onFftCapture(bytes);

            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                callback.onWaveCapture(bytes);
            }
        }, Visualizer.getMaxCaptureRate(), waveForm, fft);


        visualizer.setEnabled(true);

        // No AudioTrack is used in mode 0; release checks for null.
        audioTrack = null;
    }

    // Hamming window, rebuilt only when the length changes
    private void updateWindow(int len) {
        if (window != null && window.length == len)
            return;
        window = new double[len];
        for (int i = 0; i < len; i++) {
            // For len 5 the angles are 0, π/2, π, 3π/2 and 2π, giving weights 0.08, 0.54, 1.0,
            // 0.54 and 0.08.
            double x = i * 2 * Math.PI / (len - 1);
            window[i] = .54 - .46 * Math.cos(x);
        }
    }

    /**
     * Returns a new array each call; only the window cache is shared, and only the playback thread
     * calls this.
     */
    private double[] applyWindow(short tmp[]) {
        double wtmp[] = new double[tmp.length];
        updateWindow(tmp.length);
        for (int i = 0; i < tmp.length; i++) {
            wtmp[i] = tmp[i] * window[i];
        }
        return wtmp;
    }

    /**
     * padFactor sizes the Fft at samples × padFactor and rate sizes the work array at samples ×
     * rate; rawOutput copies work values unchanged instead of forming magnitudes.
     */
    public static class AnalyzerConfig {
        public int padFactor;
        public int rate;
        public int transformMode;//0: real forward transform, otherwise complex forward
        public boolean rawOutput;
        public boolean scaleEnabled;

        public AnalyzerConfig(int padFactor, int rate, int useForwardComplex) {
            this.padFactor = padFactor;
            this.rate = rate;
            this.transformMode = useForwardComplex;
            this.rawOutput = false;
            this.scaleEnabled = true;
        }
    }

    /**
     * With scaling on, 10000 becomes 1.1; config is only set by the mode 1 constructor, which is
     * the only path that calls this.
     */
    public float scaleSample(double v) {
        float f;
        if (config.scaleEnabled) {
            f = (float) (v * 0.00011f);
        } else {
            f = (float) v;
        }
        return f;
    }

    /**
     * A 16-bit sample of -32768 maps to 3276.8, so amplitudes stay non-negative.
     */
    public float toAmplitude(double b) {
        float f = (float) (Math.abs(b * 0.1f));
        return f;
    }

    private void runPlaybackLoop(int currPos, Decoder decoder) {
        int frameReaded= 0;
        try {
            // bitstream and audioTrack are only usable after the scan thread sets prepared.
            while (!prepared) {
                try {
                    Thread.sleep(200);
                    logDebug("waiting");
                } catch (InterruptedException e) {
                    logDebug(e.getMessage() + " Header libGen");
                    e.printStackTrace();
                }
            }

            frameCount = 0;

            // The stream was freshly opened by play, so frameReaded is the absolute frame number
            // counted from 1.
            while (!stopRequested && frameReaded <= Integer.MAX_VALUE) {
                frameReaded++;

                Header header = bitstream.readFrame();
                if (header == null) {
                    break;
                }

                // skip frames that lie before the requested position
                if ((currPos / state.msPerFrame) > frameReaded) {
                    // With currPos 2600 and msPerFrame 26 the quotient is 100, so frames 1 to 99
                    // are closed undecoded and frame 100 is the first played; closeFrame is
                    // skipped once a stop is requested, because pause closes the underlying
                    // stream.
                    if (!stopRequested)
                        bitstream.closeFrame();
                    continue;
                }


                // frameIndex records the frame now playing, which getPosition and start2 use to
                // compute the resume point.
                frameCount = frameReaded;
                outputReady = true;
                state.frameIndex = frameReaded;

                // Only the first getBufferLength entries of the returned array hold decoded
                // samples.
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                short[] stereo = buffer.getBuffer();
                // In stream mode this write blocks until the data is queued, which paces the loop
                // to playback speed.
                audioTrack.write(stereo, 0, buffer.getBufferLength());

                if (fftEnabled) {
                    // The windowed samples fill the start of the work array and the remaining
                    // slots stay zero as padding.
                    Fft fft = new Fft((long) stereo.length * config.padFactor);
                    double fwork1[] = new double[stereo.length * config.rate];

                    double wtmp[] = applyWindow(stereo);

                    System.arraycopy(wtmp, 0, fwork1, 0, stereo.length);

                    // A failed transform closes the frame and moves on; that frame's audio has
                    // already been written, only its spectrum is dropped.
                    if (config.transformMode == 0) {
                        try {
                            fft.realForward(fwork1);
                        } catch (Exception e) {
                            logIf(e.getMessage() + " error real forward", true);
                            bitstream.closeFrame();
                            continue;
                        }
                    } else {
                        try {
                            fft.complexForward(fwork1);
                        } catch (Exception e) {
                            logIf(e.getMessage() + " error complex forward", true);
                            bitstream.closeFrame();
                            continue;
                        }
                    }


                    // Otherwise each element pair is read as (re, im), so re 3 and im 4 give
                    // magnitude 5, scaled to 0.00055.
                    if (config.rawOutput) {
                        for (int i = 0; i < captureSize / 2; i++) {
                            spectrum[i] = scaleSample(fwork1[i]);
                        }
                    } else {
                        double v_re, v_im;
                        float p;
                        for (int i = 0; i < captureSize / 2; i++) {
                            v_re = fwork1[i * 2];
                            v_im = fwork1[i * 2 + 1];
                            p = scaleSample(Math.sqrt(v_re * v_re + v_im * v_im));
                            spectrum[i] = p;
                        }
                    }
                    callback.onSpectrum(spectrum);
                } else {
                    // Converts the first spectrum.length decoded samples, with left and right
                    // channels alternating in the array.
                    for (int i = 0; i < spectrum.length; i++) {
                        spectrum[i] = toAmplitude(stereo[i]);
                    }
                    callback.onWaveform(spectrum);
                }

                // Each frame must be closed before the next readFrame.
                bitstream.closeFrame();
            }
            // Reached on stop or end of stream; clearing outputReady makes isPlaying false in mode
            // 1.
            outputReady = false;
            logDebug("fa  " + frameCount+" frameReaded "+frameReaded+" "+stopRequested);
            state.totalMs = (int) 0;
            state.ready = true;
            state.totalFrames = frameCount;
        } catch (BitstreamException | DecoderException e) {
            state.ready = false;
            state.errorMessage = e.getMessage();
            logDebug("error  " + state.errorMessage);
            e.printStackTrace();
        }
        logDebug("play thread finished");
    }

    /**
     * In mode 1 frame 100 at 26 ms per frame reports 2600 ms.
     */
    public int getPosition() {
        if (mode == 0)
            return mediaPlayer.getCurrentPosition();
        else
            return (int) (state.frameIndex * state.msPerFrame);
    }

    public boolean isPlaying() {
        if (mode == 0)
            return mediaPlayer.isPlaying();
        else
            return !stopRequested && outputReady;
    }

    /**
     * In mode 1 the flag ends the playback thread at its next frame while frameIndex is kept, so
     * start2 can resume from it.
     */
    public void pause() {
        logDebug("pause request  " + state.frameIndex);
        if (mode == 0)
            mediaPlayer.pause();
        else {
            audioTrack.pause();
            stopRequested = true;
            try {
                fileStream.close();
                logDebug("stream closed ");
            } catch (Exception e) {
                logDebug(e.getMessage() + " pause libGen");
                e.printStackTrace();
            }
        }
    }

    /**
     * currPos is in milliseconds; each call reopens the file and uses a new Decoder, so playback
     * always decodes from the first frame and skips ahead.
     */
    public void play(int currPos) {
        outputReady = false;

        // Pausing the track first stops output while the old thread is shut down.
        audioTrack.pause();
        logDebug("play request " + state.msPerFrame + " " + state.frameIndex);

        // ask the running playback thread to stop and wait for it to finish
        while (playbackThread != null && playbackThread.isAlive()) {
            try {
                stopRequested = true;
                Thread.sleep(200);
            } catch (InterruptedException e) {
                logDebug(e.getMessage() + " play libGen");
                e.printStackTrace();
            }
            logDebug("wait to destroy thread ");
        }
        stopRequested = false;
        final Decoder decoder = new Decoder();
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (Exception e) {
                logDebug(e.getMessage() + " close libGen");
            }
        }
        try {
            fileStream = new FileInputStream(sourcePath);
        } catch (FileNotFoundException e) {
            logDebug(e.getMessage() + " FileInputStream libGen");
            e.printStackTrace();
            return;
        }
        bitstream = new Bitstream(fileStream);

        // Reallocated from captureSize on every play, so the playback thread never shares an array
        // with the previous one.
        spectrum = new float[captureSize];
        playbackThread = new Thread(() -> runPlaybackLoop(currPos,decoder));

        // The track starts playing right after the thread starts, before any frame has been
        // written.
        playbackThread.start();

        audioTrack.play();


    }

    /**
     * Raises the stop flag without waiting for the thread, then frees the Visualizer, track and
     * stream if present.
     */
    public void release() {
        stopRequested = true;
        if (visualizer != null)
            visualizer.release();
        if (audioTrack != null)
            audioTrack.release();
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (Exception e) {
                logDebug(e.getMessage() + " release libGen");
            }
        }
    }

    public void seekTo(int pos) {
        logDebug("seek request  " + pos);
        if (mode == 0)
            mediaPlayer.seekTo(pos);
        else {
            if (playbackThread != null && playbackThread.isAlive()) {
                logDebug("is alive ");
                stopRequested = true;
            }
            // 2600 ms at 26 ms per frame sets frameIndex to 100, so getPosition reports the target
            // before playback catches up.
            state.frameIndex = (int) (pos / state.msPerFrame);
            play(pos);
        }
    }


    public void setDataListener(VisualizerDataListener callback) {
        this.callback = callback;
    }

    /**
     * Keeps the buffer and captureSize in step.
     */
    public void setCaptureSize2(int size) {
        spectrum = new float[size];
        captureSize = size;
    }

    /**
     * In mode 1 this blocks the caller, polling every 300 ms, until the scan sets prepared or a
     * failure clears state.ready, then plays from frameIndex × msPerFrame.
     */
    public void start2(boolean startPending) {
        this.startPending = startPending;

        logDebug("start request  " + state.frameIndex);
        if (mode == 0)
            mediaPlayer.start();
        else {
            logDebug("play 1 request  " + state.frameIndex);
            while (!prepared && state.ready) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    logDebug(e.getMessage() + " start libGen");
                    e.printStackTrace();
                }
            }
            if (!prepared)
                return;
            play((int) (state.msPerFrame * state.frameIndex));
        }
    }


    /**
     * The mode argument 1 enables FFT output and any other value enables waveform output;
     * onPrepared fires synchronously before scanning, and context must be an Activity because
     * results are posted with runOnUiThread.
     */
    public MusicVisualizer(Context context, final int mode, AnalyzerConfig config, final String source, StateListener listener) {
        this.mode = 1;
        sourcePath = source;
        prepared = false;
        this.context = context;
        stopRequested = false;
        outputReady = false;
        state = new PlaybackState();
        this.config = config;


        if (mode == 1) {
            fftEnabled = true;
            spectrumMode = false;
        } else {
            spectrumMode = true;
            fftEnabled = false;
        }

        listener.onPrepared();

        // scan the whole file once to collect frame count, duration and sample rate
        new Thread(new Runnable() {
            private void notifyPrepared(StateListener listener) {
                listener.onStateChanged(state);
            }

            private void notifyFailed(StateListener listener) {
                listener.onStateChanged(state);
            }

            @Override
            public void run() {


                try {
                    // The scan uses the same fileStream and bitstream fields that play later
                    // replaces.
                    fileStream = null;
                    fileStream = new FileInputStream(source);
                    bitstream = new Bitstream(fileStream);
                    float totalMs = 0;
                    int framCount2 = 0;

                    while (framCount2 <= Integer.MAX_VALUE) {
                        framCount2++;
                        final Header header = bitstream.readFrame();

                        if (header == null) {
                            break;
                        }

                        // Every frame overwrites sampleRate and msPerFrame, so the last frame's
                        // values remain; frameCount accumulates the total.
                        frameCount++;
                        state.sampleRate = header.frequency();

                        totalMs += header.ms_per_frame();

                        state.msPerFrame = header.ms_per_frame();
                        bitstream.closeFrame();
                    }
                    logDebug("fa  " + state.msPerFrame + " " + state.sampleRate);

                    // The float sum of frame durations is truncated to whole milliseconds.
                    state.totalMs = (int) totalMs;
                    state.ready = true;
                    state.totalFrames = frameCount;

                    int sampleRate = state.sampleRate;

                    // The track is 16-bit stereo at the scanned sample rate, with the minimum
                    // buffer size the platform reports.
                    final int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                            minSize, AudioTrack.MODE_STREAM);

                    ((Activity) context).runOnUiThread(() -> notifyPrepared(listener));
                    // audioTrack is already assigned here, so threads released by prepared can use
                    // it.
                    prepared = true;


                } catch (FileNotFoundException | BitstreamException e) {
                    logDebug(e.getMessage() + " start libGen");
                    // On failure, prepared stays false and state.ready is false, so start2
                    // returns without playing.
                    state.ready = false;
                    state.errorMessage = e.getMessage();
                    ((Activity) context).runOnUiThread(() -> notifyFailed(listener));

                    e.printStackTrace();
                }

            }

        }).start();
    }
}
