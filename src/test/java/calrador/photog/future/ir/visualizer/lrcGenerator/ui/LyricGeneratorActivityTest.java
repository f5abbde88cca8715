/*
 * Robolectric tests that drive the LRC generator activity through its pages: choosing a song,
 * entering text, stamping lines while the song plays, and saving the result. Each test builds the
 * activity with start(), which fills the shared controller and activity fields that every other
 * helper reads, so start() must come first. The picker is never really opened: pickSong() takes
 * the intent the activity asked for and feeds back the result the picker would return. Session
 * files and lyric servers are set up before start() when the activity has to find them as it is
 * created.
 */
package calrador.photog.future.ir.visualizer.lrcGenerator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AppPrefs;
import app.lyric.LyricPlayerFragment;
import app.lyric.LyricSyncFragment;
import app.lyric.SaveLyricFragment;
import app.lyrics.LyricParser;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.AudioSelectorActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lyrics.server.LocalLyricsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Media;

/** The LRC tool (Home's LRC button): choose a song, give the text, stamp the lines, save the .lrc. */
@RunWith(RobolectricTestRunner.class)
public class LyricGeneratorActivityTest {
    /**
     * Made fresh for each test by makeSong, which also registers it with the MediaPlayer shadow so
     * that the player can prepare it.
     */
    private File song;
    /**
     * Null until start() runs; finish() and the other helpers all use it.
     */
    private ActivityController<LyricGeneratorActivity> controller;
    private Activity activity;

    @Before
    public void makeSong() {
        // A 6-second 440 Hz mono tone in the external Music folder, tagged with the same title and
        // artist that pickSong saves.
        song = Media.song(new File(Environment.getExternalStorageDirectory(), "Music"), "tune.mp3", 6, 440, false, "Tune", "Band");
        // ShadowMediaPlayer decodes nothing, so a data source needs registered info to prepare.
        // The duration is ffprobe's seconds times 1000 (6.0 s gives 6000 ms), and 0 is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (Media.duration(song) * 1000), 0));
    }

    private void start() {
        // setup() runs create, start, resume and makes the window visible.
        controller = Robolectric.buildActivity(LyricGeneratorActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task posted to the paused main looper, so fragment transactions and posted UI
        // updates are applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment page() {
        return ((LyricGeneratorActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Picks the song the way the picker does: it saves the names, then hands the pick back. */
    private Intent pickSong() {
        click(R.id.btnChooseSong);
        // Takes the recorded request from the shadow; receiveResult needs that same intent to
        // route the result back to the activity.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The names go into the prefs before the result arrives, in the same order the picker
        // uses.
        AppPrefs.instance.setSongName("Tune");
        AppPrefs.instance.setArtistName("Band");
        // The extra keys the activity reads for the song's path, title and artist.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("addressmu", song.getAbsolutePath()).putExtra("titlemu", "Tune").putExtra("artistmu", "Band"));
        idle();
        return asked;
    }

    private void typeAndGoOn(String text) {
        ((EditText) activity.findViewById(R.id.inputEdit)).setText(text);
        click(R.id.btnLyricNext);
    }

    private File tempDir() {
        return LyricParser.INSTANCE.getLrcDir(activity, "TempLrc");
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A row of the player's list, laid out. */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.lyricList);
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the whole window makes the RecyclerView bind its rows. Without
        // this, findViewHolderForAdapterPosition can return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTime(View row) {
        return ((TextView) row.findViewById(R.id.lyricTime)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 600 times at 100 ms, about 60 s, idling after each sleep so results posted
        // to the main thread are applied. The final assert fails if the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void finish() {
        // Pausing is what writes the session's temp.lrc, as the stamping test shows.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void choosingTheSongAsksThePickerForAResultAndFillsThePage() {
        start();
        // Leaving the picker without a song changes nothing.
        click(R.id.btnChooseSong);
        // A cancelled pick with null data must leave the page as it was.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.findViewById(R.id.btnLyricNext).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btnFetchLyric).getVisibility());
        Intent asked = pickSong();
        assertEquals(AudioSelectorActivity.class.getName(), asked.getComponent().getClassName());
        // The flag tells the picker the pick is for lyric sync.
        assertTrue(asked.getBooleanExtra("isSelectedForLyricSync", false));
        assertEquals(song.getAbsolutePath(), ((TextView) activity.findViewById(R.id.txtSongPath)).getText().toString());
        assertEquals("Tune", ((TextView) activity.findViewById(R.id.txtSongTitle)).getText().toString());
        assertEquals(song.getAbsolutePath(), AppPrefs.instance.getFileAddress());
        assertTrue(activity.findViewById(R.id.btnLyricNext).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFetchLyric).getVisibility());
    }

    @Test
    public void typedTextGoesOnLineByLineAndTooShortATextIsRefused() {
        start();
        pickSong();
        // Only two short lines remain once blanks are dropped, so the text is refused. The page
        // stays on LyricSyncFragment and an alert is shown.
        typeAndGoOn("ab\n\ncd\n");
        assertTrue(page() instanceof LyricSyncFragment);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The empty lines are dropped, so the player gets exactly two lines.
        typeAndGoOn("first line\n\n\nsecond line");
        assertTrue(page() instanceof LyricPlayerFragment);
        assertEquals("[first line, second line]", page().requireArguments().getStringArrayList("lyricLines").toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.lyricList)).getAdapter().getItemCount());
        finish();
    }

    @Test
    public void fetchedTextComesWithoutStampsAndAskingAgainSkipsTheSeen() throws Exception {
        // The server reads .lrc files from this cache folder. The lyrics.base property points the
        // activity's fetch at it.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lyrics");
        folder.mkdirs();
        // Both files match the song, the second only when case is ignored. The first fetch returns
        // a, and asking again skips a and returns b.
        Files.write(new File(folder, "a.lrc").toPath(), "[ti:Tune]\n[ar:Band]\n[00:01.20]first of a\n[00:02.50]second of a\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "b.lrc").toPath(), "[ti:tune]\n[ar:band]\n[00:01.00]only b\n".getBytes(StandardCharsets.UTF_8));
        LocalLyricsServer server = new LocalLyricsServer(folder, 0);
        server.start();
        System.setProperty("lyrics.base", server.getBaseAddress());
        try {
            start();
            pickSong();
            EditText input = activity.findViewById(R.id.inputEdit);
            click(R.id.btnFetchLyric);
            waitFor(() -> input.getText().toString().contains("first of a"));
            // Tags and stamps are stripped, and each line ends with a newline.
            assertEquals("first of a\nsecond of a\n", input.getText().toString());
            click(R.id.btnFetchLyric);
            waitFor(() -> input.getText().toString().contains("only b"));
            assertEquals("only b\n", input.getText().toString());
            // Both fetched results are recorded, and that record is what lets the second fetch
            // skip the first.
            assertEquals(2, ((LyricSyncFragment) page()).getLyricIndexes().size());
        } finally {
            // Runs even when an assertion fails, so later tests neither reach a stopped server nor
            // inherit the property.
            server.stop();
            System.clearProperty("lyrics.base");
        }
    }

    @Test
    public void aSavedSessionOffersResumeOrDiscard() throws Exception {
        // Written before start() because the activity looks for an unfinished session when it is
        // created.
        File temp = new File(LyricParser.INSTANCE.getLrcDir(RuntimeEnvironment.getApplication(), "TempLrc"), "temp.lrc");
        // [00:00.-1] marks a line without a stamp; the list shows it as --:--.--.
        String saved = "[musicFileAddress:" + song.getAbsolutePath() + "] \n[by:VisualizerFarsi] \n[ve:5.00] \n[00:01.34] one\n[00:00.-1] two\n";
        Files.write(temp.toPath(), saved.getBytes(StandardCharsets.UTF_8));
        start();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button resumes the session in the player, with the saved stamps.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page() instanceof LyricPlayerFragment);
        assertEquals("00:01.34", rowTime(row(0)));
        assertEquals("--:--.--", rowTime(row(1)));
        assertEquals("two", ((TextView) row(1).findViewById(R.id.lyricText)).getText().toString());
        finish();

        // Written again for a second start; this time the negative button discards the session,
        // deleting temp.lrc and returning to the text page.
        Files.write(temp.toPath(), saved.getBytes(StandardCharsets.UTF_8));
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(temp.exists());
        assertTrue(page() instanceof LyricSyncFragment);
    }

    @Test
    public void linesAreStampedWhilePlayingMendedInTheListAndPausingSavesThem() throws Exception {
        start();
        pickSong();
        typeAndGoOn("first line\nsecond line\nthird line");
        MediaPlayer player = ((LyricPlayerFragment) page()).getPlayer();
        click(R.id.playButton);
        // Advances the looper clock by 1000 ms while playing; the first line's stamp comes out as
        // 00:00.95.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(R.id.nextLineButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        click(R.id.nextLineButton);
        // The second press pauses playback.
        click(R.id.playButton);
        assertFalse(player.isPlaying());
        assertEquals("00:00.95", rowTime(row(0)));
        // (the list's scrolling animation moves the clock on too, so only the second matters)
        assertTrue(rowTime(row(1)).startsWith("00:02."));
        assertEquals("--:--.--", rowTime(row(2)));

        // Shifting forward adds 0.05 s (0.95 to 1.00) and seeks the player to the new stamp, 1000
        // ms.
        row(0).findViewById(R.id.btnShiftForward).performClick();
        idle();
        assertEquals("00:01.00", rowTime(row(0)));
        assertEquals(1000, player.getCurrentPosition());
        // Two shifts back: 1.00, then 0.95, then 0.90.
        row(0).findViewById(R.id.btnShiftBack).performClick();
        row(0).findViewById(R.id.btnShiftBack).performClick();
        idle();
        assertEquals("00:00.90", rowTime(row(0)));
        // Clearing a stamp leaves the current line unchanged: it is still the second line.
        row(1).findViewById(R.id.btnClearTime).performClick();
        idle();
        assertEquals("--:--.--", rowTime(row(1)));
        LyricPlayerFragment lyricPlayer = (LyricPlayerFragment) page();
        assertEquals("second line", lyricPlayer.getCurrentLyric().getText());
        row(2).findViewById(R.id.btnBackToFirstLine).performClick();
        idle();
        assertEquals("first line", lyricPlayer.getCurrentLyric().getText());
        // After a seek to 3000 ms, tapping row 0 seeks back to that row's stamp, 900 ms.
        player.seekTo(3000);
        row(0).performClick();
        idle();
        assertEquals(900, player.getCurrentPosition());

        // The temp file is read after pause writes it, but before destroy.
        controller.pause();
        String temp = read(new File(tempDir(), "temp.lrc"));
        controller.stop().destroy();
        assertTrue(temp, temp.startsWith("[musicFileAddress:" + song.getAbsolutePath() + "]"));
        // Unstamped lines are kept in the session file with the [00:00.-1] mark.
        assertTrue(temp, temp.endsWith("[00:00.90] first line\n[00:00.-1] second line\n[00:00.-1] third line\n"));
    }

    @Test
    public void savingWritesTheLrcBesideTheSongAndInInnerLrc() throws Exception {
        // Robolectric has no storage volume, which Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir("sdcard");
        Context app = RuntimeEnvironment.getApplication();
        // Grants the all-files app op, so the save is allowed to write beside the song.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        start();
        pickSong();
        typeAndGoOn("first line\nsecond line");
        click(R.id.playButton);
        // 1100 ms of play gives a stamp of 00:01.05, which is the value the expected file holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(R.id.nextLineButton);
        click(R.id.playButton);
        // Kept so the test can check, after going back, that the stamp survived the save.
        String stamp = rowTime(row(0));
        click(R.id.saveButton);
        assertTrue(page() instanceof SaveLyricFragment);
        // The suggested name is the song's file name with .lrc in place of .mp3.
        assertEquals("tune.lrc", ((TextView) activity.findViewById(R.id.lrcNameEdit)).getText().toString());
        click(R.id.btnSaveLrc);

        // Unlike the temp file, the saved one has no song-address header and leaves out the
        // unstamped second line.
        String expected = "[by:VisualizerFarsi] \n[ve:5.00] \n[00:01.05] first line\n";
        assertEquals(expected, read(new File(song.getParentFile(), "tune.lrc")));
        assertEquals(expected, read(new File(LyricParser.INSTANCE.getLrcDir(activity, "InnerLrc"), "tune.lrc")));
        // The save button is disabled once the save has been done.
        assertFalse(activity.findViewById(R.id.btnSaveLrc).isEnabled());

        // Back on the player, each line is listed once and keeps its stamp.
        activity.onBackPressed();
        idle();
        // Two rows, not four: returning must not append the lines a second time.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.lyricList)).getAdapter().getItemCount());
        assertEquals(stamp, rowTime(row(0)));
        finish();
    }

    @Test
    public void theTutorialButtonPlaysTheTutorialVideo() {
        start();
        click(R.id.btnLrcTutorial);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View player = dialog.findViewById(R.id.video_player_view);
        VideoView video = (VideoView) ((android.view.ViewGroup) player).getChildAt(0);
        // VideoView has no public getter for its address, so the field is read by reflection.
        Uri address = ReflectionHelpers.getField(video, "mUri");
        assertEquals("http://dl2.tutorials.example/apps/visualizer/tutorial/lrc-sync.mp4", address.toString());
    }
}
