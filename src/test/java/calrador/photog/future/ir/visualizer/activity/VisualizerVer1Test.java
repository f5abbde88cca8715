/*
 * Robolectric tests, with native graphics so views draw real pixels, drive the VisualizerVer1
 * editor as the theme picker starts it. They cover preview playback, seeking and dragging the
 * visualizer, trimming, exporting at 25 and 50 fps, editing texts and colours, picking cover and
 * background images, and closing early. setUp writes a song and registers an 8000 ms duration for
 * temp.mp3 in the files directory, which the player reports for that file. Tests read the editor's
 * fields, some by reflection, and drive the main looper by hand: idle for posted work, idleFor to
 * move the player's clock, and real sleeps where work runs on other threads. Exported files are
 * found through the media scanner broadcasts the app sends.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import app.model.ShopItem;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import app.theme.ThemeStyle;
import calrador.photog.future.ir.visualizer.R;
import app.videoencoder.ThemeCatalog;
import testsupport.Media;
import testsupport.ShadowDeviceVisualizer;

/** The v1 editor, started as the theme picker starts it for a theme with verType 0. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowDeviceVisualizer.class, VisualizerVer1Test.DeviceImages.class})
public class VisualizerVer1Test {
    /** MediaStore's getBitmap as on a device: it decodes the picture (Robolectric's returns a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceImages {
        /**
         * Decodes the picture from the resolver's stream; try-with-resources closes it, and
         * decodeStream gives null for data it cannot read.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // Set anew by setUp before each test.
    private Application app;
    private File song;
    // Kept so a test can drive the activity's lifecycle after start.
    private ActivityController<VisualizerVer1> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written under Music on the shadowed external storage before each test.
        song = Media.song(new File(Environment.getExternalStorageDirectory(), "Music"), "tone.mp3", 8, 440, true, "Tone", "Band");
        // ShadowMediaPlayer needs a MediaInfo for a data source; the 8000 ms here is the duration
        // behind the trim bars' maximum of 8.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), "temp.mp3").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    private VisualizerVer1 start(String typedg) {
        ShopItem theme = null;
        // Takes the first catalog theme with verType 0 and this key; if none matches, theme stays
        // null and the extras below throw NullPointerException.
        for (ShopItem item : new ThemeCatalog().buildThemes(app)) {
            if (item.verType == 0 && typedg.equals(item.type)) {
                theme = item;
                break;
            }
        }
        // These are the extras the theme picker sends, with userRatio fixed at squareRatio.
        Intent i = new Intent(app, VisualizerVer1.class)
                .putExtra("addressmu", song.getAbsolutePath())
                .putExtra("titlemu", "Tone").putExtra("artistmu", "Band")
                .putExtra("obj", theme.objectId)
                .putExtra("typedg", theme.type)
                .putExtra("ratio", theme.aspectRatio)
                .putExtra("userRatio", "squareRatio");
        controller = Robolectric.buildActivity(VisualizerVer1.class, i).setup();
        VisualizerVer1 activity = controller.get();
        // Runs the work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the editor's Visualizer, lets the song play one second and delivers one spectrum. */
    private void feedSpectrum(VisualizerVer1 a) throws InterruptedException {
        Visualizer v = null;
        // Polls up to 200 times at 50 ms, 10 s in all, for the private visualizer field to be set
        // and enabled; if it never is, Shadow.extract below gets null.
        for (int i = 0; i < 200 && (v == null || !v.getEnabled()); i++) {
            Thread.sleep(50);
            v = ReflectionHelpers.getField(a, "visualizer");
        }
        ShadowVisualizer sv = Shadow.extract(v);
        // Each FFT byte becomes i % 7 * 18, so bytes 0 to 6 read 0, 18, 36 up to 108 and then
        // repeat from 0. The spectrum is not flat and every value fits in a signed byte.
        sv.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                for (int i = 0; i < fft.length; i++) {
                    fft[i] = (byte) (i % 7 * 18);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Moves the main looper's clock one second so playback reaches 1 s, then triggers one
        // capture; the 200 ms sleep and idle let work posted from the capture run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sv.triggerDataCapture();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int litPixels(View view) {
        // The bitmap is width by width, matching the square view of the squareRatio editor. Only
        // every second pixel of every second row is read, so a 480-wide view samples 240 × 240 =
        // 57,600 points, and those with non-zero alpha are counted.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getWidth(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int lit = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                lit += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return lit;
    }

    private static void click(VisualizerVer1 a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks OK on the colour popup that is showing; its first colour is red. */
    private static void pickColour() {
        // The popup is the application's latest; its content's last child is taken as the button
        // row and that row's second child as OK.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        ViewGroup buttons = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(SeekBar bar, int to) {
        // Calls the listener's start and stop around setProgress, as a user drag does; setProgress
        // alone reports onProgressChanged with fromUser false and calls neither.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(to);
        l.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewPlaysPausesSeeksAndDragsTheVisualizer() throws Exception {
        VisualizerVer1 a = start("redview");
        // Playback starts with the editor.
        assertTrue(a.player.isPlaying());
        feedSpectrum(a);
        // After feedSpectrum's one second of clock, the bar reads 1.
        assertEquals(1, a.seekBar.getProgress());
        assertTrue(litPixels(a.visualizerView) > 0);

        click(a, R.id.btnPlayPause);
        assertFalse(a.player.isPlaying());
        // While paused, the button shows the play icon.
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(a.playButton.getDrawable()).getCreatedFromResId());
        click(a, R.id.btnPlayPause);
        assertTrue(a.player.isPlaying());

        drag(a.seekBar, 5);
        // Playing on: another thread may move the clock a few ms after the seek.
        assertEquals(5000, a.player.getCurrentPosition(), 100);

        View v = a.visualizerView;
        float x = v.getX();
        float y = v.getY();
        // Down at (10, 10) and a move to (60, 90) in view coordinates is a shift of 50 right and
        // 80 down, which the view's position must follow.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 90, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 90, 0));
        assertEquals(x + 50, v.getX(), 0.01);
        assertEquals(y + 80, v.getY(), 0.01);
    }

    /** The trim dialog sets whole seconds and puts a bar back when start would not be before end. */
    @Test
    public void trimsInWholeSecondsAndKeepsStartBeforeEnd() {
        VisualizerVer1 a = start("redview");
        // Start at 2 and end at 6 give the labels 00:02 and 00:06.
        Dialog d = trim(a, 2, 6);
        assertEquals(2, a.startSec);
        assertEquals(6, a.endSec);
        assertEquals("00:02", ((TextView) d.findViewById(R.id.startTrimTextView)).getText().toString());
        assertEquals("00:06", ((TextView) d.findViewById(R.id.endTrimTextView)).getText().toString());

        // Moving end to 2, not after start 2, leaves endSec at 6; moving start to 7, after end 6,
        // leaves startSec at 2.
        drag((SeekBar) d.findViewById(R.id.endBarDialog), 2);
        assertEquals(6, a.endSec);
        drag((SeekBar) d.findViewById(R.id.startBarDialog), 7);
        assertEquals(2, a.startSec);
        // The bar's maximum is the 8-second duration registered in setUp.
        assertEquals(8, ((SeekBar) d.findViewById(R.id.startBarDialog)).getMax());
    }

    private Dialog trim(VisualizerVer1 a, int from, int to) {
        // Opens the trim dialog and sets start first, then end; callers pass from below to.
        click(a, R.id.open_Trimer_main);
        Dialog d = ShadowDialog.getLatestDialog();
        drag((SeekBar) d.findViewById(R.id.startBarDialog), from);
        drag((SeekBar) d.findViewById(R.id.endBarDialog), to);
        return d;
    }

    /**
     * Renders the trimmed range 0-2 s at 25 and at 50 fps into DCIM/visu/svisu_*.mp4 with the song's audio, before
     * any audio capture has arrived; a second and a half in, both show the time 00:01 and the dot a second along.
     */
    @Test
    public void rendersAndSavesTheTrimmedRangeAt25And50Fps() throws Exception {
        VisualizerVer1 a = start("redview");
        // Sets the range 0 to 2 s and closes the dialog before exporting.
        trim(a, 0, 2).dismiss();
        File visu = new File(Environment.getExternalStorageDirectory(), "DCIM/visu");
        // There is one export per rate, and the frame at 1.5 s of each is kept for comparison.
        int[] fpsList = {25, 50};
        Bitmap[] frames = new Bitmap[fpsList.length];
        for (int n = 0; n < fpsList.length; n++) {
            if (n > 0) {
                // back to the range before the next render: play, and seek to its first second
                click(a, R.id.btnPlayPause);
                drag(a.seekBar, 0);
            }
            click(a, R.id.open_Export);
            Dialog d = ShadowDialog.getLatestDialog();
            Spinner sizes = d.findViewById(R.id.spinner);
            int at = -1;
            // Finds the spinner index whose item is 480, the cast unboxing an Integer item; if
            // none is 480, at stays -1.
            for (int i = 0; i < sizes.getCount(); i++) {
                if ((int) sizes.getItemAtPosition(i) == 480) {
                    at = i;
                }
            }
            sizes.setSelection(at);
            ((RadioButton) d.findViewById(fpsList[n] == 25 ? R.id.first_radioButton : R.id.second_radioButton)).setChecked(true);
            // Runs what the selection and radio change posted before the export starts.
            shadowOf(Looper.getMainLooper()).idle();
            d.findViewById(R.id.btn_run_export).performClick();
            // Each export sends one scan broadcast, so after export n there must be n + 1.
            int sent = n + 1;
            // The player's clock follows the real one, which the capture timer runs on, even on a busy machine.
            long last = System.nanoTime();
            // Up to 3000 passes of 20 ms, 60 s in all, each moving the looper clock by the real
            // time since the last pass.
            for (int i = 0; i < 3000 && scans().size() < sent; i++) {
                Thread.sleep(20);
                long now = System.nanoTime();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
                last = now;
            }
            List<Intent> scans = scans();
            assertEquals(sent, scans.size());
            // The nth broadcast's file URI names the new export.
            File out = new File(scans.get(n).getData().getPath());
            assertEquals(visu, out.getParentFile());
            assertTrue(out.getName().matches("svisu_\\d+\\.mp4"));
            assertEquals("480", Media.probe(out, "v:0", "stream=width"));
            assertEquals("480", Media.probe(out, "v:0", "stream=height"));
            // r_frame_rate reads as a fraction, such as 25/1.
            assertEquals(fpsList[n] + "/1", Media.probe(out, "v:0", "stream=r_frame_rate"));
            assertEquals("aac", Media.probe(out, "a:0", "stream=codec_name"));
            // The range is two seconds, allowed within half a second.
            assertEquals(2.0, Media.duration(out), 0.5);
            // The frame at 1.5 s is written to frame.png in the cache, the same file on both
            // passes, so it is decoded at once.
            frames[n] = BitmapFactory.decodeFile(Media.frame(out, 1.5, new File(app.getCacheDir(), "frame.png")).getPath());
        }
        // Two exports leave exactly two svisu_ files.
        assertEquals(2, visu.list((dir, name) -> name.startsWith("svisu_")).length);
        // The time area of both frames must differ by under 8 per channel on average.
        assertTrue(timeAreaDifference(frames[0], frames[1]) < 8);

        // Then the preview runs again: played on, the bar follows the song.
        click(a, R.id.btnPlayPause);
        feedSpectrum(a);
        // Played on, the bar must reach at least 2.
        assertTrue(a.seekBar.getProgress() >= 2);
    }

    /** The mean colour difference of two frames around the time under the visualizer: its text and the dot on its bar. */
    private static double timeAreaDifference(Bitmap a, Bitmap b) {
        // Compares the box from 82 % to 90 % of the height and 18 % to 40 % of the width; on a 480
        // by 480 frame that is rows 393 to 431 and columns 86 to 191, 39 × 106 = 4,134 pixels.
        // Returns the mean absolute difference per channel, 0 to 255. b must be at least as large
        // as a, and an empty box gives 0 / 0.0, NaN.
        long sum = 0;
        int n = 0;
        for (int y = a.getHeight() * 82 / 100; y < a.getHeight() * 90 / 100; y++) {
            for (int x = a.getWidth() * 18 / 100; x < a.getWidth() * 40 / 100; x++, n++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (3.0 * n);
    }

    private List<Intent> scans() {
        // Keeps the app's broadcasts with the scan action, in the order they were sent.
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /** Title, artist, their colours, size and the panel colour behind them go into the theme and onto the cover. */
    @Test
    public void editsTitleAndArtistTexts() {
        VisualizerVer1 a = start("redview");
        click(a, R.id.open_textsetting);
        // Copied so the comparison below sees the old pixels even if the editor redraws into the
        // same bitmap.
        Bitmap before = a.visualizerView.spareBitmap.copy(Bitmap.Config.ARGB_8888, false);
        ((EditText) a.findViewById(R.id.et_enter_name)).setText("Night Song");
        ((EditText) a.findViewById(R.id.et_enter_author)).setText("The Band");
        ((EditText) a.findViewById(R.id.et_text_size)).setText("30");
        ThemeStyle tg = a.visualizerView.getTg();
        assertEquals("Night Song", tg.title);
        assertEquals("The Band", tg.subtitle);
        // The size is entered in sp and stored in pixels: 30 × scaledDensity.
        assertEquals(30 * app.getResources().getDisplayMetrics().scaledDensity, tg.titleTextSize, 0.01);
        assertFalse(before.sameAs(a.visualizerView.spareBitmap));

        // Each picker's OK takes the popup's first colour, red, for title, subtitle and panel in
        // turn.
        click(a, R.id.really_in_vid_color);
        pickColour();
        click(a, R.id.really_in_vid_color2);
        pickColour();
        click(a, R.id.et_text_pos);
        pickColour();
        assertEquals(Color.RED, tg.titleColor);
        assertEquals(Color.RED, tg.subtitleColor);
        assertEquals(Color.RED, tg.backgroundColor);
        Bitmap cover = a.visualizerView.spareBitmap;
        // ORing in 0xFF000000 forces alpha opaque, so only the colour channels are compared with
        // RED at the panel point, halfway across and three quarters down.
        assertEquals(Color.RED, cover.getPixel(cover.getWidth() / 2, cover.getHeight() * 3 / 4) | 0xFF000000);
    }

    /** The style sheet's boxes switch border, second border and shade; the colour bars and pickers set the colours. */
    @Test
    public void stylesTheColours() {
        VisualizerVer1 a = start("redview");
        click(a, R.id.open_style);
        ThemeStyle tg = a.visualizerView.getTg();
        CheckBox border = a.findViewById(R.id.is_enable_border);
        // The border starts off.
        assertFalse(border.isChecked());
        int[] panel = new int[1];
        Bitmap cover = a.visualizerView.spareBitmap;
        // The panel pixel before the border is turned on, kept for comparison.
        panel[0] = cover.getPixel(cover.getWidth() / 2, cover.getHeight() * 3 / 4);
        border.performClick();
        // Turning the border on sets a red border and a black background, and the panel's red
        // channel must not rise.
        assertEquals(Color.RED, tg.borderColor);
        assertEquals(Color.BLACK, tg.backgroundColor);
        cover = a.visualizerView.spareBitmap;
        assertTrue(Color.red(cover.getPixel(cover.getWidth() / 2, cover.getHeight() * 3 / 4)) <= Color.red(panel[0]));
        border.performClick();
        // Turning it off clears both colours to 0.
        assertEquals(0, tg.borderColor);
        assertEquals(0, tg.backgroundColor);

        ((CheckBox) a.findViewById(R.id.is_enable_secondBorder)).performClick();
        assertEquals(Color.RED, tg.secondBorderColor);
        ((CheckBox) a.findViewById(R.id.is_enableshie)).performClick();
        // The shade box sets a black screen with a white shadow.
        assertEquals(Color.BLACK, tg.screenColor);
        assertEquals(Color.WHITE, tg.shadowColor);

        View bar = a.findViewById(R.id.fontColor);
        // A touch at the bar's last pixel, x = width - 1, picks white, its end colour.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        assertEquals(Color.WHITE, tg.barColor);
        click(a, R.id.really_mid_txtColor);
        pickColour();
        assertEquals(Color.RED, tg.textColor);
        click(a, R.id.border_pic_bg);
        pickColour();
        assertEquals(Color.RED, tg.borderColor);
    }

    /** The colours match within JPEG's rounding. */
    private static void assertNear(int expected, int actual) {
        // Each channel must be within 7 of the expected one; alpha is ignored, and the actual
        // colour in hex is the failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /** Picks an image through ACTION_PICK and the uCrop stand-in for the given button; returns the crop's request. */
    private Intent pickAndCrop(VisualizerVer1 a, int button, int colour) throws Exception {
        // The picture file is named after the button id, so the cover and background picks write
        // different files.
        File picked = EditorScreens.png(app.getCacheDir(), "picked" + button + ".png", 300, 200, colour);
        click(a, button);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picked image comes back as a file URI, and the editor then starts the crop.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The test runs UCropActivity itself, which must finish with RESULT_OK during setup, and
        // hands its result back to the editor.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    /** Cover and background from picked, cropped images; colour tint over the background; back to the default cover. */
    @Test
    public void setsCoverAndBackgroundFromAPickedImage() throws Exception {
        VisualizerVer1 a = start("redview");
        click(a, R.id.open_setting);
        pickAndCrop(a, R.id.change_img, Color.BLUE);
        Bitmap cover = a.visualizerView.overlayBitmap;
        // The cover at its centre must be the picked blue.
        assertNear(Color.BLUE, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));

        Intent crop = pickAndCrop(a, R.id.change_Background, Color.GREEN);
        // The background crop writes bg.png in the cache directory.
        assertEquals(new File(app.getCacheDir(), "bg.png").getPath(), UCrop.getOutput(crop).getPath());
        // Renders one frame from 1024 zero bytes; the corner at (2, 2) shows the green background.
        Bitmap frame = a.visualizerView.renderToBitmap(new byte[1024], 0, null);
        assertNear(Color.GREEN, frame.getPixel(2, 2));

        ((RadioButton) a.findViewById(R.id.r2)).setChecked(true);
        // Choosing r2 hides the cover settings and shows the colour picker.
        assertEquals(View.GONE, a.findViewById(R.id.cover_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.color_picker_change_img).getVisibility());
        click(a, R.id.color_picker_change_img);
        pickColour();
        Bitmap tinted = ((BitmapDrawable) a.coverView.getDrawable()).getBitmap();
        assertNear(Color.RED, tinted.getPixel(2, 2));

        click(a, R.id.auto_set_bg);
        cover = a.visualizerView.overlayBitmap;
        // The default cover replaces the blue one, so its centre's blue channel is under 128.
        assertTrue(Color.blue(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)) < 128);
        // With the cover cleared, a colour fills the background alone.
        click(a, R.id.color_picker_change_img);
        pickColour();
        assertNear(Color.RED, ((BitmapDrawable) a.coverView.getDrawable()).getBitmap().getPixel(2, 2));
    }

    /** Closing the editor before its Visualizer starts releases the player, and none is made after. */
    @Test
    public void closingAtOnceReleasesThePlayer() throws Exception {
        VisualizerVer1 a = start("redview");
        // Pauses, stops and destroys at once, before any wait for a Visualizer.
        controller.pause().stop().destroy();
        // The player ends released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.player).getState());
        // Waits 2.5 s of real time for any pending Visualizer setup; the field must still be null
        // afterwards.
        Thread.sleep(2500);
        assertNull(ReflectionHelpers.getField(a, "visualizer"));
    }
}
