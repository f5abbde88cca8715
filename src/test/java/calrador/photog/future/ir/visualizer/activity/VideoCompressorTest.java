/*
 * Robolectric tests drive the VideoCompressor activity along two paths. In the first, a video is
 * chosen through the picker, and the MediaStoreTable provider resolves its content URI to a real
 * file path. In the second, the activity opens with a "videoUrl" extra and then compresses. The
 * @Before method first grants all-files access, so the activity can read and write the shadowed
 * external storage. Work the activity posts to the main looper runs only when a test calls idle,
 * so each step that expects new UI idles before asserting, and kb rebuilds the size label the
 * activity should show.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import calrador.photog.future.ir.visualizer.R;
import testsupport.Media;
import testsupport.MediaStoreTable;
import testsupport.ShadowScanner;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScanner.class)
public class VideoCompressorTest {

    @Before
    public void allowAllFilesAccess() {
        // Robolectric has no storage volume, which Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir("sdcard");
        Context app = RuntimeEnvironment.getApplication();
        // The app-op is set for the app's own uid and package name, so a check of
        // MANAGE_EXTERNAL_STORAGE for this app answers MODE_ALLOWED.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void picksAVideoAndShowsItsSize() {
        File clip = Media.video(new File(Environment.getExternalStorageDirectory(), "Movies"), "clip.mp4", 1, 320, 240);
        // The media store's answer for the picked video: its path in the _data column.
        MediaStoreTable.columns = new String[]{"_data"};
        // rows is a static list on MediaStoreTable, so it is cleared before adding; otherwise rows
        // left by another test would be returned too.
        MediaStoreTable.rows.clear();
        MediaStoreTable.rows.add(new Object[]{clip.getAbsolutePath()});
        Robolectric.buildContentProvider(MediaStoreTable.class).create("media");
        VideoCompressor compressor = Robolectric.buildActivity(VideoCompressor.class).setup().get();
        compressor.findViewById(R.id.btn_video_compressor_select_video).performClick();
        Intent picker = shadowOf(compressor).getNextStartedActivity();
        // The button's intent is a chooser that wraps another intent in EXTRA_INTENT, which in
        // turn wraps the ACTION_PICK, hence two unwrapping steps.
        Intent pick = ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        // The result is delivered against the chooser intent, since that is the one the activity
        // started.
        shadowOf(compressor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        idle();
        assertEquals(View.VISIBLE, compressor.findViewById(R.id.ll_compressed_video_info).getVisibility());
        assertEquals(kb(clip), text(compressor, R.id.text_video_uncompressed_video_size));
    }

    /** DCIM/visu does not exist yet: the video comes from elsewhere, and its name has a space and an apostrophe. */
    @Test
    public void compressesAVideoShowsItsSizeAndSharesIt() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File clip = Media.video(new File(root, "Movies"), "Jo's holiday clip.mp4", 2, 640, 480);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCompressor.class).putExtra("videoUrl", clip.getAbsolutePath());
        VideoCompressor compressor = Robolectric.buildActivity(VideoCompressor.class, intent).setup().get();
        assertEquals(kb(clip), text(compressor, R.id.text_video_uncompressed_video_size));

        assertFalse(new File(root, "DCIM/visu").exists());
        compressor.findViewById(R.id.btn_video_compressor_start_compress).performClick();
        // Polls for up to 60 s of wall time. Each pass sleeps 100 ms so work off the main thread
        // can progress, then idles the looper to run what it posted, and the loop stops once the
        // compressed-size label is non-empty.
        for (long until = System.currentTimeMillis() + 60000;
             text(compressor, R.id.text_video_compressor_compressed_video_size).isEmpty() && System.currentTimeMillis() < until; ) {
            Thread.sleep(100);
            idle();
        }
        // Only names of the form svisu_, digits, .mp4 count; listFiles returns null if DCIM/visu
        // was never created, which assertNotNull catches.
        File[] out = new File(root, "DCIM/visu").listFiles((dir, name) -> name.matches("svisu_\\d+\\.mp4"));
        assertNotNull(out);
        assertEquals(1, out.length);
        assertEquals(Media.duration(clip), Media.duration(out[0]), 0.1);
        // The bit rate of the first video stream, read by probe, must be at most 5,500,000 bits
        // per second.
        assertTrue(Long.parseLong(Media.probe(out[0], "v:0", "stream=bit_rate")) <= 5_500_000);
        assertEquals(kb(out[0]), text(compressor, R.id.text_video_compressor_compressed_video_size));

        // The latest dialog is the preview, and its VideoView must point at the output path.
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        VideoView video = preview.findViewById(R.id.videoView);
        assertEquals(out[0].getAbsolutePath(), shadowOf(video).getVideoPath());
        // Its action button closes the preview and starts a chooser wrapping an ACTION_SEND.
        preview.findViewById(R.id.action).performClick();
        idle();
        assertFalse(preview.isShowing());
        Intent chooser = shadowOf(compressor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the URI ShadowScanner gave the output path.
        assertEquals(ShadowScanner.uriOf(out[0].getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String kb(File file) {
        // Divides bytes by 1024 as a double; under 1024 KB the label is KB with one decimal, else
        // MB. For 512,000 bytes: 500.0 gives "500.0 KB"; for 1,572,864 bytes: 1536.0 KB gives "1.5
        // MB". Locale.ENGLISH keeps the decimal point a dot.
        double kb = file.length() / 1024.0;
        return kb < 1024 ? String.format(Locale.ENGLISH, "%.1f KB", kb) : String.format(Locale.ENGLISH, "%.1f MB", kb / 1024);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
