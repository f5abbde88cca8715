/*
 * Drives AudioCutter on a song written to the Download folder of the emulated storage. Touches go
 * straight to the range picker, buttons are clicked, and the main looper is idled or advanced by
 * hand, so playback positions follow the Robolectric clock. cut clicks save and waits with real
 * sleeps until the progress dialog closes. assertCut checks each result's expected name under
 * Music and its measured length.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jem.rubberpicker.RubberRangePicker;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.AppPrefs;
import calrador.photog.future.ir.visualizer.R;
import testsupport.Media;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /** Range from a picker drag, start nudged +200 ms (the duration label follows), end set from the player; the same cut again does nothing; a new range cuts anew; an apostrophe in the song's name stays in the file's. */
    @Test
    public void cutsTheChosenRangeIntoMusicOnceOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File song = Media.song(new File(root, "Download"), "song.mp3", 10, 440, false, "t", "a");
        // MediaInfo(10000, 0) gives the file a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The saved name with its apostrophe is what assertCut expects to find in the file name.
        AppPrefs.instance.setSongName("Don't Stop Me Now");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCutter.class).putExtra("addressmu", song.getAbsolutePath());
        ActivityController<AudioCutter> controller = Robolectric.buildActivity(AudioCutter.class, intent).setup();
        AudioCutter cutter = controller.get();
        idle();

        RubberRangePicker picker = cutter.findViewById(R.id.cu_range_picker);
        // A fixed width of 1000 px puts the drag positions below on a known scale.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        picker.layout(0, 0, 1000, picker.getMeasuredHeight());
        float y = picker.getHeight() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, 0, y);
        touch(picker, MotionEvent.ACTION_MOVE, 300, y);
        touch(picker, MotionEvent.ACTION_UP, 300, y);
        int dragged = picker.getCurrentStartValue();
        assertTrue(dragged > 1000);
        cutter.findViewById(R.id.cu_teki1).performClick();
        int start = picker.getCurrentStartValue();
        assertEquals(dragged + 200, start);
        // The label shows 10000 minus the new start, formatted by MainVisualizer.formatShortTime.
        assertEquals(MainVisualizer.formatShortTime(10000 - start) + ":مدت",
                ((TextView) cutter.findViewById(R.id.cu_duration_text)).getText().toString());
        // Plays on from the start to an end whose milliseconds are below 100 (x.050 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000 + (1050 - start % 1000) % 1000));
        cutter.findViewById(R.id.cu_set_end).performClick();
        int end = picker.getCurrentEndValue();
        assertEquals(50, end % 1000);

        Dialog progress = cut(cutter);
        // With the numbers above, 7050 - 3120 = 3930 ms, so the expected file is
        // Music/Don't_Stop_0_0_3_930.mp3.
        File cut = assertCut(end - start);

        long written = cut.lastModified();
        cutter.findViewById(R.id.cu_save_rahnama).performClick();
        idle();
        // Clicking save with the same range again shows no new dialog and leaves the file's
        // modified time as it was.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());
        assertEquals(written, cut.lastModified());

        // A later cut in the same visit, end nudged -200 ms, cuts the song again.
        cutter.findViewById(R.id.cu_teki3).performClick();
        cut(cutter);
        // With the numbers above, 6850 - 3120 = 3730 ms, so the expected file is
        // Don't_Stop_0_0_3_730.mp3.
        assertCut(end - 200 - start);

        // Leaving the screen releases the player and stops the timer that follows it.
        MediaPlayer player = cutter.mediaPlayer;
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        idle();
        // After 300 ms of real time the main looper must still have nothing queued.
        Thread.sleep(300);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static Dialog cut(AudioCutter cutter) throws InterruptedException {
        cutter.findViewById(R.id.cu_save_rahnama).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls every 100 ms of real time for up to 60 s, idling the looper between polls. If the
        // limit is reached, the dialog is returned still showing.
        for (long until = System.currentTimeMillis() + 60000; progress.isShowing() && System.currentTimeMillis() < until; ) {
            Thread.sleep(100);
            idle();
        }
        return progress;
    }

    private static File assertCut(int length) {
        File cut = new File(Environment.getExternalStorageDirectory(),
                String.format(Locale.ENGLISH, "Music/Don't_Stop_0_0_%d_%03d.mp3", length / 1000, length % 1000));
        assertTrue(cut.getName(), cut.exists());
        // The file's measured length must be within 0.1 s of the chosen range.
        assertEquals(length / 1000.0, Media.duration(cut), 0.1);
        return cut;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
