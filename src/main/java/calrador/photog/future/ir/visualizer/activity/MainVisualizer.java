/*
 * Plays one audio file behind an animated board, lets the user edit that board through tool
 * sheets, and exports a chosen time range as an MP4 video. onCreate reads the intent extras,
 * builds the board named by the "typedg" extra, settles the aspect ratio, wraps playback in a
 * MusicVisualizer and fills the tool strip, whose values pick a sheet in onToolSelected. Export
 * runs showResolutionDialog, onExportClicked, startRendering, runRecordingSequence on a worker
 * thread, startRecording on the UI thread, then startFrameRendering, whose thread draws the board
 * once per spectrum queued in pendingFrames, feeds a VideoEncoder and passes the file to
 * startFfmpegExport to add the audio range. Threads and helper classes share pendingFrames,
 * playbackDone, isFinished, frameIndex, startTime and endMillis through fields and the static
 * accessors, and VisualizerVer1.captureInterval divided by 1000 serves everywhere as frames per
 * second.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Level;
import com.arthenica.ffmpegkit.Log;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.github.dhaval2404.colorpicker.model.ColorShape;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yalantis.ucrop.UCrop;

import app.adapter.BackgroundAdapter;
import app.adapter.EffectAdapter;
import app.adapter.FlareAdapter;
import app.adapter.RecordAdapter;
import app.adapter.ShapeAdapter;
import app.adapter.SpinnerAdapter;
import app.adapter.StickerAdapter;
import app.adapter.ThumbnailAdapter;

import app.animation.AnimationParams;

import app.audio.AppPrefs;
import app.audio.DialogUtils;
import app.audio.LrcParser;
import app.audio.TimeScaler;

import binding.MainVisualizerBinding;
import app.ui.binding.SeekBarCardBinding;


import app.dialog.ColorPickerDialog;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.marker.CenterMarker;


import app.model.ListItem;

import app.model.FontItem;
import app.model.HomeMenuItem;
import app.model.StickerItem;

import app.animation.MotionController;

import palette.ThemePickerDialog;

import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import app.falling.SnowFlake;

import visualizer.shape.ShapeItem;

import app.visualizer.text.TextItem;

import app.videoencoder.VideoEncoder;
import app.videoencoder.VisualUtils;

import app.sticker2.StickerViewModel;

import app.visualizer2.BarRenderer3;
import app.visualizer2.BarRenderer4;
import app.visualizer2.BaseRenderer;
import app.visualizer2.CameraTiltRenderer;
import app.visualizer2.SweepRingRenderer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import calrador.photog.future.ir.visualizer.ver2.BottomGradientColorWithCircleVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BottomLyrics;
import calrador.photog.future.ir.visualizer.ver2.BottomLyricsBeat;
import calrador.photog.future.ir.visualizer.ver2.CircleSmoothOneSide;
import calrador.photog.future.ir.visualizer.ver2.DiskWIthBackBeat;
import calrador.photog.future.ir.visualizer.ver2.FrameWith3dVisualizer;
import calrador.photog.future.ir.visualizer.ver2.FreedomTheme;
import calrador.photog.future.ir.visualizer.ver2.HorizontalLinePod;
import calrador.photog.future.ir.visualizer.ver2.IphonePlayerWithoutVisualizer;
import calrador.photog.future.ir.visualizer.ver2.MainBoard;
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer;
import calrador.photog.future.ir.visualizer.ver2.MusicVisualizerBoard;
import calrador.photog.future.ir.visualizer.ver2.RadioJavanLine;
import calrador.photog.future.ir.visualizer.ver2.RoundCoverBoard;
import calrador.photog.future.ir.visualizer.ver2.RoundSquareWithHalfColoredLevi;
import calrador.photog.future.ir.visualizer.ver2.SnowCoverBoard;
import calrador.photog.future.ir.visualizer.ver2.TapeCassette;
import calrador.photog.future.ir.visualizer.ver2.TryBoxTheme;
import calrador.photog.future.ir.visualizer.ver2.TtlRed;
import calrador.photog.future.ir.visualizer.ver2.TwoVisualizerInCircleEnergy;
import calrador.photog.future.ir.visualizer.ver2.VisualizerBoard;
import calrador.photog.future.ir.visualizer.ver2.VisualizerBoard2;
import calrador.photog.future.ir.visualizer.ver2.VisualizerBoard3;
import calrador.photog.future.ir.visualizer.ver2.VisualizerBoard4;
import calrador.photog.future.ir.visualizer.ver2.VisualizerBoardA;
import calrador.photog.future.ir.visualizer.ver2.VisualizerBoardB;
import calrador.photog.future.ir.visualizer.ver2.YadTheme;
import calrador.photog.future.ir.visualizer.ver2.call_screen_one;
import calrador.photog.future.ir.visualizer.ver2.circle_progress_circle;
import calrador.photog.future.ir.visualizer.ver2.hopeBoard;
import calrador.photog.future.ir.visualizer.ver2.hopeBoard169;
import calrador.photog.future.ir.visualizer.ver2.hopeBoard916story;
import calrador.photog.future.ir.visualizer.ver2.instaBoard;
import calrador.photog.future.ir.visualizer.ver2.man;
import calrador.photog.future.ir.visualizer.ver2.newBoard916story;
import calrador.photog.future.ir.visualizer.ver2.newBoardCircle169_two_story;
import calrador.photog.future.ir.visualizer.ver2.newBoardCircle169story;
import calrador.photog.future.ir.visualizer.ver2.newTheme3d;
import calrador.photog.future.ir.visualizer.ver2.phone_story169;
import calrador.photog.future.ir.visualizer.ver2.pinkBoard;
import calrador.photog.future.ir.visualizer.ver2.pod_cast_half_circle;
import calrador.photog.future.ir.visualizer.ver2.pod_simple_one;
import calrador.photog.future.ir.visualizer.ver2.pod_simple_two;
import calrador.photog.future.ir.visualizer.ver2.podcastOne_169_story;
import calrador.photog.future.ir.visualizer.ver2.simple_board;
import calrador.photog.future.ir.visualizer.ver2.toptoDownTheme;
import calrador.photog.future.ir.visualizer.ver2.toptoDown_litePlayer;
import calrador.photog.future.ir.visualizer.ver2.twolineHope;

/**
 * Most helper classes built here (listeners, timer tasks, callbacks) receive this activity and
 * reach its private fields through the package-level static getters and setters further down, so a
 * field's meaning here also binds those classes.
 */
public class MainVisualizer extends AppCompatActivity {
    /**
     * Output-size factors relative to the device screen width. initScaleDefaults sets them first
     * and showResolutionDialog recomputes them from the first suggested resolution; with a screen
     * 1440 px wide, heightScale = 1080 / 1440 = 0.75. startRecording copies widthScale into
     * sizeScale.
     */
    public static float widthScale;
    public static float heightScale;
    /**
     * Starts true, is set to false by initScaleDefaults during onCreate, and afterwards follows
     * the auto-fit checkbox in the export dialog.
     */
    public static boolean autoFitEnabled = true;
    /**
     * Size multiplier for renderers built at run time, for example the sweep-ring width in
     * onEffectTypeChanged; reset to 1 by initScaleDefaultsPublic and replaced by widthScale when
     * recording starts.
     */
    public static float sizeScale = 1.0F;
    /**
     * Ratio of a rate value to captureInterval. initScaleDefaults gives 25000 / 50000 = 0.5;
     * onExportClicked and confirmTimeScaleReset give 50000 / captureInterval, which is 1 at 50000
     * and 2 at 25000.
     */
    public static float timeScale = 1.0F;
    /**
     * Song name and artist name read from AppPrefs in initScaleDefaultsPublic at the start of
     * onCreate.
     */
    public static String savedNameOne;
    public static String savedNameTwo;
    public static boolean featureEnabled = true;
    /**
     * Checkbox in the export dialog is its inverse: checking it sets this to false through
     * setAutoHide.
     */
    static boolean showWatermark = true;
    /**
     * Set in onCreate from the "userRatio" extra, then overwritten by some board types.
     * showResolutionDialog compares it with ==, which holds because every assignment uses the same
     * float expressions (9f / 16f, 16f / 9f, 5f / 4f, 1.0F).
     */
    public static float aspectRatio = 1.0F;
    /**
     * End of the export range in milliseconds, shared by the range dialog, the frame count and the
     * ffmpeg fade-out; endSeconds is the same end in whole seconds. Both start at the full song
     * length.
     */
    public static int endMillis;
    public static int endSeconds;
    /**
     * Rebuilt on each initScaleDefaults call; entries with a language tag use the four-argument
     * FontItem constructor.
     */
    public static ArrayList<FontItem> fontList;

    /**
     * Counts rendered frames between progress-dialog updates in renderVideoFrames; it resets to 0
     * after reaching 50.
     */
    private int progressTicks;
    /**
     * Path of the working copy of the song under the app's files directory, built in onCreate; it
     * is also the audio input of the ffmpeg command.
     */
    private String audioPath;
    private BaseBoard board;
    private ImageView playButton;
    private ImageView playButtonSecondary;
    private SeekBar progressBar;
    /**
     * False while the user drags progressBar (onStartTrackingTouch) and true again on release;
     * helper classes read it through isCanSeek.
     */
    private boolean canSeek;
    /**
     * When true, progress changes on progressBar that do not come from the user are copied into
     * boardSeekBar while that bar exists.
     */
    private boolean syncLyrics;
    /**
     * True while a bottom sheet from showBottomSheet is open; onBackPressed uses it to close the
     * sheet before offering to leave the screen.
     */
    private boolean panelOpen;
    private MusicVisualizer playerController;
    MainVisualizerBinding binding;
    StickerViewModel viewModel;
    /**
     * Board snapshot taken by runRecordingSequence when captureBackground is set;
     * renderVideoFrames writes it, scaled to frame size, as the first encoded frame.
     */
    Bitmap capturedFrame;
    float[] spectrumData;
    /**
     * initScaleDefaults stores the real screen width here, but onCreate then overwrites it with
     * 720; the later value sizes the VideoEncoder and caps the crop results.
     */
    int screenWidth;
    /**
     * Index of the next frame; reset to 0 by startPlaybackTimer and startFrameRendering, and
     * advanced by renderVideoFrames once per drawn spectrum.
     */
    int frameIndex;
    ViewGroup stageContainer;
    SlideUp bottomSheet;
    RelativeLayout secondaryContainer;
    /**
     * Seek bar of the text-editor side panel; it exists only while that panel is open and
     * resetBoardState sets it back to null.
     */
    SeekBar boardSeekBar;
    /**
     * Thread running renderVideoFrames for the current export, started by startFrameRendering.
     */
    Thread renderThread;
    TimerTask timerTask;
    /**
     * Song length in milliseconds from the MediaPlayer, also saved in AppPrefs as the current song
     * duration.
     */
    int durationMs;
    /**
     * Read from the "encodeType" extra: 1 builds the MusicVisualizer from the audio path, 0 wraps
     * the existing MediaPlayer; onDestroy releases player itself only when it is not 0.
     */
    int encodeType;
    String lyricsPath;
    /**
     * Ends the render loop in renderVideoFrames once true; startFrameRendering clears it and
     * onExportFinished sets it.
     */
    boolean isFinished;
    Context appContext;
    private MediaPlayer player;
    private Equalizer equalizer;
    private Timer timer;
    // Set by the timer thread and polled by the render loop, so it must be volatile: a plain
    // field lets the loop keep a stale copy and spin forever.
    private volatile boolean playbackDone;
    /**
     * Set to true while export is preparing and back to false in onEncodeStarted; helper classes
     * read and write it through isLoadingState and setLoading.
     */
    private boolean isLoading;
    /**
     * Queue of float[] spectra, one per video frame. renderVideoFrames reads element 0, draws it
     * and removes it; other classes reach the list through getPendingFrames.
     */
    private ArrayList pendingFrames;
    /**
     * Used as values of VisualizerVer1.captureInterval: 50000 means 50 frames per second and 25000
     * means 25, because the code divides captureInterval by 1000 to get frames per second and uses
     * 1000 / that as the timer period in ms.
     */
    float highBitrate = 50000.0F;
    float lowBitrate = 25000.0F;
    /**
     * When set and no background snapshot exists, the first encoded frame is the board's
     * mainBitmap instead of the first rendered frame.
     */
    boolean useCoverImage = false;
    /**
     * Start of the export range in milliseconds, edited live by the range dialog and read by the
     * frame count, the seek before recording and the ffmpeg -ss offset.
     */
    private int startTime = 0;
    /**
     * Copied from the export dialog checkboxes in onExportClicked; the two fade flags choose the
     * ffmpeg audio filter in startFfmpegExport.
     */
    boolean captureBackground = false;
    boolean fadeInAudio = false;
    boolean fadeOutAudio = false;

    /**
     * Contract for showTextInputDialog. onConfirm receives the text, the mode picked in the
     * dialog's radio group (1 if none is picked) and the dialog. onClose runs on confirm and on
     * cancel and again from the dismiss listener that their dismiss() triggers, so it can run
     * twice for one dialog.
     */
    public interface TextInputCallback {
        void onClose();

        void onConfirm(String text, int mode, Dialog dialog);
    }

    /**
     * Checked sets mode 1 and unchecked sets 0, alongside the mirrored flag.
     */
    private void setEffectEnabled(CompoundButton compoundButton, boolean b) {
        BaseRenderer renderer = board.bitmapLayer;
        renderer.mirrored = b;
        if (b) {
            renderer.mode = 1;
        } else {
            renderer.mode = 0;
        }
    }

    /**
     * The two ids are the two options of the shape-filter group in tool case 3, which passes a = 1
     * and b = 0. The first sets size to base * 2 and the second to base + 2, so with base 4 the
     * sizes are 8 and 6.
     */
    private void setBorderStyle(final int a, final int b, RadioGroup radioGroup, int id) {
        // Checking a button programmatically also lands here, so opening tool case 3 recomputes
        // options.size from options.base each time.
        if (id == 2131362090) {
            board.options.style = a;
            board.options.size = board.options.base * 2;
        } else if (id == 2131362628) {
            board.options.style = b;
            board.options.size = board.options.base + 2;
        }
    }

    /**
     * Forwarded by the bar renderer set in onEffectTypeChanged so a zoom reported by the renderer
     * reaches the board; the second and third variants do the same for the other renderers.
     */
    private void applyFirstEffectScale(float a) {
        board.onZoomProgress(a);
    }

    /**
     * Minutes inside the current hour: 3725034 ms is 62 whole minutes, and 62 % 60 gives 2.
     */
    public static int extractMinutes(int totalMs) {
        return (totalMs / 60000) % 60;
    }

    private void applySecondEffectScale(float a) {
        board.onZoomProgress(a);
    }

    /**
     * Millisecond part below one second: 65020 gives 20.
     */
    public static int extractMillis(int totalMs) {
        return totalMs % 1000;
    }

    private void applyThirdEffectScale(float a) {
        board.onZoomProgress(a);
    }

    /**
     * Seconds inside the current minute: 65020 ms is 65 whole seconds, and 65 % 60 gives 5.
     */
    public static int extractSeconds(int totalMs) {
        return (totalMs / 1000) % 60;
    }

    /**
     * Replaces board.bitmapLayer with a renderer of the picked kind. Each branch pauses playback,
     * reads the old layer's config before the reassignment (afterwards the field points at the new
     * layer), builds the new layer from that config's coordinates, width and animation, and
     * resumes playback.
     */
    private void onEffectTypeChanged(RadioGroup radioGroup, int id) {
        if (id == 2131362920) {
            VisualUtils.logDebug("ef type1" + board.bitmapLayer.config.animation.end + " ");
            setPlaybackState(false);
            // The new renderer reuses the same AnimationParams object, so the time window set
            // through showSizeDialog carries over to the new layer.
            app.board.BoardConfig config = board.bitmapLayer.config;
            board.bitmapLayer = new BarRenderer4(this,
                    (int) config.y,
                    (int) config.x,
                    config.width,
                    90,
                    config.animation);
            board.bitmapLayer.setListener(this::applyFirstEffectScale);
            playerController.setCaptureSize2(600);
            // Restarting playback after the swap resumes preview with the new renderer;
            // setCaptureSize2(600) is applied before it in the first three branches.
            setPlaybackState(true);
        } else if (id == 2131362921) {
            VisualUtils.logDebug("ef type2" + board.bitmapLayer.config.animation.end + " ");
            setPlaybackState(false);
            app.board.BoardConfig config = board.bitmapLayer.config;
            board.bitmapLayer = new BarRenderer3(this,
                    (int) config.y,
                    (int) config.x,
                    config.width,
                    80,
                    config.animation);
            // Logged after the swap, so this reads the animation end of the new BarRenderer3,
            // which is the object taken from the old config.
            VisualUtils.logDebug("ef type2" + board.bitmapLayer.config.animation.end + " ");
            board.bitmapLayer.setListener(this::applySecondEffectScale);
            playerController.setCaptureSize2(600);
            setPlaybackState(true);
        } else if (id == 2131362621) {
            setPlaybackState(false);
            app.board.BoardConfig config = board.bitmapLayer.config;
            // Width here comes from the screen rather than the old config: 40% of the screen width
            // times sizeScale, so a 1080 px screen at sizeScale 1 gives 432 px.
            board.bitmapLayer = new SweepRingRenderer(this,
                    (int) config.y,
                    (int) config.x,
                    (int) (VisualUtils.getScreenWidth(this) * 0.4F * sizeScale), 140,
                    board.bitmapLayer.config.animation);

            // Preset look of the sweep ring; the reflection value of about 2.571 is applied as
            // given, together with mirroring and a fixed yellow color.
            board.bitmapLayer.sizeFactor = 0.1F;
            board.bitmapLayer.setZoom(3.4F);

            board.bitmapLayer.reflection = 2.5714285F;
            board.bitmapLayer.mirrored = true;

            board.bitmapLayer.colors.color = Color.parseColor("#f6ed26");
            board.bitmapLayer.setListener(this::applyThirdEffectScale);
            playerController.setCaptureSize2(600);
            setPlaybackState(true);
        } else if (id == 2131362620) {
            setPlaybackState(false);
            app.board.BoardConfig config = board.bitmapLayer.config;
            // This branch sets no zoom listener and no capture size, unlike the three before it;
            // it only presets the layer and shows the view that tool case 3 hides when colors are
            // disabled.
            board.bitmapLayer = new CameraTiltRenderer(this,
                    (int) config.y,
                    (int) config.x,
                    (int) (VisualUtils.getScreenWidth(this) * 0.4F * sizeScale), 100,
                    board.bitmapLayer.config.animation);

            board.bitmapLayer.strokeScale = 1.0F;
            board.bitmapLayer.sizeFactor = 0.15F;
            board.bitmapLayer.padLeft = 0.0F;
            board.bitmapLayer.setZoom(3.4F);
            board.bitmapLayer.reflection = 3.6F;
            board.bitmapLayer.mode = 0;

            findViewById(2131362958).setVisibility(View.VISIBLE);
            setPlaybackState(true);
        }
    }

    /**
     * Called once from onCreate after initScaleDefaultsPublic, so the widthScale it sets overrides
     * the reset to 1 done there.
     */
    private void initScaleDefaults() {
        // Chained assignment: the static capture interval becomes 50000 and the local copy keeps
        // it, so timeScale becomes 25000 / 50000 = 0.5.
        int interval = VisualizerVer1.captureInterval = (int) highBitrate;
        timeScale = lowBitrate / interval;

        // Uses the real screen width; onCreate replaces screenWidth with 720 right after this call
        // returns.
        screenWidth = VisualUtils.getScreenWidth(this);
        float resolution = VisualUtils.roundToResolution(1080.0F);
        int width = screenWidth;
        widthScale = resolution / width;
        heightScale = 1080.0F / width;

        // Turns auto-fit off on each creation of the screen, whatever the static value was before.
        autoFitEnabled = false;

        // A new list is allocated here, so any earlier font list is dropped; entries with "en" or
        // "fa" pass the language tag to FontItem.
        fontList = new ArrayList<>();
        fontList.add(new FontItem(0, "Shekasteh.ttf", 0));
        fontList.add(new FontItem(0, "Chamran.ttf", 0));
        fontList.add(new FontItem(0, "Davat.ttf", 0));
        fontList.add(new FontItem(0, "Kamran.ttf", 0));
        fontList.add(new FontItem(0, "Neirizi.ttf", 0));
        fontList.add(new FontItem(0, "Calculator.ttf", 0, "en"));
        fontList.add(new FontItem(0, "SairaExtraCondensedMedium.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Yolissa Demo.otf", 0, "en"));
        fontList.add(new FontItem(0, "BYekan.ttf", 0));
        fontList.add(new FontItem(0, "Entezar7.ttf", 0));
        fontList.add(new FontItem(0, "Thrive Xmas.ttf", 0, "en"));
        fontList.add(new FontItem(0, "carbon bl.ttf", 0, "en"));
        fontList.add(new FontItem(0, "burnstown dam.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Vezla Italica.ttf", 0, "en"));
        fontList.add(new FontItem(0, "gothic.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Bebas Neue Pro Bold.otf", 0, "en"));
        fontList.add(new FontItem(0, "Bebas Neue Pro Book.otf", 0, "en"));
        fontList.add(new FontItem(0, "Yanone.ttf", 0, "en"));
        fontList.add(new FontItem(0, "ub.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Shiffany Script.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Crossten-SemiBold.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Homa.ttf", 0, "fa"));
        fontList.add(new FontItem(0, "IstokWeb-Bold.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Ghasem.ttf", 0, "fa"));
        fontList.add(new FontItem(0, "Sardarhoor.ttf", 0, "fa"));
        fontList.add(new FontItem(0, "Iransansbold.ttf", 0, "fa"));
        fontList.add(new FontItem(0, "Hemmat.ttf", 0, "fa"));
        fontList.add(new FontItem(0, "kinkie.ttf", 0, "en"));
        fontList.add(new FontItem(0, "circleoflove.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Sacramento-Regular.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Kohinoor Arabic Semibold.ttf", 0, "fa"));
        fontList.add(new FontItem(0, "atmospheric.ttf", 0, "en"));
        fontList.add(new FontItem(0, "calibri.ttf", 0, "en"));
        fontList.add(new FontItem(0, "sebino.ttf", 0, "en"));
        fontList.add(new FontItem(0, "Sublima-ExtraLight.otf", 0, "en"));
        fontList.add(new FontItem(0, "Sublima-ExtraBold.otf", 0, "en"));
        fontList.add(new FontItem(0, "Metropolitano-Bold.ttf", 0, "en"));
    }

    /**
     * Also controls, in tool case 3, whether the gradient color view is shown when the sheet
     * opens.
     */
    private void setBoardFlag(CompoundButton compoundButton, boolean b) {
        board.bitmapLayer.colors.enabled = b;
    }

    /**
     * Builds the list of editable bitmap items: the board's own bitmap props first, each wrapped
     * with board.glowEffect, then the shared presets from BaseBoard.sharedList when present. The
     * returned view is the inflated sheet so callers such as addStickerFromBitmap can reveal its
     * resize group.
     */
    private View buildBitmapList() {
        View sheetView = showBottomSheet(2131558514);
        RecyclerView list = (RecyclerView) sheetView.findViewById(2131362625);

        // Holds two kinds of ListItem; kind 0 carries a BoardConfig in shape and kind 1 a legacy
        // shape whose params are used instead.
        ArrayList items = new ArrayList<>();

        // Bitmap shapes of the board, then the shared presets
        for (app.sticker.StickerItem shape : board.getBitmapProp()) {
            items.add(new ListItem(board.glowEffect, shape));
        }

        VisualUtils.logInt(items.size());

        // sharedList can be null; onCreate clears it when it exists, so presets from an earlier
        // screen do not carry over.
        if (BaseBoard.sharedList != null) {
            items.addAll(BaseBoard.sharedList);
        }

        VisualUtils.logInt(items.size());

        // The close button hides the resize group and clears the selection so board touches no
        // longer move the item.
        sheetView.findViewById(2131362072).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetView.findViewById(2131362467).setVisibility(View.GONE);
                board.selectedItem = null;
            }
        });

        // The callbacks below decide which object pinch gestures scale: selecting an item stores
        // it in board.selectedItem and installs a ZoomListener bound to that item.
        ShapeAdapter adapter = new ShapeAdapter(items, MainVisualizer.this, new ShapeAdapter.ShapeListener() {
            @Override
            public void onEditShape(ListItem item) {
                int type = item.kind;
                if (type == 0) {
                    sheetView.findViewById(2131362467).setVisibility(View.VISIBLE);
                    board.selectedItem = item.shape;
                    board.setSc(new BaseBoard.ZoomListener() {
                        @Override
                        public void onScale(float scale) {
                            app.board.BoardConfig shape = item.shape;
                            // Scale factors multiply, so two pinch steps of 1.1 leave the item at
                            // 1.21 times its previous scale.
                            shape.scaleX *= scale;
                            shape.scaleY *= scale;
                            VisualUtils.logDebug("" + scale);
                        }

                        @Override
                        public void onScaleEnd() {
                            VisualUtils.logDebug("ennnnnnnd");
                        }
                    });
                } else if (type == 1) {
                    // Legacy items are selected through their params object, and their pinch
                    // changes sizeX and sizeY instead of scaleX and scaleY.
                    board.selectedItem = item.legacyShape.params;
                    sheetView.findViewById(2131362467).setVisibility(View.VISIBLE);
                    board.setSc(new BaseBoard.ZoomListener() {
                        @Override
                        public void onScale(float scale) {
                            app.board.BoardConfig shape = item.legacyShape.params;
                            shape.sizeX *= scale;
                            shape.sizeY *= scale;
                            VisualUtils.logDebug("" + scale);
                        }

                        @Override
                        public void onScaleEnd() {
                            VisualUtils.logDebug("ennnnnnnd");
                        }
                    });
                }
            }

            // position is a frame number; dividing by frames per second and truncating gives whole
            // seconds, so frame 120 at 50 fps is 2.4 s, cut to 2, and the seek goes to 2000 ms.
            @Override
            public void onPreviewRefresh(int position) {
                // Seek the player to the moment of the selected frame
                playerController.seekTo((int) (position / (VisualizerVer1.captureInterval / 1000.0F)) * 1000);
            }

            // The picker opens only when the item already shows a shadow (kind 0) or is outlined
            // (kind 1); otherwise the tap does nothing.
            @Override
            public void onShapeColorClick(ListItem item) {
                int type = item.kind;
                if (type == 0) {
                    if (item.shape.shadow.enabled) {
                        new ColorPickerDialog.Builder(MainVisualizer.this).setAlpha(true).build()
                                .setColorListener(new ColorPickerDialog.ColorPickedListener() {
                                    @Override
                                    public void onColorPicked(int color) {
                                        item.shape.shadow.color = color;
                                    }
                                });
                    }
                } else if (type == 1 && ((ShapeItem) item.legacyShape).outlined) {
                    // The cast to ShapeItem assumes kind-1 items hold ShapeItem objects; the
                    // picked color goes to its style, not to params.
                    new ColorPickerDialog.Builder(MainVisualizer.this).setAlpha(true).build()
                            .setColorListener(new ColorPickerDialog.ColorPickedListener() {
                                @Override
                                public void onColorPicked(int color) {
                                    ((ShapeItem) item.legacyShape).style.color = color;
                                }
                            });
                }
            }
        });

        // A vertical list; the adapter takes ownership of items, which are the same config objects
        // the board draws, so edits show immediately.
        list.setLayoutManager(new LinearLayoutManager(MainVisualizer.this,
                LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);

        return sheetView;
    }

    /**
     * Uses the controller's actual playing state, so the button stays correct even after playback
     * was started or paused elsewhere.
     */
    private void togglePlayback(View view) {
        setPlaybackState(!playerController.isPlaying());
    }

    /**
     * Runs after layout, posted from fitBoardToLayout, so the tool list height is known. Only
     * boards with ratio above 1 are scaled: the free height is the root height minus the list
     * height and 95 dp, and the scale is that over BaseBoard.canvasHeight.
     */
    private void scaleBoardToFit(RecyclerView optionRecyclerView, ViewGroup boardContainer, float ratio, int boardHeightPx) {
        // Read after the post so the tool list has been measured; a zero height here would
        // overstate the free space.
        int bitmapListHeight = optionRecyclerView.getHeight();
        boardContainer.addView(board);

        if (ratio > 1.0F) {
            VisualUtils.logDebug("ratio is more than one " + ratio);

            // Example with a root 2000 px tall, a list 200 px tall and 95 dp taken as 250 px: 2000
            // - 450 leaves 1550 px.
            float availableHeight = boardHeightPx - (bitmapListHeight + VisualUtils.dpToPx(95.0F));

            int canvasHeight = BaseBoard.canvasHeight;
            // With 1550 px free and a canvas 1920 px tall, the scale is about 0.807; the board
            // view itself keeps canvas size and is scaled on both axes.
            float scale = availableHeight / canvasHeight;

            board.setScaleY(scale);
            board.setScaleX(scale);

            ViewGroup.LayoutParams params = boardContainer.getLayoutParams();

            // The container is resized to the scaled canvas so the layout reserves the board's
            // visible size; its width multiplies by ratio.
            params.height = VisualUtils.roundToResolution((int) (canvasHeight * scale));
            params.width = (int) (BaseBoard.canvasHeight * scale * ratio);
            boardContainer.setLayoutParams(params);
        } else if (ratio < 1.0F) {
            // For ratios below 1 this branch only logs; the board was already added to the
            // container above and keeps its unscaled size.
            VisualUtils.logDebug("ratio is lower than one " + board.getHeight());
        }
    }

    /**
     * value is the third argument of each HomeMenuItem built in onCreate, not the position in the
     * strip, so the order of menu items can change without touching these cases.
     */
    private void onToolSelected(int value) {
        switch (value) {
            // Export range editor.
            case 0:
                showTimeRangeDialog();
                break;

            // ints[0] starts as the song length in frames: 180000 ms at 50 fps gives 180 * 50 =
            // 9000. The same array is shared with the seek listener and reset by
            // clearLyricsOverlay.
            case 1: {
                // Text overlay editor
                float[] ints = {durationMs * (VisualizerVer1.captureInterval / 1000.0F) / 1000.0F};

                View view = showBottomSheet(2131558607);
                View sideLayout = inflateSideView(2131558606);

                View moveButton = (Button) view.findViewById(2131362038);
                RelativeLayout sideContainer = (RelativeLayout) view.findViewById(2131362466);
                moveButton.setOnClickListener(this::onMoveTextClicked);
                sideContainer.setOnTouchListener(MainVisualizer::consumeTouch);

                RelativeLayout zoomGroup = (RelativeLayout) view.findViewById(2131362468);
                RelativeLayout resizeGroup = (RelativeLayout) view.findViewById(2131362467);
                RelativeLayout widthGroup = (RelativeLayout) view.findViewById(2131362465);
                TextView time = (TextView) view.findViewById(calrador.photog.future.ir.visualizer.R.id.time);
                TextView songDurationRef = (TextView) view.findViewById(2131362859);

                ((ImageView) view.findViewById(2131362073))
                        .setOnClickListener(view1 -> clearLyricsOverlay(sideContainer, ints, view1));

                TextView curTime = (TextView) sideLayout.findViewById(2131362860);

                playButtonSecondary = (ImageView) sideLayout.findViewById(2131362601);

                // Calling setPlaybackState again while already playing refreshes the icon of the
                // newly found secondary play button.
                if (playerController.isPlaying()) {
                    setPlaybackState(true);
                }

                playButtonSecondary.setOnClickListener(this::onRestartClicked);

                boardSeekBar = (SeekBar) sideLayout.findViewById(2131362522);
                // Both bars share the millisecond range of durationMs, so progress values copied
                // from progressBar in onCreate land at the same point.
                boardSeekBar.setMax(progressBar.getMax());

                // The current-time label lives in the side layout; the listener also receives the
                // frame count array.
                boardSeekBar.setOnSeekBarChangeListener(new SeekProgressListener(this, curTime, ints));

                RecyclerView textItemList = (RecyclerView) view.findViewById(2131362823);

                ArrayList<TextItem> items = board.getAllText();

                TextEditorCallbacks textCallbacks = new TextEditorCallbacks(this,
                        sideContainer, resizeGroup, widthGroup, zoomGroup,
                        time,
                        songDurationRef, view);

                RecordAdapter adapter = new RecordAdapter(items, MainVisualizer.this, textCallbacks);
                textItemList.setAdapter(adapter);
                textItemList.setLayoutManager(new LinearLayoutManager(MainVisualizer.this, LinearLayoutManager.VERTICAL, false));

                // Posted so the scroll runs after the list has laid out its items; with no texts
                // the target position is -1.
                textItemList.post(() -> scrollToLast(textItemList));

                // Adding a text pauses playback and records the current position before the input
                // dialog opens.
                sideLayout.findViewById(2131361874).setOnClickListener(v -> onAddTextClicked(adapter, textItemList, v));
                break;
            }

            // Particles, camera motion and related switches. Each control is set from the board
            // before its listener is attached where noted, so opening the sheet does not rebuild
            // anything.
            case 2: {
                // Particle effects / movement
                View particleList = showBottomSheet(2131558599);

                CheckBox blurDot = (CheckBox) findViewById(2131362206);
                AppCompatCheckBox isMovable = (AppCompatCheckBox) particleList.findViewById(2131362055);
                SeekBar seekBar = (SeekBar) particleList.findViewById(2131362588);
                SeekBar seekBar2 = (SeekBar) particleList.findViewById(2131362590);
                // spawnExtra is shown as raw progress, with the bar's layout-defined maximum.
                seekBar2.setProgress(board.fallingBoard.getConfig().spawnExtra);

                // Checked while the first sprite has a nonzero size. The listener that calls
                // changeParticleMode is attached later, so this does not rebuild the particles.
                if (board.fallingBoard.sprites[0].size != 0) {
                    blurDot.setChecked(true);
                }

                // Shown in dp: the drawn size when the falling board's mode is not 0, otherwise
                // the base size.
                int size;
                if (board.fallingBoard.mode != 0) {
                    size = (int) VisualUtils.pxToDp(this, board.fallingBoard.sprites[0].size);
                } else {
                    size = (int) VisualUtils.pxToDp(this, board.fallingBoard.sprites[0].baseSize);
                }
                seekBar.setProgress(size);

                if (board.movableSupported) {
                    isMovable.setVisibility(View.VISIBLE);
                }

                // Set before the listener is attached, so opening the sheet sends no movableState
                // message.
                isMovable.setChecked(board.movableState);
                isMovable.setOnCheckedChangeListener(this::setMovableState);

                // The listener classes take the activity so they can read and write the board
                // through its accessors.
                seekBar2.setOnSeekBarChangeListener(new FieldSeekBarListener(this));
                seekBar.setOnSeekBarChangeListener(new EffectSizeSeekBarListener(this, blurDot));
                blurDot.setOnCheckedChangeListener((compoundButton, b) -> changeParticleMode(seekBar, compoundButton, b));

                Switch textSync = (Switch) particleList.findViewById(2131362190);
                textSync.setOnCheckedChangeListener((compoundButton, b) -> setTextVisible(compoundButton, b));
                // Here the listener is attached first, so setChecked calls setTextVisible with the
                // value the board already has.
                textSync.setChecked(board.textVisible);

                Switch syncMode = (Switch) particleList.findViewById(2131362487);
                RecyclerView effectList = (RecyclerView) particleList.findViewById(2131362488);
                ArrayList effectItems = MotionController.INSTANCE.createSliders();

                EffectAdapter effectAdapter = new EffectAdapter(effectItems);
                effectList.setLayoutManager(new LinearLayoutManager(MainVisualizer.this, LinearLayoutManager.VERTICAL, false));
                effectList.setAdapter(effectAdapter);

                // Also set before its listener, so opening the sheet keeps the current zoom and
                // motion state.
                syncMode.setChecked(board.syncLyricsMode);
                syncMode.setOnCheckedChangeListener((compoundButton, isSync) -> setSyncLyricsMode(effectList, compoundButton, isSync));

                RadioGroup particleGroup = (RadioGroup) particleList.findViewById(2131362186);
                // Picking a preset builds a new FallingBoard in onParticleSelected and drops the
                // current one.
                particleGroup.setOnCheckedChangeListener(this::onParticleSelected);
                break;
            }

            // Visualizer layer settings: colors, position, type and size of board.bitmapLayer.
            case 3: {
                // Visualizer colors, position and type
                View colorPicker = showBottomSheet(2131558608);
                Switch colorSwitch = (Switch) colorPicker.findViewById(2131362960);
                View playPlace = (TextView) colorPicker.findViewById(2131362957);
                View effectTypesTxt = (TextView) colorPicker.findViewById(2131362138);

                RelativeLayout mainGroup = (RelativeLayout) colorPicker.findViewById(2131362466);
                RelativeLayout optionsGroup = (RelativeLayout) colorPicker.findViewById(2131362467);

                effectTypesTxt.setOnClickListener(v -> showSizeDialog(v));
                playPlace.setOnClickListener(v -> setupOverlayTouch(optionsGroup, mainGroup, colorPicker, v));
                // Installs a pinch listener for the board while this sheet is open;
                // resetBoardState clears the selections when it closes.
                board.setSc(new BoardChangeListener(this));

                ColorSeekBar gradientBar = findViewById(2131362078);
                gradientBar.setOnColorChangeListener(color -> setBoardColor(color));

                // The gradient color bar is hidden when the color feature is off; the fourth
                // branch of onEffectTypeChanged shows it again.
                if (!board.bitmapLayer.colors.enabled) {
                    findViewById(2131362958).setVisibility(View.GONE);
                }

                SeekBar seekAngle = (SeekBar) findViewById(2131362983);
                // Both bars run from 0 to 360; seekPosition shows padLeft and seekAngle shows
                // padTop.
                seekAngle.setMax(360);
                seekAngle.setOnSeekBarChangeListener(new SizeSeekListener(this));

                SeekBar seekPosition = (SeekBar) findViewById(2131362982);
                seekPosition.setMax(360);
                seekPosition.setProgress((int) board.bitmapLayer.padLeft);
                seekAngle.setProgress((int) board.bitmapLayer.padTop);
                seekPosition.setOnSeekBarChangeListener(new WidthSeekListener(this));

                // Hidden once the board's scene holds any text.
                if (board.textManager.getSceneTexts().size() > 0) {
                    colorPicker.findViewById(2131362031).setVisibility(View.GONE);
                }

                colorPicker.findViewById(2131362963).setOnClickListener(v -> pickWaveColor(v));

                CheckBox showText = (CheckBox) colorPicker.findViewById(2131362471);
                // Posted, so it runs after the listener below is attached. When mirrored is true,
                // the change calls setEffectEnabled and brings mode to 1.
                showText.post(() -> syncCheckBox(showText));

                showText.setOnCheckedChangeListener((compoundButton, b) -> setEffectEnabled(compoundButton, b));

                // Boards without options have no border style, so the whole group is hidden.
                if (board.options != null) {
                    RadioGroup shapeFilters = (RadioGroup) colorPicker.findViewById(2131362965);
                    shapeFilters.setOnCheckedChangeListener((radioGroup, id) -> setBorderStyle(1, 0, radioGroup, id));
                    // check() fires the listener attached just above, so setBorderStyle runs on
                    // open and sets options.size again from options.base.
                    if (board.options.style == 1) {
                        shapeFilters.check(2131362090);
                    } else {
                        shapeFilters.check(2131362628);
                    }
                } else {
                    colorPicker.findViewById(2131362964).setVisibility(View.GONE);
                }

                RadioGroup effectGroup = (RadioGroup) colorPicker.findViewById(2131362642);
                effectGroup.setOnCheckedChangeListener((group, id) -> onEffectTypeChanged(group, id));

                // Set before the listener, so opening the sheet does not call setBoardFlag.
                colorSwitch.setChecked(board.bitmapLayer.colors.enabled);
                colorSwitch.setOnCheckedChangeListener((compoundButton, b) -> setBoardFlag(compoundButton, b));

                SeekBar seekAlpha = (SeekBar) colorPicker.findViewById(2131362959);
                seekAlpha.setMax(200);
                // Starts at 50 of 200 each time the sheet opens, whatever alpha the layer
                // currently has.
                seekAlpha.setProgress(50);
                seekAlpha.setOnSeekBarChangeListener(new AlphaSeekListener(this));

                SeekBar spreadSeek = (SeekBar) colorPicker.findViewById(2131362700);
                // Spread can go up to 550.
                spreadSeek.setMax(550);
                spreadSeek.setProgress(board.bitmapLayer.spread);
                spreadSeek.setOnSeekBarChangeListener(new ThicknessSeekListener(this));
                break;
            }

            // Background image, tint, blur and center-marker settings.
            case 4: {
                // Background styles
                View styleList = showBottomSheet(2131558597);
                CompoundButton glow = (CheckBox) styleList.findViewById(2131362480);
                SeekBar seekGradient = (SeekBar) styleList.findViewById(2131361940);

                // Set before its listener, so opening does not toggle the layer.
                glow.setChecked(board.shapeManager.primaryLayer.isEnabled());
                glow.setOnCheckedChangeListener((compoundButton, b) -> setGlowEnabled(compoundButton, b));

                // Shows the alpha channel of the tint color, 0 to 255.
                seekGradient.setProgress(Color.alpha(board.shapeManager.primaryLayer.getColor()));
                seekGradient.setOnSeekBarChangeListener(new ColorSeekBarListener(this));

                styleList.findViewById(2131362086).setOnClickListener(this::pickColorTheme);

                styleList.findViewById(2131362715).setOnClickListener(this::showBackgroundPicker);
                ((Button) styleList.findViewById(2131362711)).setOnClickListener(this::pickImageFromGallery);

                RadioGroup radioGroup = (RadioGroup) styleList.findViewById(2131361958);
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> onBackgroundModeChanged(group, checkedId));

                SeekBar seekShadow = (SeekBar) styleList.findViewById(2131361939);
                // The blur bar applies nothing while it moves; the apply button reads it and
                // rebuilds the background in saveProgressToBoard.
                seekShadow.setProgress((int) board.shapeManager.blurRadius);

                findViewById(2131361915).setOnClickListener(v -> saveProgressToBoard(seekShadow, v));

                CompoundButton applyDark = (CheckBox) styleList.findViewById(2131362056);
                SeekBar backgroundShadow = (SeekBar) styleList.findViewById(2131362701);
                applyDark.setOnCheckedChangeListener((compoundButton, b) -> setDarkBackground(compoundButton, b));

                // Dark background and marker scale apply only to boards with a center marker.
                if (board.centerMarker != null) {
                    applyDark.setChecked(board.darkBackground);
                    styleList.findViewById(2131362030).setVisibility(View.VISIBLE);
                    // The scale is shown times 10, so 1.5 appears as 15.
                    backgroundShadow.setProgress((int) (CenterMarker.Settings.scale * 10.0F));
                    backgroundShadow.setOnSeekBarChangeListener(new AlphaSeekBarListener(this));
                }
                break;
            }

            // Cover image choices: blank canvas, the default cover from AppPrefs, or a picked and
            // square-cropped image.
            case 5: {
                // Default cover image
                View colorList = showBottomSheet(2131558598);

                colorList.findViewById(2131362636).setOnClickListener(this::setBlankCanvas);

                // Without a saved default cover the button gets no listener and does nothing.
                if (AppPrefs.instance.getDefaultArtistCoverName() != null) {
                    colorList.findViewById(2131362639).setOnClickListener(this::setBoardFromFile);
                }

                colorList.findViewById(2131362711).setOnClickListener(this::pickImageForCrop);

                colorList.findViewById(2131362280).setOnClickListener(this::showHelpDialog);

                // Reflects useCoverImage, which decides the first encoded frame in
                // renderVideoFrames.
                CompoundButton useCover = (CheckBox) findViewById(2131362566);
                useCover.setChecked(useCoverImage);
                useCover.setOnCheckedChangeListener((compoundButton, b) -> setFlagWithToast(compoundButton, b));
                break;
            }

            // Time and indicator display options.
            case 6:
                showSoundOptions();
                break;

            // Progress or flare bar under the visualizer.
            case 7: {
                // Flare / progress effect
                View flareList = showBottomSheet(2131558600);
                RecyclerView flareRecycler = (RecyclerView) flareList.findViewById(2131362623);

                // The adapter reports picks through ProgressCallback, which holds the activity.
                ProgressCallback callback = new ProgressCallback(this);
                flareRecycler.setAdapter(new FlareAdapter(callback));
                flareRecycler.setLayoutManager(new LinearLayoutManager(MainVisualizer.this, LinearLayoutManager.HORIZONTAL, false));

                SwitchCompat progressSwitch = (SwitchCompat) flareList.findViewById(2131362796);
                progressSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setTrackFlag(buttonView, isChecked));
                // The listener is attached first, so setChecked calls setTrackFlag with the stored
                // value.
                progressSwitch.setChecked(board.visualizerState.trackEnabled);

                RadioGroup progressGroup = (RadioGroup) flareList.findViewById(2131362627);
                progressGroup.setOnCheckedChangeListener((group, checkedId) -> onAspectChanged(flareRecycler, group, checkedId));

                // check() fires onAspectChanged, which hides the flare list and shows it again
                // only for type 2.
                int aspectValue = board.visualizerState.config.type;
                if (aspectValue == 0) {
                    progressGroup.check(2131362619);
                } else if (aspectValue == 1) {
                    progressGroup.check(2131362617);
                } else if (aspectValue == 2) {
                    progressGroup.check(2131362618);
                }
                break;
            }

            // Bitmap shapes and stickers.
            case 8: {
                buildBitmapList();
                break;
            }

            // Board-specific advanced settings, offered only when the board has text entries, as
            // set up in onCreate.
            case 9: {
                View textListSheet = showBottomSheet(2131558596);
                RecyclerView textListRecycler = (RecyclerView) textListSheet.findViewById(2131361900);

                ArrayList texts = board.texts;
                EffectAdapter textListAdapter = new EffectAdapter(texts);
                textListRecycler.setLayoutManager(new LinearLayoutManager(MainVisualizer.this, LinearLayoutManager.VERTICAL, false));
                textListRecycler.setAdapter(textListAdapter);
                break;
            }

            // Lyrics tools. With lyrics disabled in AppPrefs a warning layout and its buttons
            // show; with them enabled, the board's lyrics settings list shows, or an info dialog
            // when the board has no lyrics.
            case 10: {
                // Song lyrics
                View lyricsPanel = showBottomSheet(2131558601);
                View optionsGroup = lyricsPanel.findViewById(2131362478);

                lyricsPanel.findViewById(2131362045).setOnClickListener(new ShowViewOnClickListener(this, lyricsPanel));
                lyricsPanel.findViewById(2131362044).setOnClickListener(new LyricsPickerClickListener(this, lyricsPanel));
                lyricsPanel.findViewById(2131362000).setOnClickListener(new FetchButtonClickListener(this));
                lyricsPanel.findViewById(2131362179).setOnClickListener(new PurchaseNoticeListener(this));

                // Both buttons of the warning layout are wired only in this branch, so the warning
                // can be dismissed and lyrics enabled from here.
                if (!AppPrefs.instance.isLyricsEnabled()) {
                    View warningLayout = lyricsPanel.findViewById(2131362815);
                    warningLayout.setVisibility(View.VISIBLE);
                    optionsGroup.setOnClickListener(this::showServerInfo);
                    lyricsPanel.findViewById(2131361812).setOnClickListener(new HideViewAndEnableListener(this, warningLayout));
                    lyricsPanel.findViewById(2131362131).setOnClickListener(this::goBack);
                } else {
                    if (board.lyrics != null) {
                        RecyclerView lyricsRecycler = (RecyclerView) lyricsPanel.findViewById(2131362423);
                        ArrayList lyricsItems = board.lyrics.settingItems;
                        EffectAdapter lyricsAdapter = new EffectAdapter(lyricsItems);
                        lyricsRecycler.setLayoutManager(new LinearLayoutManager(MainVisualizer.this, LinearLayoutManager.VERTICAL, false));
                        lyricsRecycler.setAdapter(lyricsAdapter);
                    } else {
                        // Shown when lyrics are enabled but the board holds no lyrics object.
                        DialogUtils.showInfo(MainVisualizer.this,
                                "\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0645\u062a\u0646\u06cc \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0645\u0648\u0633\u06cc\u0642\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f \u062f\u0642\u062a \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f \u0627\u06cc\u0646 \u0627\u0628\u0632\u0627\u0631 \u0647\u0646\u0648\u0632 \u0628\u0647 \u0635\u0648\u0631\u062a \u0627\u0632\u0645\u0627\u06cc\u0634\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f \u0648 \u06a9\u0627\u0645\u0644 \u0646\u06cc\u0633\u062a \u062f\u0631 \u0636\u0645\u0646 \u0634\u0645\u0627 \u0628\u0627\u06cc\u062f \u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0645\u062a\u0646 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0628\u0627\u0634\u06cc\u062f ",
                                "\u062a\u0648\u062c\u0647");
                    }
                }
                break;
            }

            // Sticker chooser; it opens only once the view model's sticker list has items.
            case 11:
                showStickerChooser();
                break;

            default:
                break;
        }
    }

    /**
     * Sheet for the time indicator and text switches, each bound to a board flag.
     */
    private void showSoundOptions() {
        View timeView = showBottomSheet(2131558602);

        CompoundButton autoHideSetup = (CheckBox) timeView.findViewById(2131362528);
        // Checkbox and field are inverses: checked means the indicator is disabled.
        autoHideSetup.setChecked(!board.indicator.enabled);

        View setupSize2 = (TextView) timeView.findViewById(2131362524);
        RelativeLayout parentView22 = (RelativeLayout) timeView.findViewById(2131362466);
        // Opens the side panel that moves and centers the time indicator.
        setupSize2.setOnClickListener(v -> setupOverlayControls(timeView, parentView22, v));

        findViewById(2131362927).setOnClickListener(this::pickTimeColor);
        findViewById(2131362610).setOnClickListener(this::pickTimeBackgroundColor);

        // Attached after setChecked, so opening the sheet does not change the indicator.
        autoHideSetup.setOnCheckedChangeListener((buttonView, isChecked) -> setVisualMode(buttonView, isChecked));

        CompoundButton setupSize = (CheckBox) timeView.findViewById(2131362527);
        // Each of these checkboxes is set from the board before its listener is attached.
        setupSize.setChecked(board.showMillis);
        setupSize.setOnCheckedChangeListener(
                (compoundButton, b) -> setKeepRatio(compoundButton, b));

        Switch setupAlphaColor = (Switch) timeView.findViewById(2131362196);
        setupAlphaColor.setChecked(board.underlineEnabled);
        setupAlphaColor.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> setUnderlineEnabled(compoundButton, isChecked));

        CompoundButton showTxt = (CheckBox) timeView.findViewById(2131362864);
        showTxt.setChecked(board.showText);
        showTxt.setOnCheckedChangeListener(
                (compoundButton, b) -> setShowText(compoundButton, b));
    }

    /**
     * Takes the root height now, then waits for the tool list's layout pass before scaling.
     */
    private void fitBoardToLayout(RelativeLayout root, RecyclerView recyclerView, ViewGroup boardContainer, float ratio) {
        // Captured before the post, so the height used is the one at the moment
        // fitBoardToLayoutPublic's post ran.
        int rootHeight = root.getHeight();

        // Wait for recyclerView to measure itself
        recyclerView.post(() -> scaleBoardToFit(recyclerView, boardContainer, ratio, rootHeight));
    }

    /**
     * Dismisses the export dialog before the message, so the user must open it again for the new
     * auto-fit value to be used.
     */
    private void setupOverlayAction(Dialog dialog, CompoundButton compoundButton, boolean b) {
        dialog.dismiss();
        VisualUtils.showMessageDialog(this,
                "\u0627\u0628\u0639\u0627\u062f \u062f\u0642\u06cc\u0642 \u062a\u0646\u0638\u06cc\u0645 \u0634\u062f \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u06cc \u0633\u0627\u062e\u062a \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f");
        autoFitEnabled = b;
    }

    /**
     * Scans the file first so the system's media index gives a content Uri, and shares that Uri
     * rather than the file path.
     */
    public static void shareVideoFile(Context context, String message, String filePath) {
        MediaScannerConnection.scanFile(
                context,
                new String[]{filePath},
                null,
                (path, uri) -> sendShareIntent(message, context, path, uri)
        );
    }

    /**
     * Starts playback and jumps to the middle of the export range: 10000 to 70000 ms gives 40000,
     * so the snapshot shows the board mid-song.
     */
    private void rewindPlayer() {
        playerController.start2(false);
        // Integer midpoint; an odd sum drops half a millisecond.
        playerController.seekTo((startTime + endMillis) / 2);
    }

    private void showAccuracyHint(View view) {
        VisualUtils.showMessageDialog(this,
                " \u0628\u0627 \u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u06af\u0632\u06cc\u0646\u0647 \u0627\u0628\u0639\u0627\u062f \u062f\u0642\u06cc\u0642 \u062a\u0646\u0638\u06cc\u0645 \u0645\u06cc\u0634\u0648\u0646\u062f \u0627\u0645\u0627 \u0645\u0645\u06a9\u0646 \u0627\u0633\u062a \u062f\u0631 \u0628\u0639\u0636\u06cc \u0627\u0632 \u06af\u0648\u0634\u06cc \u0647\u0627 \u062e\u0637\u0627 \u062f\u0631\u06cc\u0627\u0641\u062a \u06a9\u0646\u06cc\u062f");
    }

    /**
     * Must run on the UI thread because it lays out and draws the board view; runRecordingSequence
     * posts it there.
     */
    private void captureBoardBitmap() {
        capturedFrame = captureView(board);
    }

    /**
     * radioButton is the 25-fps button and radioButton1 the 50-fps one, as passed from
     * showResolutionDialog. When the board holds a text of kind 1 the change is refused with a
     * toast and the button is unchecked.
     */
    private void onResolutionChanged(boolean hasText, RadioButton radioButton, RadioButton radioButton1, RadioGroup group, int id) {
        // hasText is fixed when the dialog is built; adding such a text later needs the dialog to
        // be opened again.
        if (!hasText) {
            if (id == radioButton.getId()) {
                VisualizerVer1.captureInterval = (int) lowBitrate;
            } else if (id == radioButton1.getId()) {
                VisualizerVer1.captureInterval = (int) highBitrate;
            }
        } else {
            // Warn user and revert selection
            Toast.makeText(this, 2131951657, Toast.LENGTH_LONG).show();
            // Unchecking here leaves captureInterval at the 50000 that showResolutionDialog forced
            // for this case.
            if (id == radioButton.getId()) {
                radioButton.setChecked(false);
            } else if (id == radioButton1.getId()) {
                radioButton1.setChecked(false);
            }
        }
    }

    /**
     * Needs timer to exist: startPlaybackTimer creates it about a second after onCreate, and any
     * exception here is shown in a dialog instead of starting the export.
     */
    private void startRecording() {
        try {
            // Renderers read sizeScale while drawing, so recording draws at the output width
            // chosen in the resolution dialog.
            sizeScale = widthScale;

            ProgressDialog[] dialog1 = new ProgressDialog[1];
            dialog1[0] = new ProgressDialog(MainVisualizer.this);
            // The range in whole seconds times captureInterval: a 60 s range at 50000 gives
            // 3000000, and / 1000 gives 3000 frames as the dialog maximum.
            int delta = ((endMillis / 1000) - (startTime / 1000)) * VisualizerVer1.captureInterval;
            int steps = (delta / 1000);

            // The dialog counts frames; updateProgressDialog adds 50 at a time from the render
            // thread.
            dialog1[0].setMax(steps);
            dialog1[0].setCancelable(false);
            dialog1[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog1[0].setMessage("\u062f\u0631 \u062d\u0627\u0644 \u0633\u0627\u062e\u062a");
            dialog1[0].show();

            // Stops the preview timer from startPlaybackTimer before a new Timer drives the
            // recording.
            timer.cancel();
            timer = new Timer();

            final int[] time = new int[1];
            isLoading = false;
            VisualUtils.logDebug("sec level");

            isLoading = true;
            // Starts 3 ms before the range start when the player is already past 3 ms; otherwise
            // seeks straight to the range start.
            if (playerController.getPosition() > 3) {
                playerController.seekTo(startTime - 3);
            } else {
                playerController.seekTo(startTime);
            }

            // time is a one-element array so the task can keep a counter that the activity can
            // see.
            timerTask = new LyricsTimerTask(this, time);

            // Period is 1000 / frames per second in ms: 20 ms at 50000 and 40 ms at 25000. A
            // captureInterval below 1000 would divide by zero here.
            timer.scheduleAtFixedRate(timerTask, 0L, 1000 / (VisualizerVer1.captureInterval / 1000));

            // force is true, so start2 is told to start even in the recording state.
            updatePlayButtons(true, true);

            // Rendering starts right away; the render thread waits for spectra in pendingFrames
            // until playbackDone is set.
            startFrameRendering(dialog1);

        } catch (Exception e) {
            // The exception message goes to the user with a fixed note appended.
            new AlertDialog.Builder(this).setMessage(e.getMessage()
                    + " \u0627\u0633\u06a9\u0631\u06cc\u0646 \u0636\u0627\u062a \u0628\u06af\u06cc\u0631\u06cc\u062f \u0648 \u062e\u0637\u0627 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0645\u0627 \u06af\u0632\u0627\u0631\u0634 \u06a9\u0646\u06cc\u062f")
                    .show();
            VisualUtils.logDebug(e.getMessage() + "  oh no");
        }
    }

    /**
     * Static because it only touches the static watermark flag.
     */
    private static void setAutoHide(CompoundButton buttonView, boolean isChecked) {
        showWatermark = !isChecked;
    }

    /**
     * Runs on a worker thread from startRendering. runOnUiThread posts each step to the main
     * thread in order, so the rewind runs before the snapshot and the snapshot before
     * startRecording.
     */
    private void runRecordingSequence() {
        // With a background snapshot the player is moved to mid-range and given one second to draw
        // before the board is captured.
        if (captureBackground) {
            runOnUiThread(() -> rewindPlayer());
            try {
                // The pause is on the worker thread, so the UI keeps drawing while it waits.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Capture background snapshot on UI thread
            runOnUiThread(() -> captureBoardBitmap());
        }
        // Posted even without a snapshot, because startRecording touches views and dialogs.
        runOnUiThread(() -> startRecording());
    }

    /**
     * Acts only on Android 11 and later when the app lacks all-files access; onActivityResult
     * checks request code 80800 on return and shows a snackbar when access was granted.
     */
    private void requestAllFilesAccess(Dialog dialog, View view1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            dialog.dismiss();
            startActivityForResult(intent, 80800);
        }
    }

    /**
     * Runs on the thread from startDelayedFinish; the one-second wait comes before
     * LyricsLoaderTask is posted to the UI thread.
     */
    private void delayThenRun() {
        try {
            Thread.sleep(1000L);
            runOnUiThread(new LyricsLoaderTask(this));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Positive button of the long-range warning: same timeScale as the short-range path, then
     * rendering starts.
     */
    private void confirmTimeScaleReset(DialogInterface dialog, int which) {
        timeScale = highBitrate / VisualizerVer1.captureInterval;
        startRendering();
        dialog.dismiss();
    }

    /**
     * Calls the superclass directly because this class's onBackPressed would show the exit dialog
     * again.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        super.onBackPressed();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void ignoreDialog(DialogInterface dialog1, int which) {
    }

    /**
     * Reads the three export options into fields first; startRendering's thread reads them later.
     */
    private void onExportClicked(CheckBox checkboxBg, CheckBox fadeInCheckbox, CheckBox fadeOutCheckbox, View it) {
        captureBackground = checkboxBg.isChecked();
        fadeInAudio = fadeInCheckbox.isChecked();
        fadeOutAudio = fadeOutCheckbox.isChecked();

        // Compares whole seconds: 10500 to 70400 ms gives 70 - 10 = 60, which is not under 60, so
        // the warning dialog is shown.
        if ((endMillis / 1000) - (startTime / 1000) < 60) {
            timeScale = highBitrate / VisualizerVer1.captureInterval;
            startRendering();
        } else {
            AlertDialog.Builder warn = new AlertDialog.Builder(this);
            warn.setMessage(appContext.getString(2131951727));
            // Both buttons come from app string resources; the negative one only dismisses.
            warn.setPositiveButton(appContext.getString(2131952012), (dialog1, which1) -> confirmTimeScaleReset(dialog1, which1));
            warn.setNegativeButton(appContext.getString(2131951947), (dialog2, which2) -> dismissDialog(dialog2, which2));
            warn.show();
        }
    }

    /**
     * Twelve preset colors; the picked color goes to BitmapCreatedCallback.
     */
    private void pickColorTheme(View view) {
        String[] colors = {
                "#0000FF",
                "#00FF00",
                "#f6e58d",
                "#ffbe76",
                "#ff7979",
                "#badc58",
                "#dff9fb",
                "#7ed6df",
                "#e056fd",
                "#686de0",
                "#30336b",
                "#95afc0"
        };

        // ColorShape.SQAURE is the library's own enum constant name.
        new ThemePickerDialog.Builder(this)
                .setTitle("Pick Theme")
                .setColorShape(ColorShape.SQAURE)
                .setColors(colors)
                .setColorListener(new BitmapCreatedCallback(this))
                .show();
    }

    /**
     * Offers output resolutions for the board's aspect ratio, keeps those the encoder accepts, and
     * wires the export options.
     */
    private void showResolutionDialog(View view) {
        ArrayList<SpinnerAdapter.SpinnerItem> itemList = new ArrayList<>();
        ArrayList<SpinnerAdapter.SpinnerItem> prevItems = new ArrayList<>();

        VisualUtils.logDebug(aspectRatio + " " + board.getWidth() + " " + board.getHeight() + " "
                + (int) ((float) board.getHeight() / board.getWidth() * 720.0F));

        // Each branch lists widths for one ratio and sets the default scales from the first entry:
        // 1280 for 9:16, 1080 for 16:9, 1080 for square, 1080 for the rest.
        if (aspectRatio == 9f / 16f) {
            itemList.add(new SpinnerAdapter.SpinnerItem("1280x720 (HD)", 1280));
            itemList.add(new SpinnerAdapter.SpinnerItem("854x480 (HD)", 854));
            itemList.add(new SpinnerAdapter.SpinnerItem("2560x1440 (QHD)", 2560));
            itemList.add(new SpinnerAdapter.SpinnerItem("1920x1080 (Full HD)", 1920));
            itemList.add(new SpinnerAdapter.SpinnerItem("3840x2160 (4K UHD)", 3840));
            // Default suggestion
            float item = itemList.get(0).getValue();
            // The rounded width over the screen width; with 1280 and a screen 1080 px wide that is
            // about 1.185 before any rounding effect.
            widthScale = (float) VisualUtils.roundToResolution(item) / VisualUtils.getScreenWidth(MainVisualizer.this);
            heightScale = item / VisualUtils.getScreenWidth(MainVisualizer.this);

            VisualUtils.logDebug("&&&&&&&&&&&&&&&&s111 " + widthScale + "      " + sizeScale);

        } else if (aspectRatio == 16f / 9f) {
            itemList.add(new SpinnerAdapter.SpinnerItem("1080x1920 (Full HD)", 1080));
            itemList.add(new SpinnerAdapter.SpinnerItem("720x1280 (HD)", 720));
            itemList.add(new SpinnerAdapter.SpinnerItem("1440x2560 (QHD)", 1440));
            itemList.add(new SpinnerAdapter.SpinnerItem("2160x3840 (4K UHD)", 2160));
            float item = itemList.get(0).getValue();
            widthScale = (float) VisualUtils.roundToResolution(item) / VisualUtils.getScreenWidth(MainVisualizer.this);
            heightScale = item / VisualUtils.getScreenWidth(MainVisualizer.this);

            VisualUtils.logDebug("&&&&&&&&&&&&&&&&oofa " + widthScale + "      " + sizeScale);

        } else if (aspectRatio == 1.0F) {
            itemList.add(new SpinnerAdapter.SpinnerItem("1080x1080", 1080));
            itemList.add(new SpinnerAdapter.SpinnerItem("720x720", 720));
            itemList.add(new SpinnerAdapter.SpinnerItem("1280x1280", 1280));
            itemList.add(new SpinnerAdapter.SpinnerItem("640x640", 640));
            float item = itemList.get(0).getValue();
            widthScale = (float) VisualUtils.roundToResolution(item) / VisualUtils.getScreenWidth(MainVisualizer.this);
            heightScale = item / VisualUtils.getScreenWidth(MainVisualizer.this);

            VisualUtils.logDebug("&&&&&&&&&&&&&&&&sww " + widthScale + "      " + sizeScale);

        } else {
            // 4:5 and any other ratio
            itemList.add(new SpinnerAdapter.SpinnerItem("1080x1350", 1080));
            itemList.add(new SpinnerAdapter.SpinnerItem("720x900", 720));
            itemList.add(new SpinnerAdapter.SpinnerItem("480x600", 480));
            itemList.add(new SpinnerAdapter.SpinnerItem("1440x1800", 1440));
            float item = itemList.get(0).getValue();
            widthScale = (float) VisualUtils.roundToResolution(item) / VisualUtils.getScreenWidth(MainVisualizer.this);
            heightScale = item / VisualUtils.getScreenWidth(MainVisualizer.this);

            VisualUtils.logDebug("&&&&&&&&&&&&&&&&sd " + widthScale + "      " + sizeScale);
        }

        VisualUtils.logDebug("visuBoard = w:" + board.getWidth() + " h: " + board.getHeight() + " ");
        // Keep only resolutions the encoder supports
        for (SpinnerAdapter.SpinnerItem i : itemList) {
            // checkSupported signals an unsupported size by throwing, and such entries are
            // dropped.
            try {
                int resultWidth = i.getValue();
                // Height follows the board's shape: width 1080 on a board 720 x 1280 gives 1080 *
                // 1280 / 720 = 1920 before rounding.
                int resultHeight = VisualUtils.roundToResolution((int) (i.getValue() * ((float) board.getHeight() / board.getWidth())));
                VisualUtils.logDebug("results = w:" + resultWidth + " h: " + resultHeight + " ");

                // Width and height are both rounded again before the check, matching what the
                // encoder will be given.
                VideoEncoder.checkSupported(VisualUtils.roundToResolution(resultWidth), VisualUtils.roundToResolution(resultHeight));
                prevItems.add(i);
            } catch (Exception ex) {
                VisualUtils.logDebug("failed " + i.getValue());
            }
        }

        VisualUtils.logDebug("&&&&&&&&&&&&&&&& " + widthScale + "      " + sizeScale);

        // Single-element array so the spinner listener can store the chosen scale.
        final int[] selScale = {0};
        Dialog dialog = new Dialog(this);
        dialog.setContentView(2131558475);
        dialog.show();

        Spinner resSpinner = (Spinner) dialog.findViewById(calrador.photog.future.ir.visualizer.R.id.spinner);
        resSpinner.setAdapter(new SpinnerAdapter(MainVisualizer.this, prevItems));
        // ResolutionSelectListener receives the filtered list, so spinner positions index
        // prevItems, not itemList.
        resSpinner.setOnItemSelectedListener(new ResolutionSelectListener(this, selScale, prevItems));
        resSpinner.setSelection(0);

        RadioGroup fpsGroup = (RadioGroup) dialog.findViewById(2131362310);
        RadioButton highFpsBtn = (RadioButton) dialog.findViewById(2131362307);
        RadioButton lowFpsBtn = (RadioButton) dialog.findViewById(2131362306);

        // A text of kind 1 locks the frame-rate choice; the flag is copied into a final local so
        // the lambda below can use it.
        ArrayList<TextItem> textList = board.getAllText();
        boolean hasRandomText = false;
        for (int i = 0; i < textList.size(); i++) {
            if (textList.get(i).kind == 1) {
                hasRandomText = true;
            }
        }
        dialog.findViewById(2131362027).setVisibility(View.VISIBLE);

        CheckBox captureBack = (CheckBox) dialog.findViewById(2131362053);
        CheckBox isFadeIN = (CheckBox) dialog.findViewById(2131362269);
        CheckBox isFadeOut = (CheckBox) dialog.findViewById(2131362270);
        CheckBox autoFit = (CheckBox) dialog.findViewById(2131362052);
        autoFit.setVisibility(View.VISIBLE);
        autoFit.setChecked(autoFitEnabled);
        autoFit.setOnCheckedChangeListener((compoundButton, b) ->
                setupOverlayAction(dialog, compoundButton, b));

        View caution = dialog.findViewById(2131362894);
        caution.setVisibility(View.VISIBLE);
        caution.setOnClickListener(v -> showAccuracyHint(v));

        dialog.findViewById(2131362268).setVisibility(View.VISIBLE);

        // The group listener is attached afterwards, so this toggle only changes the button and
        // leaves captureInterval as it was.
        highFpsBtn.toggle();
        // With a kind-1 text the export runs at 50 fps whatever was picked before.
        if (hasRandomText) {
            VisualizerVer1.captureInterval = (int) highBitrate;
        }

        final boolean finalHasRandomText = hasRandomText;
        // Argument order matters: lowFpsBtn maps to 25000 and highFpsBtn to 50000 in
        // onResolutionChanged.
        fpsGroup.setOnCheckedChangeListener((radioGroup, i) ->
                onResolutionChanged(finalHasRandomText, lowFpsBtn, highFpsBtn, radioGroup, i));

        View exportButton = (Button) dialog.findViewById(2131361999);

        CompoundButton watermark = (AppCompatCheckBox) dialog.findViewById(2131362856);
        // Checked means the watermark is hidden.
        watermark.setChecked(!showWatermark);

        watermark.setOnCheckedChangeListener((compoundButton, b) -> setAutoHide(compoundButton, b));

        // The storage-access notice shows only when writing to shared storage still needs the
        // all-files permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            dialog.findViewById(2131362026).setVisibility(View.VISIBLE);
        }
        ((Button) dialog.findViewById(2131361977)).setOnClickListener(v -> requestAllFilesAccess(dialog, v));

        // The listener reads the three checkboxes at click time, not when the dialog opens.
        exportButton.setOnClickListener(v -> onExportClicked(captureBack, isFadeIN, isFadeOut, v));
    }

    /**
     * Reads from the app's assets under background/. The decoded bitmap is also kept as
     * secondBitmap, the source that later tint and blur changes copy from.
     */
    private void loadBackgroundAsset(String sticker) {
        try (InputStream in = getAssets().open("background/" + sticker)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            board.shapeManager.setBitmap(bitmap, false);
            // Stored as the unmodified original; the background-mode and blur handlers work on
            // copies of it.
            board.secondBitmap = bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The two flags are inverses of each other; checked hides the background.
     */
    private void setBackgroundHidden(CompoundButton buttonView, boolean isChecked) {
        board.backgroundVisible = !isChecked;
        board.shapeManager.hidden = isChecked;
    }

    /**
     * Three-column grid of bundled backgrounds; a pick loads the asset immediately.
     */
    private void showBackgroundPicker(View view) {
        BackgroundAdapter adapter = new BackgroundAdapter(viewModel.getStickers(), MainVisualizer.this,
                sticker -> loadBackgroundAsset(sticker));

        Dialog dialog = new Dialog(MainVisualizer.this);
        dialog.setContentView(2131558582);
        dialog.show();

        RecyclerView list = (RecyclerView) dialog.findViewById(2131362707);
        list.setLayoutManager(new GridLayoutManager(MainVisualizer.this, 3, GridLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
    }

    /**
     * Posted from prepareStickers' worker thread after decoding, so the board is touched only on
     * the UI thread.
     */
    private void applyBitmapToBoard(Bitmap bitmap) {
        VisualUtils.logDebug("we set bitmap");
        board.setBitmapFrame(bitmap, true);
    }

    /**
     * Request code 8586: onActivityResult sends the picked image to a crop at the board's aspect
     * ratio, which returns as 2020 and becomes the background.
     */
    private void pickImageFromGallery(View view) {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        pickImageIntent.setType("image/*");
        startActivityForResult(pickImageIntent, 8586);
    }

    /**
     * Runs on a worker thread from onCreate. Cover decoding and the sticker folder listing happen
     * there, and each result is posted to the UI thread as its own task.
     */
    private void prepareStickers(String song) {
        VisualUtils.logDebug("step 2");
        AppPrefs prefs = AppPrefs.instance;

        // The current artist cover path from AppPrefs is decoded when set; otherwise the view
        // model supplies a random background.
        if (prefs.getCurrentArtistCoverName() != null) {
            Bitmap cover = BitmapFactory.decodeFile(prefs.getCurrentArtistCoverName());
            runOnUiThread(() -> applyBitmapToBoard(cover));
        } else {
            VisualUtils.logDebug("we don't have bitmap " + prefs.getCurrentArtistCoverName());
            Bitmap coverImage = viewModel.randomBackground();
            runOnUiThread(new BitmapApplyTask(this, coverImage));
        }

        VisualUtils.logDebug("step 3");
        // Posting the text task is wrapped so a failure to post does not stop the sticker loading
        // below.
        try {
            runOnUiThread(new ApplyTextTask(this, song));
        } catch (Exception ex) {
        }

        // Load user stickers
        File stickerFolder = new File(getFilesDir().getAbsolutePath() + "/stickers/availibleon");
        // Each file in the folder becomes one posted AddFileTask; requireNonNull throws if the
        // folder cannot be listed.
        if (stickerFolder.exists() && stickerFolder.isDirectory()) {
            File[] stickerFiles = stickerFolder.listFiles();
            for (File sticker : Objects.requireNonNull(stickerFiles)) {
                runOnUiThread(new AddFileTask(this, sticker));
            }
        }
        VisualUtils.logDebug("step 4");
    }

    /**
     * Each mode works on a fresh mutable ARGB_8888 copy, so secondBitmap stays untouched for
     * later switches. secondBitmap must already be set.
     */
    private void onBackgroundModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == 2131361960) {
            board.shapeManager.primaryLayer.setColor(0); // remove tint
            board.shapeManager.setBitmap(board.secondBitmap.copy(Bitmap.Config.ARGB_8888, true), false);
        } else if (checkedId == 2131361959) {
            board.shapeManager.primaryLayer.setColor(Color.argb(130, 0, 0, 0)); // darker
            board.shapeManager.setBitmap(board.secondBitmap.copy(Bitmap.Config.ARGB_8888, true), true);
        }
    }

    private void showServerInfo(View view) {
        VisualUtils.showMessageDialog(appContext, "\u062f\u0631 \u0633\u0631\u0648\u0631 \u0645\u0627 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0647\u0632\u0627\u0631\u0627\u0646 \u0645\u0648\u0632\u06cc\u06a9 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f \u0647\u0631 \u0628\u0627\u0631 \u06a9\u0647 \u0634\u0645\u0627 \u0628\u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u0632 \u0627\u06cc\u0646 \u0627\u0628\u0632\u0627\u0631 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f \u0645\u0627 \u0628\u0627\u06cc\u062f \u0646\u0627\u0645 \u0645\u0648\u0632\u06cc\u06a9 \u0648 \u0646\u0627\u0645 \u062e\u0648\u0627\u0646\u0646\u062f\u0647 \u0648 \u0627\u0646\u062f\u0627\u0632\u0647 \u0645\u0648\u0632\u06cc\u06a9 \u0631\u0627 \u0627\u0631\u0633\u0627\u0644 \u06a9\u0646\u06cc\u0645 \u062a\u0627 \u062f\u0631\u0648\u0646 \u062f\u06cc\u062a\u0627\u0628\u06cc\u0633 \u0645\u0627 \u062c\u0633\u062a\u0648\u062c\u0648 \u0634\u0648\u062f \u0648 \u0645\u062a\u0646 \u0622\u0647\u0646\u06af \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u0648\u062f \u0648 \u0627\u06af\u0631 \u0645\u0648\u0632\u06cc\u06a9 \u062f\u0631 \u0633\u0631\u0648\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u062f \u0646\u0627\u0645 \u0645\u0648\u0632\u06cc\u06a9 \u062f\u0631 \u0633\u0631\u0648\u0631 \u0630\u062e\u06cc\u0631\u0647 \u0645\u06cc\u0634\u0648\u062f \u0648 \u062f\u0631 \u0627\u0648\u0644\u06cc\u0646 \u0641\u0631\u0635\u062a \u0628\u0647 \u0644\u06cc\u0633\u062a \u0645\u062a\u0646 \u0647\u0627 \u0627\u0636\u0627\u0641\u0647 \u0645\u06cc\u0634\u0648\u062f . \u0628\u0627 \u062a\u0627\u06cc\u06cc\u062f \u0627\u06cc\u0646 \u06af\u0632\u06cc\u0646\u0647 \u0645\u0634\u062e\u0635\u0627\u062a \u0645\u0648\u0632\u06cc\u06a9 \u0647\u0627\u06cc \u0634\u0645\u0627 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc\u0634\u0648\u0646\u062f \u0648 \u0645\u062a\u0646 \u0622\u0646\u0647\u0627 \u0627\u06af\u0631 \u062f\u0631 \u0633\u0631\u0648\u0631 \u0648\u062c\u0648\u062f \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u0646\u062f \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc \u0634\u0648\u062f \u062d\u062c\u0645 \u0627\u06cc\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0633\u06cc\u0627\u0631 \u06a9\u0645 \u0627\u0633\u062a \u0648 \u06a9\u0645\u062a\u0631 \u0627\u0632 3 \u062b\u0627\u0646\u06cc\u0647 \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc \u0634\u0648\u0646\u062f");
    }

    /**
     * Reads the blur bar at click time and rebuilds the background from a copy of secondBitmap,
     * which must be set.
     */
    private void saveProgressToBoard(SeekBar seekBar, View view) {
        board.shapeManager.blurRadius = seekBar.getProgress();
        // The second argument is true here, as in the darker mode of onBackgroundModeChanged.
        board.shapeManager.setBitmap(board.secondBitmap.copy(Bitmap.Config.ARGB_8888, true), true);
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void setDarkBackground(CompoundButton buttonView, boolean isChecked) {
        board.darkBackground = isChecked;
    }

    private void setGlowEnabled(CompoundButton buttonView, boolean isChecked) {
        board.shapeManager.primaryLayer.setEnabled(isChecked);
    }

    private void setBlankCanvas(View view) {
        // Empty transparent bitmap as the cover
        board.setHeldBitmap(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888));
    }

    /**
     * Uses indicator's size, because setupOverlayControls makes indicator the selected
     * indicator.
     */
    private void centerHorizontally(View view) {
        if (board.selectedIndicator != null) {
            // Example: a board 1080 px wide and an indicator 200 px wide give x = 540 - 100 = 440.
            board.selectedIndicator.setX((int) (board.getWidth() / 2.0F - board.indicator.size / 2.0F));
        }
    }

    private void setBoardFromFile(View view) {
        board.setHeldBitmap(BitmapFactory.decodeFile(AppPrefs.instance.getDefaultArtistCoverName()));
    }

    /**
     * Centers the selected indicator vertically using the indicator's position height.
     */
    private void centerVertically(View view) {
        if (board.selectedIndicator != null) {
            // Example: a board 1080 px tall and an indicator 120 px tall give y = 540 - 60 = 480.
            board.selectedIndicator.setY((int) (board.getHeight() / 2.0F - board.indicator.position.height / 2.0F));
        }
    }

    /**
     * Request code 8585: the image returns through a square crop as 2021 and becomes the held
     * cover bitmap.
     */
    private void pickImageForCrop(View view) {
        // Pick an image that is cropped to a square cover
        Intent pickImage = new Intent(Intent.ACTION_PICK);
        pickImage.setType("image/*");
        startActivityForResult(pickImage, 8585);
    }

    /**
     * Clearing the selection stops further touches from moving the indicator after the panel is
     * hidden.
     */
    private void hideOverlay(RelativeLayout container, View view) {
        board.selectedIndicator = null;
        container.setVisibility(View.GONE);
    }

    private void showHelpDialog(View view) {
        new AlertDialog.Builder(this)
                .setMessage("\u0628\u0633\u06cc\u0627\u0631\u06cc \u0627\u0632 \u0634\u0628\u06a9\u0647 \u0647\u0627\u06cc \u0627\u062c\u062a\u0645\u0627\u0639\u06cc \u0645\u0627\u0646\u0646\u062f \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u0627\u0648\u0644\u06cc\u0646 \u0641\u0631\u06cc\u0645 \u06a9\u0644\u06cc\u067e \u0631\u0627 \u0628\u0647 \u0639\u0646\u0648\u0627\u0646 \u0639\u06a9\u0633 \u067e\u06cc\u0634\u0641\u0631\u0636 \u067e\u0633\u062a \u0642\u0631\u0627\u0631 \u0645\u06cc \u062f\u0647\u0646\u062f \u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u06cc\u0646 \u0628\u062e\u0634 \u06a9\u0627\u0648\u0631 \u067e\u06cc\u0634\u0641\u0631\u0636 \u0631\u0627 \u062a\u0646\u0638\u06cc\u0645 \u0646\u0645\u0627\u06cc\u06cc\u062f . ")
                .show();
    }

    /**
     * Wires the center buttons, makes board.indicator the selected indicator and installs
     * BoardScaleListener for pinch, then shows the side panel.
     */
    private void setupOverlayControls(View root, RelativeLayout sideContainer, View view1) {
        View horizontalCenter = (Button) root.findViewById(2131362036);
        View verticalCenter = (Button) root.findViewById(2131362037);
        horizontalCenter.setOnClickListener(this::centerHorizontally);
        verticalCenter.setOnClickListener(this::centerVertically);

        View cancelButton = (ImageView) root.findViewById(2131362073);
        // The center handlers size by board.indicator, which matches because the selected
        // indicator is set to it here.
        board.selectedIndicator = board.indicator;
        // Replaces any pinch listener installed by another sheet.
        board.setSc(new BoardScaleListener(this));

        sideContainer.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(v -> hideOverlay(sideContainer, v));
    }

    /**
     * Stores the flag and shows a short snackbar with one of two fixed messages.
     */
    private void setFlagWithToast(CompoundButton buttonView, boolean isChecked) {
        useCoverImage = isChecked;
        VisualUtils.showSnackbar(buttonView,
                isChecked ? "\u0641\u0639\u0627\u0644 \u0634\u062f" : "\u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f");
    }

    private void pickTimeColor(View view) {
        new ColorPickerDialog.Builder(this).setAlpha(true).build().setColorListener(new TimeColorListener(this));
    }

    /**
     * Goes through the board's message hook under the key "movableState" instead of a field.
     */
    private void setMovableState(CompoundButton buttonView, boolean isChecked) {
        board.onMessage("movableState", isChecked);
    }

    private void pickTimeBackgroundColor(View view) {
        new ColorPickerDialog.Builder(this).setAlpha(true).build().setColorListener(new TimeBackgroundColorListener(this));
    }

    /**
     * Rebuilds board.fallingBoard. When checked, kind-2 sprites are copied keeping resId and size, and
     * other sets are reloaded by name at their base size. When unchecked, kind-2 sprites get size
     * 0 and keep their base size, with 5 used when it is 0.
     */
    private void changeParticleMode(SeekBar size, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (board.fallingBoard.sprites[0].kind == 2) {
                SnowFlake[] old = board.fallingBoard.sprites;

                SnowFlake[] newP = new SnowFlake[old.length];

                for (int i2 = 0; i2 < board.fallingBoard.sprites.length; i2++) {
                    SnowFlake sprite = board.fallingBoard.sprites[i2];
                    newP[i2] = new SnowFlake(this, sprite.resId, sprite.size);
                }
                // The rebuilt board keeps the old config object.
                board.fallingBoard = new FallingBoard(this, newP, board.fallingBoard.getConfig());
            } else {
                SnowFlake first = board.fallingBoard.sprites[0];
                SnowFlake[] newP = SnowFlake.load(this, first.name, first.baseSize, first.baseSize, first.maxSize);
                // Only spawnCount, spawnInterval and spawnExtra are copied into a new BoardConfig;
                // other config fields such as mode are not carried over.
                board.fallingBoard = new FallingBoard(this, newP, new BoardConfig(this, board.fallingBoard.getConfig().spawnCount, board.fallingBoard.getConfig().spawnInterval, board.fallingBoard.getConfig().spawnExtra));
            }

        } else {
            if (board.fallingBoard.sprites[0].kind == 2) {
                SnowFlake[] old = board.fallingBoard.sprites;

                SnowFlake[] newP = new SnowFlake[old.length];

                for (int i2 = 0; i2 < board.fallingBoard.sprites.length; i2++) {
                    SnowFlake sprite = board.fallingBoard.sprites[i2];
                    int baseSize = sprite.baseSize;
                    // A base size of 0 becomes 5 with a maximum of 5 plus 4 dp in px; a base size
                    // of 12 stays 12 and is also used as the maximum.
                    newP[i2] = new SnowFlake(this, sprite.resId, 0, baseSize != 0 ? baseSize : 5, baseSize == 0 ? 5 + (int) VisualUtils.dpToPx(4.0F) : baseSize);
                }
                VisualUtils.logDebug("drawable length : " + board.fallingBoard.sprites.length);
                board.fallingBoard = new FallingBoard(this, newP, board.fallingBoard.getConfig());

            } else {
                // Sprites reload by the first sprite's name with size 0 and fixed 6 dp and 12 dp
                // bounds.
                SnowFlake[] newP = SnowFlake.load(this, board.fallingBoard.sprites[0].name, 0, (int) VisualUtils.dpToPx(6.0F), (int) VisualUtils.dpToPx(12.0F));
                board.fallingBoard = new FallingBoard(this, newP, new BoardConfig(this, board.fallingBoard.getConfig().spawnCount, board.fallingBoard.getConfig().spawnInterval, board.fallingBoard.getConfig().spawnExtra));
                // The size bar shows 6, matching the 6 dp used just above.
                size.setProgress(6);
            }
        }
    }

    /**
     * Checked disables the indicator; the two are inverses.
     */
    private void setVisualMode(CompoundButton buttonView, boolean isChecked) {
        board.indicator.enabled = !isChecked;
    }

    /**
     * Package-level accessors give helper classes access to private state; there is one getter or
     * setter per field they use.
     */
    static ArrayList getPendingFrames(MainVisualizer visualizer) {
        return visualizer.pendingFrames;
    }

    private void setTextVisible(CompoundButton buttonView, boolean isChecked) {
        board.textVisible = isChecked;
    }

    private void setKeepRatio(CompoundButton buttonView, boolean isChecked) {
        board.showMillis = isChecked;
    }

    static boolean isCanSeek(MainVisualizer visualizer) {
        return visualizer.canSeek;
    }

    /**
     * zoomScale goes to 1.3 while the mode is on and back to 1.0 when it is off.
     */
    private void setSyncLyricsMode(RecyclerView effectList, CompoundButton buttonView, boolean isChecked) {
        board.syncLyricsMode = isChecked;
        // The switch turns on the camera motion (MotionController), which the board draws while
        // debugEnabled is set; the list of its settings shows below.
        board.debugEnabled = isChecked;

        if (isChecked) {
            board.shapeManager.zoomScale = 1.3F;
            effectList.setVisibility(View.VISIBLE);
        } else {
            effectList.setVisibility(View.INVISIBLE);
            board.shapeManager.zoomScale = 1.0F;
        }
    }

    private void setUnderlineEnabled(CompoundButton buttonView, boolean isChecked) {
        board.underlineEnabled = isChecked;
    }

    static boolean isSyncLyrics(MainVisualizer visualizer) {
        return visualizer.syncLyrics;
    }

    /**
     * Each radio id builds a fresh preset. BoardConfig takes spawnCount, spawnInterval and
     * spawnExtra in that order, as changeParticleMode passes them.
     */
    private void onParticleSelected(RadioGroup group, int checkedId) {
        if (checkedId == 2131362614) {
            // 20 spawned, interval 10, extra 20, with one sprite from a drawable resource at size
            // 8.
            BoardConfig cfg = new BoardConfig(this, 20, 10, 20);
            SnowFlake[] flakes = {new SnowFlake(this, 2131231211, 8)};
            board.fallingBoard = new FallingBoard(this, flakes, cfg);
        } else if (checkedId == 2131361924) {
            // Built through the other FallingBoard constructor, which takes a single number.
            board.fallingBoard = new FallingBoard(this, 10);
        } else if (checkedId == 2131362299) {
            SnowFlake[] flakes = SnowFlake.load(this, "flower", 0, 15, 45);
            board.fallingBoard = new FallingBoard(this, flakes, new BoardConfig(this, 3, 15, 1));
        } else if (checkedId == 2131362007) {
            BoardConfig cfg = new BoardConfig(this, 6, 20, 1);
            SnowFlake[] flakes = SnowFlake.load(this, "bubble", 0, 15, 45);
            board.fallingBoard = new FallingBoard(this, flakes, cfg);
        } else if (checkedId == 2131362740) {
            SnowFlake[] flakes = SnowFlake.load(this, "snow", 4, 15, 45);
            board.fallingBoard = new FallingBoard(this, flakes, new BoardConfig(this, 8, 20, 5));
        } else if (checkedId == 2131362766) {
            SnowFlake[] flakes = SnowFlake.load(this, "star_particle", 0, 0, 0);
            board.fallingBoard = new FallingBoard(this, flakes, new BoardConfig(this, 8, 20, 5));
        } else if (checkedId == 2131362745) {
            SnowFlake[] flakes = SnowFlake.load(this, "space", 0, 0, 0);
            board.fallingBoard = new FallingBoard(this, flakes, new BoardConfig(this, 8, 20, 5));
        } else if (checkedId == 2131362092) {
            SnowFlake[] flakes = SnowFlake.load(this, "confetti", 0, (int) VisualUtils.dpToPx(6.0F), (int) VisualUtils.dpToPx(10.0F));
            board.fallingBoard = new FallingBoard(this, flakes, new BoardConfig(this, 10, 8, 4));
        } else if (checkedId == 2131361965) {
            SnowFlake[] flakes = SnowFlake.load(this, "birthday", 0, (int) VisualUtils.dpToPx(8.0F), (int) VisualUtils.dpToPx(20.0F));
            board.fallingBoard = new FallingBoard(this, flakes, new BoardConfig(this, 6, 15, 3));
        } else if (checkedId == 2131362330) {
            SnowFlake[] flakes = SnowFlake.load(
                    this,
                    "heart",
                    (int) VisualUtils.dpToPx(15.0F),
                    (int) VisualUtils.dpToPx(6.0F),
                    (int) VisualUtils.dpToPx(10.0F)
            );
            BoardConfig cfg = new BoardConfig(this, 5, 22, 0);
            // mode is set after construction so FallingBoard sees it from the start.
            cfg.mode = 5;

            board.fallingBoard = new FallingBoard(this, flakes, cfg);

        } else if (checkedId == 2131362194) {
            BoardConfig cfg = new BoardConfig(this, 8, 50, 1);
            cfg.enabled = true;
            // This preset also turns enabled on, unlike the others.
            cfg.mode = 4;

            SnowFlake[] flakes = SnowFlake.load(this, "telegram_emoji", 0,
                    (int) VisualUtils.dpToPx(25.0F),
                    (int) VisualUtils.dpToPx(40.0F)
            );
            board.fallingBoard = new FallingBoard(this, flakes, cfg);
        }
    }

    /**
     * Besides the board flag, the second text in getAllText gets the same visibility when there
     * are at least two texts.
     */
    private void setShowText(CompoundButton buttonView, boolean isChecked) {
        board.showText = isChecked;
        if (board.getAllText().size() > 1) {
            board.getAllText().get(1).visible = isChecked;
        }
    }

    static boolean isLoadingState(MainVisualizer visualizer) {
        return visualizer.isLoading;
    }

    private void setTrackFlag(CompoundButton buttonView, boolean isChecked) {
        board.visualizerState.trackEnabled = isChecked;
    }

    /**
     * Runs from the media scan callback, so the context may not be an activity;
     * FLAG_ACTIVITY_NEW_DOCUMENT opens the chooser in its own task.
     */
    private static void sendShareIntent(String message, Context context, String path, Uri contentUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        shareIntent.putExtra(Intent.EXTRA_TITLE, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        context.startActivity(Intent.createChooser(shareIntent,
                "\u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc"));
    }

    static SeekBar getProgressBar(MainVisualizer visualizer) {
        return visualizer.progressBar;
    }

    /**
     * The flare list is hidden first and shown again only for type 2, so the other two types leave
     * it hidden.
     */
    private void onAspectChanged(RecyclerView effectList, RadioGroup group, int checkedId) {
        // Choose board aspect mode (flare / gradient / colored flare)
        effectList.setVisibility(View.GONE);

        if (checkedId == 2131362619) {
            board.visualizerState.config.type = 0;
        } else if (checkedId == 2131362617) {
            board.visualizerState.config.type = 1;
        } else if (checkedId == 2131362618) {
            effectList.setVisibility(View.VISIBLE);
            board.visualizerState.config.type = 2;
        }
    }

    /**
     * Maps the dialog's radio ids to modes 2, 1, 0 and 4; temp starts at 1, which is used when
     * nothing is picked.
     */
    private static void setDialogMode(int[] temp, RadioGroup buttonView, int isChecked) {
        if (isChecked == 2131362481) {
            temp[0] = 2;
        } else if (isChecked == 2131362271) {
            temp[0] = 1;
        } else if (isChecked == 2131362547) {
            temp[0] = 0;
        } else if (isChecked == 2131362985) {
            temp[0] = 4;
        }
    }

    static int getStartTime(MainVisualizer visualizer) {
        return visualizer.startTime;
    }

    /**
     * Centers board.selectedItem, cast to TextItem, according to its text alignment, using the
     * bounds the item reports for this context.
     */
    private void onMoveTextClicked(View view) {
        // Center the selected text according to its alignment
        TextItem item = (TextItem) board.selectedItem;

        if (item != null) {
            Rect bounds = item.getBounds(MainVisualizer.this);

            // Example for LEFT: a board 1080 px wide and bounds right 400 give x = 540 - 200 =
            // 340.
            if (((TextItem) board.selectedItem).style.align == Paint.Align.LEFT) {
                // The same bounds give the vertical offset: half the board height minus half of
                // bounds.bottom.
                board.selectedItem.setOffsetX((board.getWidth() / 2.0F) - (bounds.right / 2.0F));
                board.selectedItem.setOffsetY((board.getHeight() / 2.0F) - (bounds.bottom / 2.0F));
            } else if (((TextItem) board.selectedItem).style.align == Paint.Align.RIGHT) {
                board.selectedItem.setOffsetX((board.getWidth() / 2.0F) + (bounds.right / 2.0F));
                board.selectedItem.setOffsetY((board.getHeight() / 2.0F) - (bounds.bottom / 2.0F));
            } else if (((TextItem) board.selectedItem).style.align == Paint.Align.CENTER) {
                board.selectedItem.setOffsetX((board.getWidth() / 2.0F));
                board.selectedItem.setOffsetY((board.getHeight() / 2.0F));
            }
        }
    }

    /**
     * Order is confirm, then close, then dismiss; dismiss also fires the dismiss listener, which
     * calls onClose again.
     */
    private static void onTextConfirmed(TextInputCallback callback, EditText inputEditText, int[] temp, Dialog dialog, View it) {
        callback.onConfirm(inputEditText.getText().toString(), temp[0], dialog);
        callback.onClose();
        dialog.dismiss();
    }

    static Timer getTimer(MainVisualizer visualizer) {
        return visualizer.timer;
    }

    /**
     * Runs on the UI thread, posted from startLoadingDelayed about one second after onCreate. It
     * starts playback, resets the range end to the full song and starts the preview timer.
     */
    private void startPlaybackTimer(TextView currentTime) {
        setPlaybackState(true);
        // Any end chosen earlier is replaced by the song length here.
        endMillis = durationMs;
        endSeconds = endMillis / 1000;
        Timer playbackTimer = this.timer = new Timer();
        frameIndex = 0;
        // Same period rule as recording: 20 ms at 50000. The Timer is stored in the field so
        // startRecording can cancel it.
        playbackTimer.schedule(new PlaybackTimerTask(this, currentTime), 0L, 1000 / (VisualizerVer1.captureInterval / 1000));
    }

    /**
     * Cancel closes the dialog; its dismiss listener then calls onClose a second time.
     */
    private static void onTextCancelled(TextInputCallback callback, Dialog dialog, View it) {
        callback.onClose();
        dialog.dismiss();
    }

    static BaseBoard getBoard(MainVisualizer visualizer) {
        return visualizer.board;
    }

    private static boolean consumeTouch(View view1, MotionEvent motionEvent) {
        // Consume touch events so background doesn't receive them
        return true;
    }

    /**
     * Also runs after confirm and cancel, since both dismiss the dialog.
     */
    private static void onTextDismissed(TextInputCallback callback, Dialog dialog, DialogInterface stateChanges) {
        callback.onClose();
        dialog.dismiss();
    }

    static MusicVisualizer getPlayerController(MainVisualizer visualizer) {
        return visualizer.playerController;
    }

    /**
     * Resets the shared counter to whole seconds times frames per second: 180500 ms gives 180 * 50
     * = 9000 at 50000, the fractional second dropped.
     */
    private void clearLyricsOverlay(RelativeLayout sideContainer, float[] ints, View it) {
        board.selectedItem = null;
        sideContainer.setVisibility(View.GONE);
        // durationMs / 1000 is integer division, so this can differ from the initial value
        // computed from the full milliseconds.
        ints[0] = durationMs / 1000 * (VisualizerVer1.captureInterval / 1000.0F);
    }

    /**
     * Runs on the UI thread after the encoder's callback; setting isFinished also ends the render
     * loop if it is still running.
     */
    private void onExportFinished(ProgressDialog[] dialog1) {
        dialog1[0].dismiss();
        // Once set, a later export needs startFrameRendering to clear it before rendering can run.
        isFinished = true;

        new AlertDialog.Builder(this).setMessage(appContext.getString(2131951725)).show();
    }

    static void setCanSeek(MainVisualizer visualizer, boolean value) {
        visualizer.canSeek = value;
    }

    private void onRestartClicked(View view) {
        setPlaybackState(!playerController.isPlaying());
    }

    /**
     * Called from the VideoEncoder callback, off the UI thread, so the dialog work is posted.
     */
    private void onEncodingDone(ProgressDialog[] dialog1) {
        runOnUiThread(() -> onExportFinished(dialog1));
        VisualUtils.logDebug("force720");
    }

    static void setSyncLyrics(MainVisualizer visualizer, boolean value) {
        visualizer.syncLyrics = value;
    }

    /**
     * Smooth-scrolls to the last text; posted from tool case 1 so the list has items laid out.
     */
    private void scrollToLast(RecyclerView textItemList) {
        textItemList.smoothScrollToPosition(board.getAllText().size() - 1);
    }

    /**
     * Runs on the UI thread; also clears progressTicks, which the render thread resets as well.
     */
    private void updateProgressDialog(ProgressDialog[] progressDialog) {
        progressTicks = 0;
        ProgressDialog dialog = progressDialog[0];
        // Adds 50 to the frame-count progress.
        dialog.setProgress(dialog.getProgress() + 50);
    }

    static void setLoading(MainVisualizer visualizer, boolean value) {
        visualizer.isLoading = value;
    }

    /**
     * Pausing first keeps the recorded position equal to the moment the text was asked for.
     */
    private void onAddTextClicked(RecordAdapter txtAdapter, RecyclerView recycler, View root) {
        playerController.pause();

        int position = playerController.getPosition();

        showTextInputDialog("", "\u0645\u062a\u0646 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f",
                new AddTextDialogCallback(this, position, txtAdapter, recycler));
    }

    private void showExceptionTitle(Exception e) {
        new AlertDialog.Builder(this)
                .setTitle(e.getMessage() + " ")
                .show();
    }

    static void setPlaybackDone(MainVisualizer visualizer, boolean value) {
        visualizer.playbackDone = value;
    }

    private static void cancelDialog(Dialog dialog, View it) {
        dialog.cancel();
    }

    private void showExceptionDialog(Exception e) {
        new AlertDialog.Builder(this)
                .setTitle(e.getMessage() + " ")
                .show();
    }

    static void setStartTime(MainVisualizer visualizer, int value) {
        visualizer.startTime = value;
    }

    /**
     * Dialog for the time window of board.bitmapLayer. Bars and labels show TimeScaler units
     * converted from the window's milliseconds, and confirm hands both bars to
     * ApplyRangeClickListener, which writes them back to params.
     */
    private void showSizeDialog(View view) {
        Dialog dialog = new Dialog(MainVisualizer.this);
        dialog.setContentView(2131558477);

        TextView start = (TextView) dialog.findViewById(2131362778);
        TextView end = (TextView) dialog.findViewById(2131362202);
        SeekBar startSeek = (SeekBar) dialog.findViewById(2131362773);
        SeekBar endSeek = (SeekBar) dialog.findViewById(2131362201);
        View cancel = (Button) dialog.findViewById(2131362021);
        View confirm = (Button) dialog.findViewById(2131361916);

        AppPrefs prefs = AppPrefs.instance;
        // The maximum comes from the song length saved in AppPrefs during onCreate.
        startSeek.setMax(prefs.getCurrentSongDuration());
        endSeek.setMax(prefs.getCurrentSongDuration());

        AnimationParams params = board.bitmapLayer.config.animation;
        TimeScaler timeScaler = TimeScaler.INSTANCE;
        // Both window ends are cast to int before conversion.
        int startScale = timeScaler.msToUnits((int) params.start);
        int endScale = timeScaler.msToUnits((int) params.end);

        startSeek.setProgress(startScale);
        endSeek.setProgress(endScale);
        start.setText(formatShortTime(startScale));
        end.setText(formatShortTime(endScale));

        // Each listener receives both bars and its initial value, so it can compare against the
        // other end or restore its start.
        startSeek.setOnSeekBarChangeListener(new StartSeekListener(this, startSeek, endSeek, start, startScale));
        endSeek.setOnSeekBarChangeListener(new EndSeekListener(this, startSeek, endSeek, end, endScale));

        dialog.show();

        cancel.setOnClickListener(v -> cancelDialog(dialog, v));

        // Cancel only cancels the dialog; the window changes only through confirm.
        confirm.setOnClickListener(new ApplyRangeClickListener(this, params, startSeek, endSeek, dialog));
    }

    private void showInterruptedError(InterruptedException e) {
        new AlertDialog.Builder(MainVisualizer.this).setMessage(e.getMessage() + " ").show();
    }

    /**
     * Clearing selectedRenderer stops touches from moving the layer once the panel closes.
     */
    private void hideSideOverlay(RelativeLayout sideContainer, View it) {
        board.selectedRenderer = null;
        sideContainer.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread after rendering: pauses playback and swaps the frame-progress dialog
     * for a spinner in the same array slot, so startFfmpegExport and later callbacks get the new
     * dialog.
     */
    private void onEncodeStarted(ProgressDialog[] dialog1) {
        playerController.pause();

        isLoading = false;
        // The old dialog is dismissed before its slot is replaced so it does not stay on screen.
        dialog1[0].dismiss();
        dialog1[0] = new ProgressDialog(MainVisualizer.this);
        dialog1[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog1[0].setMessage(getString(2131951667));
        dialog1[0].setCancelable(false);

        dialog1[0].show();
    }

    /**
     * Uses board.bitmapLayer's width, because setupOverlayTouch makes it the selected renderer. y
     * sits 15 dp above the centre.
     */
    private void centerOverlayOnBoard(View view1) {
        if (board.selectedRenderer != null) {
            board.selectedRenderer.config.x = (board.getWidth() / 2.0F) - (board.bitmapLayer.config.width / 2.0F);
            board.selectedRenderer.config.y = (board.getHeight() / 2.0F) - VisualUtils.dpToPx(15.0F);
        }
    }

    /**
     * FFmpegKit calls this from its own thread, so the result handling is posted to the UI thread
     * together with both files and the dialog.
     */
    private void onFfmpegComplete(File file, File file2, ProgressDialog[] dialog, FFmpegSession session) {
        VisualUtils.logDebug("return code finishhhhhhhh " + session.getReturnCode());
        runOnUiThread(new ExportFinishedTask(this, session, file, file2, dialog));
    }

    /**
     * Shows both panels, makes board.bitmapLayer the selected renderer for touch moves, and wires
     * cancel and center.
     */
    private void setupOverlayTouch(RelativeLayout optionsGroup, RelativeLayout mainGroup, View colorPicker, View v) {
        optionsGroup.setVisibility(View.VISIBLE);
        mainGroup.setVisibility(View.VISIBLE);
        ImageView cancelButton = colorPicker.findViewById(2131362073);
        cancelButton.setOnClickListener(v1 -> hideSideOverlay(mainGroup, v1));
        // centerOverlayOnBoard relies on this choice, since it sizes by board.bitmapLayer.
        board.selectedRenderer = board.bitmapLayer;
        ((Button) colorPicker.findViewById(2131362038)).setOnClickListener(this::centerOverlayOnBoard);
    }

    /**
     * Shows ffmpeg's log message in an info dialog with a fixed title and writes it to the debug
     * log.
     */
    private void showFfmpegError(Log log) {
        DialogUtils.showInfo(this, log.getMessage(),
                "\u0644\u0637\u0641\u0627 \u0627\u0632 \u0627\u06cc\u0646 \u062e\u0637\u0627 \u0627\u0633\u06a9\u0631\u06cc\u0646 \u0634\u0627\u062a \u0628\u06af\u06cc\u0631\u06cc\u062f ffmpeg");
        VisualUtils.logDebug("ffmpeg return code " + log.getMessage());
    }

    /**
     * Runs on a worker thread from onCreate. The audio data listener is registered at once, and
     * the preview timer is started on the UI thread after a one-second wait.
     */
    private void startLoadingDelayed(TextView currentTime) {
        playerController.setDataListener(new AudioDataListener(this));

        try {
            // Sleeping here does not block the UI; an interrupt only skips the rest of the wait.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runOnUiThread(() -> startPlaybackTimer(currentTime));
    }

    /**
     * Only error and fatal levels reach the user; other levels are ignored.
     */
    private void onFfmpegLog(Log log) {
        if (log.getLevel() == Level.AV_LOG_ERROR || log.getLevel() == Level.AV_LOG_FATAL) {
            runOnUiThread(() -> showFfmpegError(log));
        }
    }

    /**
     * Example: 1 minute, 5 seconds and 20 ms give 60000 + 5000 + 20 = 65020.
     */
    public static int toMillis(int minute, int second, int millisecond) {
        return (minute * 60 * 1000) + (second * 1000) + millisecond;
    }

    /**
     * applyColor is called after the field is set so the renderer uses the new color.
     */
    private void setBoardColor(int color) {
        BaseRenderer renderer = board.bitmapLayer;
        renderer.colors.color = color;
        // Needed because setting colors.color alone does not update what the renderer draws.
        renderer.applyColor();
    }

    /**
     * Builds the ffmpeg command that pairs the rendered video with the chosen song range and runs
     * it asynchronously; the result comes back through onFfmpegComplete.
     */
    private void startFfmpegExport(File dataFile, ProgressDialog[] dialog) {
        VisualUtils.logDebug(formatTime(startTime));
        // -ss needs the start as H:M:S.mmm; 65020 ms becomes 0:1:5.020.
        String startSec = formatShortTime(startTime);
        VisualUtils.logDebug("gb start " + formatShortTime(startTime));
        File exportDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "visu");

        // Output name uses the current epoch milliseconds, so repeated exports get different
        // files; the rendered input uses the visu_ prefix and this output svisu_.
        File outFile = new File(exportDir.getPath() + File.separator
                + "svisu_" + new Date().getTime() + ".mp4");

        String globalPath;
        String audioFilter = "";

        // Each of the three assignments replaces audioFilter, so the last matching branch wins;
        // both flags together reach the combined filter.
        if (fadeInAudio) {
            audioFilter = " -filter_complex \"[1]afade=t=in:ss=0:d=3[audio]\" -map 0:v -map \"[audio]\"";
        }

        if (fadeOutAudio) {
            // Fade-out starts 3 s before the range end, in whole seconds: 10000 to 70000 ms gives
            // (60000 - 3000) / 1000 = 57.
            audioFilter = " -filter_complex \"[1]afade=t=out:" + "st="
                    + ((endMillis - startTime - 3000) / 1000) + ":d=3[audio]\" -map" + " 0:v -map "
                    + "\"[audio]\"";
        }

        // Combines both fades in one filter chain on the second input's audio.
        if (fadeInAudio && fadeOutAudio) {
            audioFilter = " -filter_complex \"[1]afade=t=in:ss=0:d=3, afade=t=out:" + "st="
                    + ((endMillis - startTime - 3000) / 1000) + ":d=3[audio]\" -map" + " 0:v -map "
                    + "\"[audio]\"";
        }

        // The video stream is copied as encoded, the audio re-encoded to AAC at 320 kbps, and
        // -shortest ends the file with the shorter stream.
        globalPath = " -c:v copy -c:a aac " + " -b:a 320k -shortest ";

        // Mux the rendered video with the selected part of the song
        String ffmpegCmd = "-i " + dataFile.getAbsolutePath() + " -ss " + startSec + " -i " + audioPath + audioFilter + globalPath + outFile.getAbsolutePath();
        VisualUtils.logDebug(audioPath);
        Toast.makeText(this,
                "\u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0633\u0627\u062e\u062a\u0647 \u0634\u062f",
                Toast.LENGTH_LONG).show();
        // Because -ss comes before the second -i, it seeks only the audio input; the video starts
        // at its own beginning. The toast above shows before the job finishes.
        FFmpegKit.executeAsync(ffmpegCmd, session ->
                onFfmpegComplete(outFile, dataFile, dialog, session));

        // The log callback is set for FFmpegKit as a whole, so it also receives logs from other
        // sessions.
        FFmpegKitConfig.enableLogCallback(log -> onFfmpegLog(log));
    }

    /**
     * Minutes wrap at 60 and are zero-padded: 65020 gives "01:05.020".
     */
    public static String formatTime(int mms) {
        // Format milliseconds into MM:SS.mmm
        String minutes = String.format(Locale.ENGLISH, "%02d", extractMinutes(mms));
        String seconds = String.format(Locale.ENGLISH, "%02d", extractSeconds(mms));
        String milliseconds = String.format(Locale.ENGLISH, "%03d", extractMillis(mms));
        return minutes + ":" + seconds + "." + milliseconds;
    }

    /**
     * The chosen color is applied by WaveColorListener.
     */
    private void pickWaveColor(View view) {
        new ColorPickerDialog.Builder(this).setAlpha(true).build().setColorListener(new WaveColorListener(this));
    }

    /**
     * Runs on renderThread. It takes spectra from pendingFrames in order, updates the board timers
     * and layers, captures a frame, feeds the encoder and, when playback is done and the queue is
     * empty, finishes the file and starts the ffmpeg step.
     */
    private void renderVideoFrames(ProgressDialog[] dialog, int totalFrames, File outputFile) {
        // The encoder gets screenWidth (720 after onCreate) and the callback that posts
        // onExportFinished.
        VideoEncoder encoder = new VideoEncoder(this, screenWidth, () -> onEncodingDone(dialog));
        // Despite its name this holds frames per second, 50 at 50000.
        int totalSec = VisualizerVer1.captureInterval / 1000;

        Bitmap lastFrame = null;
        int emptyCount = 0;
        boolean first = true;

        // Render one frame per collected spectrum until playback ends and the queue is empty
        while ((pendingFrames.size() != 0 || !playbackDone) && !isFinished) {
            // When the queue is empty the loop checks again immediately, so this thread stays busy
            // while waiting for the next spectrum.
            if (pendingFrames.size() > 0) {
                float[] spectrum = (float[]) pendingFrames.get(0);

                // A missing spectrum is drawn as 512 zeros and counted in emptyCount for the final
                // log.
                if (spectrum == null) {
                    VisualUtils.logDebug("nulldata " + pendingFrames.size());
                    emptyCount++;
                    spectrum = new float[512];
                }
                // updateTimer gets the range start as ms times fps (10000 ms at 50 fps gives
                // 500000). indicator below gets the same value divided by 1000, which is a
                // frame number.
                board.updateTimer(startTime * totalSec, frameIndex);
                board.bitmapLayer.update(spectrum);

                if (board.overlayLayer != null) {
                    board.overlayLayer.update(spectrum);
                }
                // totalFrames holds milliseconds times frames per second, so / 1000 is the frame
                // count: 60000 ms at 50 fps gives 3000. The last argument is the range start as a
                // frame number.
                board.indicator.setRange(totalFrames / 1000, frameIndex, startTime * totalSec / 1000);
                // The captured bitmap is kept as lastFrame so the end of the file can repeat it.
                lastFrame = board.captureFrame(totalFrames);
                frameIndex++;

                // Updates the dialog once every 51 frames (ticks 0 to 50) and adds 50 each time.
                if (progressTicks >= 50) {
                    progressTicks = 0;
                    runOnUiThread(() -> updateProgressDialog(dialog));
                } else {
                    progressTicks++;
                }

                // The first captured frame sets the encoder's frame size. The first frame written
                // is the snapshot if one exists, else the cover when useCoverImage is set, else
                // the frame itself, each scaled to that size.
                if (first) {
                    try {
                        // The output path is the visu_ file that startFrameRendering chose in
                        // DCIM/visu.
                        encoder.startEncoding(lastFrame, outputFile.getAbsolutePath());
                        Bitmap bg = capturedFrame;
                        if (bg != null) {
                            encoder.encodeFrame(Bitmap.createScaledBitmap(bg, lastFrame.getWidth(), lastFrame.getHeight(), true), false);
                        } else if (useCoverImage) {
                            encoder.encodeFrame(Bitmap.createScaledBitmap(board.mainBitmap, lastFrame.getWidth(), lastFrame.getHeight(), true), false);
                        } else {
                            encoder.encodeFrame(lastFrame, false);
                        }
                    } catch (Exception ex) {
                        runOnUiThread(() -> showExceptionTitle(ex));
                    }
                    first = false;
                } else {
                    // Every later frame is encoded as drawn, with the end flag false.
                    encoder.encodeFrame(lastFrame, false);
                }

                // remove(Object) drops the first equal element, which is element 0 because that
                // very object was just taken from index 0.
                pendingFrames.remove(pendingFrames.get(0));
            }
        }
        VisualUtils.logDebug("end data - null data = " + emptyCount);

        // With at least one frame, the last one is encoded again with the end flag true to close
        // the stream.
        if (lastFrame != null) {
            try {
                encoder.encodeFrame(lastFrame, true);
            } catch (Exception ex) {
                runOnUiThread(() -> showExceptionDialog(ex));
            }
        }

        try {
            // A two-second pause on this thread before the spinner and the ffmpeg step are posted.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            runOnUiThread(() -> showInterruptedError(e));
        }

        try {
            // Posted before startFfmpegExport, so the spinner dialog is in place when the ffmpeg
            // step reads the array.
            runOnUiThread(() -> onEncodeStarted(dialog));
        } catch (Exception e) {
            new AlertDialog.Builder(MainVisualizer.this).setMessage(e.getMessage() + " ").show();
            e.printStackTrace();
        }
        // Hands the rendered file and the dialog array to the ffmpeg step on the UI thread.
        runOnUiThread(() -> startFfmpegExport(outputFile, dialog));
    }

    /**
     * H:M:S.mmm, with hours wrapping at 24 and the milliseconds in three digits as ffmpeg reads
     * them: 65020 gives "0:1:5.020" and 3725034 gives "1:2:5.034".
     */
    public static String formatShortTime(int millis) {
        int msValue = millis % 1000;
        int secValue = (millis / 1000) % 60;
        int minValue = (millis / 60000) % 60;
        return String.format(Locale.ENGLISH, "%d:%d:%d.%03d", (millis / 3600000) % 24, minValue, secValue, msValue);
    }

    private void syncCheckBox(CheckBox showText) {
        showText.setChecked(board.bitmapLayer.mirrored);
    }

    /**
     * Draws the view into a new bitmap of its current size. The view must already have a nonzero
     * width and height, because createBitmap rejects zero sizes.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        // Lays the view out at its current bounds before drawing so the canvas gets an up-to-date
        // layout.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Square boards go into the container at once; other ratios wait for the root's layout pass so
     * its height is known.
     */
    public void fitBoardToLayoutPublic(RelativeLayout root, RecyclerView recyclerView, ViewGroup boardContainer, float ratio) {
        if (ratio == 1.0F) {
            VisualUtils.logDebug("ratio is equal to one " + board.getHeight());
            boardContainer.addView(board);
        } else {
            root.post(() -> fitBoardToLayout(root, recyclerView, boardContainer, ratio));
        }
    }

    /**
     * Only one sheet exists at a time: earlier content in stageContainer is removed and the new
     * layout is inflated into it.
     */
    public View showBottomSheet(int layoutId) {
        // Removes the previous sheet's views before inflating the new layout.
        stageContainer.removeAllViews();
        View sheetLayout = LayoutInflater.from(appContext).inflate(layoutId, stageContainer);

        bottomSheet = new SlideUpBuilder(sheetLayout)
                .withStartState(SlideUp.State.SHOWED)
                .withGravity(Gravity.BOTTOM)
                .build();
        // Gestures are off, so the sheet closes only through onBackPressed, which also clears the
        // board selections.
        bottomSheet.setGesturesEnabled(false);
        panelOpen = true;
        bottomSheet.show();

        return sheetLayout;
    }

    /**
     * Pauses preview and clears playbackDone before the worker thread starts, so the render loop
     * does not end early on a stale true.
     */
    public void startRendering() {
        playerController.pause();
        playbackDone = false;

        // The recording sequence sleeps, so it runs on its own thread rather than on the UI
        // thread.
        new Thread(() -> runRecordingSequence()).start();
    }

    /**
     * Shows a single side panel; earlier content of secondaryContainer is replaced.
     */
    public View inflateSideView(int layoutId) {
        secondaryContainer.removeAllViews();

        View sideLayout = LayoutInflater.from(this).inflate(layoutId, secondaryContainer);
        secondaryContainer.setVisibility(View.VISIBLE);
        return sideLayout;
    }

    /**
     * Starts delayThenRun on its own thread because it sleeps for a second.
     */
    public void startDelayedFinish() {
        new Thread(() -> delayThenRun()).start();
    }

    /**
     * Never forces: start2 receives false.
     */
    public void setPlaybackState(boolean state) {
        updatePlayButtons(state, false);
    }

    /**
     * Starting needs player to be non-null; pausing does not check it. The secondary button is
     * updated only while the text editor has set it.
     */
    public void updatePlayButtons(boolean play, boolean force) {
        if (play) {
            if (player != null) {
                playerController.start2(force);
                playButton.setImageResource(2131231080);
                if (playButtonSecondary != null) {
                    playButtonSecondary.setImageResource(2131231080);
                }
            }
        } else {
            playerController.pause();
            playButton.setImageResource(2131231084);
            if (playButtonSecondary != null) {
                playButtonSecondary.setImageResource(2131231084);
            }
        }
    }

    public void resetBoardState() {
        if (stageContainer.getChildCount() > 0) {
            stageContainer.removeAllViews();
        }
        if (secondaryContainer.getChildCount() > 0) {
            secondaryContainer.removeAllViews();
            secondaryContainer.setVisibility(View.GONE);
        }
        // Clears every selection so touches and pinches stop editing items whose panel is gone.
        board.selectedItem = null;
        board.selectedRenderer = null;
        board.selectedIndicator = null;
        // With the text editor closed, progressBar no longer mirrors into a stale bar.
        boardSeekBar = null;
    }

    /**
     * Runs first in onCreate; initScaleDefaults later overwrites widthScale.
     */
    public void initScaleDefaultsPublic() {
        sizeScale = 1.0F;
        widthScale = 1.0F;
        AppPrefs prefs = AppPrefs.instance;
        savedNameTwo = prefs.getArtistName();
        savedNameOne = prefs.getSongName();
    }

    /**
     * On a background thread, looks beside the song for an .lrc file with the same base name,
     * ignoring case and surrounding spaces, and asks on the UI thread whether to load it.
     * "/music/Song.mp3" gives the folder "/music" and base "Song", which matches "song.LRC".
     */
    public void findLyricsFile(String data) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The path needs a '/' before its last '.', or the substring below fails.
                        int lastDotIndex = data.lastIndexOf(".");
                        int lastSlashIndex = data.lastIndexOf("/");

                        // Everything before the last '/' is the folder; new
                        // File(folderPath).list() is then scanned.
                        String folderPath = data.substring(0, data.lastIndexOf("/"));

                        String songNameOnly = data.substring(lastSlashIndex + 1, lastDotIndex);

                        // Look for a .lrc file with the same name next to the song
                        for (String name : new File(folderPath).list()) {

                            VisualUtils.logDebug(name.toLowerCase().trim() + " " + (songNameOnly + ".lrc").toLowerCase().trim());

                            // One dialog is shown for each matching name.
                            if (name.toLowerCase().trim().equals((songNameOnly + ".lrc").toLowerCase().trim())) {
                                VisualUtils.logDebug("mu lrc found ");

                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Three buttons: the positive one loads the file as
                                                // board lyrics, the negative one parses it with
                                                // LrcParser into text items, the neutral one does
                                                // nothing.
                                                AlertDialog dialog = new AlertDialog.Builder(MainVisualizer.this)
                                                        .setMessage("\u0641\u0627\u06cc\u0644 \u0645\u062a\u0646 \u0645\u0648\u0633\u06cc\u0642\u06cc \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644 \u0634\u0645\u0627 \u0645\u0648\u062c\u0648\u062f \u0627\u0633\u062a \u0622\u06cc\u0627 \u0627\u0639\u0645\u0627\u0644 \u0634\u0648\u062f\u061f")
                                                        .create();

                                                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                                        "\u0628\u0647 \u0635\u0648\u0631\u062a \u0644\u0627\u06cc\u0631\u06cc\u06a9",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface di, int which) {
                                                                // Read errors only go to the debug log; lyrics index
                                                                // restarts at 0 after loading.
                                                                try {
                                                                    String lyrics = VisualUtils.readFileText(folderPath + "/" + name).toString();

                                                                    // setupLyrics is given the text before lyricsText is
                                                                    // stored and index reset, so board.lyrics exists by
                                                                    // the time index is set.
                                                                    board.setupLyrics(lyrics);
                                                                    board.lyricsText = lyrics;
                                                                    board.lyrics.index = 0;
                                                                } catch (Exception e) {
                                                                    VisualUtils.logDebug("mu lrc found " + e.getMessage());
                                                                }
                                                            }
                                                        });

                                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                                        "\u0645\u062a\u0646 \u0639\u0627\u062f\u06cc",
                                                        new DialogInterface.OnClickListener() {
                                                            // Centers a parsed line across the screen width: a
                                                            // screen 1080 px wide and bounds right 300 give x =
                                                            // 540 - 150 = 390, then the line is added to the
                                                            // board.
                                                            private void placeLine(TextItem line) {
                                                                line.setOffsetX(VisualUtils.getScreenWidth(MainVisualizer.this) / 2.0F
                                                                        - line.getBounds(MainVisualizer.this).right / 2.0F);
                                                                board.addText(line);
                                                            }

                                                            @Override
                                                            public void onClick(DialogInterface di, int which) {
                                                                try {
                                                                    // LrcParser calls the callback once per line it
                                                                    // reads.
                                                                    new LrcParser(MainVisualizer.this, folderPath + "/" + name, line -> placeLine(line));
                                                                } catch (Exception e) {
                                                                    VisualUtils.logDebug("mu lrc found " + e.getMessage());
                                                                }
                                                            }
                                                        });

                                                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "\u0644\u063a\u0648",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface di, int which) {
                                                            }
                                                        });

                                                dialog.show();
                                            }
                                        });
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Needs the view model's sticker list value to be non-null; requireNonNull throws otherwise.
     * An empty list shows a toast and opens nothing.
     */
    public void showStickerChooser() {
        ArrayList currentList = (ArrayList) viewModel.getStickerList().getValue();
        Objects.requireNonNull(currentList);

        // The sheet uses a 3-column grid with an add button, delete and pick handlers, and live
        // updates from the view model.
        if (!currentList.isEmpty()) {
            BottomSheetDialog stickerSheet = new BottomSheetDialog(this);
            stickerSheet.setContentView(2131558445);

            RecyclerView recyclerView = (RecyclerView) stickerSheet.findViewById(2131362626);
            ((Button) stickerSheet.findViewById(2131361871)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                    pickImageIntent.setType("image/*");
                    // Request code 85891: the picked image goes through a square crop, returns as
                    // 20241 and is copied into the sticker folder.
                    startActivityForResult(pickImageIntent, 85891);
                }
            });
            StickerAdapter adapter = new StickerAdapter();

            adapter.setOnClickListener(new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onDelete(StickerItem sticker, int position) {
                    viewModel.removeSticker(sticker);
                }

                @Override
                public void onItemClick(StickerItem sticker, int position) {
                    Random random = new Random();
                    // The token joins the sticker name, its position, the scene text count and a
                    // random number from 0 to 49.
                    addStickerFromBitmap(sticker.getName() + position + board.textManager.getSceneTexts().size() + random.nextInt(50), sticker.getPath());
                    stickerSheet.dismiss();
                }
            });

            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }

            LiveData stickerList = viewModel.getStickerList();
            // Each time the sheet opens, another observer is registered with this activity as
            // owner, updating this sheet's adapter.
            stickerList.observe(this, stickerItems -> adapter.updateItems((List) stickerItems));
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            stickerSheet.show();
        } else {
            Toast.makeText(this,
                    "\u062f\u0631 \u062d\u0627\u0644 \u0644\u0648\u062f \u0634\u062f\u0646 \u0627\u0633\u062a\u06cc\u06a9\u0631 \u0647\u0627 \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the text dialog with the given text and title. The mode array starts at 1 and is set
     * by setDialogMode; confirm passes text and mode to the callback.
     */
    public void showTextInputDialog(String currentTxt, String title, TextInputCallback callback) {
        Dialog dialog = new Dialog(MainVisualizer.this);
        dialog.setContentView(2131558604);
        dialog.show();

        EditText inputEditText = (EditText) dialog.findViewById(2131362378);
        // A one-element array so the radio lambda can change the value that confirm reads.
        int[] temp = {1};
        ((RadioGroup) dialog.findViewById(2131362187)).setOnCheckedChangeListener((compoundButton, isChecked) -> setDialogMode(temp, compoundButton, isChecked));
        inputEditText.setHintTextColor(Color.parseColor("#97FFFFFF")); // semi-transparent white
        inputEditText.setText(currentTxt);
        dialog.setTitle(title);

        // Confirm and cancel both dismiss, which also fires the dismiss listener.
        dialog.findViewById(2131361874).setOnClickListener(it -> onTextConfirmed(callback, inputEditText, temp, dialog, it));

        dialog.findViewById(2131362022).setOnClickListener(it -> onTextCancelled(callback, dialog, it));

        // Covers closing by back or outside touch, which the two buttons do not.
        dialog.setOnDismissListener(stateChanges -> onTextDismissed(callback, dialog, stateChanges));
    }

    /**
     * Sets up the render thread. totalFrames is range milliseconds times frames per second: 60000
     * ms at 50 fps gives 3000000, which renderVideoFrames divides by 1000.
     */
    public void startFrameRendering(ProgressDialog[] dialog) {
        // endMillis must be greater than startTime, as the range dialog enforces, or the count is
        // zero or negative.
        int totalFrames = (endMillis - startTime) * (VisualizerVer1.captureInterval / 1000);
        isFinished = false;
        VisualUtils.logDebug("e " + endMillis + " " + startTime);
        frameIndex = 0;

        File temp = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "visu");
        File desFile = new File(temp.getPath() + File.separator + "visu_" + new Date().getTime() + ".mp4");
        // The DCIM/visu folder is created before the encoder writes to it.
        if (!temp.exists()) {
            temp.mkdirs();
        }

        // The lambda captures the dialog array, frame count and file; the thread reads
        // pendingFrames and playbackDone while it runs.
        this.renderThread = new Thread(() -> renderVideoFrames(dialog, totalFrames, desFile));
        renderThread.start();
    }

    /**
     * Handles the crop chains: 8586 crops to the board's aspect and returns as 2020 (background),
     * 8585 and 85891 crop to squares and return as 2021 (held cover) and 20241 (new sticker), and
     * 80800 reports the storage permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check does not depend on resultCode, since the settings screen returns no
        // meaningful result.
        if (requestCode == 80800 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            VisualUtils.showSnackbar(board, "\u062f\u0633\u062a\u0631\u0633\u06cc \u062f\u0627\u062f\u0647 \u0634\u062f ");
        }

        // The crop wrote result.png in the cache folder; it becomes the background and the source
        // copy in secondBitmap.
        if (resultCode == RESULT_OK && requestCode == 2020) {
            Bitmap resultBitmap = BitmapFactory.decodeFile(new File(getCacheDir(), "result.png").getAbsolutePath());
            board.shapeManager.setBitmap(resultBitmap, true);
            board.secondBitmap = resultBitmap;
        }

        // Same cache file as 2020, used as the held cover bitmap instead.
        if (resultCode == RESULT_OK && requestCode == 2021) {
            Bitmap resultBitmap = BitmapFactory.decodeFile(new File(getCacheDir(), "result.png").getAbsolutePath());
            board.setHeldBitmap(resultBitmap);
        }

        // The cropped sticker is in result1.png; it is copied into the sticker folder under a new
        // token and registered in the view model.
        if (resultCode == RESULT_OK && requestCode == 20241) {
            try {
                ArrayList items = (ArrayList) viewModel.getStickerList().getValue();
                Random random = new Random();
                // Token from the current sticker count, the scene text count and a random number
                // from 0 to 199; the copy uses the same name with .png.
                String token = items.size() + "insertByUser" + board.textManager.getSceneTexts().size() + random.nextInt(200);
                VisualUtils.copyFile(new File(getCacheDir(), "result1.png"), new File(getFilesDir().getAbsoluteFile() + "/stickers/availibleon", token + ".png"));
                viewModel.addSticker(new StickerItem(items.size(), token, new File(getFilesDir().getAbsoluteFile() + "/stickers/availibleon", token + ".png").getAbsolutePath(), true));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // An image was picked from the gallery: open the crop screen
        if (resultCode == RESULT_OK && requestCode == 8586) {
            // Any earlier result.png is deleted first so the crop does not pick up a stale file.
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setToolbarTitle("\u0628\u0631\u0634 \u0639\u06a9\u0633");
            // Delete old cached file if exists
            if (new File(getCacheDir(), "result.png").exists()) {
                new File(getCacheDir(), "result.png").delete();
            }
            // The aspect ratio uses the board's current size in pixels, and the result is capped
            // at screenWidth in both directions.
            UCrop.of(VisualUtils.getIntentData(MainVisualizer.this, data), Uri.fromFile(new File(getCacheDir(), "result.png")))
                    .withOptions(options)
                    .withAspectRatio(board.getWidth(), board.getHeight())
                    .withMaxResultSize(screenWidth, screenWidth)
                    .start(this, 2020);
        }

        // Same crop setup as 8586 but square, returning as 2021.
        if (resultCode == RESULT_OK && requestCode == 8585) {
            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setToolbarTitle("\u0628\u0631\u0634 \u0639\u06a9\u0633");
            if (new File(getCacheDir(), "result.png").exists()) {
                new File(getCacheDir(), "result.png").delete();
            }
            UCrop.of(VisualUtils.getIntentData(MainVisualizer.this, data), Uri.fromFile(new File(getCacheDir(), "result.png")))
                    .withOptions(options)
                    .withAspectRatio(1.0F, 1.0F)
                    .withMaxResultSize(screenWidth, screenWidth)
                    .start(this, 2021);
        }

        // Uses result1.png so a sticker crop does not overwrite the cover or background file.
        if (resultCode == RESULT_OK && requestCode == 85891) {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle("\u0628\u0631\u0634 \u0639\u06a9\u0633");
            if (new File(getCacheDir(), "result1.png").exists()) {
                new File(getCacheDir(), "result1.png").delete();
            }
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            UCrop.of(VisualUtils.getIntentData(MainVisualizer.this, data), Uri.fromFile(new File(getCacheDir(), "result1.png")))
                    .withOptions(options)
                    .withAspectRatio(1.0F, 1.0F)
                    .withMaxResultSize(screenWidth, screenWidth)
                    .start(this, 20241);
        }

        // Called after the custom handling so other request codes still reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press closes an open sheet and clears selections; without one, it asks before
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // bottomSheet stays set after the first sheet, so panelOpen decides whether one is
        // showing.
        if (bottomSheet != null && panelOpen) {
            panelOpen = false;
            bottomSheet.hide();
            resetBoardState();
        } else {
            // The positive button calls the superclass back handler; the negative one does
            // nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainVisualizer.this);

            builder.setMessage(appContext.getString(2131951736));

            builder.setPositiveButton(appContext.getString(2131952012), (dialog, which) -> onExitConfirmed(dialog, which));

            builder.setNegativeButton(appContext.getString(2131951947), (dialog1, which) -> ignoreDialog(dialog1, which));

            builder.show();
        }
    }

    /**
     * Order matters: the static defaults are set before the board is built, the board before its
     * layout fitting, and the MusicVisualizer before the threads and listeners that use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view binding supplies the containers, the seek card, the tool list and the top
        // buttons.
        binding = MainVisualizerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initScaleDefaultsPublic();

        // Shared presets from an earlier screen are cleared so buildBitmapList starts without
        // them.
        if (BaseBoard.sharedList != null) {
            BaseBoard.sharedList.clear();
        }

        VisualUtils.logDebug("ratio " + aspectRatio);

        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception ignored) {
        }

        // The view model's stickers are cleared each time the screen is created; prepareStickers
        // refills them from disk.
        viewModel = new ViewModelProvider(this).get(StickerViewModel.class);
        viewModel.clearStickers();
        lyricsPath = null;

        // The screen stays on while this activity is visible, which covers long exports.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appContext = this;

        stageContainer = binding.stageContainer;
        secondaryContainer = binding.secondaryContainer;
        boardSeekBar = null;
        // Uses the real screen width for the scale factors before screenWidth is set to 720 below.
        initScaleDefaults();
        spectrumData = new float[500];
        isLoading = true;
        // From here on the encoder and the crop limits use 720.
        screenWidth = 720;

        RecyclerView toolList = binding.toolList;
        RelativeLayout boardLayout = binding.boardLayout;

        SeekBarCardBinding seekBarCard = binding.seekBarCard;
        playButton = seekBarCard.imageView;
        progressBar = seekBarCard.seekBar;

        TextView endContainer = seekBarCard.textView;

        String data = getIntent().getStringExtra("addressmu");
        // Only the extension of the "addressmu" extra is used; the audio is read from a temp file
        // in the app's files folder, so "/x/song.mp3" gives .../files/temp.mp3.
        audioPath = getFilesDir().getAbsolutePath() + File.separator + "temp" + data.substring(data.lastIndexOf("."));

        player = VisualUtils.createMediaPlayer(audioPath);

        // Equalizer with priority 1 on the player's audio session, enabled after the controller is
        // built.
        Equalizer eq = equalizer = new Equalizer(1, player.getAudioSessionId());
        ViewGroup boardContainer = binding.boardContainer;

        // The local durationMs hides the field; both receive the same value.
        int durationMs = player.getDuration();
        this.durationMs = durationMs;
        AppPrefs.instance.setCurrentSongDuration(durationMs);

        // Starts the one-second delayed task early in creation.
        startDelayedFinish();

        BaseBundle extras = getIntent().getExtras();
        // The extras must exist; requireNonNull throws on a missing bundle.
        Objects.requireNonNull(extras);
        String mode = extras.getString("typedg");

        Intent intent = getIntent();
        Objects.requireNonNull(intent);
        String ratio = intent.getStringExtra("ratio");
        BaseBundle extras1 = getIntent().getExtras();
        Objects.requireNonNull(extras1);
        String userRatio = extras1.getString("userRatio");
        VisualUtils.logError("data6", userRatio + " " + ratio);
        aspectRatio = 1.0F;

        // A Java switch on a null String throws, so the "userRatio" extra must be present; the
        // case "null" matches the literal text null.
        switch (userRatio) {
            case "fiveFour":
                aspectRatio = 5f / 4f;
                break;
            // Square ratios keep the default 1.0.
            case "null":
                aspectRatio = 1.0F;
                break;
            case "squareRatio":
                aspectRatio = 1.0F;
                break;
            case "hdRatio":
                aspectRatio = 9f / 16f;
                break;
            case "storyRatio":
                aspectRatio = 16f / 9f;
                break;
            default:
                break;
        }

        // The board type comes from "typedg". With a null or unknown value board stays null, while
        // later code in onCreate uses it without a check.
        if (mode != null) {
            switch (mode) {
                case "Try":
                    board = new TryBoxTheme(this);
                    break;
                case "Feinor":
                    board = new VisualizerBoard(this);
                    break;
                case "SquarePicWithLineAndBase":
                    board = new VisualizerBoardA(this);
                    break;
                case "VinylDiskOldWithCoverAndLinear":
                    board = new MusicVisualizerBoard(this);
                    break;
                case "story_circle_two":
                    board = new newBoardCircle169_two_story(this);
                    // This board type overrides the user ratio with 5:4; the other overriding
                    // types use 16:9.
                    aspectRatio = 5f / 4f;
                    break;
                case "storycir":
                    board = new newBoardCircle169story(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "SquarePicWithLineAndCurveBase":
                    board = new VisualizerBoardB(this);
                    break;
                case "circle_progress_circle":
                    board = new circle_progress_circle(this);
                    break;
                case "liteRipple":
                    board = new SnowCoverBoard(this);
                    break;
                case "liteRound":
                    board = new RoundCoverBoard(this);
                    break;
                case "TwoVisualizerInCircleEnergy":
                    board = new TwoVisualizerInCircleEnergy(this);
                    break;
                case "twolineHope":
                    board = new twolineHope(this);
                    break;
                case "hopeBoard":
                    board = new hopeBoard(this);
                    break;
                case "hopeBoard916Story":
                    board = new hopeBoard916story(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "hopeBoard169":
                    board = new hopeBoard169(this);
                    break;
                case "CircleSmoothOneSide":
                    board = new CircleSmoothOneSide(this);
                    break;
                case "instaBoard":
                    board = new instaBoard(this);
                    break;
                case "FrameWith3dVisualizer":
                    board = new FrameWith3dVisualizer(this);
                    break;
                case "pod_cast_half_circle":
                    board = new pod_cast_half_circle(this);
                    break;
                case "TapeCassette":
                    board = new TapeCassette(this);
                    break;
                case "halfScreenCoverWithRoundCorner":
                    board = new VisualizerBoard2(this);
                    break;
                case "podcastOne_169_story":
                    board = new podcastOne_169_story(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "newBoard916story":
                    board = new newBoard916story(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "topToDown":
                    board = new toptoDownTheme(this);
                    break;
                case "phone_story169":
                    board = new phone_story169(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "RoundSquareWithHalfColoredLevi":
                    board = new RoundSquareWithHalfColoredLevi(this);
                    break;
                case "newTheme3d":
                    board = new newTheme3d(this);
                    break;
                case "toptoDown_litePlayer":
                    board = new toptoDown_litePlayer(this);
                    break;
                case "call_screen_one":
                    board = new call_screen_one(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "yad":
                    board = new YadTheme(this);
                    break;
                case "pod_simple_two":
                    board = new pod_simple_two(this);
                    break;
                case "pod_simple_one":
                    board = new pod_simple_one(this);
                    break;
                case "instaPlayer":
                    board = new VisualizerBoard4(this);
                    break;
                case "FreedomTheme":
                    board = new FreedomTheme(this);
                    break;
                case "simple_board":
                    board = new simple_board(this);
                    break;
                case "DiskWIthBackBeat":
                    board = new DiskWIthBackBeat(this);
                    break;
                case "TtlRed":
                    board = new TtlRed(this);
                    break;
                case "BottomLyricsBeat":
                    board = new BottomLyricsBeat(this);
                    break;
                case "IphonePlayerWithoutVisualizer":
                    board = new IphonePlayerWithoutVisualizer(this);
                    break;
                case "pinkBoard":
                    board = new pinkBoard(this);
                    break;
                case "man":
                    board = new man(this);
                    break;
                case "RadioJavanTheme":
                    board = new RadioJavanLine(this);
                    break;
                case "horizontalTheme":
                    board = new VisualizerBoard3(this);
                    break;
                case "MainBoard":
                    board = new MainBoard(this);
                    break;
                case "BottomGradientColorWithCircleVisualizer":
                    board = new BottomGradientColorWithCircleVisualizer(this);
                    break;
                case "BottomLyrics":
                    board = new BottomLyrics(this);
                    aspectRatio = 16f / 9f;
                    break;
                case "HorizontalLinePod":
                    board = new HorizontalLinePod(this);
                    break;
                default:
                    break;
            }

            // init gets the song length in frames: 200000 ms at 50 fps gives 200 * 50 = 10000.
            board.init((int) ((durationMs / 1000.0F) * (VisualizerVer1.captureInterval / 1000)));
            // Fits the board after aspectRatio has its final value, including overrides by board
            // type.
            fitBoardToLayoutPublic(boardLayout, toolList, boardContainer, aspectRatio);
        }

        // A missing "encodeType" reads as 0 through getInt; a failure while building the
        // controller is only printed, leaving playerController null.
        try {
            // getExtras was checked above, so only the controller construction can throw here.
            encodeType = getIntent().getExtras().getInt("encodeType");

            // Type 1 builds the controller from the audio path and the board's props; its state
            // callbacks do nothing.
            if (encodeType == 1) {
                highBitrate = 50000.0F;
                lowBitrate = 25000.0F;

                playerController = new MusicVisualizer(this, 1,
                        this.board.getLibGenJLayerProp(), audioPath, new MusicVisualizer.StateListener() {
                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onStateChanged(MusicVisualizer.PlaybackState state) {
                    }
                });
            } else if (encodeType == 0) {
                // Type 0 wraps the already created MediaPlayer.
                playerController = new MusicVisualizer(this, 1, this.player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts with the full song as the export range.
        endMillis = durationMs;
        endSeconds = (endMillis / 1000);
        eq.setEnabled(true);

        // Registers the audio data listener, then after one second starts playback and the preview
        // timer.
        new Thread(() -> startLoadingDelayed(endContainer)).start();

        // Allocated before most export paths can run; render and helper code read it later through
        // the field and getPendingFrames.
        pendingFrames = new ArrayList<>();
        canSeek = true;
        syncLyrics = true;
        progressBar.setMax(durationMs);
        // Seeks only on release: while dragging it just updates the time label, and canSeek stays
        // false until the user lets go.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User drags show minutes:seconds:milliseconds unpadded, so 65020 shows as 1:5:20.
                if (fromUser) {
                    int minutes = progress / 1000 / 60;
                    float totalSecondsF = progress;
                    int seconds = (int) ((totalSecondsF / 1000.0F) % 60.0F);
                    int millis = progress % 1000;

                    endContainer.setText(minutes + ":" + seconds + ":" + millis);
                } else {
                    // Programmatic updates are copied to the text editor's bar when syncLyrics is
                    // set and that bar exists; & evaluates both sides.
                    boolean hasBoardSeek = boardSeekBar != null;
                    if (syncLyrics & hasBoardSeek) {
                        boardSeekBar.setProgress(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Signals helper classes that the user is dragging, which stops their progress
                // updates meanwhile.
                canSeek = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read before canSeek is set: from then on the timer thread moves the bar back to
                // the playing position.
                int target = seekBar.getProgress();
                canSeek = true;
                if (playerController.isPlaying()) {
                    playerController.seekTo(target);
                } else {
                    // When paused, playback starts before the seek so the new position is where
                    // preview resumes.
                    setPlaybackState(true);
                    playerController.seekTo(target);
                }
            }
        });

        // Toggles between playing and paused based on the controller's current state.
        playButton.setOnClickListener((View view) -> togglePlayback(view));

        // Checked hides the board background through setBackgroundHidden.
        binding.backgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> setBackgroundHidden(buttonView, isChecked));

        // Tool menu
        ArrayList tools = new ArrayList<>();
        // The third argument is the case number in onToolSelected; list order only sets the order
        // on screen.
        tools.add(new HomeMenuItem(2131231096, appContext.getString(2131951726), 0));
        tools.add(new HomeMenuItem(2131231081, appContext.getString(2131951617), 5));
        tools.add(new HomeMenuItem(2131231037, appContext.getString(2131951668), 4));
        tools.add(new HomeMenuItem(2131231104, appContext.getString(2131951625), 3));
        tools.add(new HomeMenuItem(2131231052, appContext.getString(2131951991), 1));
        tools.add(new HomeMenuItem(2131231053, appContext.getString(2131951729), 2));
        tools.add(new HomeMenuItem(2131231092, "\u067e\u06cc \u0627\u0646 \u062c\u06cc", 11));
        tools.add(new HomeMenuItem(2131231097, appContext.getString(2131951994), 6));
        tools.add(new HomeMenuItem(2131231067, "\u0645\u062a\u0646 \u0622\u0647\u0646\u06af", 10));
        // The progress tool (case 7) appears only for boards with a visualizerState.
        if (board.visualizerState != null) {
            tools.add(new HomeMenuItem(2131231051, "\u0645\u062f\u06cc\u0631\u06cc\u062a \u0628\u06cc\u0633", 7));
        }
        tools.add(new HomeMenuItem(2131231226, "\u0634\u06cc\u067e \u0647\u0627", 8));
        // The advanced settings tool (case 9) appears only when the board has text entries.
        if (board.texts.size() > 0) {
            tools.add(new HomeMenuItem(2131231042,
                    "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647", 9));
        }
        ThumbnailAdapter adapter = new ThumbnailAdapter(tools);
        toolList.setAdapter(adapter);

        toolList.setLayoutManager(new LinearLayoutManager(MainVisualizer.this, LinearLayoutManager.HORIZONTAL, false));
        // Taps call onToolSelected with the item's value.
        adapter.setListener(value1 -> onToolSelected(value1));

        binding.resolutionButton.setOnClickListener((View view) -> showResolutionDialog(view));

        VisualUtils.logDebug("step 1");
        // The full song path from the intent goes to prepareStickers on a worker thread.
        new Thread(() -> prepareStickers(data)).start();
        VisualUtils.logDebug("step 5");
    }

    /**
     * Cancels the timer and stops the player; the controller's release is wrapped, so a null
     * controller or a release failure does not stop the rest of the cleanup.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // player must exist; onCreate always creates it from the audio path.
        player.stop();

        try {
            playerController.release();
        } catch (Exception ignored) {
        }
        if (equalizer != null) {
            equalizer.release();
        }
        // For type 0 the controller wraps player and releases it above, so the direct release is
        // skipped there.
        if (encodeType != 0) {
            player.release();
        }

        super.onDestroy();
    }

    /**
     * Adds an image from a file path as a board item, timed to start near the current playback
     * position, then opens the bitmap list and selects the new item for pinch scaling.
     */
    public void addStickerFromBitmap(String token, String albumUri) {
        // Sticker starts slightly before the current playback position
        int curPos = playerController.getPosition();
        // Start in frames, 300 ms before the current position: 10000 ms at 50 fps gives 50 * 9700
        // / 1000 = 485.
        float startUnits = VisualizerVer1.captureInterval / 1000.0F * (curPos - 300) / 1000.0F;
        // Repeats once and spans BaseBoard.frameCount frames.
        AnimationParams duration = new AnimationParams(startUnits);
        duration.setRepeat(1);
        duration.setFrames(BaseBoard.frameCount);

        // Centered item at 0.4 scale
        app.sticker.StickerItem item = board.createBitmapItemFromFile(albumUri, token, 0.0F, 0.0F, 0.4F, 0.0F, duration);
        // Goes into textManager when it already has items, otherwise into glowEffect.
        if (board.textManager.getSceneTexts().size() > 0) {
            board.textManager.addSticker(item);
        } else {
            board.glowEffect.add(item, item.getIndex());
        }

        // The sheet from buildBitmapList already contains the new item; its resize group is shown
        // at once.
        buildBitmapList().findViewById(2131362467).setVisibility(View.VISIBLE);
        board.selectedItem = item;
        // Pinch steps multiply the item's scale, as in buildBitmapList.
        board.setSc(new BaseBoard.ZoomListener() {
            @Override
            public void onScale(float scale) {
                app.board.BoardConfig shape = item;
                shape.scaleX *= scale;
                shape.scaleY *= scale;
                VisualUtils.logDebug("" + scale);
            }

            @Override
            public void onScaleEnd() {
                VisualUtils.logDebug("ennnnnnnd");
            }
        });
    }

    /**
     * Range dialog for startTime and endMillis. Both fields change live while the bars move;
     * releasing a bar past the other end shows a toast and restores its value from the start of
     * the drag.
     */
    public void showTimeRangeDialog() {
        Dialog dialog = new Dialog(MainVisualizer.this);
        dialog.setContentView(2131558447);
        SeekBar startSeek = (SeekBar) dialog.findViewById(2131362773);
        SeekBar endSeek = (SeekBar) dialog.findViewById(2131362201);

        // Both bars span 0 to the song length in milliseconds.
        startSeek.setMax(durationMs);
        endSeek.setMax(durationMs);

        TextView start = (TextView) dialog.findViewById(2131362778);
        TextView end = (TextView) dialog.findViewById(2131362202);
        // Shared by both bars: it holds the value at the start of the current drag.
        int[] ints = new int[1];

        start.setText(formatTime(startTime));
        end.setText(formatTime(endMillis));

        startSeek.setProgress(startTime);
        endSeek.setProgress(endMillis);

        startSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar progress never goes below 0, so this check always passes.
                if (progress >= 0) {
                    start.setText(formatTime(progress));
                    startTime = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembered so an invalid release can go back to it.
                ints[0] = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A start equal to or past the end is refused; setProgress then calls
                // onProgressChanged, which writes the old value back into startTime.
                if (seekBar.getProgress() >= endSeek.getProgress()) {
                    Toast.makeText(MainVisualizer.this, 2131951988, Toast.LENGTH_LONG).show();
                    // Restoring also updates the label through onProgressChanged.
                    seekBar.setProgress(ints[0]);
                }
            }
        });

        endSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress >= 0) {
                    end.setText(formatTime(progress));
                    endMillis = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ints[0] = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // An end at or before the start is refused the same way, and endMillis returns to
                // its value at drag start.
                if (seekBar.getProgress() <= startSeek.getProgress()) {
                    Toast.makeText(MainVisualizer.this, 2131951733, Toast.LENGTH_LONG).show();
                    seekBar.setProgress(ints[0]);
                }
            }
        });

        dialog.show();
    }

    /**
     * Copies each byte as its signed value, so 0x7F becomes 127.0 and 0xFF becomes -1.0; no
     * scaling is applied.
     */
    public float[] toFloatArray(byte[] byteSamples) {
        float[] floatArray = new float[byteSamples.length];

        for (int i = 0; i < byteSamples.length; i++) {
            // The int widening keeps the sign of each byte.
            floatArray[i] = byteSamples[i];
        }

        return floatArray;
    }
}
