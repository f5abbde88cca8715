/*
 * Plays a chosen audio file behind a draggable visualizer view, lets the user style it, and
 * exports a square MP4 with the audio added back in. onCreate copies the audio to private storage
 * and starts a MediaPlayer. After a 2 s delay it attaches an android Visualizer, and a timer feeds
 * the latest capture bytes into the view for live preview. Export swaps that timer for one that
 * queues a copy of the capture bytes per frame while playback crosses the trim range. A background
 * thread drains that queue, renders and encodes each frame, then hands the silent video to
 * FFmpegKit to add the trimmed audio. The trim dialog, settings sheets, timers and capture
 * callbacks share state through fields such as startSec, endSec, captureInterval, capturing and
 * fftData.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.wavestyle.AnimationSpeed;

import calrador.photog.future.ir.visualizer.R;
import com.bumptech.glide.request.RequestOptions;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.audio.AppPrefs;

import com.mancj.slideup.SlideUp;

import calrador.photog.future.ir.visualizer.cuRelative;

import app.theme.ThemeStyle;

import app.videoencoder.VideoEncoder;
import app.videoencoder.VisualUtils;
import app.videoencoder.VisualizerView;

import app.visualizer3.BarWaveView;
import app.visualizer3.CoverVisualizerView;
import app.visualizer3.RadialWaveView;
import app.visualizer3.VisualizerView2;
import app.visualizer3.VisualizerView3;

import com.bumptech.glide.request.transition.Transition;

/**
 * Activity state lives in package-private fields shared by the many anonymous listeners, timers
 * and background threads that onCreate sets up.
 */
public class VisualizerVer1 extends AppCompatActivity {
    cuRelative backgroundView;
    ImageView coverView;
    /**
     * The concrete view class is chosen in onCreate from the typedg extra; every style, preview
     * and render call goes through this reference.
     */
    VisualizerView visualizerView;
    /**
     * Created on a background thread 2 s after onCreate, so it stays null until then; onDestroy
     * checks for null before using it.
     */
    private Visualizer visualizer;
    /**
     * Drives the live preview at first; export cancels it and puts a capture timer here, and the
     * render thread later replaces that with a new preview timer.
     */
    private Timer timer;
    // The preview loop, run again by a new timer once an export is done.
    private TimerTask previewTask;
    /**
     * Most recent capture from the Visualizer, holding waveform or FFT bytes depending on the view
     * type. The preview task reads it and the export capture task copies it. It stays null until
     * the first capture arrives inside the track, and both timers test for that.
     */
    byte[] fftData;
    /**
     * True while the user is not dragging the position bar, so the preview may move it; false
     * during a drag so playback does not fight the finger.
     */
    private boolean seeking;
    SeekBar seekBar;
    ImageButton playButton;
    /**
     * Last bitmap rendered by the export thread, kept so it can be passed once more with the end
     * flag after the queue is empty.
     */
    Bitmap frame;
    /**
     * Divided by 1000 this is the frame rate used everywhere: timers tick every 1000 /
     * (captureInterval / 1000) ms, so 50000 gives 50 fps and 20 ms, and 25000 gives 25 fps and 40
     * ms. It is static, so a rate picked in the export dialog stays until onCreate sets it to
     * 50000 again.
     */
    public static int captureInterval = 25000;

    /**
     * Plays the private copy at audioPath; its position in milliseconds is the clock for preview,
     * capture and the trim checks.
     */
    MediaPlayer player;
    /**
     * Rebuilt each time a settings sheet is opened; null until the first one opens, which
     * onBackPressed checks.
     */
    SlideUp sheet;
    /**
     * Gates both preview drawing and export queueing. The capture callbacks clear it at track end,
     * as do export start, the capture timer's end and the render thread's end. onCreate, the play
     * button and export after restarting playback set it true.
     */
    boolean capturing;
    boolean sheetShown;
    /**
     * Queue of per-frame capture copies for export; a null entry means no capture existed at that
     * tick. The render thread takes entries from the front.
     */
    List pcmChunks;

    /**
     * Trim start and end in whole seconds, written live by the trim dialog's bars; endSec starts
     * at the track length.
     */
    int startSec;
    int endSec;
    /**
     * Track length in whole seconds, used as the maximum of both trim bars.
     */
    int durationSec;
    /**
     * Unblurred source image, kept for re-blurring from the blur bar and as the base for colour
     * fills; auto_set_bg sets it to null.
     */
    Bitmap coverBitmap;
    boolean initialized;
    /**
     * The typedg extra, passed to renderToBitmap for every exported frame.
     */
    String bgType;
    /**
     * Set when export rendering starts and cleared by the encoder's completion callback.
     */
    boolean muxing;
    String outputPath;
    View touchedView;
    // Read in the render thread's wait loop; volatile so that loop sees the capture timer's writes.
    volatile boolean renderDone = false;
    /**
     * Path of the private copy of the chosen audio; both playback and the FFmpeg audio input read
     * it.
     */
    String audioPath;
    RelativeLayout container;

    /**
     * Moves the touched view with one finger, keeping the point where it was grabbed under the
     * finger. Events with more than one pointer are consumed but move nothing, since true is
     * returned in every case.
     */
    private final class DragTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch (View view, MotionEvent event){
            touchedView = view;
            switch (event.getPointerCount()) {
                case 1: {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        // the pointer is in contact with the screen; falls through to move the view
                        case MotionEvent.ACTION_DOWN: {
                            // Offset between the view's position and the finger in screen
                            // coordinates. Example: a view at x=100 grabbed at raw x=160 gives
                            // -60, and a move to raw x=200 puts the view at 140.
                            downX = view.getX() - event.getRawX();
                            downY = view.getY() - event.getRawY();
                        }
                        // a pressed pointer has moved
                        case MotionEvent.ACTION_MOVE: {
                            view.setX(event.getRawX() + downX);
                            view.setY(event.getRawY() + downY);
                            break;
                        }
                    }
                }
            }
            // Returning true claims the gesture, so later move events keep reaching this listener.
            return true;
        }

        /**
         * Grab offsets from ACTION_DOWN, kept between events because each view has its own
         * listener instance.
         */
        private float downX;
        private float downY;
    }

    /**
     * Keeps the trim end after the trim start. It records the bar's value when a drag begins and
     * puts it back if the drag ends at or before the start bar's value.
     */
    private class EndTrimListener implements
            SeekBar.OnSeekBarChangeListener {
        /**
         * One-slot array shared with the start bar's listener; each drag overwrites it, which
         * works because only one bar is dragged at a time.
         */
        private int[] previousProgress;
        private TextView endTrimText;
        private SeekBar startBar;

        public EndTrimListener(TextView endTrimText, int[] previousProgress, SeekBar startSeekBar) {
            startBar = startSeekBar;
            this.previousProgress = previousProgress;
            this.endTrimText = endTrimText;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Equal values are rejected too, so a trim spans at least one second. Example: with
            // start at 30, dragging the end from 90 to 20 shows a toast and returns the bar to 90.
            if (seekBar.getProgress() <= startBar.getProgress()) {
                Toast.makeText(VisualizerVer1.this, "زمان پایان باید از زمان شروع بیشتر باشد", Toast.LENGTH_LONG).show();
                // setProgress fires onProgressChanged, which writes the restored value back into
                // endSec and the label.
                seekBar.setProgress(previousProgress[0]);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            previousProgress[0] = seekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (progress >= 0) {
                // Formats seconds as mm:ss with minutes wrapping at 60, so 3725 s shows 02:05 and
                // the hour is dropped.
                endTrimText.setText(String.format(Locale.ENGLISH, "%02d", progress / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", progress % 60));
                // Written on every change, including mid-drag, so endSec can briefly hold a value
                // that is undone when the drag ends.
                endSec = progress;

            }

        }
    }

    /**
     * Mirror of EndTrimListener for the start bar: a drag ending at or after the end bar's value
     * is undone.
     */
    private class StartTrimListener implements
            SeekBar.OnSeekBarChangeListener {
        private int[] previousProgress;
        private SeekBar endSeekBar;
        private TextView startTrimText;

        public StartTrimListener(TextView startTrimTextView, int[] previousProgressArr, SeekBar endSeekBarObj) {
            startTrimText = startTrimTextView;
            previousProgress = previousProgressArr;
            endSeekBar = endSeekBarObj;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: with end at 60, dragging the start from 10 to 75 shows a toast and returns
            // the bar to 10, whose change callback resets startSec.
            if (seekBar.getProgress() >= endSeekBar.getProgress()) {
                Toast.makeText(VisualizerVer1.this, "زمان شروع باید از زمان پایان عقبتر باشد", Toast.LENGTH_LONG).show();
                seekBar.setProgress(previousProgress[0]);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            previousProgress[0] = seekBar.getProgress();

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (progress >= 0) {
                startTrimText.setText(String.format(Locale.ENGLISH, "%02d", progress / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", progress % 60));
                // startSec also offsets the export frame numbers and the FFmpeg audio seek, so it
                // is kept in seconds.
                startSec = progress;

            }

        }
    }

    /**
     * Builds a fresh trim dialog each time, seeding both bars and labels from the current startSec
     * and endSec. The listeners write straight into those fields, so there is no confirm step and
     * dismissing the dialog keeps the last values.
     */
    private void showTrimDialog(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_trim);
        SeekBar startSeekBar = dialog.findViewById(R.id.startBarDialog);
        SeekBar endSeekbArr = dialog.findViewById(R.id.endBarDialog);
        // Both bars range over whole seconds from 0 to durationSec.
        startSeekBar.setMax(durationSec);
        endSeekbArr .setMax(durationSec);
        TextView startTrimView = dialog.findViewById(R.id.startTrimTextView);
        TextView endTrimView = dialog.findViewById(R.id.endTrimTextView);

        // Single slot handed to both listeners to hold the value a drag may be undone to.
        int[] previousProg = {0};
        startTrimView.setText( String.format(Locale.ENGLISH, "%02d", (startSec/60)%60)+ ":"+String.format(Locale.ENGLISH, "%02d", startSec%60));
        // Display end trim time
        endTrimView.setText(String.format(Locale.ENGLISH, "%02d", (endSec/60)%60)+":"+String.format(Locale.ENGLISH, "%02d", endSec%60));
        // Progress is set after setMax and before the listeners are attached; the labels were
        // filled just above, so no callback is needed here.
        startSeekBar.setProgress(startSec);
        endSeekbArr.setProgress(endSec);
        startSeekBar.setOnSeekBarChangeListener(new StartTrimListener(startTrimView, previousProg, endSeekbArr));
        endSeekbArr.setOnSeekBarChangeListener(new EndTrimListener(endTrimView, previousProg, startSeekBar));

        dialog.show();
    }


    /**
     * Chains the image picker into a UCrop square crop and then applies the result. Pick 8585
     * leads to crop 22, which sets the cover; pick 8586 leads to crop 64, which blurs the image
     * into the background. -1 is Activity.RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8585 && resultCode == -1) {
            // Both crops write the same cache file, cropped 1:1 and capped at a square the width
            // of the screen.
            UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "bg.png")))
                    .withAspectRatio(1F, 1F)
                    .withMaxResultSize(VisualUtils.getScreenWidth(this), VisualUtils.getScreenWidth(this))
                    .start(this, 22);
        }
        if (requestCode == 8586 && resultCode == -1) {
            UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "bg.png")))
                    .withAspectRatio(1F, 1F)
                    .withMaxResultSize(VisualUtils.getScreenWidth(this), VisualUtils.getScreenWidth(this))
                    .start(this, 64);
        }
        if (resultCode == -1 && requestCode == 22)
            try {
                // Reads the cropped file back as a bitmap; a read failure is only logged and the
                // cover stays as it was.
                Bitmap resultUri = MediaStore.Images.Media.getBitmap(this.getContentResolver(), UCrop.getOutput(data));
                setCoverImage(resultUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        else if (resultCode == 96) {
            Throwable cropError = UCrop.getError(data);
        }
        // Through applyBlur this branch also stores the crop in coverBitmap, so later blur changes
        // and colour fills start from it.
        if (resultCode == -1 && requestCode == 64)
            try {
                coverBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), UCrop.getOutput(data));
                setBlurBackground(coverBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the image at once and its blurred version when Glide delivers it. The sharp bitmap
     * goes to the visualizer background right away. Glide then blurs it with the given radius,
     * resizes it to a screen-width square and puts the result into coverView and the visualizer
     * background.
     */
    public void applyBlur(Bitmap bitmap, int blur) {
        int width = VisualUtils.getScreenWidth(VisualizerVer1.this);
        com.bumptech.glide.Glide.with(this).asBitmap()
                .load(bitmap)
                .apply(RequestOptions
                        .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(blur)))
                .override(width, width)
                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                    // Reached only through onResourceReady, which receives an untyped Object
                    // because the target is declared without a type argument.
                    public void onBitmapReady(Bitmap resource, Transition transition) {
                        coverView.setImageBitmap(resource);
                        visualizerView.setbackground(resource);
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onBitmapReady((Bitmap) resource, transition);
                    }
                });
        // Runs before the Glide result arrives, so the view shows the sharp image until the
        // blurred one replaces it.
        visualizerView.setbackground(bitmap);
        // Keeps the unblurred source so the blur bar always blurs the original, not an already
        // blurred copy.
        coverBitmap = bitmap;
    }

    public void movebackground(View v) {
    }

    /**
     * Fixed blur radius of 20 for new covers and picked backgrounds; the blur bar passes its own
     * value instead.
     */
    public void setBlurBackground(Bitmap bitmap) {
        applyBlur(bitmap, 20);
    }

    /**
     * Stretches a bitmap to exactly the target size without keeping its aspect ratio. The bitmap
     * is drawn centred on the target, and the canvas is scaled about the centre by the width and
     * height ratios. Example: 500x250 into 1000x1000 gives ratios 2 and 4. The image sits at x
     * 250..750 and y 375..625, and scaling about (500,500) maps it to 0..1000 both ways.
     */
    public Bitmap fitBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {

        Bitmap bitmap1 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        float ww = (float) targetWidth / bitmap.getWidth();
        float hh = (float) targetHeight / bitmap.getHeight();
        float rw = ((float) targetWidth) / 2;
        float rh = ((float) targetHeight) / 2;
        Matrix m = new Matrix();
        m.setScale(ww, hh, rw, rh);
        Canvas canvas = new Canvas(bitmap1);
        canvas.setMatrix(m);
        // Bitmap filtering smooths the pixels when the image is scaled.
        canvas.drawBitmap(bitmap, rw - ((float) bitmap.getWidth() / 2), rh - ((float) bitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap1;

    }

    public void setCoverImage(Bitmap bitmap) {
        visualizerView.setCover(bitmap);

    }

    /**
     * Starts the export render thread. It drains pcmChunks, rendering and encoding one frame per
     * entry, until the queue is empty and the capture timer has set renderDone. It then ends the
     * encoder, waits 3 s, restarts the preview timer and posts the audio step to the UI thread.
     * width and height are the square size picked in the export dialog.
     */
    public void startRender(ProgressDialog[] dialogs, int width, int height) {

        muxing = true;
        // Output goes to DCIM/visu on external storage, named visu_ plus the current time in
        // milliseconds.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "visu");
        File file = new File(f.getPath() + File.separator + "visu_" + new Date().getTime() + ".mp4");

        if (!f.exists()) {
            f.mkdirs();
        }
        // The loop polls the shared queue until capture ends, so it runs off the UI thread.
        new Thread(() -> {
            VisualUtils.logDebug("befor mux");
            int m = 0;
            // The completion callback dismisses whichever dialog is in dialogs[0] when it runs and
            // clears muxing.
            VideoEncoder visualMaker = new VideoEncoder(this, visualizerView.getWidth(), () -> {
                runOnUiThread(new DismissDialogTask(dialogs));
                muxing = false;
                HomePageActivity.isTutorialShown=true;
                VisualUtils.logDebug("force720");
            });
            int pcma = 1;
            // Both conditions matter: renderDone alone would drop frames still queued, and an
            // empty queue alone would stop before capture ends. While the queue is empty the loop
            // keeps checking without sleeping.
            while (pcmChunks.size() != 0 || !renderDone) {
                if (pcmChunks.size() > 0) {
                    // Takes and removes the oldest entry, so frames are encoded in capture order.
                    // Only this thread removes and the timer only appends, so the read and the
                    // removal see the same entry.
                    byte[] b = (byte[]) pcmChunks.get(0);
                    pcmChunks.remove(pcmChunks.get(0));
                    // A null entry, queued before any capture existed, becomes 512 zero bytes so a
                    // frame is still drawn.
                    if (b == null)
                        b = new byte[512];
                    // The frame number is startSec times the frame rate plus the frames rendered
                    // so far. Example: startSec 10 at 50 fps gives 500 for the first frame and 501
                    // for the next.
                    frame = visualizerView.renderToBitmap(b, startSec *captureInterval/ 1000 + m,bgType);
                    // Posts progress in steps of 50 rather than per frame, so the UI thread is
                    // posted to rarely; the dialog's maximum is the expected frame count.
                    if (progressCount >= 50) {
                        progressCount = 0;
                        runOnUiThread(()->{
                            dialogs[0].setProgress(dialogs[0].getProgress() + 50);
                        });

                    } else
                        progressCount++;
                    // The first frame starts the encoder with the output path and chosen size and
                    // is then encoded; later frames are only encoded. An IOException here is only
                    // logged.
                    if (pcma == 1) {
                        try {
                            visualMaker.startEncodingWithSize(frame, file.getAbsolutePath(), width, height);
                            visualMaker.encodeFrame(frame, false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        pcma = 0;
                    } else
                        visualMaker.encodeFrame(frame, false);
                    m++;
                }

            }
            VisualUtils.logDebug("end data");
            // Passes the last rendered frame once more with the end flag set to true, after the
            // queue has been drained.
            visualMaker.encodeFrame(frame, true);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Stops playback after export. With capturing false the restarted preview stays idle
            // until the play button sets it true again.
            player.pause();
            capturing = false;
            // A fresh Timer runs previewTask again at the current rate. previewTask was cancelled
            // along with the old timer, but calling its run from a new TimerTask is a plain method
            // call.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    previewTask.run();
                }
            }, 0, 1000 / (captureInterval/1000));


            try {
                // Replaces the render progress dialog with a spinner for the audio step and then
                // starts that step; both are posted, so they run on the UI thread in that order.
                runOnUiThread(new ShowMuxDialogTask(this,dialogs));

            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new MuxTask(this,file,dialogs));
        }).start();
    }

    /**
     * Frames since the last progress post; it is a field, so its count carries over from one
     * export to the next.
     */
    int progressCount = 0;


    /**
     * Closes an open settings sheet instead of leaving the activity; with no sheet, or none shown,
     * back works as usual.
     */
    @Override
    public void onBackPressed() {
        if(sheet==null) super.onBackPressed();
        else if (sheetShown ) {
            sheetShown = false;
            sheet.hide();
            // Restores the order that opening a sheet changed by bringing test_linear to the
            // front.
            findViewById(R.id.arezess).bringToFront();
        }
        else super.onBackPressed();
    }

    /**
     * Sets up playback, the visualizer view, the preview timer and all editing controls. The
     * intent must carry addressmu, the path of the source audio; typedg, the view type; and obj, a
     * ThemeStyle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visulizer_1);
        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }catch (Exception ignored){

        }

        String addressmu = getIntent().getStringExtra("addressmu");
        // The same extra is read twice: address feeds the copy, and addressmu feeds the later
        // artwork reads.
        String address = getIntent().getStringExtra("addressmu");
        // Keeps the source extension with its dot, e.g. /x/song.mp3 becomes temp.mp3 in the files
        // directory, so each run overwrites one private copy.
        String destinationPath = getFilesDir().getAbsolutePath() + File.separator + "temp" + address.substring(address.lastIndexOf("."));
        File destinationFile = new File(destinationPath);

        // Deletes an earlier copy before copying. A failed copy is only logged, and the player
        // then opens whatever is at destinationPath.
        if (destinationFile.exists()) {
            destinationFile.delete();
        }

        try {
            VisualUtils.copyFile(new File(address), destinationFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioPath = destinationPath;

        // Resets the shared static scale factors to 1 for this screen.
        MainVisualizer.sizeScale = 1F;
        MainVisualizer.widthScale = 1F;


        int extIndex = addressmu.lastIndexOf(46);
        if (extIndex > 0)
            addressmu.substring(extIndex + 1);
        outputPath = null;

        // Keeps the screen on during preview and export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sheetShown = false;
        // capturing true lets the preview task draw as soon as capture data appears.
        capturing = true;
        initialized = true;
        seekBar = findViewById(R.id.seekBar);
        playButton = findViewById(R.id.btnPlayPause);
        // Creates a visu folder at the root of external storage; export writes to DCIM/visu
        // instead.
        String muf = Environment.getExternalStorageDirectory() + "/visu";
        if (!new File(muf).exists()) {
            new File(muf).mkdirs();
        }
        container = findViewById(R.id.canvasView);
        bgType = getIntent().getExtras().getString("typedg");
        String bgtypename = getIntent().getExtras().getString("typedg");
        VisualUtils.logDebug(" befor visualizer creation "+bgtypename);
        boolean wavec=false;
        boolean fftc=true;
        // Picks the view class for typedg; every branch makes the view draggable. wavec and fftc
        // choose whether the Visualizer delivers waveform or FFT bytes: waveform for
        // lineWave_circle, tape_main and line_tape, FFT for the rest. A type matching no case
        // leaves visualizerView null.
        switch (bgtypename) {

            case "lineWave_circle":
                RadialWaveView rw = new RadialWaveView(this);
                rw.setDensity(0.7f);
                rw.setAnimationSpeed(AnimationSpeed.SLOW);
                wavec=true;
                fftc=false;
                visualizerView = rw;
                visualizerView.setOnTouchListener(new DragTouchListener());
                break;
            case "tape_main":
                visualizerView = new BarWaveView(this,"tape_main");
                visualizerView.setOnTouchListener(new DragTouchListener());
                wavec=true;
                fftc=false;
                break;
            case "line_soft":
                visualizerView = new CoverVisualizerView(this,"line_soft");
                visualizerView.setOnTouchListener(new DragTouchListener());
                fftc=true;
                break;
            case "line_tape":
                visualizerView = new BarWaveView(this,"line_tape");
                visualizerView.setOnTouchListener(new DragTouchListener());
                wavec=true;
                fftc=false;
                break;
            case "redview":
                visualizerView = new app.visualizer3.VisualizerView(this, "redview");
                visualizerView.setOnTouchListener(new DragTouchListener());
                fftc=true;
                break;
            case "redview_cross":
                visualizerView = new VisualizerView2(this,"redview_cross");
                visualizerView.setOnTouchListener(new DragTouchListener());
                fftc=true;
                break;
            case "redview_line":
                visualizerView = new VisualizerView3(this, "redview_line");
                visualizerView.setOnTouchListener(new DragTouchListener());
                fftc=true;
                break;
        }
        // Default preview and export rate of 50 fps, replacing any value left in the static field.
        captureInterval=50000;
        VisualUtils.logDebug("visualizer created");
        container.addView(visualizerView);
        VisualUtils.logDebug("visualizer added");
        coverView = findViewById(R.id.coverView);
        // Reads embedded artwork from the private copy; a track without artwork falls back to the
        // darkback drawable.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        byte[] embeddedCover = mmr.getEmbeddedPicture();
        try { mmr.release(); } catch (IOException ignored) { }
        if (embeddedCover != null) {

            Bitmap songImage;
            songImage = BitmapFactory.decodeByteArray(embeddedCover, 0, embeddedCover.length);
            // Covers wider than 1080 px are scaled to a width of 1080 before use.
            if (songImage.getWidth() > 1080) {
                songImage = VisualUtils.scaleToWidth(songImage, 1080);
                VisualUtils.logDebug("old_V :" + "resize cover");
            }
            // The same image becomes the sharp cover and, through setBlurBackground, the blurred
            // background and coverBitmap.
            setCoverImage(songImage);
            setBlurBackground(songImage);

        } else {
            Bitmap songImage = BitmapFactory.decodeResource(getResources(), R.drawable.darkback);

            setCoverImage(songImage);
            setBlurBackground(songImage);
        }
        VisualUtils.logDebug("setcoverbit ");
        backgroundView = findViewById(R.id.background);
        // Playback starts at once, and the play button shows the pause icon to match.
        player = VisualUtils.createMediaPlayer(audioPath);
        timer = new Timer();
        player.start();
        VisualUtils.logDebug("mediaPlayer.start() ");
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        // Durations are whole seconds, truncated: a 125400 ms track gives 125, which is also the
        // default trim end.
        endSec = player.getDuration() / 1000;
        durationSec=player.getDuration() / 1000;
        startSec=0;
        // Shared by the capture timer, which adds, and the render thread, which takes.
        pcmChunks = Collections.synchronizedList(new ArrayList<byte[]>());
        // Effectively final copies so the anonymous thread below can read the flags.
        boolean finalWavec = wavec;
        boolean finalFftc = fftc;
        // Attaches the Visualizer after a 2 s delay on a separate thread; if the activity was
        // destroyed in the meantime, nothing is created.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isDestroyed()) return;
                visualizer = new Visualizer(player.getAudioSessionId());
                // Capture size is half the largest the device supports; getCaptureSizeRange
                // returns the minimum and the maximum.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1] / 2);
                visualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            @Override
                            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                              int samplingRate) {
                                // Both callbacks work alike: inside the track they publish the
                                // bytes, and at or past the end they clear capturing. Any
                                // exception is ignored.
                                try {
                                    // Position 0 is excluded, so nothing is stored before playback
                                    // has moved.
                                    if (player.getCurrentPosition() <= player.getDuration() && player.getCurrentPosition() > 0) {
                                        fftData = bytes;
                                    } else if (player.getCurrentPosition() >= player.getDuration()) {
                                        capturing = false;
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                         int samplingRate) {
                                try {
                                    if (player.getCurrentPosition() <= player.getDuration() && player.getCurrentPosition() > 0) {
                                        fftData = bytes;
                                    } else if (player.getCurrentPosition() >= player.getDuration()) {
                                        capturing = false;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, Visualizer.getMaxCaptureRate(), finalWavec, finalFftc);
                VisualUtils.logDebug("visulizer setted ");
                // Capture begins only once enabled, at the highest rate the device allows.
                visualizer.setEnabled(true);
            }
        }).start();

        visualizerView.attachPlayer(player,visualizer);
        // Lets the preview drive the position bar until a drag starts.
        seeking = true;
        // The bar counts whole seconds, like the trim bars.
        seekBar.setMax(player.getDuration() / 1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = true;
                // A drag while paused only moves the bar; the player position stays where it was.
                if (player.isPlaying()) {
                    player.seekTo(seekBar.getProgress() * 1000);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Live preview: on each tick with capture data and capturing set, the UI thread moves the
        // position bar unless it is being dragged. It then passes a copy of fftData and a frame
        // number to the view, and switches the icon to play within 100 ms of the end. The period
        // is 1000 / fps ms, and exceptions in the UI step are ignored.
        timer.schedule(previewTask = new TimerTask() {
            @Override
            public void run() {
                if (fftData != null) {
                    if (capturing) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (seeking)
                                        seekBar.setProgress(player.getCurrentPosition() / 1000);

                                    // The frame number is whole seconds played times fps, e.g.
                                    // 12345 ms at 50 fps gives 12 * 50 = 600. The clone gives the
                                    // view its own array.
                                    visualizerView.updateWave(fftData.clone(), (player.getCurrentPosition() / 1000*(captureInterval/1000)));
                                    movebackground(coverView);
                                    if (player.getCurrentPosition() + 100 >= player.getDuration())
                                        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
        }, 0, 1000 / (captureInterval/1000));

        // Toggles playback; starting also sets capturing, which turns the preview back on after an
        // export left it false.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    player.start();
                    capturing = true;
                    playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                }
            }
        });

        // Host for whichever settings sheet is open; each opener clears it first, so only one
        // sheet's views exist at a time.
        ViewGroup parent = findViewById(R.id.viewgrop);

        // Image sheet: pick a cover or background image, set blur strength, use the track artwork,
        // or apply a colour fill.
        findViewById(R.id.open_setting).setOnClickListener(v -> {
            parent.removeAllViews();
            View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_settings, parent);
            sheetView.findViewById(R.id.change_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // The result reaches onActivityResult, which crops it and sets the cover.
                    startActivityForResult(photoPickerIntent, 8585);
                }
            });
            sheetView.findViewById(R.id.change_Background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // The result is cropped and then blurred into the background.
                    startActivityForResult(photoPickerIntent, 8586);
                }
            });

            // Looked up on the activity, which finds it because the sheet is inflated into parent
            // inside the activity layout.
            SeekBar blurSeek = findViewById(R.id.blur_seek);
            blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Blur is applied only on release, only for a positive value and only when a
                    // source image is stored; a value of 0 does nothing.
                    if(coverBitmap!=null&&seekBar.getProgress()>0)
                        applyBlur(coverBitmap,seekBar.getProgress());
                    else if (coverBitmap == null)
                        seekBar.getProgress();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
            });

            sheetView.findViewById(R.id.auto_set_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when no source image is stored, e.g. after auto_set_bg has cleared
                    // it.
                    if (coverBitmap==null) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        // Reads the original path from the intent, not the private copy; the
                        // artwork is then stretched to a screen-width square by fitBitmap.
                        mmr.setDataSource(addressmu);
                        byte[] embeddedCover = mmr.getEmbeddedPicture();
                        try { mmr.release(); } catch (IOException ignored) { }
                        if (embeddedCover != null) {
                            Bitmap songImage;
                            songImage = BitmapFactory.decodeByteArray(embeddedCover, 0, embeddedCover.length);
                            songImage = fitBitmap(songImage, VisualUtils.getScreenWidth(VisualizerVer1.this), VisualUtils.getScreenWidth(VisualizerVer1.this));

                            setCoverImage(songImage);
                            coverBitmap = songImage;
                        } else {
                            Bitmap songImage = BitmapFactory.decodeResource(getResources(), R.drawable.darkback);
                            setCoverImage(songImage);
                            coverBitmap = songImage;
                        }
                    }
                }
            });

            sheetView.findViewById(R.id.auto_set_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the cover from the track artwork, or darkback if there is none, then
                    // clears coverBitmap, so the blur bar stops acting and a colour fill draws on
                    // a blank square.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(addressmu);
                    byte[] embeddedCover = mmr.getEmbeddedPicture();
                    try { mmr.release(); } catch (IOException ignored) { }
                    if (embeddedCover != null) {
                        Bitmap songImage;
                        songImage = BitmapFactory.decodeByteArray(embeddedCover, 0, embeddedCover.length);
                        songImage = fitBitmap(songImage, VisualUtils.getScreenWidth(VisualizerVer1.this), VisualUtils.getScreenWidth(VisualizerVer1.this));

                        setCoverImage(songImage);

                    } else {
                        Bitmap songImage = BitmapFactory.decodeResource(getResources(), R.drawable.darkback);
                        setCoverImage(songImage);

                    }
                    coverBitmap = null;
                }
            });
            ImageButton picker = sheetView.findViewById(R.id.color_picker_change_img);
            picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colour fill: the picked colour is drawn over the whole copy, so an opaque
                    // colour hides the image and a translucent one tints it. The result becomes
                    // the visualizer's blurry background and the cover view's image.
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showValue(true)
                            .showIndicator(true);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver(){
                        @Override
                        public void onColorPicked(int color) {
                            Bitmap bg;
                            try {
                                // A mutable ARGB_8888 copy is drawn on, so coverBitmap itself
                                // stays unchanged. With no cover (auto_set_bg clears it) the
                                // colour fills a screen-wide square.
                                bg = coverBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            } catch (Exception e) {
                                bg = Bitmap.createBitmap(VisualUtils.getScreenWidth(VisualizerVer1.this), VisualUtils.getScreenWidth(VisualizerVer1.this), Bitmap.Config.ARGB_8888);

                            }
                            Canvas canvas = new Canvas(bg);
                            canvas.drawColor(color);
                            visualizerView.setBlurrybg(bg);
                            coverView.setImageBitmap(bg);
                        }
                    });

                }
            });
            // r1 shows the cover layout and clears any colour filter on coverView; r2 hides the
            // cover layout and shows the colour picker button.
            final RadioGroup radioGroup = sheetView.findViewById(R.id.findBGBARfragment);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.r1) {
                        picker.setVisibility(View.GONE);
                        VisualizerVer1.this.findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
                        coverView.setColorFilter(null);
                    } else if (checkedId == R.id.r2) {
                        picker.setVisibility(View.VISIBLE);
                        VisualizerVer1.this.findViewById(R.id.cover_layout).setVisibility(View.GONE);
                    }
                }
            });
            // A new SlideUp is built on each opening; it starts hidden and is shown at once.
            sheet = new com.mancj.slideup.SlideUpBuilder(sheetView)
                    .withStartState(SlideUp.State.HIDDEN)
                    .withGravity(Gravity.BOTTOM)
                    .build();
            // test_linear is brought to the front when a sheet opens; closing the sheet brings
            // arezess forward again.
            this.findViewById(R.id.test_linear).bringToFront();
            sheetShown = true;
            sheet.show();


            sheetView.findViewById(R.id.backsheet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetShown = false;
                    sheet.hide();
                    findViewById(R.id.arezess).bringToFront();
                }
            });
        });

        // Text sheet: title, subtitle, text size and colours. Each change reads the view's
        // ThemeStyle, sets one field and applies it again with applyProps.
        findViewById(R.id.open_textsetting).setOnClickListener(view -> {
            parent.removeAllViews();
            View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_text_setting, parent);
            ImageButton firstColor=sheetView.findViewById(R.id.really_in_vid_color);
            ImageButton secondColor=sheetView.findViewById(R.id.really_in_vid_color2);
            // The name and author fields are looked up on the activity, not on the sheet view.
            EditText singerEt=findViewById(R.id.et_enter_author);
            EditText sizeText=sheetView.findViewById(R.id.et_text_size);
            EditText titleEditText=findViewById(R.id.et_enter_name);
            titleEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ThemeStyle tg=visualizerView.getTg();
                    tg.title= s.toString();
                    visualizerView.applyProps(tg);
                }
            });
            firstColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle tg=visualizerView.getTg();
                            tg.titleColor= color;
                            visualizerView.applyProps(tg);
                        }
                    });

                }
            });

            secondColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);
                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle tg=visualizerView.getTg();
                            tg.subtitleColor= color;
                            visualizerView.applyProps(tg);
                        }
                    });

                }
            });

            singerEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ThemeStyle tg=visualizerView.getTg();
                    tg.subtitle= s.toString();
                    visualizerView.applyProps(tg);
                }
            });

            sizeText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ThemeStyle tg=visualizerView.getTg();
                    // The size is passed as raw text, so parsing and empty input are left to
                    // ThemeStyle.setTextSize.
                    tg.setTextSize(s.toString());
                    visualizerView.applyProps(tg);
                }
            });

            // This picker sets the theme's backgroundColor.
            sheetView.findViewById(R.id.et_text_pos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);
                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle tg=visualizerView.getTg();
                            tg.backgroundColor= color;
                            visualizerView.applyProps(tg);
                        }
                    });

                }
            });

            sheet = new com.mancj.slideup.SlideUpBuilder(sheetView)
                    .withStartState(SlideUp.State.HIDDEN)
                    .withGravity(Gravity.BOTTOM)
                    .build();
            this.findViewById(R.id.test_linear).bringToFront();
            sheetShown = true;
            sheet.show();


            sheetView.findViewById(R.id.backsheet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetShown = false;
                    sheet.hide();
                    findViewById(R.id.arezess).bringToFront();
                }
            });
        });


        // Style sheet: toggles for border, second border and screen shadow, plus colour bars and
        // pickers. Some controls apply through setprop and others through applyProps, as written
        // for each one.
        findViewById(R.id.open_style).setOnClickListener(v -> {
            parent.removeAllViews();
            View sheetView = LayoutInflater.from(this).inflate(R.layout.buttom_style, parent);
            sheet = new com.mancj.slideup.SlideUpBuilder(sheetView)
                    .withStartState(SlideUp.State.HIDDEN)
                    .withGravity(Gravity.BOTTOM)
                    .build();
            this.findViewById(R.id.test_linear).bringToFront();
            sheetShown = true;
            sheet.show();
            CheckBox bg = sheetView.findViewById(R.id.is_enable_border);
            CheckBox secondBar= sheetView.findViewById(R.id.is_enable_secondBorder);
            CheckBox screen= sheetView.findViewById(R.id.is_enableshie);
            ColorSeekBar c1 = sheetView.findViewById(R.id.bgThickness);
            ColorSeekBar c1s = sheetView.findViewById(R.id.baricon);

            ColorSeekBar c1ss = sheetView.findViewById(R.id.borderThickness);
            ColorSeekBar c2ss = sheetView.findViewById(R.id.border_2Thickness);
            ColorSeekBar c3 = sheetView.findViewById(R.id.screenShadow);
            ColorSeekBar font_c2 = sheetView.findViewById(R.id.fontColor);
              // A zero colour marks a feature as off, so each box starts checked only when its
              // colour is non-zero. The box listeners are attached after this, so these setChecked
              // calls do not fire them.
              if (visualizerView.getTg() != null && visualizerView.getTg().borderColor != 0)
                bg.setChecked(true);
            if (visualizerView.getTg() != null && visualizerView.getTg().secondBorderColor != 0)
                secondBar.setChecked(true);
            if (visualizerView.getTg() != null && visualizerView.getTg().screenColor != 0)
                screen.setChecked(true);
            screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking zeroes both screen and shadow colours; checking sets black screen
                    // and white shadow.
                    if (!isChecked) {
                        ThemeStyle prop=visualizerView.getTg();
                        prop.screenColor = 0;
                        prop.shadowColor = 0;
                        visualizerView.setprop(prop);
                    } else {
                        ThemeStyle prop=visualizerView.getTg();
                        prop.shadowColor = Color.WHITE;
                        prop.screenColor = Color.BLACK;
                        visualizerView.setprop(prop);
                    }
                }
            });
            secondBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (!isChecked) {
                        ThemeStyle prop=visualizerView.getTg();
                        prop.secondBorderColor = 0;
                        visualizerView.applyProps(prop);
                    } else {
                        ThemeStyle prop=visualizerView.getTg();
                        prop.secondBorderColor = Color.RED;
                        visualizerView.applyProps(prop);
                    }
                }
            });
            // The border toggle also sets or clears the background colour: red border on black, or
            // both zero.
            bg.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.borderColor = 0;
                    prop.backgroundColor = 0;
                    visualizerView.applyProps(prop);
                } else {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.borderColor = Color.RED;
                    prop.backgroundColor = Color.BLACK;
                    visualizerView.applyProps(prop);
                }
            });
            // c1 applies its colour through updateBorderColor rather than a direct field write.
            c1.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int color) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.updateBorderColor(color);
                    visualizerView.applyProps(prop);
                }
            });
            c1ss.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int color) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.secondBorderColor = color;
                    visualizerView.applyProps(prop);
                }
            });
            // The bars change these fields: c1s textColor, font_c2 barColor, c1ss
            // secondBorderColor, c2ss shadowColor and c3 screenColor.
            c1s.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int color) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.textColor = color;
                    visualizerView.setprop(prop);
                }
            });
            font_c2.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int color) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.barColor= color;
                    visualizerView.setprop(prop);
                }
            });
            c2ss.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int color) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.shadowColor = color;
                    visualizerView.setprop(prop);
                }
            });
            c3.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                @Override
                public void onColorChangeListener(int color) {
                    ThemeStyle prop=visualizerView.getTg();
                    prop.screenColor = color;
                    visualizerView.setprop(prop);
                }
            });
            sheetView.findViewById(R.id.et_shadow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second initialColor call replaces the red default, so the picker opens
                    // on the current shadow colour.
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .initialColor(visualizerView.getTg().shadowColor)
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle prop=visualizerView.getTg();
                            prop.shadowColor = color;
                            visualizerView.setprop(prop);
                        }
                    });

                }
            });
            sheetView.findViewById(R.id.nutshadpoy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the shadow picker, the second initialColor opens the picker on the
                    // current screen colour.
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .initialColor(visualizerView.getTg().screenColor)
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle prop=visualizerView.getTg();
                            prop.screenColor = color;
                            visualizerView.setprop(prop);
                        }
                    });

                }
            });
            sheetView.findViewById(R.id.border_pic_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);
                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle props=visualizerView.getTg();
                            props.borderColor = color;
                            visualizerView.applyProps(props);
                        }
                    });


                }
            });
            sheetView.findViewById(R.id.border_vid_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle props=visualizerView.getTg();
                            props.secondBorderColor = color;
                            visualizerView.applyProps(props);
                        }
                    });


                }
            });
            sheetView.findViewById(R.id.really_mid_barColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle prop=visualizerView.getTg();
                            prop.barColor= color;
                            visualizerView.setprop(prop);
                        }
                    });



                }
            });

            sheetView.findViewById(R.id.really_mid_txtColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    top.defaults.colorpicker.ColorPickerPopup.Builder builder = new top.defaults.colorpicker.ColorPickerPopup.Builder(VisualizerVer1.this)
                            .initialColor(Color.RED)
                            .enableBrightness(true)
                            .enableAlpha(true)
                            .okTitle("انتخاب")
                            .cancelTitle("لغو")
                            .showIndicator(true)
                            .showValue(false);

                    top.defaults.colorpicker.ColorPickerPopup dialog = builder.build();
                    dialog.show(v, new top.defaults.colorpicker.ColorPickerPopup.ColorPickerObserver() {
                        @Override
                        public void onColorPicked(int color) {
                            ThemeStyle prop=visualizerView.getTg();
                            prop.textColor= color;
                            visualizerView.setprop(prop);
                        }
                    });


                }
            });

            sheetView.findViewById(R.id.backsheet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetShown = false;
                    sheet.hide();
                    findViewById(R.id.arezess).bringToFront();
                }
            });

        });

        // Export dialog: lists the square sizes the encoder accepts, lets the user pick a size and
        // a frame rate, and starts the export.
        findViewById(R.id.open_Export).setOnClickListener(view -> {
            ArrayList arrayList = new ArrayList();
            // Candidates are the screen width, then 1080, 720, 640 and 480. Each is kept only if
            // checkSupported does not throw, so the list can be empty, or hold a repeat when the
            // screen width equals one of the others.
            int sizes[] = {VisualUtils.getScreenWidth(this), 1080, 720, 640, 480};
            for (int i = 0; i < sizes.length; i++) {
                try {
                    VideoEncoder.checkSupported(sizes[i], sizes[i]);
                    VisualUtils.logDebug("success  " + sizes[i]);
                    arrayList.add(sizes[i]);
                } catch (Exception e) {
                    VisualUtils.logDebug("failed " + sizes[i]);
                    e.printStackTrace();
                }
            }
            // One-slot arrays so the spinner listener can store the chosen size; width and height
            // always hold the same value.
            int[] heightEdit = {0};
            int[] widthEdit = {0};

            Dialog dial = new Dialog(VisualizerVer1.this);
            dial.setContentView(R.layout.encoder_prob);
            dial.show();
            Spinner s = dial.findViewById(R.id.spinner);
            ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
                    VisualizerVer1.this,
                    android.R.layout.simple_spinner_item, arrayList);
            s.setAdapter(adapter);
            s.setSelection(0);
            s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    heightEdit[0] = (int) arrayList.get(position);
                    widthEdit[0] = (int) arrayList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            RadioGroup durationRG = dial.findViewById(R.id.radioGroup2);
            RadioButton radioTenButton = dial.findViewById(R.id.second_radioButton);
            RadioButton radio25Button = dial.findViewById(R.id.first_radioButton);
            // first_radioButton selects 25 fps and second_radioButton 50 fps, written straight
            // into the static captureInterval.
            durationRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == radio25Button.getId()) {
                        captureInterval=25000;
                    } else if (checkedId == radioTenButton.getId())
                    {
                        captureInterval=50000;
                    }

                }
            });
            // Checks the button that matches the current rate; the listener is already attached,
            // so it writes the same value again.
            if(captureInterval==50000) radioTenButton.toggle();else radio25Button.toggle();

            Button gobtn = dial.findViewById(R.id.btn_run_export);
            // Starts export: pauses, resets the view, opens a progress dialog, swaps the preview
            // timer for the capture timer, rewinds, plays and starts the render thread. Any
            // exception here is only logged.
            gobtn.setOnClickListener(view1 -> {
                try {


                    player.pause();
                    renderDone = false;
                    VisualUtils.logDebug("first level");
                    visualizerView.reset();
                    visualizerView.attachPlayer(player,visualizer);
                    final ProgressDialog[] dialogs = {new ProgressDialog(VisualizerVer1.this)};
                    // The maximum is the expected frame count, e.g. a 30 s trim at 50 fps gives
                    // 1500.
                    dialogs[0].setMax((endSec - startSec)*captureInterval/1000);
                    dialogs[0].setCancelable(false);
                    dialogs[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialogs[0].setMessage("در حال ساخت");
                    dialogs[0].show();



                    // A cancelled Timer cannot be scheduled again, so the preview timer is
                    // replaced. This also stops preview drawing during export; the render thread
                    // starts the preview again when the video is made.
                    timer.cancel();
                    timer = new Timer();
                    // Holds the player position the capture task last read.
                    final int[] mCurrent = new int[1];
                    // Kept off while the timer is set up, and set true right after playback
                    // restarts.
                    capturing = false;
                    VisualUtils.logDebug("sec level");
                    // Capture task: while capturing, playing and inside [startSec, endSec)
                    // seconds, it queues one copy of fftData per tick, or null if none exists yet,
                    // so queue entries match video frames one to one. Once the position reaches
                    // 200 ms before endSec it pauses, marks capture done and cancels its timer.
                    // Example: endSec 60 stops at 59800 ms.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mCurrent[0] = player.getCurrentPosition();
                            if (capturing && mCurrent[0] >= startSec * 1000 && mCurrent[0] < endSec * 1000 && player.isPlaying()) {
                                // Arrays.copyOf takes a snapshot, because fftData is replaced by
                                // each new capture while the frame is rendered later.
                                if (fftData == null) pcmChunks.add(null); else
                                pcmChunks.add(Arrays.copyOf(fftData, fftData.length));
                            } else if (mCurrent[0] >= endSec * 1000 - 200) {
                                VisualUtils.logDebug("end");
                                player.pause();
                                capturing = false;
                                renderDone = true;
                                // The field timer holds this capture timer at this point.
                                timer.cancel();
                            }
                        }
                    };
                    // Positions are in milliseconds. If the player is past 3 ms it seeks to 3 s
                    // before the trim start, otherwise to the trim start itself; the capture task
                    // skips that lead-in because it lies before startSec.
                    if (player.getCurrentPosition() > 3)
                        player.seekTo((startSec - 3) * 1000);
                    else
                        player.seekTo(startSec * 1000);
                    // Fixed rate rather than fixed delay, so late ticks catch up and the frame
                    // count follows elapsed time.
                    timer.scheduleAtFixedRate(timerTask, 0, 1000 /(captureInterval/1000));
                    player.start();
                    capturing = true;

                    // The render thread starts at once and waits on the queue; renderDone was
                    // reset above, so it cannot end early.
                    startRender(dialogs, widthEdit[0], heightEdit[0]);
                    VisualUtils.logDebug("fo level");
                } catch (Exception e) {
                    VisualUtils.logDebug("render timer error "+e.getMessage()+"  ohhh nooo");
                }
            });
        });

        findViewById(R.id.open_Trimer_main).setOnClickListener(this::showTrimDialog);
        // The ThemeStyle from the intent takes the song name from AppPrefs as both title and
        // subtitle. It is applied once the view is laid out, through post, with setTg, setprop and
        // applyProps.
        ThemeStyle themeStyle= (ThemeStyle) getIntent().getExtras().getSerializable("obj");
        AppPrefs appPrefs = AppPrefs.instance;
        themeStyle.subtitle=appPrefs.getSongName();
        themeStyle.title=appPrefs.getSongName();
        visualizerView.post(new Runnable() {
            @Override
            public void run() {
                visualizerView.setTg(themeStyle);
                visualizerView.setprop(themeStyle);
                visualizerView.applyProps(themeStyle);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed. If the activity ends within the 2 s delay, visualizer is still
        // null and is never made. The order shown stops capture and playback before releasing the
        // player and then the Visualizer.
        try {
            timer.cancel();
            if (visualizer != null) visualizer.setEnabled(false);
            player.stop();
            player.release();
            if (visualizer != null) visualizer.release();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Dismisses whatever dialog is in the shared slot when it runs; the encoder's completion
     * callback posts it.
     */
    private static class DismissDialogTask implements Runnable {
        final ProgressDialog[] dialogs;

        DismissDialogTask(ProgressDialog[] dialogs) {
            this.dialogs = dialogs;
        }

        @Override
        public void run() {
            this.dialogs[0].dismiss();
        }
    }

    /**
     * Swaps the slot's progress dialog for a non-cancelable spinner-style one (style 0 is
     * ProgressDialog.STYLE_SPINNER). Later tasks holding the same array dismiss this new dialog.
     */
    private static class ShowMuxDialogTask implements Runnable {
        final VisualizerVer1 activity;
        final ProgressDialog[] dialogs;

        ShowMuxDialogTask(VisualizerVer1 activity, ProgressDialog[] progressDialogArr) {
            this.activity = activity;
            this.dialogs = progressDialogArr;
        }

        @Override
        public void run() {
            this.dialogs[0].dismiss();
            this.dialogs[0] = new ProgressDialog(this.activity);
            this.dialogs[0].setProgressStyle(0);
            this.dialogs[0].setMessage("در حال چسباندن موزیک");
            this.dialogs[0].setCancelable(false);
            this.dialogs[0].show();
        }
    }

    /**
     * Builds an FFmpegKit command that copies the rendered video stream and adds AAC audio from
     * audioPath, then runs it asynchronously; MuxCallback handles the result.
     */
    private static class MuxTask implements Runnable {
        final VisualizerVer1 activity;
        final File videoFile;
        final ProgressDialog[] dialogs;

        MuxTask(VisualizerVer1 visualizerVer1, File videoFile, ProgressDialog[] dialogs) {
            this.activity = visualizerVer1;
            this.videoFile = videoFile;
            this.dialogs = dialogs;
        }

        @Override
        public void run() {
            File file=new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "visu");
            // The output goes beside the silent video, named svisu_ plus the current time in
            // milliseconds.
            File file2 = new File(file.getPath() + File.separator + "s"
                    + "visu_" + new Date().getTime() + ".mp4");

            String absolutePath = videoFile.getAbsolutePath();
            String point = activity.startSec + "";
            String absolutePath3 = activity.audioPath;
            String absolutePath2 = file2.getAbsolutePath();
            // adds the audio track, starting at the trim start, to the rendered video
            String str =
               "-i "+videoFile.getAbsolutePath()+" -ss "+ activity.startSec + "  -i " + activity.audioPath + " -c:v copy -c:a aac -map 0:v:0 -map 1:a:0 -shortest "+file2.getAbsolutePath();
            // In the command above, -ss comes before the second -i, so it seeks only the audio
            // input, and -shortest ends the output with the shorter stream. This toast appears
            // before FFmpeg has run.
            Toast.makeText(activity, "با موفقیت ساخته شد", Toast.LENGTH_LONG).show();
            // executeAsync returns at once; the callback runs when the session completes.
            com.arthenica.ffmpegkit.FFmpegKit.executeAsync(str, new MuxCallback(this, file2));
        }
    }

    /**
     * Receives the finished session on an FFmpegKit thread and posts the result handling to the UI
     * thread, since that shows toasts and dismisses dialogs.
     */
    private static class MuxCallback implements com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback {
        private final VisualizerVer1.MuxTask task;
        private final File outputFile;

        public MuxCallback(MuxTask task, File outputFile) {
            this.task = task;
            this.outputFile = outputFile;
        }

        @Override
        public void apply(com.arthenica.ffmpegkit.FFmpegSession session) {
            task.activity.runOnUiThread(new MuxResultTask(this, session));
        }

    }

    /**
     * On success deletes the silent intermediate video, asks the media scanner to index the output
     * and dismisses the dialog. On failure it dismisses the dialog, shows an error toast and
     * leaves the intermediate file.
     */
    private static class MuxResultTask implements Runnable {
        final MuxCallback callback;
        final com.arthenica.ffmpegkit.FFmpegSession session;

        MuxResultTask(MuxCallback callback, com.arthenica.ffmpegkit.FFmpegSession session) {
            this.callback = callback;
            this.session = session;
        }

        @Override
        public void run() {
            VisualUtils.logDebug("return code finishhhhhhhh " + this.callback.task.activity.startSec + " " + this.session.getReturnCode());
            if (this.session.getReturnCode().isValueSuccess()) {
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(this.callback.task.activity, "با موفقیت ساخته شد", 1).show();
                MainVisualizer.sizeScale = 1.0f;
                this.callback.task.videoFile.delete();
                // Sends a MEDIA_SCANNER_SCAN_FILE broadcast for the output so media apps can list
                // it.
                this.callback.task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(this.callback.outputFile)));
                this.callback.task.dialogs[0].dismiss();
                return;
            }
            this.callback.task.dialogs[0].dismiss();
            Toast.makeText(this.callback.task.activity, "خطایی در اتصال صدا رخ داد", 1).show();
        }
    }

    /**
     * Scans one file through MediaScannerConnection: construction connects, the connected callback
     * starts the scan, and completion disconnects, so each instance serves one scan.
     */
    public static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection conn;
        private File file;

        public MediaScanner(Context context, File file) {
            this.file = file;
            conn = new MediaScannerConnection(context, this);
            conn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            conn.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            conn.disconnect();
        }
    }


}
