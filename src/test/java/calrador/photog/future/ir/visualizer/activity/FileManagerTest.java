/*
 * Tests FileManager under Robolectric against two real videos and one text file in DCIM/visu on
 * emulated storage, with all-files access granted through AppOpsManager unless a test revokes it.
 * Each test starts the activity, lays out its RecyclerView at a fixed size so view holders exist,
 * and clicks row buttons. The tests cover sizes and order, the player dialog, the share chooser
 * and the hand-off to VideoCompressor. ShadowScanner supplies the content URI that a shared video
 * is expected to carry.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import calrador.photog.future.ir.visualizer.R;
import testsupport.Media;
import testsupport.ShadowScanner;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScanner.class)
public class FileManagerTest {
    private File older;
    private File newer;

    @Before
    public void makeVideos() throws Exception {
        // Robolectric has no storage volume, which Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir("sdcard");
        // As on a device, the public DCIM folder is the one under the storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        File visu = new File(Environment.getExternalStorageDirectory(), "DCIM/visu");
        newer = Media.video(visu, "b_visu.mp4", 2, 320, 240);
        older = Media.video(visu, "a_visu.mp4", 1, 160, 120);
        // newer is written first but given the later time, so the expected order follows
        // modification time rather than creation order or the a/b names.
        newer.setLastModified(1_700_000_000_000L);
        older.setLastModified(1_600_000_000_000L);
        // A non-video file in the same folder, which the list must leave out: the adapter holds
        // only the two videos.
        try (FileWriter notVideo = new FileWriter(new File(visu, "c_notes.txt"))) {
            notVideo.write("x");
        }
    }

    @Test
    public void listsTheVideosNewestFirstWithTheirSizes() {
        FileManager manager = start();
        RecyclerView list = laidOutList(manager);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the newer video and row 1 the older one.
        assertEquals(kb(newer), sizeText(list, 0));
        assertEquals(kb(older), sizeText(list, 1));
    }

    @Test
    public void playsAVideoAndClosingThePlayerSharesIt() {
        FileManager manager = start();
        // Row 0's icon opens the player for the newer video in an AlertDialog.
        row(laidOutList(manager), 0).findViewById(R.id.musicicon).performClick();
        idle();
        AlertDialog player = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(newer.getAbsolutePath(), shadowOf(video).getVideoPath());
        // Closing the player leads to the same share chooser that the share button starts.
        player.findViewById(R.id.close).performClick();
        assertSharesTheVideo(manager, newer);
    }

    @Test
    public void sharesAVideo() {
        FileManager manager = start();
        row(laidOutList(manager), 1).findViewById(R.id.btn_item_file_manager_share).performClick();
        assertSharesTheVideo(manager, older);
    }

    @Test
    public void sendsAVideoToTheCompressor() {
        FileManager manager = start();
        row(laidOutList(manager), 1).findViewById(R.id.btn_item_file_manager_video_compressor).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(VideoCompressor.class.getName(), next.getComponent().getClassName());
        // The video is handed over as its absolute path in the videoUrl extra.
        assertEquals(older.getAbsolutePath(), next.getStringExtra("videoUrl"));
    }

    /** Without all-files access it asks; when the user grants it in Settings and comes back, the list loads. */
    @Test
    public void loadsTheListOnceAccessIsGrantedInSettings() {
        // Access is refused before start, so no adapter is set and a dialog asks for access.
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        FileManager manager = start();
        assertNull(((RecyclerView) manager.findViewById(R.id.files_list)).getAdapter());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(manager).getNextStartedActivity();
        // The positive button opens the all-files access settings page for this package.
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.getAction());
        assertEquals(Uri.fromParts("package", manager.getPackageName(), null), settings.getData());

        // The result is delivered as RESULT_CANCELED, so the reload has to come from rechecking
        // access rather than from the result code.
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(manager).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, laidOutList(manager).getAdapter().getItemCount());
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package, which the all-files
     * access check reads.
     */
    private static void setAllFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static void assertSharesTheVideo(FileManager manager, File video) {
        idle();
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(ShadowScanner.uriOf(video.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static FileManager start() {
        FileManager manager = Robolectric.buildActivity(FileManager.class).setup().get();
        idle();
        return manager;
    }

    /**
     * Measuring and laying out creates the view holders that row looks up; without it
     * findViewHolderForAdapterPosition has no holder to return.
     */
    private static RecyclerView laidOutList(FileManager manager) {
        RecyclerView list = manager.findViewById(R.id.files_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String sizeText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tx_file_manager_video_size)).getText().toString();
    }

    /**
     * Expected size text: one decimal in KB, with an English locale so the separator is a point;
     * for example 2048 bytes gives 2.0 KB. The range assert keeps the test to files between 1 KB
     * and 1 MB, where a KB figure is expected.
     */
    private static String kb(File file) {
        assertTrue(file.length() >= 1024 && file.length() < 1024 * 1024);
        return String.format(Locale.ENGLISH, "%.1f KB", file.length() / 1024.0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
