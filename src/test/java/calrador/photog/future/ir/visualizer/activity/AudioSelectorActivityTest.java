/*
 * Drives AudioSelectorActivity under Robolectric against a fake MediaStore. setUp fills
 * MediaStoreTable with four songs written to the emulated Music folder. Each test then opens the
 * activity and reads the laid-out RecyclerView rows to check listing order, sorting, search, the
 * duration filter, preview playback, picking, details and delete. A LocalLyricsServer started for
 * each test receives whatever track list the activity uploads, which the consent tests inspect.
 * The helpers idle the paused main looper after each action, and waitFor polls for results that
 * come from background work; CoverRetriever and the pick test both run an ffmpeg binary found on
 * the PATH.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AppPrefs;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.data.database.data.DbClass;
import lyrics.server.LocalLyricsServer;
import testsupport.Media;
import testsupport.MediaStoreTable;

/**
 * Installing CoverRetriever as the MediaMetadataRetriever shadow for every test here means a
 * retriever the activity builds reports titles from the inherited ShadowMediaMetadataRetriever
 * tables and embedded covers through ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioSelectorActivityTest.CoverRetriever.class)
public class AudioSelectorActivityTest {

    /** MediaStore's audio table: the test's songs. */
    private static final String[] COLUMNS = {"_id", "title", "_data", "artist", "_display_name", "album", "composer",
            "duration", "date_added", "date_modified", "is_music"};

    /** Reads a file's embedded cover with ffmpeg, as the device's retriever does. */
    @Implements(MediaMetadataRetriever.class)
    public static class CoverRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Path given to the last setDataSource(String) call; getEmbeddedPicture runs ffmpeg on it.
         */
        private String path;

        /**
         * Records the path before delegating, so the parent shadow's metadata lookups by path
         * still work for this retriever.
         */
        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        /**
         * Runs ffmpeg with audio dropped (-an) and the video stream, which holds an attached
         * cover, copied unchanged to stdout. A file with no picture makes ffmpeg fail or write
         * nothing, and both give null, as the platform retriever returns null when there is no
         * picture.
         */
        @Implementation
        protected byte[] getEmbeddedPicture() throws Exception {
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "quiet", "-i", path, "-an", "-c:v", "copy", "-f", "image2pipe", "-")
                    .start();
            // Stdout is drained before waitFor, so a cover larger than the pipe buffer cannot
            // block ffmpeg while the test waits on it.
            byte[] picture = p.getInputStream().readAllBytes();
            return p.waitFor() == 0 && picture.length > 0 ? picture : null;
        }
    }

    /**
     * Started fresh in setUp and stopped in tearDown; the consent tests read the track lists it
     * received.
     */
    private LocalLyricsServer server;
    /**
     * The Music folder under the emulated external storage root, where addSong writes its files.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        // The server keeps its files in an lrc folder inside the app's files dir, and its base
        // address is published as the lyrics.base system property.
        server = new LocalLyricsServer(new File(RuntimeEnvironment.getApplication().getFilesDir(), "lrc"), 0);
        server.start();
        System.setProperty("lyrics.base", server.getBaseAddress());
        // All-files access granted (Robolectric has no storage volume, which the check reads).
        ShadowEnvironment.addExternalDir("sdcard");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Every media source reports a duration of 20000 ms and a preparation delay of 0 ms, so
        // MediaPlayer can prepare any file path without real decoding.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Marks the browser intro as already seen, so open() lands on the list;
        // introShowsOnFirstOpenOnlyUntilDone sets it back to true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirst_browser_intro", false).commit();
        // AppPrefs is a shared instance that outlives a single test, so both switches are reset:
        // the filter test turns filtering on and the consent-on test turns lyrics on.
        AppPrefs.instance.setFilterLowDuration(false);
        AppPrefs.instance.setLyricsEnabled(false);
        // Each test is a fresh install: the database of an earlier test's app is not this one's.
        Field db = DbClass.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // Columns in the same order in which each row array built by addSong fills them.
        MediaStoreTable.columns = COLUMNS;
        MediaStoreTable.rows.clear();
        // Registering the table under the authority media, MediaStore's own, makes the activity's
        // MediaStore queries read these rows.
        Robolectric.buildContentProvider(MediaStoreTable.class).create("media");
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Dates modified of 1000, 3000, 2000 and 4000 set the newest-first order Bravo, Dot,
        // Alpha. Echo, the newest of all, sits in a visualizer subfolder, and the tests expect it
        // neither listed nor uploaded. Dot's 5 seconds is the length the duration filter hides.
        addSong("alpha.mp3", "Alpha", 20, 1000);
        addSong("bravo.mp3", "Bravo", 30, 3000);
        addSong("dot.mp3", "Dot", 5, 2000);
        addSong("visualizer/echo.mp3", "Echo", 20, 4000);
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing lyrics.base keeps each test's uploads separate from the
        // next test's.
        server.stop();
        System.clearProperty("lyrics.base");
    }

    /**
     * Writes a real song file through Media.song and adds its MediaStore row; name may include a
     * subfolder, which becomes the file's parent under Music. Ids run from 1 in the order songs
     * are added, duration is stored in milliseconds (20 s gives 20000), and date_added and
     * date_modified both take modified.
     */
    private File addSong(String name, String title, int seconds, long modified) {
        File f = Media.song(new File(music, name).getParentFile(), new File(name).getName(), seconds, 440, false, title, "Ann");
        MediaStoreTable.rows.add(new Object[]{MediaStoreTable.rows.size() + 1, title, f.getAbsolutePath(), "Ann", f.getName(),
                "Music", null, seconds * 1000, modified, modified, 1});
        return f;
    }

    /**
     * Robolectric's main looper is paused, so posted work such as list updates runs only when the
     * looper is idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms for up to 60 s, idling the looper each time so results posted from
     * background threads are delivered; the final assert turns a timeout into a test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle then runs
     * what those steps posted.
     */
    private static AudioSelectorActivity open(Intent intent) {
        AudioSelectorActivity activity = Robolectric.buildActivity(AudioSelectorActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static AudioSelectorActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), AudioSelectorActivity.class));
    }

    /** The rows the list shows, laid out in full. */
    private static List<View> rows(Activity activity) {
        // Idling first lets pending adapter updates land before layout.
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_songs_list);
        // RecyclerView only creates child views for rows that fit, so an exact height of 5000
        // pixels lays out every row of these short lists; getChildAt order is the on-screen order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            titles.add(((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns the first row whose title matches exactly; a missing title fails the test instead of
     * returning null.
     */
    private static View row(Activity activity, String title) {
        for (View row : rows(activity)) {
            if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** Taps a popup menu item as the menu does: its own listener, then the menu's. */
    private static void tap(MenuItem item) throws Exception {
        // invoke is not part of the MenuItem interface, so it is looked up on the item's runtime
        // class by reflection.
        item.getClass().getMethod("invoke").invoke(item);
        idle();
    }

    /**
     * Unlike tap, this calls only the popup's listener, with the item at index which; the tests
     * pick the same index twice to toggle that order between descending and ascending.
     */
    private static void sortBy(Activity activity, int which) {
        activity.findViewById(R.id.btn_sort).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(which));
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals text exactly; returns
     * null when none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void introShowsOnFirstOpenOnlyUntilDone() {
        // Setting the flag as on a fresh install makes the selector start the wizard.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirst_browser_intro", true).commit();
        AudioSelectorActivity selector = open();
        Intent intro = shadowOf(selector).getNextStartedActivity();
        assertEquals(wizard.class.getName(), intro.getComponent().getClassName());
        assertEquals("music_browser_intro", intro.getStringExtra("wizard_type"));

        // The wizard is run from the very intent the selector started, so it receives the
        // music_browser_intro type.
        wizard w = Robolectric.buildActivity(wizard.class, intro).setup().get();
        idle();
        View root = w.getWindow().getDecorView();
        button(root, "Next").performClick();
        idle();
        button(root, "Done").performClick();
        idle();
        assertTrue(w.isFinishing());

        // A second open starts nothing, so after Done the intro no longer shows.
        assertNull(shadowOf(open()).getNextStartedActivity());
    }

    @Test
    public void listsMusicNewestFirstWithoutVisuAndRescanFindsNewFile() throws Exception {
        AudioSelectorActivity activity = open();
        // Newest first by date modified: Bravo 3000, Dot 2000, Alpha 1000; Echo is absent despite
        // its 4000.
        assertEquals(Arrays.asList("Bravo", "Dot", "Alpha"), titles(activity));

        // Foxtrot is written to disk in Music/new but not added to MediaStoreTable, so only a
        // rescan of the folder can find it; its title comes from the metadata registered for its
        // path.
        File fox = Media.song(new File(music, "new"), "fox.mp3", 20, 440, false, "Foxtrot", "Ann");
        ShadowMediaMetadataRetriever.addMetadata(fox.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Foxtrot");
        activity.findViewById(R.id.btn_refresh).performClick();
        // The new row appears only after asynchronous work, so the test polls for it.
        waitFor(() -> titles(activity).contains("Foxtrot"));
    }

    @Test
    public void sortTogglesEachOrder() {
        AudioSelectorActivity activity = open();
        // Index 0 sorts by title: the first tap gives descending D, B, A and the second ascending.
        sortBy(activity, 0);
        assertEquals(Arrays.asList("Dot", "Bravo", "Alpha"), titles(activity));
        sortBy(activity, 0);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Dot"), titles(activity));
        // Index 1 follows the dates (added and modified are equal here): 3000, 2000, 1000 first,
        // then the reverse.
        sortBy(activity, 1);
        assertEquals(Arrays.asList("Bravo", "Dot", "Alpha"), titles(activity));
        sortBy(activity, 1);
        assertEquals(Arrays.asList("Alpha", "Dot", "Bravo"), titles(activity));
        // Index 2 sorts by duration: 30, 20, 5 seconds first, then 5, 20, 30.
        sortBy(activity, 2);
        assertEquals(Arrays.asList("Bravo", "Alpha", "Dot"), titles(activity));
        sortBy(activity, 2);
        assertEquals(Arrays.asList("Dot", "Alpha", "Bravo"), titles(activity));
    }

    @Test
    public void searchFiltersAndBackClears() throws Exception {
        AudioSelectorActivity activity = open();
        SearchView search = activity.findViewById(R.id.SearchMusic);
        // A partial query in another case still matches Alpha, and the filtered list arrives
        // asynchronously.
        search.setQuery("ALPH", true);
        waitFor(() -> titles(activity).equals(Arrays.asList("Alpha")));
        // Back with a query active clears it and restores the full newest-first list instead of
        // closing the activity.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Bravo", "Dot", "Alpha"), titles(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void filterHidesTracksUnderFifteenSeconds() throws Exception {
        AudioSelectorActivity activity = open();
        activity.findViewById(R.id.select_filter).performClick();
        // tap is used, not the popup listener alone, so the checkbox item's own listener runs too.
        tap(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.chbox_filter));
        assertTrue(AppPrefs.instance.isFilterLowDuration());
        // Dot (5 s) is dropped; Bravo (30 s) and Alpha (20 s) stay, in newest-first order.
        assertEquals(Arrays.asList("Bravo", "Alpha"), titles(activity));
    }

    @Test
    public void previewPlaysTheSong() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created; the last one created is taken as the
        // preview's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioSelectorActivity activity = open();
        row(activity, "Alpha").findViewById(R.id.btnSelect).performClick();
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(new File(music, "alpha.mp3").getAbsolutePath()), shadowOf(player).getDataSource());
        // The device reports "prepared" to the listener after prepare() returns.
        shadowOf(player).invokePreparedListener();
        assertTrue(player.isPlaying());
    }

    /**
     * Opens the selector with an optional boolean mode extra and taps the Cover row, then waits
     * until the activity finishes or starts the next screen. peek leaves the started intent for
     * the caller to take.
     */
    private AudioSelectorActivity pick(String extra) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSelectorActivity.class);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        AudioSelectorActivity activity = open(intent);
        row(activity, "Cover").performClick();
        waitFor(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /**
     * The three song extras that every pick path sends: absolute path, title Cover and artist Ann.
     */
    private static void assertSong(Intent intent, File song) {
        assertEquals(song.getAbsolutePath(), intent.getStringExtra("addressmu"));
        assertEquals("Cover", intent.getStringExtra("titlemu"));
        assertEquals("Ann", intent.getStringExtra("artistmu"));
    }

    @Test
    public void pickOpensThemePickerCutterOrReturnsAndCachesCover() throws Exception {
        // Plain, dated 5000 and so the newest listed, supplies a real audio stream; ffmpeg then
        // writes cover.mp3 with that audio, a one-frame 64x64 red JPEG as its attached picture,
        // and the title Cover.
        File plain = addSong("cover-plain.mp3", "Plain", 20, 5000);
        File song = new File(music, "cover.mp3");
        // Input comes from /dev/null so ffmpeg cannot wait on the test's stdin.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", plain.getAbsolutePath(), "-f", "lavfi",
                "-i", "color=red:s=64x64:d=1", "-frames:v", "1", "-map", "0:a", "-map", "1:v", "-c:a", "copy", "-c:v", "mjpeg",
                "-disposition:v", "attached_pic", "-metadata", "title=Cover", song.getAbsolutePath()).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        assertEquals(0, p.waitFor());
        // The Plain row is rewritten in place to title Cover and path cover.mp3, so the list shows
        // the cover file with Plain's id, date and duration.
        MediaStoreTable.rows.get(MediaStoreTable.rows.size() - 1)[1] = "Cover";
        MediaStoreTable.rows.get(MediaStoreTable.rows.size() - 1)[2] = song.getAbsolutePath();

        // With no extra, picking goes to the theme selector and saves the embedded cover to a
        // non-empty file; that file's path and the song name are kept in AppPrefs.
        Intent next = shadowOf(pick(null)).getNextStartedActivity();
        assertEquals(VisualizerThemeSelector.class.getName(), next.getComponent().getClassName());
        assertSong(next, song);
        String cover = AppPrefs.instance.getCurrentArtistCoverName();
        assertNotNull(cover);
        assertTrue(new File(cover).length() > 0);
        assertEquals("Cover", AppPrefs.instance.getSongName());

        // The cutter extra sends the same song to AudioCutter instead.
        next = shadowOf(pick("isSelectorForAudioCutter")).getNextStartedActivity();
        assertEquals(AudioCutter.class.getName(), next.getComponent().getClassName());
        assertSong(next, song);

        // The lyric-sync extra finishes with RESULT_OK and the song in the result intent.
        AudioSelectorActivity lyric = pick("isSelectedForLyricSync");
        assertEquals(Activity.RESULT_OK, shadowOf(lyric).getResultCode());
        assertSong(shadowOf(lyric).getResultIntent(), song);
    }

    @Test
    public void detailsShowPathAndDeleteRemovesFile() throws Exception {
        AudioSelectorActivity activity = open();
        File alpha = new File(music, "alpha.mp3");
        // Item 0 of the row's more menu opens the details dialog, whose tvInfo shows the absolute
        // path.
        row(activity, "Alpha").findViewById(R.id.btnMore).performClick();
        tap(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(alpha.getAbsolutePath(), ((TextView) details.findViewById(R.id.tvInfo)).getText().toString());

        row(activity, "Alpha").findViewById(R.id.btnMore).performClick();
        // Item 1 asks for confirmation; the positive button deletes the file and drops its row.
        tap(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alpha.exists());
        assertEquals(Arrays.asList("Bravo", "Dot"), titles(activity));

        // A search while the question is open shows another song in that row; the song asked
        // about is the one deleted.
        row(activity, "Bravo").findViewById(R.id.btnMore).performClick();
        tap(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1));
        androidx.appcompat.app.AlertDialog question = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SearchView) activity.findViewById(R.id.SearchMusic)).setQuery("DOT", true);
        waitFor(() -> titles(activity).equals(Arrays.asList("Dot")));
        question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(music, "bravo.mp3").exists());
        assertTrue(new File(music, "dot.mp3").exists());
    }

    @Test
    public void consentOnStoresAndSendsNewTracksThenMarksThemSent() throws Exception {
        // With consent on, opening stores each listed track in the database and uploads the list.
        AppPrefs.instance.setLyricsEnabled(true);
        AudioSelectorActivity activity = open();
        DbClass.MusicDao dao = DbClass.getInstance(activity).musicDao();
        // Tracks are keyed by title, artist and duration in milliseconds (30 s gives 30000), and
        // this one is stored by the time open returns.
        assertEquals(1, dao.countTrack("Bravo", "Ann", 30000));
        waitFor(() -> !server.getReceivedTracks().isEmpty());
        String sent = server.getReceivedTracks().get(0);
        // The first upload names Bravo in its musicTitle field and includes Alpha but not Echo,
        // the song in the visualizer folder.
        assertTrue(sent, sent.contains("\"musicTitle\":\"Bravo\"") && sent.contains("Alpha") && !sent.contains("Echo"));
        // Status turns 1 after the upload, marking the track sent.
        waitFor(() -> dao.getTrack("Bravo", "Ann", 30000).status == 1);
    }

    @Test
    public void consentOffSendsNoTrack() throws Exception {
        AudioSelectorActivity activity = open();
        // Even with consent off an upload is made, but its body is the empty JSON array and
        // nothing is stored.
        waitFor(() -> !server.getReceivedTracks().isEmpty());
        assertEquals("[]", server.getReceivedTracks().get(0));
        assertEquals(0, DbClass.getInstance(activity).musicDao().countTrack("Bravo", "Ann", 30000));
    }
}
