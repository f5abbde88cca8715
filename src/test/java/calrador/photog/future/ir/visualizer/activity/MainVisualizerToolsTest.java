/*
 * Drives the v2 editor activity under Robolectric the way the theme picker opens it, then
 * exercises its sticker, time, lyrics, bass, shape and text tools and the back-to-leave prompt.
 * setUp stages what the earlier pickers leave behind, starts a local lyrics server and publishes
 * its address through a system property. Each test calls start, which first destroys any editor
 * still open, so loops over theme keys always work on a single live activity. Checks read the
 * board's fields and, for drawing, count pixels in a captured frame. tearDown closes the editor
 * before it stops the server.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static calrador.photog.future.ir.visualizer.activity.EditorScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.audio.AppPrefs;
import assets.AssetUnzipper;
import app.model.StickerItem;
import app.visualizer.text.TextItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import lyrics.server.LocalLyricsServer;
import testsupport.Media;
import testsupport.ShadowDeviceVisualizer;

/** The v2 editor's tools J33-J38 and leaving, on the editor started as the theme picker starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDeviceVisualizer.class)
public class MainVisualizerToolsTest {
    /**
     * The four theme keys that the loops run through; each test picks the subset whose tools it
     * needs.
     */
    private static final String[] KEYS = {"Feinor", "TtlRed", "BottomLyrics", "hopeBoard"};

    /**
     * Application, controller and server are per test, because JUnit makes a fresh instance of the
     * class for every test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File lyricsDir;
    private LocalLyricsServer server;
    private File song;
    private ActivityController<MainVisualizer> controller;

    @Before
    public void setUp() throws Exception {
        song = Media.song(new File(Environment.getExternalStorageDirectory(), "Music"), "Song.mp3", 20, 440, true,
                "Tone Song", "Tone Artist");
        // What the song and theme pickers leave: the names, files/temp.mp3 and the unpacked stickers.
        AppPrefs.instance.setSongName("Tone Song");
        AppPrefs.instance.setArtistName("Tone Artist");
        File temp = new File(app.getFilesDir(), "temp.mp3");
        Files.copy(song.toPath(), temp.toPath());
        // The data source is registered with a 20000 ms duration and zero preparation delay so the
        // shadow player can prepare the copied temp.mp3; without it, playback in the editor could
        // not start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        AssetUnzipper.INSTANCE.unzipFromAssets(app.getResources(), "pngs/availibleon.zip", app.getFilesDir().getAbsolutePath());
        // The unpacked zip directory is copied under files/stickers; j33 later expects user
        // stickers to land in its availibleon folder.
        AssetUnzipper.INSTANCE.copyDirectory(new File(app.getFilesDir(), "availibleon.zip"), new File(app.getFilesDir(), "stickers"));
        lyricsDir = new File(app.getCacheDir(), "lrc");
        lyricsDir.mkdirs();
        // Android makes the manifest's providers (Picasso's among them) as the app starts; Robolectric when first asked.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.squareup.picasso").close();
        // The server is started on port 0 and its address is read back from it, so the property
        // always matches whatever port it actually bound.
        server = new LocalLyricsServer(lyricsDir, 0);
        server.start();
        System.setProperty("lyrics.base", server.getBaseAddress());
    }

    @After
    public void tearDown() {
        // The editor is closed before the server stops, so an open activity does not outlive the
        // lyrics endpoint it may still be calling.
        close();
        server.stop();
        System.clearProperty("lyrics.base");
    }

    /**
     * Returns an editor that is already playing; the playing check here means later tests can
     * pause or seek without racing the delayed start.
     */
    private MainVisualizer start(String key) throws InterruptedException {
        // Destroys the previous theme's editor in a loop, so stale dialogs and timers from it do
        // not mix with the new one.
        close();
        Intent intent = new Intent(app, MainVisualizer.class)
                .putExtra("addressmu", song.getAbsolutePath())
                .putExtra("obj", "1")
                .putExtra("typedg", key)
                .putExtra("verType", 2)
                .putExtra("encodeType", 0)
                .putExtra("userRatio", "squareRatio");
        // setup() runs the activity through create, start, resume and visible, so views exist
        // before layout is forced.
        controller = Robolectric.buildActivity(MainVisualizer.class, intent).setup();
        MainVisualizer activity = controller.get();
        layout(activity.getWindow().getDecorView());
        // Playback and its timer start a second after opening; closing the editor before would leave the timer running.
        waitFor("playing", () -> MainVisualizer.getPlayerController(activity).isPlaying());
        return activity;
    }

    private void close() {
        // The null check makes the call safe to repeat, once from start and once from tearDown.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** The row views of a list inside a sheet or dialog, after laying it out. */
    private static View row(View root, int listId, int position) {
        // Finds the list inside the given root, so the same helper serves bottom-sheet views and
        // dialog decor views.
        RecyclerView list = root.findViewById(listId);
        list.scrollToPosition(position);
        // A layout pass is needed after scrolling; otherwise findViewHolderForAdapterPosition
        // returns null for rows not yet bound and the next line throws.
        layout(root);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<StickerItem> stickers(MainVisualizer activity) {
        // The cast is unchecked; the list is read fresh on each call, so callers see additions and
        // removals made by the editor.
        return (List<StickerItem>) activity.viewModel.getStickerList().getValue();
    }

    /** The sticker sheet a tap on tool 11 shows. */
    private static Dialog stickerSheet(MainVisualizer activity) throws Exception {
        tool(activity, 11);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Matches on a substring of the sticker's file path and returns the first hit, or -1 when no
     * path contains it.
     */
    private static int indexOf(List<StickerItem> items, String pathPart) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().contains(pathPart)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts as blue only a strongly blue pixel with little red or green, so anti-aliased edges
     * and other theme colours are not counted.
     */
    private static boolean blue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60;
    }

    /** Two fingers on the board moving apart, from 200 to 600 px between them. */
    private static void stretch(View board) {
        // All events share the down time t; each move adds 20 ms, so the whole gesture spans 200
        // ms.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, 100));
        // Ors pointer index 1 into the action bits so the second finger goes down as a separate
        // pointer.
        board.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        // half steps 120, 140 and so on up to 300, ten moves in all, taking the finger gap from
        // 240 to 600 px.
        for (int half = 120; half <= 300; half += 20) {
            board.dispatchTouchEvent(fingers(t += 20, MotionEvent.ACTION_MOVE, 2, half));
        }
        // The second finger is lifted first, at the final spread, before the last finger's
        // ACTION_UP ends the gesture.
        board.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        board.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, 1, 300));
    }

    /**
     * Builds an event for count fingers on a horizontal line through (400, 400); with count 2 and
     * half 100 they sit at x 300 and 500, 200 px apart.
     */
    private static MotionEvent fingers(long time, int action, int count, int half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + (i == 0 ? -half : half);
            coords[i].y = 400;
        }
        // Passes meta and button state 0, x and y precision 1, and device, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void j33_addsStickersFromTheListAndAPickedImageAndDeletesThem() throws Exception {
        // One theme per sticker list: the glow layer's (Java boards) and the scene's (Kotlin).
        for (String key : new String[] {"Feinor", "TtlRed"}) {
            // Each iteration reopens the editor, so a sticker added for one theme is checked again
            // from a fresh activity.
            MainVisualizer activity = start(key);
            // Waits for both default stickers before opening the sheet, so rows 0 and 1 exist.
            waitFor(key + " stickers", () -> stickers(activity).size() == 2);
            // Paused, the sticker (shown from 300 ms before the position on) stays in the frame.
            waitFor(key + " playing", () -> MainVisualizer.getPlayerController(activity).isPlaying());
            // This click is what pauses playback, following the comment above, so the sticker
            // stays in the captured frame.
            activity.binding.seekBarCard.imageView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            BaseBoard board = board(activity);
            Dialog sheet = stickerSheet(activity);
            // Picking a row must close the sheet and make the chosen sticker the board's selected
            // item.
            row(sheet.getWindow().getDecorView(), R.id.sticker_grid, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(key, sheet.isShowing());
            assertNotNull(key, board.selectedItem);
            assertTrue(key, board.getBitmapProp().contains(board.selectedItem));

            // From the gallery: the pick, the square crop, then the sticker joins the list.
            sheet = stickerSheet(activity);
            sheet.findViewById(R.id.btn_add_sticker).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The picked image is 200 by 100 and pure blue; it is not square, so the square check
            // below proves the crop step ran.
            File picked = png(app.getCacheDir(), "picked.png", 200, 100, Color.BLUE);
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
            // The crop activity is really run under Robolectric, and its own result code and
            // intent are passed back to the editor.
            Activity cropper = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).setup().get();
            shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // A user-added sticker is recognised by "insertByUser" in its path; its index is
            // reused to find its row in the grid.
            int mine = indexOf(stickers(activity), "insertByUser");
            assertTrue(key, mine >= 0);
            File saved = new File(stickers(activity).get(mine).getPath());
            assertEquals(new File(app.getFilesDir(), "stickers/availibleon"), saved.getParentFile());
            Bitmap square = android.graphics.BitmapFactory.decodeFile(saved.getAbsolutePath());
            assertEquals(square.getWidth(), square.getHeight());

            sheet.dismiss();
            sheet = stickerSheet(activity);
            row(sheet.getWindow().getDecorView(), R.id.sticker_grid, mine).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Requires more than 20 blue pixels, confirming the cropped sticker is drawn and not
            // just listed.
            int blue = count(frame(activity), MainVisualizerToolsTest::blue);
            assertTrue(key + " draws the blue sticker", blue > 20);
            // The gesture triples the finger gap (200 to 600 px), and the blue area must then more
            // than double.
            stretch(board);
            assertTrue(key + " stretches the sticker", count(frame(activity), MainVisualizerToolsTest::blue) > blue * 2);

            // Only a sticker the user added can be deleted: its file and its place in the list go.
            sheet = stickerSheet(activity);
            View ownRow = row(sheet.getWindow().getDecorView(), R.id.sticker_grid, mine);
            // Picks whichever of rows 0 and 1 is not the user sticker, so the hidden delete button
            // is checked on a built-in one.
            assertEquals(View.GONE, row(sheet.getWindow().getDecorView(), R.id.sticker_grid, mine == 0 ? 1 : 0)
                    .findViewById(R.id.remove_sticker_item).getVisibility());
            ownRow.findViewById(R.id.remove_sticker_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(-1, indexOf(stickers(activity), "insertByUser"));
            // Deletion must remove both the list entry and the saved file on disk.
            assertFalse(saved.exists());
        }
    }

    @Test
    public void j34_timeDisplaySettingsChangeTheBoard() throws Exception {
        String key = "hopeBoard";
        MainVisualizer activity = start(key);
        BaseBoard board = board(activity);
        View sheet = tool(activity, 6);
        // The auto-hide box is expected to be checked exactly when the board's time indicator is
        // disabled.
        boolean shown = board.indicator.enabled;
        CompoundButton autoHide = sheet.findViewById(R.id.chk_time_autohide);
        assertEquals(key, !shown, autoHide.isChecked());
        // Mid-song the theme's blue time line shows, and the dot the change shows adds to it.
        SeekBar bar = MainVisualizer.getProgressBar(activity);
        // Seeks to half the bar; with the 20000 ms duration that is about 10 s in, which is why
        // the timer pattern accepts 00:10 or 00:11.
        drag(bar, bar.getMax() / 2);
        waitFor("the time line in the frame", () -> count(frame(activity), MainVisualizerToolsTest::blue) > 0);
        int line = count(frame(activity), MainVisualizerToolsTest::blue);
        waitFor("the playing time in the timer label", () -> timer(board).matches("00:1[01]"));
        // Toggling auto-hide flips the indicator, and the frame must then gain more than five blue
        // pixels over the line alone.
        autoHide.performClick();
        assertEquals(key, !shown, board.indicator.enabled);
        assertTrue(key, count(frame(activity), MainVisualizerToolsTest::blue) > line + 5);
        ((CompoundButton) sheet.findViewById(R.id.chk_time_millis)).performClick();
        ((CompoundButton) sheet.findViewById(R.id.switch_time_underline)).performClick();
        CompoundButton showText = sheet.findViewById(R.id.chk_time_show_text);
        showText.performClick();
        assertTrue(key, board.showMillis);
        // With milliseconds on, the label keeps the same seconds and gains a dot and digits after
        // them.
        waitFor("the hundredths in the timer label", () -> timer(board).matches("00:1[01]\\.\\d+"));
        assertTrue(key, board.underlineEnabled);
        // Only the board's showText is compared with the box, since its starting state is not
        // fixed by the test.
        assertEquals(key, showText.isChecked(), board.showText);
    }

    /**
     * Returns the text of the item tagged "timer" in the text layer, or null if the board has
     * none.
     */
    private static String timer(BaseBoard board) {
        for (Object item : board.textLayer.getItems()) {
            if ("timer".equals(((TextItem) item).getTag())) {
                return ((TextItem) item).text;
            }
        }
        return null;
    }

    /**
     * Writes an LRC with title and artist tags, the given line at 1 s and "end" at 3 s; the title
     * decides whether it belongs to the song.
     */
    private void lrc(String file, String title, String line) throws Exception {
        Files.write(new File(lyricsDir, file).toPath(),
                ("[ti:" + title + "]\n[ar:Tone Artist]\n[00:01.00]" + line + "\n[00:03.00]end\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void j35_offersServerLyricsAndAnotherLyricSkipsTheOneShown() throws Exception {
        lrc("a.lrc", "Tone Song", "First words");
        lrc("b.lrc", "Tone Song", "Second words");
        // c.lrc carries another title; the run below expects only a.lrc and b.lrc to be offered,
        // so it must never be shown.
        lrc("c.lrc", "Other Song", "Not ours");
        for (String key : new String[] {"Feinor", "TtlRed", "BottomLyrics"}) {
            MainVisualizer activity = start(key);
            View offer = activity.findViewById(R.id.lyrics_selector_container);
            waitFor(key + " offer", () -> offer.getVisibility() == View.VISIBLE);
            BaseBoard board = board(activity);
            activity.findViewById(R.id.add_lyrics).performClick();
            assertEquals(key, "First words", board.lyrics.lines.get(0).text.trim());
            // The id of the shown lyric is kept so the next fetch can be told apart from it.
            int firstId = board.lyrics.currentId;

            // Lyrics are switched off first so that opening tool 10 shows the consent panel, and
            // accepting it switches them back on.
            AppPrefs.instance.setLyricsEnabled(false);
            View sheet = tool(activity, 10);
            View consent = sheet.findViewById(R.id.lyrics_consent);
            assertEquals(View.VISIBLE, consent.getVisibility());
            sheet.findViewById(R.id.btn_lyrics_accept).performClick();
            assertTrue(AppPrefs.instance.isLyricsEnabled());
            View another = sheet.findViewById(R.id.btn_fetch_lyrics);
            another.performClick();
            waitFor(key + " another lyric", () -> board.lyrics.currentId != firstId);
            assertEquals(key, "Second words", board.lyrics.lines.get(0).text.trim());
            assertTrue(another.isEnabled());
            // Both shown now: the next asks for a third and finds none.
            another.performClick();
            // The button text is compared with a fixed string set by the editor once nothing is
            // left to fetch.
            waitFor(key + " none left", () -> ((android.widget.Button) another).getText().toString().equals("\u0645\u062a\u0646 \u062f\u06cc\u06af\u0631\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f"));
            assertFalse(another.isEnabled());
            // After the failed fetch, the second lyric stays on the board.
            assertEquals(key, "Second words", board.lyrics.lines.get(0).text.trim());
        }
    }

    @Test
    public void j35_offersTheLrcBesideTheSongAsLyricOrAsText() throws Exception {
        // The file sits next to Song.mp3 but with a name that differs in case, and every theme is
        // still expected to offer it.
        Files.write(new File(song.getParentFile(), "song.LRC").toPath(),
                "[00:01.00]Beside line one\n[00:02.00]Beside line two\n[00:03.00]\n".getBytes(StandardCharsets.UTF_8));
        // The positive button must load the file as lyrics; the negative one must add its lines as
        // plain texts.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            for (String key : KEYS) {
                // Resetting the shadow dialog record keeps a dialog from the previous theme from
                // passing the wait below.
                ShadowDialog.reset();
                MainVisualizer activity = start(key);
                waitFor(key + " lrc offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing());
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                BaseBoard board = board(activity);
                // The text count before the click marks where the newly added texts start.
                int textsBefore = board.getAllText().size();
                dialog.getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    assertEquals(key, "Beside line one", board.lyrics.lines.get(0).text.trim());
                    assertEquals(key, "Beside line two", board.lyrics.lines.get(1).text.trim());
                } else {
                    List<String> texts = new ArrayList<>();
                    for (int i = textsBefore; i < board.getAllText().size(); i++) {
                        texts.add(board.getAllText().get(i).text);
                    }
                    assertTrue(key + " " + texts, texts.contains("Beside line one") && texts.contains("Beside line two"));
                }
            }
        }
    }

    @Test
    public void j36_bassSettingsChangeTheBoardsFlare() throws Exception {
        int themes = 0;
        for (String key : KEYS) {
            MainVisualizer activity = start(key);
            BaseBoard board = board(activity);
            View sheet = tool(activity, 7);
            // Tool 7 must show a sheet exactly for themes that have visualizer state; the others
            // are skipped.
            assertEquals(key, board.visualizerState == null, sheet == null);
            if (sheet == null) {
                continue;
            }
            themes++;
            CompoundButton track = sheet.findViewById(R.id.switch_track);
            boolean before = board.visualizerState.trackEnabled;
            track.performClick();
            assertEquals(key, !before, board.visualizerState.trackEnabled);
            View flares = sheet.findViewById(R.id.flare_list);
            // Config types are asserted as 2 for coloured flare, 1 for gradient and 0 for plain
            // flare, and only the coloured one shows the flare list.
            sheet.findViewById(R.id.rb_bass_colored_flare).performClick();
            assertEquals(key, 2, board.visualizerState.config.type);
            assertEquals(key, View.VISIBLE, flares.getVisibility());
            View flare = row(sheet, R.id.flare_list, 1);
            ImageView preview = flare.findViewById(R.id.item_flare_selector_preview);
            // Waits for the preview image to load before tapping, so the tap runs after the row is
            // populated.
            waitFor(key + " flare preview", () -> preview.getDrawable() != null);
            flare.performClick();
            // Choosing row 1 must put an item built from R.drawable.flare1 on the board.
            assertTrue(key, board.getBitmapProp().stream().anyMatch(item -> item.resId == R.drawable.flare1));
            sheet.findViewById(R.id.rb_bass_gradient).performClick();
            assertEquals(key, 1, board.visualizerState.config.type);
            assertEquals(key, View.GONE, flares.getVisibility());
            sheet.findViewById(R.id.rb_bass_flare).performClick();
            assertEquals(key, 0, board.visualizerState.config.type);
        }
        // At least two themes must have reached the checks, so the test cannot pass by skipping
        // every key.
        assertTrue(themes >= 2);
    }

    @Test
    public void j37_shapeItemsAreSelectedAndToggled() throws Exception {
        // One theme per sticker list: the glow layer's (Java boards) and the scene's (Kotlin).
        for (String key : new String[] {"Feinor", "TtlRed"}) {
            MainVisualizer activity = start(key);
            waitFor(key + " stickers", () -> stickers(activity).size() == 2);
            BaseBoard board = board(activity);
            // A sticker gives every theme an image item to manage.
            Dialog stickers = stickerSheet(activity);
            row(stickers.getWindow().getDecorView(), R.id.sticker_grid, 0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The selected sticker is cast to the app.sticker item type, unlike the list's
            // app.model.StickerItem, because its animation field is read below.
            app.sticker.StickerItem item = (app.sticker.StickerItem) board.selectedItem;
            // Clearing the selection means the next assertion can only pass if the change-position
            // button sets it.
            board.selectedItem = null;

            View sheet = tool(activity, 8);
            int position = board.getBitmapProp().indexOf(item);
            // The shape list row is found at the sticker's index in the board's bitmap items.
            View shapeRow = row(sheet, R.id.shape_list, position);
            shapeRow.findViewById(R.id.btn_object_change_position).performClick();
            assertEquals(key, item, board.selectedItem);
            assertEquals(key, View.VISIBLE, sheet.findViewById(R.id.panel_resize).getVisibility());
            // Done closes the resize step and clears the selection again.
            sheet.findViewById(R.id.btn_done_resize).performClick();
            assertEquals(key, null, board.selectedItem);

            CompoundButton enabled = shapeRow.findViewById(R.id.chk_enable_shape);
            boolean before = item.animation.enabled;
            assertEquals(key, before, enabled.isChecked());
            enabled.performClick();
            assertEquals(key, !before, item.animation.enabled);
        }
    }

    @Test
    public void j38_advancedTextSettingsChangeTheBoard() throws Exception {
        int themes = 0;
        for (String key : KEYS) {
            MainVisualizer activity = start(key);
            BaseBoard board = board(activity);
            View sheet = tool(activity, 9);
            // Tool 9 must show a sheet exactly for themes whose board has texts.
            assertEquals(key, board.texts.isEmpty(), sheet == null);
            if (sheet == null) {
                continue;
            }
            themes++;
            // The first setting of these themes is the size of the whole visualizer, 1..200 over 100.
            SeekBar size = row(sheet, R.id.text_settings_list, 0).findViewById(R.id.seek);
            // Progress 49 maps to 50 on the 1..200 range, and 50 over 100 gives the asserted scale
            // of 0.5.
            drag(size, 49);
            assertEquals(key, 0.5f, board.scale, 0.001f);
        }
        assertTrue(themes >= 2);
    }

    @Test
    public void backAsksBeforeLeavingAndYesFinishes() throws Exception {
        String key = "Feinor";
        MainVisualizer activity = start(key);
        // Opens a tool sheet so the first back press has something to close.
        tool(activity, 6);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press must only close the sheet and not show the exit prompt.
        assertFalse(key + " first back closes the sheet", ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(key, dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_editor_confirm),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no keeps the editor open; a third back press asks again, and yes then finishes
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(key, activity.isFinishing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(key, activity.isFinishing());
    }
}
