package app.videoencoder;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.io.ByteStreamsKt;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

/**
 * Writes the frames it is given, in order, into an H.264 mp4 at the editor's frame rate
 * (VisualizerVer1.captureInterval / 1000 frames per second). The frames go as raw pixels through a
 * pipe to an ffmpeg process, so encodeFrame blocks while ffmpeg catches up. One thread starts the
 * encoder and passes all frames; the callback runs on that thread once the last frame is written
 * and the file is complete.
 */
public class VideoEncoder {
    private final Context context;
    /**
     * The width the editor draws its frames at. The video takes its size from startEncoding's
     * first frame or from startEncodingWithSize.
     */
    private final int width;
    private final Runnable onDone;
    private Process process;
    private OutputStream pipe;
    private int videoWidth;
    private int videoHeight;
    private int[] pixels;
    private ByteBuffer frameBytes;

    public VideoEncoder(Context context, int width, Runnable onDone) {
        this.context = context;
        this.width = width;
        this.onDone = onDone;
    }

    /**
     * Throws when the encoder cannot write a video of this size (libx264 takes sides of 2 to
     * 16384 pixels). It asks ffmpeg to encode one black frame of the size.
     */
    public static void checkSupported(int width, int height) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin",
                "-f", "lavfi", "-i", "color=c=black:s=" + width + "x" + height + ":r=1", "-frames:v", "1"));
        command.addAll(h264Options());
        command.addAll(Arrays.asList("-f", "null", "-"));
        Process probe = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(ByteStreamsKt.readBytes(probe.getInputStream()));
        try {
            if (probe.waitFor() != 0) {
                throw new IOException("size " + width + "x" + height + " not supported: " + output.trim());
            }
        } catch (InterruptedException e) {
            probe.destroy();
            throw new IOException("size check interrupted", e);
        }
    }

    /**
     * Starts a video of the first frame's size. The frame itself is not written; pass it to
     * encodeFrame.
     */
    public void startEncoding(Bitmap firstFrame, String path) throws IOException {
        startEncodingWithSize(firstFrame, path, firstFrame.getWidth(), firstFrame.getHeight());
    }

    /**
     * Starts a video of the given size at path; frames of another size are scaled to it. The
     * first frame is not written; pass it to encodeFrame.
     */
    public void startEncodingWithSize(Bitmap firstFrame, String path, int width, int height) throws IOException {
        videoWidth = width;
        videoHeight = height;
        pixels = new int[width * height];
        frameBytes = ByteBuffer.allocate(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        int fps = VisualizerVer1.captureInterval / 1000;
        // An int ARGB pixel written little-endian is the bytes B, G, R, A.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error",
                "-f", "rawvideo", "-pix_fmt", "bgra", "-s", width + "x" + height, "-r", String.valueOf(fps), "-i", "-"));
        command.addAll(h264Options());
        command.addAll(Arrays.asList("-r", String.valueOf(fps), path));
        process = new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(new File(context.getCacheDir(), "encoder.log"))
                .start();
        pipe = new BufferedOutputStream(process.getOutputStream(), frameBytes.capacity());
        VisualUtils.logDebug("encoder started " + width + "x" + height + " at " + fps + " fps, frames of width " + this.width);
    }

    /**
     * Writes one frame. With last set the video ends after this frame: the call waits for ffmpeg
     * to finish the file and then runs the callback. Before a start, or after the end, it does
     * nothing; if ffmpeg stopped, the error is logged and the callback is not run.
     */
    public void encodeFrame(Bitmap frame, boolean last) {
        if (process == null) {
            return;
        }
        try {
            if (frame != null) {
                Bitmap sized = frame;
                if (frame.getWidth() != videoWidth || frame.getHeight() != videoHeight) {
                    sized = Bitmap.createScaledBitmap(frame, videoWidth, videoHeight, true);
                }
                sized.getPixels(pixels, 0, videoWidth, 0, 0, videoWidth, videoHeight);
                frameBytes.clear();
                frameBytes.asIntBuffer().put(pixels);
                pipe.write(frameBytes.array(), 0, frameBytes.capacity());
            }
            if (last) {
                finish();
            }
        } catch (IOException e) {
            VisualUtils.logDebug("encoder stopped: " + e.getMessage() + " (" + new File(context.getCacheDir(), "encoder.log") + ")");
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
    }

    private void finish() throws IOException {
        pipe.close();
        int code;
        try {
            code = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException("interrupted while ffmpeg finished the video", e);
        }
        process = null;
        if (code != 0) {
            throw new IOException("ffmpeg ended with " + code);
        }
        onDone.run();
    }

    /**
     * H.264 in yuv420p, which every player reads and which the mux step copies as it is.
     */
    private static List<String> h264Options() {
        return Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p");
    }
}
