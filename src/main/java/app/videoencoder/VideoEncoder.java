package app.videoencoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

/**
 * Writes the frames it is given, in order, into an H.264 mp4 at the editor's frame rate
 * (VisualizerVer1.captureInterval / 1000 frames per second). The frames go as raw pixels through
 * an ffmpeg-kit pipe to an ffmpeg session, so encodeFrame blocks while ffmpeg catches up. One
 * thread starts the encoder and passes all frames; the callback runs on that thread once the last
 * frame is written and the file is complete.
 */
public class VideoEncoder {
    /** H.264 in yuv420p, which every player reads and which the mux step copies as it is. */
    private static final String H264 = " -c:v libx264 -preset veryfast -pix_fmt yuv420p ";

    private final Context context;
    /**
     * The width the editor draws its frames at. The video takes its size from startEncoding's
     * first frame or from startEncodingWithSize.
     */
    private final int width;
    private final Runnable onDone;
    private final CountDownLatch ended = new CountDownLatch(1);
    private FFmpegSession session;
    private String pipePath;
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
        FFmpegSession probe = FFmpegKit.execute("-v error -f lavfi -i color=c=black:s=" + width + "x" + height
                + ":r=1 -frames:v 1" + H264 + "-f null -");
        if (!probe.getReturnCode().isValueSuccess()) {
            throw new IOException("size " + width + "x" + height + " not supported");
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
        pipePath = FFmpegKitConfig.registerNewFFmpegPipe(context);
        if (pipePath == null) {
            throw new IOException("no pipe for the encoder");
        }
        // An int ARGB pixel written little-endian is the bytes B, G, R, A.
        session = FFmpegKit.executeAsync("-y -v error -f rawvideo -pix_fmt bgra -s " + width + "x" + height
                + " -r " + fps + " -i " + pipePath + H264 + "-r " + fps + " " + path, s -> ended.countDown());
        // Opening the pipe waits until ffmpeg opens it for reading.
        pipe = new BufferedOutputStream(new FileOutputStream(pipePath), frameBytes.capacity());
        VisualUtils.logDebug("encoder started " + width + "x" + height + " at " + fps + " fps, frames of width " + this.width);
    }

    /**
     * Writes one frame. With last set the video ends after this frame: the call waits for ffmpeg
     * to finish the file and then runs the callback. Before a start, or after the end, it does
     * nothing; if ffmpeg stopped, the error is logged and the callback is not run.
     */
    public void encodeFrame(Bitmap frame, boolean last) {
        if (pipe == null) {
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
            VisualUtils.logDebug("encoder stopped: " + e.getMessage());
            if (pipe != null) {
                try {
                    pipe.close();
                } catch (IOException ignored) {
                    // The underlying stream is closed even when the final flush fails.
                }
            }
            pipe = null;
            FFmpegKitConfig.closeFFmpegPipe(pipePath);
        }
    }

    private void finish() throws IOException {
        pipe.close();
        pipe = null;
        try {
            ended.await();
        } catch (InterruptedException e) {
            throw new IOException("interrupted while ffmpeg finished the video", e);
        } finally {
            FFmpegKitConfig.closeFFmpegPipe(pipePath);
        }
        if (!session.getReturnCode().isValueSuccess()) {
            throw new IOException("ffmpeg ended with " + session.getReturnCode());
        }
        onDone.run();
    }
}
