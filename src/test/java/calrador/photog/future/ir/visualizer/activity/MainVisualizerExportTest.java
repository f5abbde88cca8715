package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import app.videoencoder.VideoEncoder;
import calrador.photog.future.ir.visualizer.R;
import lyrics.server.LocalLyricsServer;
import testsupport.Media;
import testsupport.ShadowDeviceAudioTrack;
import testsupport.ShadowDeviceVisualizer;
import testsupport.ShadowScanner;

/**
 * The v2 editor's export (jobs J39, J40): range, resolution dialog, real-time capture, frames into
 * VideoEncoder, the ffmpeg mux and the preview dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowDeviceAudioTrack.class, ShadowDeviceVisualizer.class, ShadowScanner.class})
public class MainVisualizerExportTest {

    private Application app;
    private Thread clock;
    private LocalLyricsServer server;
    private File song;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Environment.isExternalStorageManager reads the first storage volume and the app's uid.
        ShadowEnvironment.addExternalDir("external");
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        File lrc = new File(app.getCacheDir(), "lrc");
        lrc.mkdirs();
        server = new LocalLyricsServer(lrc, 0);
        server.start();
        System.setProperty("lyrics.base", server.getBaseAddress());
        // A stereo mp3 whose pitch rises all the time, so its spectrum moves from frame to frame.
        song = new File(Environment.getExternalStorageDirectory(), "Music/sweep.mp3");
        song.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "aevalsrc=0.8*sin(2*PI*(200+60*t)*t):s=44100:d=65", "-ac", "2",
                "-metadata", "title=Sweep", "-metadata", "artist=Tester", song.getAbsolutePath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            assertEquals(out, 0, p.waitFor());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        if (clock != null) {
            clock.interrupt();
            clock.join();
        }
        server.stop();
        System.clearProperty("lyrics.base");
    }

    /** As VisualizerThemeSelector.openVisualizer opens a v2 theme, after copying the song to files/temp.mp3. */
    private MainVisualizer open(String theme, int encodeType) throws Exception {
        File temp = new File(app.getFilesDir(), "temp.mp3");
        Files.copy(song.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        Intent intent = new Intent(app, MainVisualizer.class)
                .putExtra("addressmu", song.getAbsolutePath())
                .putExtra("titlemu", "Sweep")
                .putExtra("artistmu", "Tester")
                .putExtra("typedg", theme)
                .putExtra("verType", 1)
                .putExtra("encodeType", encodeType)
                .putExtra("userRatio", "squareRatio");
        MainVisualizer activity = Robolectric.buildActivity(MainVisualizer.class, intent).setup().get();
        startClock();
        runFor(2500);
        return activity;
    }

    /** Lets the song play for ms of wall time. */
    private void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            tick();
        }
    }

    private void tick() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's clock (which the MediaPlayer's position follows) runs with wall time, even while the main thread is busy. */
    private void startClock() {
        long base = System.nanoTime() / 1_000_000L - SystemClock.uptimeMillis();
        clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                long behind = System.nanoTime() / 1_000_000L - base - SystemClock.uptimeMillis();
                if (behind > 0) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
    }

    /**
     * Tool 0 (the first in the strip): the range dialog with its two bars. The tests take a range
     * the preview has not reached: startRecording's first tick can still read the position from
     * before its seek.
     */
    private void chooseRange(MainVisualizer activity, int startMs, int endMs) {
        RecyclerView tools = activity.findViewById(R.id.toolList);
        tools.measure(0, 0);
        tools.layout(0, 0, 1000, 200);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog range = ShadowDialog.getLatestDialog();
        ((SeekBar) range.findViewById(R.id.seek_end)).setProgress(endMs);
        ((SeekBar) range.findViewById(R.id.seek_start)).setProgress(startMs);
        range.dismiss();
    }

    /** Opens the resolution dialog, picks a size and frame rate, and taps export. */
    private Dialog export(MainVisualizer activity, int sizeIndex, boolean fps25) {
        activity.findViewById(R.id.resolutionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(sizeIndex);
        shadowOf(Looper.getMainLooper()).idle();
        if (fps25) {
            ((RadioButton) dialog.findViewById(R.id.rb_fps_25)).performClick();
        }
        dialog.findViewById(R.id.btn_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private File[] exported(String prefix) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/visu")
                .listFiles((dir, name) -> name.startsWith(prefix));
        return files == null ? new File[0] : files;
    }

    /** Waits, the song playing, until the preview dialog of the export shows. */
    private Dialog awaitPreview() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 150_000;
        while (System.currentTimeMillis() < end) {
            tick();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest != null && latest.findViewById(R.id.videoView) != null) {
                return latest;
            }
        }
        fail("no preview dialog; files " + Arrays.toString(exported("")));
        return null;
    }

    private static double rate(File video) {
        String[] r = Media.probe(video, "v:0", "stream=r_frame_rate").split("/");
        return Double.parseDouble(r[0]) / Double.parseDouble(r[1]);
    }

    private static void assertVideo(File video, int width, int height, int fps) {
        assertEquals(String.valueOf(width), Media.probe(video, "v:0", "stream=width"));
        assertEquals(String.valueOf(height), Media.probe(video, "v:0", "stream=height"));
        assertEquals(fps, rate(video), 0.01);
        // The range is captured in real time, one spectrum per timer tick, so a loaded machine adds
        // or drops a few frames.
        assertEquals(5.0, Double.parseDouble(Media.probe(video, "a:0", "stream=duration")), 0.6);
    }

    private static byte[] frameAt(File video, double seconds) throws Exception {
        File gray = File.createTempFile("frame", ".gray");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(seconds),
                "-i", video.getAbsolutePath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", gray.getAbsolutePath())
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return Files.readAllBytes(gray.toPath());
    }

    /**
     * J39 and J40 with encodeType 1 (spectra decoded from the song by MusicVisualizer): 720 wide at
     * 25 fps; the preview's close shares the file, its action finishes the editor.
     */
    @Test
    public void exportsDecodedSpectraAt25FpsThenPreviewSharesAndFinishes() throws Exception {
        MainVisualizer activity = open("twolineHope", 1);
        chooseRange(activity, 40000, 45000);
        export(activity, 1, true);
        Dialog preview = awaitPreview();

        File[] saved = exported("svisu_");
        assertEquals(1, saved.length);
        assertEquals(0, exported("visu_").length);
        assertVideo(saved[0], 720, 720, 25);
        assertFalse(Arrays.equals(frameAt(saved[0], 1.0), frameAt(saved[0], 4.0)));

        preview.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());

        preview.findViewById(R.id.action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** J39 with encodeType 0 (MediaPlayer and Robolectric's audio Visualizer): 640 wide at 50 fps. */
    @Test
    public void exportsPlayerSpectraAt50Fps() throws Exception {
        MainVisualizer activity = open("simple_board", 0);
        chooseRange(activity, 40000, 45000);
        export(activity, 3, false);
        awaitPreview();

        File[] saved = exported("svisu_");
        assertEquals(1, saved.length);
        assertEquals(0, exported("visu_").length);
        assertVideo(saved[0], 640, 640, 50);
    }

    /** A range of 60 s or more asks before rendering; "no" renders nothing. */
    @Test
    public void longRangeAsksFirst() throws Exception {
        MainVisualizer activity = open("simple_board", 0);
        chooseRange(activity, 1000, 61000);
        export(activity, 0, false);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(2131951727), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runFor(1500);
        assertFalse(ask.isShowing());
        assertEquals(0, exported("visu_").length);
    }

    /** The resolution dialog keeps only sizes the encoder can write: H.264 sides stop at 16384. */
    @Test
    public void checkSupportedRefusesTooWideSize() throws Exception {
        VideoEncoder.checkSupported(3840, 2160);
        try {
            VideoEncoder.checkSupported(16400, 16);
            fail("16400x16 accepted");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("16400x16"));
        }
    }
}
