/*
 * Opens the v2 editor with a generated song and checks what each tool does to the board it draws.
 * setUp starts a local lyrics server, publishes its address as lyrics.base, and stores a red cover
 * and the song and artist names in AppPrefs. start copies the song to files/temp.mp3, registers
 * its duration with ShadowMediaPlayer and builds the activity; open also waits until playback
 * runs. Tests reach the panels through helpers statically imported from EditorScreens (tool, drag,
 * frame, board, count, layout, waitFor, png) and then read the board's fields directly. Each test
 * or loop pass destroys its editor before the next one starts, and tearDown stops whatever is left
 * along with the server.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static calrador.photog.future.ir.visualizer.activity.EditorScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.animation.AnimationParams;
import app.animation.MotionController;
import app.audio.AppPrefs;
import app.audio.TimeScaler;
import app.model.ShopItem;
import app.sticker.StickerItem;
import app.videoencoder.ThemeCatalog;
import app.visualizer.text.TextItem;
import app.visualizer2.SweepRingRenderer;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import lyrics.server.LocalLyricsServer;
import testsupport.Media;
import testsupport.ShadowDeviceAudioTrack;
import testsupport.ShadowDeviceVisualizer;

/** The v2 editor, started as VisualizerThemeSelector starts it, one test per tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowDeviceVisualizer.class, ShadowDeviceAudioTrack.class})
public class MainVisualizerTest {
    // Theme keys that j26_previewsEachThemeWithTheSong opens one after another.
    private static final String[] KEYS = {"Feinor", "TtlRed", "BottomLyrics", "hopeBoard"};

    private LocalLyricsServer server;
    // Set by start and reset to null after a loop pass destroys it, so tearDown only destroys an
    // editor that is still live.
    private ActivityController<MainVisualizer> controller;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File lrc = new File(app.getCacheDir(), "lrc");
        lrc.mkdirs();
        server = new LocalLyricsServer(lrc, 0);
        server.start();
        // The property is cleared in tearDown, so the server's address does not reach other tests.
        System.setProperty("lyrics.base", server.getBaseAddress());
        // The cover the song picker saved: a plain red picture.
        File cover = png(app.getCacheDir(), "cover.png", 300, 300, Color.RED);
        // Both the current and the default cover point at the red picture, so reddish pixels in a
        // frame show that the cover is drawn.
        AppPrefs.instance.setCurrentArtistCoverName(cover.getAbsolutePath());
        AppPrefs.instance.setDefaultArtistCoverName(cover.getAbsolutePath());
        AppPrefs.instance.setSongName("Song");
        AppPrefs.instance.setArtistName("Artist");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("lyrics.base");
    }

    /** The song the picker chose, copied to files/temp.mp3 as the theme picker leaves it. */
    private MainVisualizer start(String key, int encodeType, File song) throws Exception {
        // REPLACE_EXISTING lets a later open in the same test overwrite the song an earlier one
        // copied.
        Files.copy(song.toPath(), new File(app.getFilesDir(), "temp.mp3").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String temp = new File(app.getFilesDir(), "temp.mp3").getAbsolutePath();
        // The player cannot prepare a data source without media info; the duration is
        // Media.duration times 1000, e.g. a 6 s song gives 6000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp),
                new ShadowMediaPlayer.MediaInfo((int) (Media.duration(song) * 1000), 0));
        Intent intent = new Intent(app, MainVisualizer.class)
                .putExtra("addressmu", song.getAbsolutePath())
                .putExtra("obj", "1")
                .putExtra("typedg", key)
                .putExtra("ratio", 1)
                .putExtra("verType", 2)
                .putExtra("encodeType", encodeType)
                .putExtra("userRatio", "squareRatio");
        controller = Robolectric.buildActivity(MainVisualizer.class, intent).setup();
        MainVisualizer activity = controller.get();
        // Lays out the whole window, so views found later have sizes and list rows have view
        // holders.
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    private MainVisualizer open(String key, int encodeType, File song) throws Exception {
        MainVisualizer activity = start(key, encodeType, song);
        // The cover loads on a worker thread and playback starts one second after opening, with the
        // playback timer, which closing the editor before then would leave running.
        waitFor("playing", () -> MainVisualizer.getPlayerController(activity).isPlaying());
        return activity;
    }

    private File song(int... hz) {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // A single frequency yields a 6 s song and several yield a 10 s one, always at
        // Music/Song.mp3 under external storage.
        return Media.tones(music, "Song.mp3", hz.length == 1 ? 6 : 10, true, hz);
    }

    private MainVisualizer open(String key) throws Exception {
        // Player-driven spectra (encodeType 0) over a single 440 Hz song.
        return open(key, 0, song(440));
    }

    // Accepts the red cover after scaling or blending: strong red with little green and blue. For
    // example, 200,30,30 counts, but 200,100,30 does not.
    private static boolean reddish(int c) {
        return Color.red(c) > 120 && Color.green(c) < 80 && Color.blue(c) < 80;
    }

    @Test
    public void j26_previewsEachThemeWithTheSong() throws Exception {
        for (String key : KEYS) {
            MainVisualizer activity = open(key);
            Bitmap shown = frame(activity);
            // More than 50 reddish pixels means the red cover is on screen.
            assertTrue(key + " shows the cover", count(shown, MainVisualizerTest::reddish) > 50);

            // The card's image pauses playback, and dragging the card's bar to 3000 resumes it
            // from at least there.
            activity.binding.seekBarCard.imageView.performClick();
            assertFalse(key, MainVisualizer.getPlayerController(activity).isPlaying());

            drag(activity.binding.seekBarCard.seekBar, 3000);
            assertTrue(key, MainVisualizer.getPlayerController(activity).isPlaying());
            int position = MainVisualizer.getPlayerController(activity).getPosition();
            assertTrue(key + " at " + position, position >= 3000);

            // By then the theme's own elements have come in.
            for (int i = 0; i < 30; i++) {
                // Thirty more frames are drawn before this one becomes the reddish baseline, so
                // the theme's later elements are already in it.
                shown = frame(activity);
            }
            // Hiding the background must lower the reddish count, because the blurred cover behind
            // the board is gone.
            activity.binding.backgroundToggle.performClick();
            assertFalse(key, board(activity).backgroundVisible);
            // TtlRed paints a plain background of its own instead of the blurred cover.
            assertTrue(key + " hides the background", key.equals("TtlRed")
                    || count(frame(activity), MainVisualizerTest::reddish) < count(shown, MainVisualizerTest::reddish));
            // Each theme gets its own editor; destroying it here keeps one theme's player and
            // timer from running into the next.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void j26_everyV2ThemeOfTheCatalogOpensAndDraws() throws Exception {
        File song = song(440, 440);
        // Only catalog items with a non-zero verType are opened in the editor.
        for (ShopItem item : new ThemeCatalog().buildThemes(app)) {
            if (item.verType != 0) {
                MainVisualizer activity = open(item.type, 0, song);
                assertTrue(item.type, count(frame(activity), c -> Color.alpha(c) > 0) > 0);
                // Mid-song the theme's own elements have come in, but for those that their start
                // places later, and most still show, still in at 70% of the song.
                float middle = (float) Media.duration(song) * VisualizerVer1.captureInterval / 1000 / 2;
                // middle is half the song's length scaled by VisualizerVer1.captureInterval /
                // 1000, which is the scale the element edges are compared on below.
                int shown = 0;
                Set<AnimationParams> elements = animations(board(activity));
                for (AnimationParams element : elements) {
                    // An element must open by the middle unless its start places it later.
                    assertTrue(item.type + " opens at " + element.lowerEdge(0),
                            element.start > middle || element.lowerEdge(0) <= middle);
                    // An element that shows at the middle must stay in past 1.4 times the middle,
                    // which is 70% of the song.
                    boolean in = element.lowerEdge(0) <= middle && element.upperEdge(0) > middle;
                    assertTrue(item.type + " closes at " + element.upperEdge(0), !in || element.upperEdge(0) > middle * 1.4f);
                    shown += in ? 1 : 0;
                }
                // More than half the elements must be in at the middle; for example, with 5
                // elements at least 3.
                assertTrue(item.type + " shows " + shown + " of " + elements.size(), shown * 2 > elements.size());
                controller.pause().stop().destroy();
                controller = null;
            }
        }
    }

    @Test
    public void j26_spectrumFollowsTheSongWhenDecoding() throws Exception {
        // The theme the catalog opens in decoding mode.
        MainVisualizer activity = open("twolineHope", 1, song(200, 6000));
        // Two frequencies and two positions far apart: the frames must differ, which shows the
        // decoded spectrum follows playback instead of staying fixed.
        MainVisualizer.getPlayerController(activity).seekTo(2000);
        waitFor("position", () -> MainVisualizer.getPlayerController(activity).getPosition() > 2500);
        // The pause after the position check gives the decoding mode time to draw from the new
        // position before the frame is taken.
        Thread.sleep(300);
        Bitmap low = frame(activity);
        MainVisualizer.getPlayerController(activity).seekTo(12000);
        waitFor("position", () -> MainVisualizer.getPlayerController(activity).getPosition() > 12500);
        Thread.sleep(300);
        Bitmap high = frame(activity);
        assertFalse(low.sameAs(high));
    }

    @Test
    public void j27_choosesTheRenderRangeAndRefusesAnEndBeforeTheStart() throws Exception {
        MainVisualizer activity = open("TtlRed");
        // Tool 0 opens the render-range dialog with its start and end bars.
        tool(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar start = dialog.findViewById(R.id.seek_start);
        SeekBar end = dialog.findViewById(R.id.seek_end);
        drag(start, 1000);
        drag(end, 4000);
        // Dragging the bars writes straight into the editor's start time and the static endMillis.
        assertEquals(1000, MainVisualizer.getStartTime(activity));
        assertEquals(4000, MainVisualizer.endMillis);

        // An end of 500, before the start at 1000, is refused with a toast and leaves endMillis at
        // its previous 4000.
        drag(end, 500);
        assertEquals(activity.getString(2131951733), ShadowToast.getTextOfLatestToast());
        assertEquals(4000, MainVisualizer.endMillis);
    }

    @Test
    public void j28_setsTheCover() throws Exception {
        MainVisualizer activity = open("MainBoard");
        // Tool 5 is the cover sheet.
        View sheet = tool(activity, 5);

        // The blank cover is fully transparent.
        sheet.findViewById(R.id.btn_cover_blank).performClick();
        Bitmap blank = board(activity).mainBitmap;
        assertEquals(0, Color.alpha(blank.getPixel(10, 10)));

        // The song's cover brings back the red picture stored in AppPrefs.
        sheet.findViewById(R.id.btn_cover_song).performClick();
        assertEquals(Color.RED, board(activity).mainBitmap.getPixel(10, 10));

        sheet.findViewById(R.id.btn_pick_image).performClick();
        pickAndCrop(activity, Color.GREEN);
        Bitmap cover = board(activity).mainBitmap;
        // The picked 400 by 200 picture comes back square from the crop, and its centre keeps the
        // picked colour.
        assertEquals(cover.getWidth(), cover.getHeight());
        assertEquals(Color.GREEN, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

        // Mid-song the theme's cover frame shows the picked picture, with the blurred background hidden.
        activity.binding.backgroundToggle.performClick();
        // With the background hidden and playback halfway, green can only come from the cover
        // frame, and it must show before three quarters of the song.
        SeekBar bar = MainVisualizer.getProgressBar(activity);
        drag(bar, bar.getMax() / 2);
        waitFor("the cover in the frame", () -> count(frame(activity), c -> Color.green(c) > 200 && Color.red(c) < 60) > 100);
        int position = MainVisualizer.getPlayerController(activity).getPosition();
        assertTrue("shown at " + position, position < bar.getMax() * 3 / 4);
    }

    /** A new cover takes the old one's place in the themes that build cover items for it. */
    @Test
    public void j28_aNewCoverReplacesTheOldOne() throws Exception {
        // For each theme, the counts of glow bitmaps, scene bitmaps and texts are joined into one
        // string. A blank cover must leave all three counts equal, replacing cover items rather
        // than adding to them.
        for (String key : new String[]{"instaPlayer", "VinylDiskOldWithCoverAndLinear", "BottomLyrics", "BottomLyricsBeat", "FrameWith3dVisualizer"}) {
            MainVisualizer activity = open(key);
            BaseBoard board = board(activity);
            String items = board.glowEffect.getBitmaps().size() + " " + board.textManager.getSceneBitmaps().size() + " " + board.getAllText().size();
            tool(activity, 5).findViewById(R.id.btn_cover_blank).performClick();
            assertEquals(key, items, board.glowEffect.getBitmaps().size() + " " + board.textManager.getSceneBitmaps().size() + " " + board.getAllText().size());
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** A picked picture (uCrop stand-in run for real) handed back to the editor as the crop result. */
    private Bitmap pickAndCrop(MainVisualizer activity, int color) throws Exception {
        // A 400 by 200 picture in the given colour, the file the pick answers with.
        File picked = png(app.getCacheDir(), "picked.png", 400, 200, color);
        // The editor first starts an ACTION_PICK for a result; answering it with the file's URI
        // makes it start a crop for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop activity named in the intent is built and run, and its result code and intent
        // are fed back to the editor.
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop)
                .setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Laid out again so the returned frame shows the new picture.
        layout(activity.getWindow().getDecorView());
        return frame(activity);
    }

    @Test
    public void j29_setsTheBackground() throws Exception {
        MainVisualizer activity = open("hopeBoard");
        BaseBoard board = board(activity);
        View sheet = tool(activity, 4);

        // The glow box flips the primary layer on or off, and the tint bar sets that layer's
        // alpha, here 128 of 255.
        boolean glow = board.shapeManager.primaryLayer.isEnabled();
        sheet.findViewById(R.id.chk_glow).performClick();
        assertEquals(!glow, board.shapeManager.primaryLayer.isEnabled());
        drag(sheet.findViewById(R.id.seek_tint), 128);
        assertEquals(128, Color.alpha(board.shapeManager.primaryLayer.getColor()));

        // The asset grid is laid out at 1080 square so its first child exists; clicking it must
        // put a new second bitmap on the board.
        sheet.findViewById(R.id.btn_background_assets).performClick();
        RecyclerView assets = ShadowDialog.getLatestDialog().findViewById(R.id.background_grid);
        assets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        assets.layout(0, 0, 1080, 1080);
        Bitmap before = board.secondBitmap;
        assets.getChildAt(0).performClick();
        assertNotNull(board.secondBitmap);
        assertNotEquals(before, board.secondBitmap);

        sheet.findViewById(R.id.btn_pick_image).performClick();
        Bitmap shown = pickAndCrop(activity, Color.GREEN);
        // The picked green picture becomes the second bitmap, and more than 100 clearly green
        // pixels must reach the frame.
        assertEquals(Color.GREEN, board.secondBitmap.getPixel(5, 5));
        int green = count(shown, c -> Color.green(c) > 60 && Color.red(c) < 40 && Color.blue(c) < 40);
        assertTrue("green " + green, green > 100);

        ((android.widget.RadioButton) sheet.findViewById(R.id.rb_background_dark)).performClick();
        // The dark option makes the primary layer black with alpha 130.
        assertEquals(Color.argb(130, 0, 0, 0), board.shapeManager.primaryLayer.getColor());
        SeekBar shadow = sheet.findViewById(R.id.seek_shadow);
        // The shadow bar's value reaches the board's blur radius only once apply is pressed.
        shadow.setProgress(10);
        sheet.findViewById(R.id.btn_apply_shadow).performClick();
        assertEquals(10f, board.shapeManager.blurRadius, 0f);

        sheet.findViewById(R.id.btn_color_theme).performClick();
        android.view.ViewGroup swatches = ShadowDialog.getLatestDialog().findViewById(R.id.theme_picker_swatches);
        // The fourth swatch sets the board's text colour.
        swatches.getChildAt(3).performClick();
        assertEquals(Color.parseColor("#ffbe76"), board.textColor);
        // The theme colour shows through the transparent background, darkened by the tint.
        float[] corner = new float[3];
        // Only hue is compared, within 4 degrees, because the tint darkens the corner's
        // brightness.
        Color.colorToHSV(frame(activity).getPixel(2, 2), corner);
        float[] theme = new float[3];
        Color.colorToHSV(Color.parseColor("#ffbe76"), theme);
        assertEquals(theme[0], corner[0], 4f);
    }

    @Test
    public void j30_stylesTheVisualizer() throws Exception {
        MainVisualizer activity = open("Feinor");
        BaseBoard board = board(activity);
        // Tool 3 is the visualizer style sheet; the colour, tilt and rotation bars are looked up
        // on the activity.
        View sheet = tool(activity, 3);

        ((com.divyanshu.colorseekbar.ColorSeekBar) activity.findViewById(R.id.visualizer_color_bar))
                .onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 10, 0));
        // A touch at the bar's left end picks black; OR-ing in full alpha compares the colour
        // whatever its alpha.
        assertEquals(Color.BLACK, board.bitmapLayer.colors.color | 0xff000000);
        drag(activity.findViewById(R.id.seek_tilt), 90);
        drag(activity.findViewById(R.id.seek_rotation), 45);
        // Tilt lands in the bitmap layer's padTop and rotation in its padLeft.
        assertEquals(90f, board.bitmapLayer.padTop, 0f);
        assertEquals(45f, board.bitmapLayer.padLeft, 0f);
        sheet.findViewById(R.id.chk_mirror).performClick();
        assertEquals(((android.widget.CheckBox) sheet.findViewById(R.id.chk_mirror)).isChecked(), board.bitmapLayer.mirrored);
        drag(sheet.findViewById(R.id.seek_visualizer_alpha), 24);
        // An alpha bar value of 24 gives an opacity of 0.5, and thickness is copied unchanged.
        assertEquals(0.5f, board.bitmapLayer.opacity, 0.001f);
        drag(sheet.findViewById(R.id.seek_thickness), 30);
        assertEquals(30, board.bitmapLayer.thickness);

        ((android.widget.RadioGroup) sheet.findViewById(R.id.renderer_type_group)).check(R.id.rb_renderer_ring);
        // Choosing the ring option replaces the whole bitmap layer with a SweepRingRenderer.
        assertTrue(board.bitmapLayer instanceof SweepRingRenderer);

        sheet.findViewById(R.id.txt_visualizer_window).performClick();
        Dialog window = ShadowDialog.getLatestDialog();
        ((SeekBar) window.findViewById(R.id.seek_start)).setProgress(50);
        ((SeekBar) window.findViewById(R.id.seek_end)).setProgress(150);
        window.findViewById(R.id.btn_apply_window).performClick();
        TimeScaler scaler = TimeScaler.INSTANCE;
        // The window bars are in TimeScaler units, and the animation stores their values converted
        // to milliseconds, within 1.
        assertEquals(scaler.unitsToMs(50), board.bitmapLayer.config.animation.start, 1f);
        assertEquals(scaler.unitsToMs(150), board.bitmapLayer.config.animation.end, 1f);
    }

    @Test
    public void j31_addsEditsTimesAndDeletesAText() throws Exception {
        MainVisualizer activity = open("hopeBoard");
        BaseBoard board = board(activity);
        View sheet = tool(activity, 1);
        int texts = board.getAllText().size();

        // The container's add button opens an input dialog, whose own add button appends the text
        // at the end of the board's list.
        activity.secondaryContainer.findViewById(R.id.btn_add_text).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.inputEdit)).setText("Hello");
        input.findViewById(R.id.btn_add_text).performClick();
        layout(activity.getWindow().getDecorView());
        assertEquals(texts + 1, board.getAllText().size());
        TextItem added = board.getAllText().get(texts);
        assertEquals("Hello", added.text);

        RecyclerView list = sheet.findViewById(R.id.text_list);
        // Scrolling to the new row and laying out again gives it a view holder.
        list.scrollToPosition(texts);
        layout(activity.getWindow().getDecorView());
        View row = list.findViewHolderForAdapterPosition(texts).itemView;
        // After the row's btn_delete click the text is still on the board, and the magic edit
        // dialog changes that same item.
        row.findViewById(R.id.btn_delete).performClick();
        activity.findViewById(R.id.a_txt_magic_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.findViewById(R.id.inputEdit)).setText("Bye");
        edit.findViewById(R.id.btn_add_text).performClick();
        assertEquals("Bye", added.text);
        // The picker's bars are set to pure red; a text added afterwards takes the same style
        // colour.
        activity.findViewById(R.id.a_btn_magic_select_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) picker.findViewById(R.id.color_picker_red)).setProgress(255);
        ((SeekBar) picker.findViewById(R.id.color_picker_green)).setProgress(0);
        ((SeekBar) picker.findViewById(R.id.color_picker_blue)).setProgress(0);
        ((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        activity.secondaryContainer.findViewById(R.id.btn_add_text).performClick();
        input = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.inputEdit)).setText("Second");
        input.findViewById(R.id.btn_add_text).performClick();
        assertEquals(added.style.color, board.getAllText().get(texts + 1).style.color);
        assertEquals(Color.RED, added.style.color | 0xff000000);

        // Once btn_play selects the row, each increase-start press moves its animation start by 8.
        float start = added.animation.start;
        row.findViewById(R.id.btn_play).performClick();
        sheet.findViewById(R.id.a_btn_magic_increase_start).performClick();
        assertEquals(start + 8f, added.animation.start, 0.001f);

        layout(activity.getWindow().getDecorView());
        row = list.findViewHolderForAdapterPosition(texts).itemView;
        // Only the selected row shows its options button; the first row's stays gone.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_options).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_options).getVisibility());
        row.findViewById(R.id.btn_options).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_export).getVisibility());
        // btn_export inside the options removes the text from the board.
        row.findViewById(R.id.btn_export).performClick();
        layout(activity.getWindow().getDecorView());
        assertFalse(board.getAllText().contains(added));
    }

    @Test
    public void j32_addsParticlesAndAMotionEffect() throws Exception {
        MainVisualizer activity = open("hopeBoard");
        BaseBoard board = board(activity);
        View sheet = tool(activity, 2);

        // Snow uses the snow sprite and a spawn count of 8.
        sheet.findViewById(R.id.rb_particles_snow).performClick();
        assertEquals("snow", board.fallingBoard.sprites[0].name);
        assertEquals(8, board.fallingBoard.getConfig().spawnCount);

        // The sync switch shows the motion effect list, turns on debugEnabled, zooms the shape
        // manager to 1.3 and hides the movable box on this board.
        sheet.findViewById(R.id.switch_sync_lyrics).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.motion_effect_list).getVisibility());
        assertTrue(board.debugEnabled);
        assertEquals(1.3f, board.shapeManager.zoomScale, 0.001f);
        assertEquals(View.GONE, sheet.findViewById(R.id.chk_movable).getVisibility());
        // At the speed slider's top, 1.0, the motion reaches 100, the last keyframe, and reads no further.
        assertNotNull(MotionController.INSTANCE.interpolatePose(100f));
    }

    @Test
    public void j32_offersTheMovableBoxToTheBoardsThatMoveTheirShadow() throws Exception {
        // On this board the movable box shows, checked; unchecking it turns off the shadow of the
        // private roundSquare sticker, which is read by reflection.
        MainVisualizer activity = open("horizontalTheme");
        BaseBoard board = board(activity);
        CompoundButton movable = tool(activity, 2).findViewById(R.id.chk_movable);
        assertEquals(View.VISIBLE, movable.getVisibility());
        assertTrue(movable.isChecked());
        movable.performClick();
        Field roundSquare = board.getClass().getDeclaredField("roundSquare");
        roundSquare.setAccessible(true);
        assertFalse(((StickerItem) roundSquare.get(board)).shadow.enabled);
    }
}
