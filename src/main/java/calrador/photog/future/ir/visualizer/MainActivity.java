/*
 * Plays a chosen audio file under one of several animated visualizer views, lets the user restyle
 * them, and records the animation as a square video with the trimmed audio laid under it. onCreate
 * picks the view from the "typedg" extra and starts playback. After two seconds it attaches an
 * android Visualizer whose callbacks keep overwriting fftData, and a timer copies that buffer into
 * the view for the live preview. Rendering swaps that timer for one that queues a copy of fftData
 * per tick into pendingFrames while the trimmed span replays. A worker thread drains the queue
 * through renderFrame and VideoEncoder, then FFmpeg muxes the silent video with the audio.
 */
package calrador.photog.future.ir.visualizer;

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

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.yalantis.ucrop.UCrop;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;
import ir.tapsell.sdk.models.SdkPlatformEnum;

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

import jp.wasabeef.glide.transformations.BlurTransformation;
import calrador.photog.future.ir.visualizer.member.TagProperties;
import app.wavestyle.AnimationSpeed;
import calrador.photog.future.ir.visualizer.visualizers.CircleVisualizer;
import calrador.photog.future.ir.visualizer.visualizers.RedCrossVisualizer;
import calrador.photog.future.ir.visualizer.visualizers.RedLineVisualizer;
import calrador.photog.future.ir.visualizer.visualizers.RedVisualizer;
import calrador.photog.future.ir.visualizer.visualizers.SoftLineVisualizer;
import top.defaults.colorpicker.ColorPickerPopup;

/**
 * Fields here are shared by the UI thread, the Visualizer capture callbacks, the java.util.Timer
 * thread and the encoder thread started by startRendering, so several of them are written on one
 * thread and read on another.
 */
public class MainActivity extends AppCompatActivity {
    VisualizerView visualizerView;
    ImageView backgroundView;
    MediaPlayer mediaPlayer;
    private Visualizer audioVisualizer;
    /**
     * Drives the live preview at first, then is cancelled and replaced by the capture timer when a
     * render starts; onDestroy cancels whichever one is current.
     */
    private Timer frameTimer;
    /**
     * Gate for both timers: the preview timer only pushes data while it is true, and the capture
     * task only queues frames while it is true. Capture callbacks clear it once playback reaches
     * the end of the track.
     */
    boolean visualizerActive;
    /**
     * Latest capture buffer, FFT or waveform depending on the chosen view, replaced wholesale by
     * the Visualizer callbacks. It stays null until the first capture, which is why both timers
     * check it.
     */
    byte[] fftData;
    /**
     * Each entry is one video frame in capture order; a null entry marks a tick that arrived
     * before any capture data existed, and encodeFrames drops it without advancing the frame
     * index.
     */
    List<byte[]> pendingFrames;

    /**
     * Trim window in whole seconds. endSecond starts at the track length and both are changed live
     * by the trim dialog; capture, frame numbering and the FFmpeg audio offset all read them.
     */
    int startSecond;
    int endSecond;
    int durationSeconds;
    View lastTouchedView;
    String visualizerType;
    RelativeLayout visualizerContainer;
    SlideUp slidePanel;
    /**
     * False while the user drags the music seek bar, so the preview timer does not move the thumb
     * out from under the finger.
     */
    private boolean updatingSeekBar;
    ImageButton playButton;
    SeekBar musicSeekBar;
    /**
     * Unblurred source of the current background. The blur slider always re-blurs from this, so
     * repeated blurs do not stack; the default-cover button sets it back to null.
     */
    Bitmap originalCover;
    /**
     * Id of an ad that finished loading, kept until a successful export shows it; stays null if no
     * ad became available.
     */
    String pendingAdId;
    /**
     * Last frame handed to the encoder, written only by the encoder thread; the final encodeFrame
     * call reuses it as the closing frame.
     */
    Bitmap currentFrame;
    /**
     * Set by the capture timer thread and polled by the encoder thread, hence volatile. It is true
     * once capture has stopped, and the encoder loop ends only when it is true and the queue is
     * empty.
     */
    volatile boolean renderFinished = false;
    String audioPath;
    /**
     * Frames per second times 1000, so frameRate / 1000 gives fps: 25000 is 25 fps and 50000 is 50
     * fps. Static, so the render dialog's choice persists across instances.
     */
    public static int frameRate = 25000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
        }

        // Path of the audio file passed by the caller; the same extra is read again into audioPath
        // below, and the cover buttons reuse this copy.
        final String p = getIntent().getStringExtra("addressmu");
        // Static scale factors on another class, reset to 1 for each new session; a successful
        // export resets renderScale again.
        visualizerVer2.renderScale = 1;
        visualizerVer2.previewScale = 1;
        int dotPos = p.lastIndexOf(".");
        String extension = "";
        if (dotPos > 0) {
            extension = p.substring(dotPos + 1);
        }

        pendingAdId = null;
        // Keeps the display awake for the whole session, including long renders that play the
        // track in real time.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TapsellAdRequestOptions adOptions = new TapsellAdRequestOptions();
        adOptions.setSdkPlatform(SdkPlatformEnum.TAPSELL);
        adOptions.setCacheType(TapsellAdRequestOptions.CACHE_TYPE_CACHED);
        // Requests a cached ad as soon as the screen opens. Only the id is stored here; the ad is
        // shown after a successful mux, and a load error is ignored.
        Tapsell.requestAd(MainActivity.this, "YOUR_TAPSELL_ZONE_ID", adOptions, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(String s) {
                pendingAdId = s;
            }

            @Override
            public void onError(String s) {

            }
        });


        // panelOpen tells onBackPressed whether Back should close the slide-up panel instead of
        // leaving the screen.
        panelOpen = false;
        visualizerActive = true;
        ready = true;
        musicSeekBar = findViewById(R.id.musicseekbar);

        playButton = (ImageButton) findViewById(R.id.playstate);

        // Makes sure an external-storage directory exists before any output is written; mkdirs
        // creates missing parents as well.
        final String videopath = Environment.getExternalStorageDirectory() + "/visu";
        if (!new File(videopath).exists()) {
            new File(videopath).mkdirs();
        }

        visualizerContainer = (RelativeLayout) findViewById(R.id.visopan);
        // Kept for encodeFrames, which passes it to renderFrame.
        visualizerType = getIntent().getExtras().getString("typedg");
        final String typedg = getIntent().getExtras().getString("typedg");
        AppUtils.log(" befor visualizer creation " + typedg);

        // These two flags become the FFT and waveform arguments of setDataCaptureListener, so they
        // decide which of the two capture callbacks fires.
        boolean isFftVisual = false;
        boolean isWaveVisual = true;
        // The "typedg" extra must match one of these cases; the code after the switch uses
        // visualizerView with no null check. Tape and circle views take FFT data, the soft-line
        // and red views take waveform data, and every view gets a drag listener so it can be moved
        // on screen.
        switch (typedg) {
            case "tape_main":
            case "line_tape":
                visualizerView = new TapeVisualizer(MainActivity.this, typedg);
                visualizerView.setOnTouchListener(new DragTouchListener());
                isFftVisual = true;
                isWaveVisual = false;
                break;
            case "line_soft":
                visualizerView = new SoftLineVisualizer(MainActivity.this, typedg);
                visualizerView.setOnTouchListener(new DragTouchListener());
                isFftVisual = false;
                isWaveVisual = true;

                break;

            case "redview":
                visualizerView = new RedVisualizer(MainActivity.this, typedg);
                visualizerView.setOnTouchListener(new DragTouchListener());
                isFftVisual = false;
                isWaveVisual = true;
                break;
            case "redview_line":
                visualizerView = new RedLineVisualizer(MainActivity.this, typedg);
                visualizerView.setOnTouchListener(new DragTouchListener());
                isFftVisual = false;
                isWaveVisual = true;
                break;
            case "redview_cross":
                visualizerView = new RedCrossVisualizer(MainActivity.this, typedg);
                visualizerView.setOnTouchListener(new DragTouchListener());
                isFftVisual = false;
                isWaveVisual = true;
                break;
            case "lineWave_circle":
                // Density 0.7 and slow animation are set before the view is stored, so the
                // settings exist before it is first drawn.
                CircleVisualizer circleVisualizer = new CircleVisualizer(MainActivity.this);
                circleVisualizer.setDensity((float) 0.7);
                circleVisualizer.setAnimationSpeed(AnimationSpeed.SLOW);
                visualizerView = circleVisualizer;
                visualizerView.setOnTouchListener(new DragTouchListener());

                isFftVisual = true;
                isWaveVisual = false;
                break;


        }
        // Set before the preview timer is scheduled, so that timer keeps a period of 1000 / 50 =
        // 20 ms; later changes from the render dialog do not alter its period, only the frame
        // numbers it computes.
        frameRate = 50000;
        AppUtils.log("visualizer created");
        visualizerContainer.addView(visualizerView);
        AppUtils.log("visualizer added");

        backgroundView = (ImageView) findViewById(R.id.backgroundview);

        audioPath = getIntent().getStringExtra("addressmu");
        AppUtils.log("MediaMetadataRetriever set data source " + audioPath);
        // Reads the album art embedded in the audio file; getEmbeddedPicture returns null when
        // there is none, and the bundled placeholder image is used then.
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(audioPath);
        byte[] art = metaRetriver.getEmbeddedPicture();
        Bitmap songImage;
        if (metaRetriver.getEmbeddedPicture() != null) {
            songImage = BitmapFactory.decodeByteArray(art, 0, art.length);

            // Covers wider than 1080 px are scaled down to width 1080 before use; narrower ones
            // are used as decoded.
            if (songImage.getWidth() > 1080) {
                songImage = AppUtils.scaleToWidth(songImage, 1080);
                AppUtils.log("old_V :resize cover");
            }
            // The same bitmap serves as the foreground cover and, blurred with radius 20, as the
            // background.
            setCoverBitmap(songImage);
            applyDefaultBlur(songImage);
        } else {
            songImage = BitmapFactory.decodeResource(getResources(), R.drawable.covernoimage);
            setCoverBitmap(songImage);
            applyDefaultBlur(songImage);


        }
        AppUtils.log("setcoverbit ");
        final cuRelative drawView = (cuRelative) findViewById(R.id.drawview);


        // Playback starts at once; the preview timer and the delayed Visualizer both need a
        // running player.
        mediaPlayer = AppUtils.createMediaPlayer(audioPath);
        frameTimer = new Timer();
        mediaPlayer.start();
        AppUtils.log("mediaPlayer.start() ");

        playButton.setImageResource(R.drawable.ic_pause);
        // Durations are in milliseconds, so integer division floors to whole seconds: a 185,900 ms
        // track gives 185, and the trim window starts as 0 to 185.
        endSecond = mediaPlayer.getDuration() / 1000;
        durationSeconds = mediaPlayer.getDuration() / 1000;
        startSecond = 0;
        // Shared by the frame timer, which adds, and the encoder thread, which takes.
        pendingFrames = Collections.synchronizedList(new ArrayList<>());
        final boolean isFftVisual_F = isFftVisual;
        final boolean isWaveVisual_F = isWaveVisual;
        // The Visualizer is created two seconds after playback starts and off the UI thread; until
        // its first callback, fftData stays null and the preview timer skips every tick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Closed within the two seconds: no Visualizer is made for the released player.
                if (isDestroyed()) return;
                audioVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
                // Requests half of the largest capture size the device allows; if the maximum is
                // 1024, each buffer holds 512 bytes.
                audioVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1] / 2);
                // Captures at the fastest rate the device supports. Only one of the two callbacks
                // below fires, as chosen by the two flags passed after the listener.
                audioVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        try {

                            // A new buffer is stored only while the position lies in (0,
                            // duration]; position 0 is excluded. Any exception, for example from a
                            // player already released by onDestroy, is swallowed so the capture
                            // thread keeps running.
                            if (mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration() && mediaPlayer.getCurrentPosition() > 0) {
                                fftData = bytes;
                            } else if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
                                // At or past the end of the track, clearing the flag stops both
                                // timers from using the data, and the play button's listener sets
                                // it again on restart.
                                visualizerActive = false;

                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        try {

                            // Same rule as the waveform callback: store inside (0, duration], stop
                            // at or past the end.
                            if (mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration() && mediaPlayer.getCurrentPosition() > 0) {
                                fftData = bytes;
                            } else if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
                                visualizerActive = false;

                            }
                        } catch (Exception e) {

                        }
                    }
                }, Visualizer.getMaxCaptureRate(), isFftVisual_F, isWaveVisual_F);
                AppUtils.log("visulizer setted ");

                // Capture begins only after the listener is set, so the first callback already has
                // somewhere to go.
                audioVisualizer.setEnabled(true);
            }
        }).start();
        visualizerView.attachPlayer(mediaPlayer, audioVisualizer);
        // The preview timer is allowed to move the seek bar from the start.
        updatingSeekBar = true;
        // The seek bar runs in whole seconds, matching the preview timer's position / 1000 updates
        // and the seekTo(progress * 1000) on release.
        musicSeekBar.setMax(mediaPlayer.getDuration() / 1000);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the timer's thumb updates for the length of the drag.
                updatingSeekBar = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updatingSeekBar = true;
                // Releasing the thumb seeks only while the player is playing; a drag made while
                // paused moves the bar but not playback.
                if (mediaPlayer.isPlaying()) {

                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });

        // Preview loop with a fixed delay of 1000 / (frameRate / 1000) ms between runs, 20 ms at
        // 50 fps. Each tick hops to the UI thread, because views and the seek bar must be touched
        // there.
        frameTimer.schedule(new TimerTask() {
            @Override
            public void run() {


                // Checked on the timer thread before posting, so no UI work is queued before the
                // first capture or after playback ends.
                if (fftData != null && visualizerActive) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (updatingSeekBar) {

                                    musicSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);

                                }
                                // The clone hands the view its own array while capture callbacks
                                // keep swapping fftData. The frame index is whole seconds times
                                // fps, for example position 12,345 ms at 50 fps gives 12 * 50 =
                                // 600.
                                visualizerView.updateData(fftData.clone(), ((mediaPlayer.getCurrentPosition() / 1000) * (frameRate / 1000)));
                                movebackground(backgroundView);
                                // Within 100 ms of the end the icon flips to play, ahead of the
                                // player's own completion.
                                if (mediaPlayer.getCurrentPosition() + 100 >= mediaPlayer.getDuration()) {
                                    playButton.setImageResource(R.drawable.ic_play_arrow);
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
                }
            }
        }, 0, 1000 / (frameRate / 1000));

        // Toggles playback. Restarting also sets visualizerActive again, because the capture
        // callbacks cleared it when the end of the track was reached.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vClick) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_arrow);
                } else {
                    mediaPlayer.start();
                    // Without this a replay after the end would play sound while the preview
                    // stayed frozen.
                    visualizerActive = true;
                    playButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        // Single container for all slide-up panels; each tool button empties it and inflates its
        // own layout into it.
        final ViewGroup tagpanel = findViewById(R.id.tagpanel);
        findViewById(R.id.backgroundproperty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the previous panel so only one set of controls and listeners is live in
                // the container.
                tagpanel.removeAllViews();
                final View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.cover_layout, tagpanel);
                ((Button) view.findViewById(R.id.selectcoverfromgallery)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result code 8585 leads to a square crop and then to a new foreground
                        // cover in onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 8585);

                    }
                });
                ((Button) view.findViewById(R.id.bgcoverselectform_gallery)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // Result code 8586 leads to a square crop and then becomes the unblurred
                        // background source, blurred with the default radius.
                        startActivityForResult(intent, 8586);
                    }
                });

                // Looked up on the activity rather than the inflated view; this works because the
                // panel was just inflated into tagpanel, which belongs to this activity's layout.
                SeekBar blurrySeek = (SeekBar) findViewById(R.id.blurrybackseek);
                blurrySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Blur is applied only when the thumb is released and the radius is at
                        // least 1; with no stored cover the release has no visible effect.
                        if (originalCover != null && seekBar.getProgress() > 0) {
                            applyBlur(originalCover, seekBar.getProgress());
                        } else if (originalCover == null) {
                            int prog = seekBar.getProgress();
                        }
                    }
                });
                view.findViewById(R.id.bgcoverselectform_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs only when no background source is stored; then the cover is
                        // reloaded from the file's art and kept as that source. When one is
                        // already stored, the click does nothing.
                        if (originalCover == null) {
                            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                            metaRetriver.setDataSource(p);
                            byte[] art = metaRetriver.getEmbeddedPicture();
                            originalCover = null;
                            if (metaRetriver.getEmbeddedPicture() != null) {
                                originalCover = BitmapFactory.decodeByteArray(art, 0, art.length);
                                // The embedded art is stretched to a square as wide as the screen;
                                // fitBitmapToSize does not keep the aspect ratio.
                                originalCover = fitBitmapToSize(originalCover, AppUtils.getScreenWidth(MainActivity.this), AppUtils.getScreenWidth(MainActivity.this));
                                setCoverBitmap(originalCover);
                            } else {
                                originalCover = BitmapFactory.decodeResource(getResources(), R.drawable.covernoimage);
                                setCoverBitmap(originalCover);

                            }

                        }
                    }
                });
                // Always reloads the cover from the file, then clears originalCover; afterwards
                // the blur slider has no source and the color picker paints on a blank square.
                view.findViewById(R.id.defualtCover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap m;
                        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                        metaRetriver.setDataSource(p);
                        byte[] art = metaRetriver.getEmbeddedPicture();
                        if (metaRetriver.getEmbeddedPicture() != null) {
                            m = BitmapFactory.decodeByteArray(art, 0, art.length);
                            m = fitBitmapToSize(m, AppUtils.getScreenWidth(MainActivity.this), AppUtils.getScreenWidth(MainActivity.this));
                            setCoverBitmap(m);
                        } else {
                            m = BitmapFactory.decodeResource(getResources(), R.drawable.covernoimage);
                            setCoverBitmap(m);

                        }

                        originalCover = null;

                    }
                });
                final ImageButton colorBtn = (ImageButton) view.findViewById(R.id.selectbgcolor);
                colorBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.p(true);
                        m.o(true);
                        m.build().show(v, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                Bitmap colored = null;
                                try {
                                    // Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy
                                    // is painted rather than the stored cover. drawColor paints
                                    // over the whole image: an opaque color replaces it and a
                                    // translucent one tints it. With no stored cover (the
                                    // default-cover button clears it) a blank screen-wide square
                                    // is painted instead.
                                    colored = originalCover.copy(Bitmap.Config.ARGB_8888, true);
                                } catch (Exception e) {
                                    colored = Bitmap.createBitmap(AppUtils.getScreenWidth(MainActivity.this), AppUtils.getScreenWidth(MainActivity.this), Bitmap.Config.ARGB_8888);
                                }
                                Canvas canvas = new Canvas(colored);
                                canvas.drawColor(s);
                                visualizerView.setBlurrybg(colored);
                                backgroundView.setImageBitmap(colored);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });

                    }
                });
                // Switches between a solid-color background and a photo background by showing one
                // control set and hiding the other. Choosing the photo mode also clears any color
                // filter on the background view.
                RadioGroup bgradioGr = (RadioGroup) view.findViewById(R.id.bgcoverstylegroup);
                bgradioGr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.gallerybgradio) {
                            colorBtn.setVisibility(View.GONE);
                            findViewById(R.id.photobgpanel).setVisibility(View.VISIBLE);
                            backgroundView.setColorFilter(null);
                        } else if (checkedId == R.id.calorbgradio) {
                            colorBtn.setVisibility(View.VISIBLE);
                            findViewById(R.id.photobgpanel).setVisibility(View.GONE);
                        }
                    }
                });
                // A new SlideUp is built around the freshly inflated panel on each click and
                // starts hidden; the field keeps only the latest one, which the close button and
                // Back act on.
                SlideUpBuilder slideBuilder = new SlideUpBuilder(view);
                slideBuilder.withStartState(SlideUp.State.HIDDEN);
                slideBuilder.c(80);
                slidePanel = slideBuilder.build();
                findViewById(R.id.popuppanel).bringToFront();
                // Set before the panel is shown, so Back during the slide already closes the panel
                // instead of leaving the screen.
                panelOpen = true;
                slidePanel.D();
                view.findViewById(R.id.closetxbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the flag, hides the panel through the stored SlideUp and raises
                        // the main toolbar over the popup area again.
                        panelOpen = false;
                        slidePanel.n();
                        findViewById(R.id.maintools).bringToFront();
                    }
                });
            }
        });


        // Text panel: edits and color picks are written into the view's TagProperties object and
        // pushed back to the view at once.
        findViewById(R.id.musicnamebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagpanel.removeAllViews();

                final View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.text_content, tagpanel);
                final ImageButton musicNamePalette = (ImageButton) v.findViewById(R.id.musicNamePalette);
                final ImageButton artistNamePalette = (ImageButton) v.findViewById(R.id.artistNamePalette);

                // Both title fields are looked up on the activity, unlike the palette buttons
                // taken from the inflated view; they resolve because the panel sits inside the
                // activity layout.
                final EditText musicTitle = (EditText) findViewById(R.id.musicnameEt);
                EditText artistTitle = (EditText) findViewById(R.id.artistNameEt);
                artistTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change follows the same three steps: fetch the object from getTg,
                        // change one field, hand it back with applyTags so the view redraws the
                        // text. It fires after every keystroke, and an emptied field stores an
                        // empty name.
                        TagProperties tags = visualizerView.getTg();
                        tags.artistName = s.toString();
                        visualizerView.applyTags(tags);
                    }
                });
                musicNamePalette.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        // The popup is anchored to the palette button that opened it; only a
                        // confirmed pick changes the color, while the onColor callback is ignored.
                        m.build().show(musicNamePalette, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.musicNameColor = s;
                                visualizerView.applyTags(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });
                artistNamePalette.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(artistNamePalette, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.artistNameColor = s;
                                visualizerView.applyTags(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });
                musicTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        TagProperties tags = visualizerView.getTg();
                        tags.musicName = s.toString();
                        visualizerView.applyTags(tags);
                    }
                });
                // Text under the tag goes through setBelowText rather than a direct field write,
                // unlike the other text fields.
                EditText belowTxEdit = (EditText) v.findViewById(R.id.belowtagetx);
                belowTxEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        TagProperties tags = visualizerView.getTg();
                        tags.setBelowText(s.toString());
                        visualizerView.applyTags(tags);
                    }
                });
                v.findViewById(R.id.belowtagpalette).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.belowTextColor = s;
                                visualizerView.applyTags(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });


                SlideUpBuilder slideBuilder = new SlideUpBuilder(v);
                slideBuilder.withStartState(SlideUp.State.HIDDEN);
                slideBuilder.c(80);
                slidePanel = slideBuilder.build();
                findViewById(R.id.popuppanel).bringToFront();
                panelOpen = true;
                slidePanel.D();
                v.findViewById(R.id.closetxbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelOpen = false;
                        slidePanel.n();
                        findViewById(R.id.maintools).bringToFront();


                    }
                });

            }
        });

        // Color panel: each control writes one color field of the view's TagProperties. Fields
        // drawn by the visualizer itself (visualizer, circle and both navi colors) are pushed with
        // setprop, while tag and panel fields are pushed with applyTags.
        findViewById(R.id.changetagproperty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagpanel.removeAllViews();

                final View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.color_layout, tagpanel);

                SlideUpBuilder slideBuilder = new SlideUpBuilder(v);
                slideBuilder.withStartState(SlideUp.State.HIDDEN);
                slideBuilder.c(80);
                slidePanel = slideBuilder.build();
                findViewById(R.id.popuppanel).bringToFront();
                panelOpen = true;
                slidePanel.D();


                ColorSeekBar bgtagcolorSeekBar = (ColorSeekBar) v.findViewById(R.id.bgtagcolor_seek_bar);
                ColorSeekBar paneltagcolorSeekBar = (ColorSeekBar) v.findViewById(R.id.paneltagcolor_seek_bar);
                ColorSeekBar visotagcolorSeekBar = (ColorSeekBar) v.findViewById(R.id.visotagcolor_seek_bar);
                ColorSeekBar circletagcolorSeekBar = (ColorSeekBar) v.findViewById(R.id.circletagcolor_seek_bar);
                ColorSeekBar naviColorseek = (ColorSeekBar) v.findViewById(R.id.navicolorseek);
                ColorSeekBar circlenavicolorseek = (ColorSeekBar) v.findViewById(R.id.circlenavicolorseek);
                CheckBox backtag_switch_ch = (CheckBox) v.findViewById(R.id.backtag_switch_ch);
                CheckBox belowdit_color = (CheckBox) v.findViewById(R.id.belowdit_color);
                CheckBox navi_check = (CheckBox) v.findViewById(R.id.navi_check);
                // A color of 0 means that element is switched off, so each checkbox starts checked
                // only when its color is nonzero. The listeners are attached after this, so the
                // initial check does not fire them.
                if (visualizerView.getTg() != null && visualizerView.getTg().tagBackgroundColor != 0) {
                    backtag_switch_ch.setChecked(true);
                }
                if (visualizerView.getTg() != null && visualizerView.getTg().panelColor != 0) {
                    belowdit_color.setChecked(true);
                }
                if (visualizerView.getTg() != null && visualizerView.getTg().circleNaviColor != 0) {
                    navi_check.setChecked(true);
                }
                navi_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Unchecking clears both navi colors to 0; checking restores white for the
                        // navi and black for its circle, not the last colors chosen.
                        if (!b) {
                            TagProperties tags = visualizerView.getTg();
                            tags.circleNaviColor = 0;
                            tags.naviColor = 0;
                            visualizerView.setprop(tags);
                        } else {
                            TagProperties tags = visualizerView.getTg();
                            tags.naviColor = Color.WHITE;

                            tags.circleNaviColor = Color.BLACK;
                            visualizerView.setprop(tags);

                        }
                    }
                });
                circlenavicolorseek.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int i) {
                        TagProperties tags = visualizerView.getTg();
                        tags.circleNaviColor = i;
                        visualizerView.setprop(tags);
                    }
                });
                naviColorseek.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int i) {
                        TagProperties tags = visualizerView.getTg();
                        tags.naviColor = i;
                        visualizerView.setprop(tags);
                    }
                });
                belowdit_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Unchecking sets the panel color to 0; checking restores red as the
                        // default.
                        if (!b) {

                            TagProperties tags = visualizerView.getTg();
                            tags.panelColor = 0;
                            visualizerView.applyTags(tags);
                        } else {
                            TagProperties tags = visualizerView.getTg();
                            tags.panelColor = Color.RED;
                            visualizerView.applyTags(tags);

                        }
                    }
                });
                backtag_switch_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The tag background and the text below it are switched together: both
                        // become 0 when unchecked, and red on black when checked.
                        if (!b) {
                            TagProperties tags = visualizerView.getTg();
                            tags.tagBackgroundColor = 0;
                            tags.belowTextColor = 0;
                            visualizerView.applyTags(tags);
                        } else {
                            TagProperties tags = visualizerView.getTg();
                            tags.tagBackgroundColor = Color.RED;
                            tags.belowTextColor = Color.BLACK;
                            visualizerView.applyTags(tags);

                        }
                    }
                });

                // Goes through applyBackgroundColor instead of a direct field write, unlike the
                // other color bars.
                bgtagcolorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int colorValue) {

                        TagProperties tags = visualizerView.getTg();
                        tags.applyBackgroundColor(colorValue);
                        visualizerView.applyTags(tags);
                    }
                });
                paneltagcolorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int colorValue) {
                        TagProperties tags = visualizerView.getTg();
                        tags.panelColor = colorValue;
                        visualizerView.applyTags(tags);
                    }
                });
                circletagcolorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int colorValue) {
                        TagProperties tags = visualizerView.getTg();
                        tags.circleColor = colorValue;
                        visualizerView.setprop(tags);
                    }
                });
                visotagcolorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChangeListener(int colorValue) {
                        TagProperties tags = visualizerView.getTg();
                        tags.visualizerColor = colorValue;
                        visualizerView.setprop(tags);
                    }
                });

                v.findViewById(R.id.navicolorbig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        // This second initialColor call replaces the red set above, so the picker
                        // opens on the current navi color; with navi switched off that color is 0.
                        m.initialColor(visualizerView.getTg().naviColor);
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.naviColor = s;
                                visualizerView.setprop(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });

                v.findViewById(R.id.circlenavicolorbig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.initialColor(visualizerView.getTg().circleNaviColor);
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.circleNaviColor = s;
                                visualizerView.setprop(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });
                v.findViewById(R.id.tagbgcolorBig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.tagBackgroundColor = s;
                                visualizerView.applyTags(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });
                v.findViewById(R.id.panelbgcolorBig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.panelColor = s;
                                visualizerView.applyTags(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });
                v.findViewById(R.id.visobgcolorBig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.visualizerColor = s;
                                visualizerView.setprop(tags);
                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });
                v.findViewById(R.id.circlebgcolorBig).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ColorPickerPopup.Builder m = new ColorPickerPopup.Builder(MainActivity.this);
                        m.initialColor(Color.RED);
                        m.l(true);
                        m.k(true);
                        m.okTitle("انتخاب");
                        m.cancelTitle("لغو");
                        m.o(true);
                        m.p(false);
                        m.build().show(view, new ColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int s) {
                                TagProperties tags = visualizerView.getTg();
                                tags.circleColor = s;
                                visualizerView.setprop(tags);


                            }

                            @Override
                            public void onColor(int selectedAlpha, boolean fromUser) {

                            }
                        });
                    }
                });

                v.findViewById(R.id.closetxbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelOpen = false;
                        slidePanel.n();
                        findViewById(R.id.maintools).bringToFront();


                    }
                });

            }
        });
        // Opens the render settings: a list of square sizes the encoder accepts, a frame-rate
        // choice and the button that starts capture and encoding.
        findViewById(R.id.test2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ArrayList<Integer> spinArray = new ArrayList<Integer>();
                final int def = AppUtils.getScreenWidth(MainActivity.this);
                // Candidates are the screen width followed by fixed sizes, each used for both
                // width and height. A size for which checkResolution throws is logged and left
                // out; if every size fails, the spinner is empty.
                final int[] ints = new int[]{def, 1080, 720, 640, 480};
                // Keep only the resolutions the encoder accepts
                for (int i = 0; i < ints.length; i++) {
                    try {
                        VideoEncoder.checkResolution(ints[i], ints[i]);
                        AppUtils.log("success  " + ints[i]);
                        spinArray.add(ints[i]);

                    } catch (Exception e) {
                        AppUtils.log("failed " + ints[i]);
                        e.printStackTrace();

                    }
                }

                // One-element arrays so the anonymous listeners below can write the chosen size;
                // both stay 0 until the spinner reports a selection.
                final int[] visuVideoHeight = {0};
                final int[] visuVideoWidth = {0};
                final Dialog dialoge = new Dialog(MainActivity.this);
                dialoge.setContentView(R.layout.render_setting_layout);
                dialoge.show();
                Spinner videoResalution_spinner = (Spinner) dialoge.findViewById(R.id.spinner);
                ArrayAdapter<Integer> arrayAdapte = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, spinArray);
                videoResalution_spinner.setAdapter(arrayAdapte);
                videoResalution_spinner.setSelection(0);
                videoResalution_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Width and height always get the same value, so the output is square, for
                        // example 720 x 720.
                        visuVideoHeight[0] = spinArray.get(position);
                        visuVideoWidth[0] = spinArray.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                final RadioGroup frameRate_gr = (RadioGroup) dialoge.findViewById(R.id.frameRateGroup);
                final RadioButton fps50rb = (RadioButton) dialoge.findViewById(R.id.fps50rb);
                final RadioButton fps25rb = (RadioButton) dialoge.findViewById(R.id.fps25rb);

                // Writes the static frameRate directly, so the choice affects the capture period,
                // the progress maximum and frame numbering for this render and later ones.
                frameRate_gr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i == fps25rb.getId()) {
                            frameRate = 25000;
                        } else if (i == fps50rb.getId()) {
                            frameRate = 50000;
                        }

                    }
                });
                // The radio button is checked to match the current rate; toggle runs after the
                // listener is set, so it rewrites the same value.
                if (frameRate == 50000) {
                    fps50rb.toggle();
                } else {
                    fps25rb.toggle();
                }
                final Button createbtn = (Button) dialoge.findViewById(R.id.createbtn);
                createbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Playback is paused while the new timer is set up, so the live data
                            // stops moving before the capture timer takes over.
                            mediaPlayer.pause();
                            renderFinished = false;
                            AppUtils.log("first level");
                            visualizerView.prepareRender();

                            final ProgressDialog[] progress = {new ProgressDialog(MainActivity.this)};

                            // Maximum is the number of frames expected in the window: a 30 s span
                            // at 50 fps gives 30 * 50000 / 1000 = 1500.
                            progress[0].setMax((endSecond - startSecond) * frameRate / 1000);
                            progress[0].setCancelable(false);
                            progress[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progress[0].setMessage("در حال ساخت");
                            progress[0].show();

                            // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer
                            // replaces the preview one; the preview loop is gone from here on.
                            frameTimer.cancel();
                            frameTimer = new Timer();
                            final int[] curdur = new int[1];
                            // Cleared until playback restarts below, so early ticks of the capture
                            // task queue nothing.
                            visualizerActive = false;
                            AppUtils.log("sec level");
                            // Captures one frame of audio data per tick while playback is in the chosen range
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {

                                    // Position in milliseconds, compared with the trim window
                                    // scaled up from seconds.
                                    curdur[0] = mediaPlayer.getCurrentPosition();
                                    if (visualizerActive && curdur[0] >= startSecond * 1000 && curdur[0] < endSecond * 1000 && mediaPlayer.isPlaying()) {

                                        // A copy is queued, because the capture callback replaces
                                        // fftData while the encoder may still be waiting to read
                                        // this frame.
                                        if (fftData == null) pendingFrames.add(null); else
                                        pendingFrames.add(Arrays.copyOf(fftData, fftData.length));


                                    } else if (curdur[0] >= endSecond * 1000 - 200) {
                                        // Reached once the position is at least 200 ms short of
                                        // the window end but the first branch did not apply. With
                                        // end 30 s, ticks up to 29,999 ms still queue frames and
                                        // the first tick at 30,000 ms or later stops capture.
                                        AppUtils.log("end");
                                        mediaPlayer.pause();
                                        visualizerActive = false;
                                        renderFinished = true;
                                        // The capture task cancels its own timer, so no tick runs
                                        // after renderFinished is set.
                                        frameTimer.cancel();
                                    }


                                }

                            };
                            // Once playback has moved past its first 3 ms, the player is sent
                            // three seconds ahead of the window start; ticks before startSecond *
                            // 1000 queue nothing, so this lead-in produces no frames.
                            if (mediaPlayer.getCurrentPosition() > 3) {
                                mediaPlayer.seekTo((startSecond - 3) * 1000);
                            } else {
                                mediaPlayer.seekTo(startSecond * 1000);
                            }
                            // Fixed-rate scheduling keeps the tick count tied to wall-clock time,
                            // so late ticks are caught up and the frame count tracks the seconds
                            // played.
                            frameTimer.scheduleAtFixedRate(timerTask, 0, 1000 / (frameRate / 1000));
                            mediaPlayer.start();
                            visualizerActive = true;
                            // Encoding runs on its own thread while capture continues, so frames
                            // are consumed as they are queued.
                            startRendering(progress, visuVideoWidth[0], visuVideoHeight[0]);
                            AppUtils.log("fo level");

                        } catch (Exception e) {
                            AppUtils.log(e.getMessage() + "  ohhh nooo");
                        }
                    }
                });

            }
        });
        // Opens the trim dialog, which sets startSecond and endSecond for the next render.
        findViewById(R.id.changetime).setOnClickListener(v -> showTrimDialog(v));


        // Styling handed over by the caller. Its names are overwritten with the static values on
        // selector, and the extra must be present, since its fields are written with no null
        // check.
        final TagProperties tagproperitie = (TagProperties) getIntent().getExtras().getSerializable("obj");
        tagproperitie.musicName = selector.musicName;
        tagproperitie.artistName = selector.artistName;
        // post defers these calls until the view's message queue runs them, after onCreate
        // returns, and all three setters receive the same object.
        visualizerView.post(new Runnable() {
            @Override
            public void run() {
                visualizerView.setTg(tagproperitie);
                visualizerView.setprop(tagproperitie);
                visualizerView.applyTags(tagproperitie);

            }
        });
    }


    /**
     * Shows two seek bars in seconds for the render window; moving a bar changes the fields right
     * away, and an invalid pair is rolled back when the drag ends.
     */
    private void showTrimDialog(View view) {
        final Dialog trim_dialog = new Dialog(this);
        trim_dialog.setContentView(R.layout.change_duration);
        SeekBar startseek = (SeekBar) trim_dialog.findViewById(R.id.startmutimeseekbar);
        final SeekBar endseek = (SeekBar) trim_dialog.findViewById(R.id.endmutimeseekbar);
        // Both bars span 0 to the track length in whole seconds.
        startseek.setMax(durationSeconds);
        endseek.setMax(durationSeconds);
        final TextView startLable = (TextView) trim_dialog.findViewById(R.id.starttimerLable);
        final TextView endLable = (TextView) trim_dialog.findViewById(R.id.endtimerLable);
        final int[] oldprogress = new int[1];
        // Minutes and seconds as two digits each, for example 125 s shows 02:05. Because minutes
        // are taken modulo 60, hours are not shown.
        startLable.setText(String.format(Locale.ENGLISH, "%02d", startSecond / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", startSecond % 60));
        endLable.setText(String.format(Locale.ENGLISH, "%02d", endSecond / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", endSecond % 60));
        startseek.setProgress(startSecond);
        endseek.setProgress(endSecond);

        startseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i >= 0) {
                    startLable.setText(String.format(Locale.ENGLISH, "%02d", i / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", i % 60));

                    // The field follows the thumb during the drag, before the check in
                    // onStopTrackingTouch.
                    startSecond = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers where the drag began, so a rejected position can be undone.
                oldprogress[0] = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Start must be strictly less than end. On failure setProgress moves the thumb
                // back, and its onProgressChanged call writes the old value back into startSecond.
                if (seekBar.getProgress() >= endseek.getProgress()) {
                    Toast.makeText(MainActivity.this, "زمان شروع باید از زمان پایان عقبتر باشد", Toast.LENGTH_LONG).show();

                    seekBar.setProgress(oldprogress[0]);
                }

            }
        });
        endseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i >= 0) {
                    endLable.setText(String.format(Locale.ENGLISH, "%02d", i / 60 % 60) + ":" + String.format(Locale.ENGLISH, "%02d", i % 60));
                    endSecond = i;

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                oldprogress[0] = seekBar.getProgress();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Mirror rule for the end bar: end must be strictly greater than start, and the
                // old value is restored the same way.
                if (seekBar.getProgress() <= startseek.getProgress()) {
                    Toast.makeText(MainActivity.this, "زمان پایان باید از زمان شروع بیشتر باشد", Toast.LENGTH_LONG).show();
                    seekBar.setProgress(oldprogress[0]);
                }
            }
        });
        trim_dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no tick reaches the player after release, and capture is
        // disabled before the player it listens to is released. The Visualizer may still be null
        // if the screen closes within two seconds of opening.
        try {
            frameTimer.cancel();
            if (audioVisualizer != null) audioVisualizer.setEnabled(false);
            mediaPlayer.stop();
            mediaPlayer.release();
            if (audioVisualizer != null) audioVisualizer.release();

        } catch (Exception e) {
        }


        // Any failure above is swallowed, so super.onDestroy always runs.
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    boolean ready;
    boolean panelOpen;

    /**
     * Stretches the source to exactly finalWidth x finalHeight without keeping its aspect ratio.
     * For 500 x 250 into 1080 x 1080: ratios 2.16 and 4.32, the source is drawn at (290, 415), and
     * scaling about (540, 540) maps x 290..790 to 0..1080 and y 415..665 to 0..1080.
     */
    public Bitmap fitBitmapToSize(Bitmap srcBmp, int finalWidth, int finalHeight) {
        Bitmap dstBmp = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        float ratioX = finalWidth / (float) srcBmp.getWidth();
        float ratioY = finalHeight / (float) srcBmp.getHeight();
        float middleX = finalWidth / 2.0f;
        float middleY = finalHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the center of the destination leaves that center fixed, so a source
        // centered there grows outward to fill every edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(dstBmp);
        canvas.setMatrix(scaleMatrix);
        // The filter flag smooths the resampled pixels when the source is scaled.
        canvas.drawBitmap(srcBmp, middleX - srcBmp.getWidth() / 2.0f, middleY - srcBmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dstBmp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both gallery picks go through the same square crop, capped at a screen-width square and
        // written to the same cache file. Only the follow-up code differs: 22 sets the cover and
        // 64 sets the blurred background.
        if (requestCode == 8585 && resultCode == RESULT_OK) {
            UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "bg.png"))).withAspectRatio(1, 1).withMaxResultSize(AppUtils.getScreenWidth(MainActivity.this), AppUtils.getScreenWidth(MainActivity.this)).start(this, 22);
        }
        if (requestCode == 8586 && resultCode == RESULT_OK) {
            UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "bg.png"))).withAspectRatio(1, 1).withMaxResultSize(AppUtils.getScreenWidth(MainActivity.this), AppUtils.getScreenWidth(MainActivity.this)).start(this, 64);

        }
        // The cropped image becomes the foreground cover and leaves the background untouched.
        if (resultCode == RESULT_OK && requestCode == 22) {
            try {
                setCoverBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), UCrop.getOutput(data)));

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }
        // The crop is stored as the unblurred background source and blurred with radius 20;
        // applyBlur stores it again in originalCover.
        if (resultCode == RESULT_OK && requestCode == 64) {
            try {
                originalCover = MediaStore.Images.Media.getBitmap(getContentResolver(), UCrop.getOutput(data));
                applyDefaultBlur(originalCover);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open slide-up panel; only when no panel was ever built, or it is
        // already closed, does Back leave the screen.
        if (slidePanel != null) {
            if (panelOpen) {
                panelOpen = false;
                slidePanel.n();
                findViewById(R.id.maintools).bringToFront();

            } else {
                super.onBackPressed();

            }

        } else {
            super.onBackPressed();

        }


    }

    /**
     * Passed to VideoEncoder as its completion callback. Dismissing must happen on the UI thread,
     * while the static flag is set from the calling thread.
     */
    private void onRenderFinished(final ProgressDialog[] progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress[0].dismiss();
            }
        });
        // A static flag on another class marks that a render completed.
        inter_page.renderCompleted = true;
        AppUtils.log("force720");
    }

    /**
     * Frames encoded since the last progress bump, written by the encoder thread and reset on the
     * UI thread.
     */
    int frameCounter = 0;

    /**
     * Adds 50 to the bar and resets the counter. The reset runs later on the UI thread, so frames
     * encoded before it runs each see the counter at 50 or more and post another bump.
     */
    private void advanceProgress(ProgressDialog[] progress) {
        frameCounter = 0;
        progress[0].setProgress(progress[0].getProgress() + 50);
    }

    /**
     * Adds a finished file to the media index: connect in the constructor, scan once the
     * connection is up, disconnect once the scan reports back. The instance needs no further calls
     * after construction.
     */
    public static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scannerConnection;
        private File scannedFile;

        public MediaScanner(Context context, File file) {
            this.scannedFile = file;
            this.scannerConnection = new MediaScannerConnection(context, this);
            // The connection is asynchronous; onMediaScannerConnected runs when it is ready.
            this.scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            scannerConnection.scanFile(scannedFile.getAbsolutePath(), (String) null);

        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            // One file per instance, so the connection is closed after its only scan.
            scannerConnection.disconnect();

        }
    }

    /**
     * Runs on the thread from startRendering. It polls pendingFrames without sleeping, renders
     * each non-null entry, feeds it to VideoEncoder and finishes the stream. It then swaps the
     * progress dialog for a spinner and has FFmpeg add the audio.
     */
    private void encodeFrames(ProgressDialog[] progress, File file, int visuVideoWidth, int visuVideoHeight) {
        AppUtils.log("befor mux");

        // The encoder is built with the view's on-screen width; the chosen output size is only
        // passed to prepare with the first frame.
        VideoEncoder videoEncoder = new VideoEncoder(MainActivity.this, visualizerView.getWidth(), () -> onRenderFinished(progress));
        int frameIndex = 0;
        boolean firstFlag = true;

        // Drain captured frames until capturing has finished and the queue is empty
        while ((pendingFrames.size() != 0 || !renderFinished)) {
            if (pendingFrames.size() > 0) {
                // The head of the queue is taken first and removed after; only this thread
                // removes, so the head cannot change in between.
                byte[] fft = pendingFrames.get(0);
                pendingFrames.remove(pendingFrames.get(0));

                // Null placeholders were queued before any capture data existed; they produce no
                // frame and do not advance frameIndex.
                if (fft != null) {
                    // The frame number continues from the window start: startSecond 10 at 50 fps
                    // makes the first frame 10 * 50000 / 1000 + 0 = 500, matching the numbering
                    // used by the preview timer.
                    currentFrame = visualizerView.renderFrame(fft, (startSecond * frameRate) / 1000 + frameIndex, visualizerType);

                    // Counts up to 50 frames, then asks the UI thread for a bump of 50 on the
                    // progress bar.
                    if (frameCounter >= 50) {
                        runOnUiThread(() -> advanceProgress(progress));
                    } else {
                        frameCounter += 1;
                    }

                    // The encoder is prepared from the first real frame, its output path and the
                    // chosen size, and that frame is encoded at once. Later frames are only
                    // encoded.
                    if (firstFlag) {
                        try {
                            videoEncoder.prepare(
                                    currentFrame,
                                    file.getAbsolutePath(),
                                    visuVideoWidth,
                                    visuVideoHeight
                            );
                            videoEncoder.encodeFrame(currentFrame, false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        firstFlag = false;
                    } else {
                        videoEncoder.encodeFrame(currentFrame, false);
                    }
                    // Advances only for encoded frames, so skipped nulls leave no gap in the
                    // numbering.
                    frameIndex++;
                }
            }
        }

        AppUtils.log("end data");
        // The last frame is sent again with true, closing the video stream after the loop.
        videoEncoder.encodeFrame(currentFrame, true);

        try {
            // A two-second pause on this worker thread after the closing frame, before playback is
            // paused and muxing begins.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Playback and capture are stopped here as well as by the capture task.
        mediaPlayer.pause();
        visualizerActive = false;

        try {
            // The determinate bar is dismissed and a new spinner dialog is put in the same array
            // slot, so later code dismisses the spinner.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress[0].dismiss();
                    progress[0] = new ProgressDialog(MainActivity.this);
                    progress[0].setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress[0].setMessage("در حال چسباندن موزیک");
                    progress[0].setCancelable(false);
                    progress[0].show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Final output goes to DCIM/visu with a millisecond timestamp, next to the silent
                // visu_ file it is built from.
                final File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "visu");
                final File afterMuxfile = new File(mediaStorageDir.getPath() + File.separator + "svisu_" + new Date().getTime() + ".mp4");
                // Input 0 is the silent video and input 1 is the audio; the -ss placed before the
                // second -i starts the audio at startSecond. Video is copied unchanged, audio is
                // encoded to AAC, and -shortest ends the file with the shorter stream.
                String[] cmd = new String[]{
                        "-i",
                        file.getAbsolutePath(),
                        "-ss", startSecond + "",
                        "-i",
                        audioPath,
                        "-c:v", "copy",
                        "-c:a", "aac",
                        "-map", "0:v:0",
                        "-map", "1:a:0",
                        "-shortest",
                        afterMuxfile.getAbsolutePath()
                };
                Toast.makeText(MainActivity.this, "با موفقیت ساخته شد", Toast.LENGTH_LONG).show();

                // The mux runs asynchronously, and the callback receives the result; return code 0
                // means success.
                FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                    @Override
                    public void apply(long l, int i) {
                        AppUtils.log("return code finishhhhhhhh " + i);
                        // On success: show the stored ad if one loaded, reset the render scale,
                        // delete the silent intermediate file, index the new file and close the
                        // spinner.
                        if (i == 0) {
                            Toast.makeText(MainActivity.this, "با موفقیت ساخته شد", Toast.LENGTH_LONG).show();

                            // Nothing happens when no ad loaded, and the ad listener's callbacks
                            // do nothing.
                            if (pendingAdId != null) {
                                Tapsell.showAd(MainActivity.this, "YOUR_TAPSELL_ZONE_ID", pendingAdId, new TapsellShowOptions(), new TapsellAdShowListener() {
                                    @Override
                                    public void onOpened() {
                                    }

                                    @Override
                                    public void onClosed() {
                                    }

                                    @Override
                                    public void onRewarded(boolean completed) {
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                });
                            }
                            visualizerVer2.renderScale = (float) 1.0;
                            // Only the silent intermediate file is deleted; on failure it is left
                            // on disk and the spinner is closed.
                            file.delete();
                            // The constructor alone connects, scans and disconnects, so the
                            // instance is not kept.
                            new MediaScanner(MainActivity.this, afterMuxfile);

                            progress[0].dismiss();

                        } else {
                            progress[0].dismiss();
                            Toast.makeText(MainActivity.this, "خطایی در اتصال صدا رخ داد", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Both log hooks are registered after the asynchronous mux has already been
                // started and only write to the app log.
                Config.enableLogCallback(new LogCallback() {
                    @Override
                    public void apply(LogMessage result) {
                        AppUtils.log("return code " + result.a());

                    }
                });
                Config.enableStatisticsCallback(new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        AppUtils.log("2return code " + statistics.g());

                    }
                });
            }
        });
    }

    /**
     * Radius 20 is used for every automatic background; the blur slider passes its own radius.
     */
    public void applyDefaultBlur(Bitmap originPhoto) {
        applyBlur(originPhoto, 20);
    }

    /**
     * Blurs asynchronously with Glide to a screen-width square. The unblurred bitmap is shown in
     * the view until the blurred one arrives.
     */
    public void applyBlur(Bitmap originPhoto, int raduise) {
        final int sides = AppUtils.getScreenWidth(this);
        RequestBuilder<Bitmap> bmp = Glide
                .with(this)
                .asBitmap()
                .load(originPhoto)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(raduise)))
                .override(sides, sides);
        // Glide delivers the result on the main thread, so both views can be set directly; the
        // image view only ever shows the blurred version.
        bmp.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                backgroundView.setImageBitmap(result);
                visualizerView.setbackground(result);

            }
        });
        // Set before the blur finishes, so the visualizer background shows the unblurred image
        // until onResourceReady replaces it.
        visualizerView.setbackground(originPhoto);
        // The unblurred input is kept, so a later slider change blurs the source instead of an
        // already blurred result.
        originalCover = originPhoto;


    }

    /**
     * The cover is sent only to the visualizer view; the background is changed separately through
     * applyBlur.
     */
    public void setCoverBitmap(Bitmap originPhoto) {
        visualizerView.setCover(originPhoto);
    }

    /**
     * Lets the user drag a visualizer view with one finger. The offset between the view and the
     * finger is taken on touch-down, so the view does not jump to the finger.
     */
    class DragTouchListener implements View.OnTouchListener {
        private float dX, dY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            lastTouchedView = view;
            // Multi-touch events are ignored for moving but still consumed, since the method
            // returns true.
            if (motionEvent.getPointerCount() == 1) {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    // The offset is the view position minus the raw screen touch point; falling
                    // through into the move case applies it at once, which leaves the view where
                    // it is.
                    case MotionEvent.ACTION_DOWN:
                        dX = view.getX() - motionEvent.getRawX();
                        dY = view.getY() - motionEvent.getRawY();
                        // falls through
                    case MotionEvent.ACTION_MOVE:
                        view.setX(motionEvent.getRawX() + dX);
                        view.setY(motionEvent.getRawY() + dY);
                        break;
                    default:
                        // Other actions, such as touch-up, are consumed without moving the view.
                        return true;
                }
            }
            return true;
        }
    }

    public void movebackground(View view) {
    }


    /**
     * Builds the silent intermediate file's path from the current time and makes the folder if
     * needed. Then it hands encoding to a new thread, so the UI thread and the capture timer keep
     * running.
     */
    public void startRendering(ProgressDialog[] progress, int videoWidth, int videoHeight) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "visu");
        final File file = new File(mediaStorageDir.getPath() + File.separator + "visu_" + new Date().getTime() + ".mp4");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // The width and height are the values picked in the dialog, copied when the thread is
        // created; 0 means the spinner never reported a selection.
        new Thread(() -> encodeFrames(progress, file, videoWidth, videoHeight)).start();
    }
}
