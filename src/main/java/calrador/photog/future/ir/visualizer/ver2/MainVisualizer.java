/*
 * Builds and draws a portrait 16:9 podcast-style visualizer board on top of BaseBoard. init sizes
 * the canvas, resets the layer flags and calls initElements. initElements creates the layers: a
 * blurred background renderer, a glow layer that collects mini-cover stickers, mirrored bars, a
 * line indicator, falling snow and a text overlay. Incoming bitmaps pass through bitmapCallback
 * into a new mini cover and, depending on the entry point, into the background or a masked copy
 * for the base class. drawExtras paints the layers back to front, onPrepare re-applies sizeScale
 * to them, and updateTimer fans playback time out to them; all of these need init to have run
 * first.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.animation.AnimationParams;
import animation.RenderCallback;

import app.visualizer.BlurredBitmapRenderer;

import app.audio.BitmapEffects;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.effect.GlowEffect;

import java.io.IOException;

import app.visualizer.text.RotatableTextOverlay;

import app.visualizer2.MirrorBarRenderer;

import app.effect.ShadowEffect;

import app.visualizer.shapes.LineIndicator;

import app.falling.SnowFlake;

import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import tasks.TaskRunner;

import app.visualizer.text.TextItem;

import app.videoencoder.VisualUtils;

public class MainVisualizer extends BaseBoard {
    /**
     * resetFlags sets these; together with the inherited showFalling, the show flags decide which
     * layers drawExtras paints, and after resetFlags only the bar layer is on among them.
     */
    boolean elementsReady, showBitmapLayer, showLineIndicator;
    float speedLevel;
    float currentTime = 0;
    Typeface typeface;
    /**
     * Static, so every instance shares them and each initElements call overwrites them;
     * displayUnit holds the screen height, and screenHeight is the 16:9 height derived from the
     * width.
     */
    public static float screenWidth, screenHeight, displayUnit;

    public MainVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Listener target for the bar layer; it only forwards to onZoomProgress.
     */
    private void updateProgress(float newProgress) {
        onZoomProgress(newProgress);
    }


    /**
     * Places the bitmap as a sticker at fractions 0.1, 0.05625, 0.8, 0.8 and hands it to
     * glowEffect under its tag. 0.05625 equals 0.1 × 9/16, the same ratio heightForWidth uses.
     */
    private void addMiniCover(AnimationParams aparams, Bitmap bitmap) {
        StickerItem sticker;
        sticker = createBitmapItemFromBitmap(
                bitmap,
                0.1f,
                0.05625f,
                0.8f,
                0.8f,
                "mini_cover",
                aparams
        );

        sticker.applyState(new ShadowEffect(130, 1));
        glowEffect.add(sticker, sticker.getTag());

    }

    /**
     * Returns the input with a drawable resource applied as a mask through applyMask, not a blur;
     * a null input returns null without loading the mask.
     */
    public Bitmap blurBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap = new BitmapEffects()
                    .applyMask(bitmap, BitmapFactory.decodeResource(getResources(), 2131231212));
            return bitmap;
        } else return null;
    }

    /**
     * Truncates to int before returning, e.g. 1080 gives 1920 and 1000 gives 1777.78, truncated to
     * 1777.
     */
    public float heightForWidth(float width) {
        return (int) (width * 16f / 9f);
    }

    /**
     * Must run after init has set canvasWidth, because the indicator x and the text width are
     * computed from it.
     */
    public void initElements(long duration) {
        TaskRunner taskRunner = new TaskRunner();

        taskRunner.execute(new RenderCallback(this));

        setDisplayConfig(1, 2, 0, false);


        screenWidth = VisualUtils.getScreenWidth(getContext());
        displayUnit = VisualUtils.getScreenHeight(getContext());
        screenHeight = heightForWidth(screenWidth);

        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        screenHeight = (int) heightForWidth(screenWidth);
        Context context = getContext();
        // Fully qualified because the activity class shares this class's simple name.
        float sizeScale = calrador.photog.future.ir.visualizer.activity.MainVisualizer.sizeScale;
        // Built with whatever secondBitmap holds at this point; the asset decoded next replaces
        // it, and if opening the asset throws, the renderer keeps that initial bitmap.
        shapeManager = new BlurredBitmapRenderer(
                context,
                0, 0,
                (int) (screenWidth * sizeScale),
                (int) (screenHeight * sizeScale),
                secondBitmap);

        try {
            secondBitmap = BitmapFactory
                    .decodeStream(getContext().getAssets()
                            .open("background/blue_gradient.png"));
            shapeManager.setBitmap(secondBitmap, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ((BlurredBitmapRenderer) shapeManager).motionEnabled = false;

        glowEffect = new GlowEffect(context);

        // The range is 15% of the scaled width, e.g. 1080 px at sizeScale 1 gives 162.
        AnimationParams aparams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.8f);
        aparams.setType(3);
        aparams.setRange((int) (0.15f * screenWidth * sizeScale));
        aparams.duration = duration;
        aparams.enabled = true;
        VisualUtils.logDebug("test ok " + screenWidth);

        AnimationParams alphaParams = new AnimationParams(2.0f);
        alphaParams.setType(5);
        alphaParams.duration = duration;
        alphaParams.enabled = true;

        AnimationParams indicatorParams = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000));
        indicatorParams.setType(2);
        indicatorParams.enabled = true;
        indicatorParams.duration = duration;
        indicatorParams.alpha = 254;

        indicator = new LineIndicator(
                indicatorParams,
                getContext(),
                (int) (0.8 * screenWidth * sizeScale),
                (int) (0.8f * screenHeight * sizeScale)
        );
        indicator.setPrimaryColor(Color.parseColor("#A8FFFFFF"));
        indicator.setSecondaryColor(Color.parseColor("#7faad5"));
        // A left offset of 0.1 plus the width of 0.8 leaves an equal 0.1 margin on the right: at
        // 1080 px that is x 108, width 864. canvasWidth and screenWidth both come from
        // getScreenWidth, so the fractions share one base.
        indicator.setX((int) (0.1f * canvasWidth * sizeScale));
        ((LineIndicator) indicator).setEnabled(false);
        // 0.007 × 1080 = 7.56, truncated to 7 px at sizeScale 1.
        indicator.setStrokeWidth((int) (0.007 * screenWidth * sizeScale));

        AnimationParams paramsFalling = new AnimationParams(1.0f);
        paramsFalling.setDuration(duration);
        paramsFalling.setType(1);
        paramsFalling.enabled = true;

        AnimationParams paramsSnow = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.0f);
        paramsSnow.setDuration(duration);
        paramsSnow.setType(4);
        SnowFlake[] snowFlakes = SnowFlake.load(
                getContext(),
                "snow",
                4,
                15,
                45
        );

        // The snow board exists from here on, but it is painted only while showFalling is true.
        fallingBoard = new FallingBoard(
                getContext(),
                snowFlakes,
                new BoardConfig(
                        getContext(),
                        8,
                        20,
                        5)
        );

        AnimationParams paramsCover = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.0f);
        paramsCover.enabled = true;
        paramsCover.setType(1);
        paramsCover.setDuration(duration);

        // Bars sit at 75% of the 16:9 height and span the middle 80% of the width, matching the
        // indicator's horizontal margins.
        bitmapLayer = new MirrorBarRenderer(
                getContext(),
                (int) (0.75f * screenHeight * sizeScale),
                (int) (0.1d * screenWidth * sizeScale),
                (int) (0.8d * screenWidth * sizeScale),
                90, paramsCover
        );

        // Each progress event from the bars reaches onZoomProgress, which pushes speedLevel to the
        // snow board.
        bitmapLayer.setListener(MainVisualizer.this::updateProgress);
        bitmapLayer.spread = 0;
        bitmapLayer.mode = 0;
        bitmapLayer.sizeFactor = 0.2f;
        bitmapLayer.strokeScale = 1.5f;
        bitmapLayer.paint.setColor(Color.BLACK);
        bitmapLayer.inverted = true;
        bitmapLayer.mono = true;

        // Every mini cover uses paramsSnow, whichever setter delivers the bitmap.
        bitmapCallback = bitmap -> addMiniCover(paramsSnow, bitmap);

        Context con = getContext();
        textLayer = new RotatableTextOverlay(con);
        // Unlike the indicator and bars, the title's y below uses screenHeight without sizeScale.
        int textWidth = (int) (0.865f * canvasWidth * sizeScale);
        AnimationParams animationParams = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000));
        animationParams.setDuration(duration);
        animationParams.setType(1);
        animationParams.enabled = true;
        TextItem mTextItem = new TextItem(getContext(),
                "عنوان پادکست",
                textWidth,
                (int) (0.6f * screenHeight),
                0,
                animationParams
        );

        // 20 sp converted to pixels, so the size follows the device's font scaling.
        mTextItem.style.textSize = (int) VisualUtils.spToPx(getContext(), (float) 20);
        mTextItem.style.color = Color.parseColor("#5d9bd6");
        mTextItem.style.align = Paint.Align.RIGHT;
        mTextItem.style.fontName = "BYekan.ttf";
        mTextItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(),
                "typefaces/" + mTextItem.style.fontName);

        mTextItem.setTag("music_title");
        textLayer.addItem(mTextItem);

        AnimationParams animationParams2 = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000));
        animationParams2.setDuration(duration);
        animationParams2.setType(2);
        animationParams2.enabled = true;


        // Both items share the "artist" tag and the same animationParams2 instance, so anything
        // that changes one params object affects both.
        textLayer.addItem(createTextItem("نام سازنده", 0.86f, 0.65f,
                Color.parseColor("#1e2126"), 35,
                animationParams2, "artist", "BYekan.ttf",
                Paint.Align.RIGHT, 1));

        textLayer.addItem(createTextItem("Your custom text", 0.86f, 0.69f,
                Color.parseColor("#1e2126"), 16,
                animationParams2, "artist", "BYekan.ttf",
                Paint.Align.RIGHT, 0));
        AnimationParams animationParams3 = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000));
        animationParams3.setType(1);
        animationParams3.enabled = true;
        animationParams3.setDuration(duration);
        // The "timer" tag marks the item that shows playback time.
        textLayer.addItem(
                createTextItem("00:00", 0.75f, 0.86f,
                        Color.BLACK, 30,
                        animationParams3, "timer", "BYekan.ttf",
                        Paint.Align.CENTER, 0)
        );
        AnimationParams animationParams4 = new AnimationParams(0);
        animationParams4.setDuration(duration);
        animationParams4.setType(2);
        animationParams4.enabled = true;
        textLayer.addItem(
                createTextItem("podcast", 0.5f, 0.53f,
                        Color.parseColor("#006ad4"), 16,
                        animationParams3, "podcast", "Vezla Italica.ttf",
                        Paint.Align.CENTER, 1)
        );
    }


    /**
     * Replaces the analyzer configuration wholesale; rawOutput is set afterwards because the
     * constructor takes only the first three values.
     */
    public void setDisplayConfig(int control, int filterType, int captureMode, boolean rawOutput) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(control, filterType, captureMode);
        analyzerConfig.rawOutput = rawOutput;
    }

    /**
     * Called by init before initElements, so these flags are in place before the first frame.
     */
    public void resetFlags() {
        elementsReady = true;

        showBitmapLayer = true;
        showFalling = false;
        showLineIndicator = false;
    }

    /**
     * The progress value is only logged; what reaches the snow board is speedLevel.
     */
    @Override
    public void onZoomProgress(float zoomProgress) {
        VisualUtils.logDebug(zoomProgress + "");
        fallingBoard.setSpeed(speedLevel);
    }


    /**
     * Layers are painted in list order, so later ones cover earlier ones: background, snow,
     * covers, bars, indicator, text, lyrics. The fill is painted after drawOverlay, so it covers
     * that output wherever the fill is opaque.
     */
    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);

        // screenHeight stays 0 until initElements has computed it.
        if (screenHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (showFalling) fallingBoard.draw(canvas);
            glowEffect.draw(canvas);
            if (showBitmapLayer) bitmapLayer.draw(canvas);
            if (showLineIndicator) indicator.draw(canvas);
            textLayer.draw(canvas);

            if (lyrics != null) lyrics.draw(canvas);
        }
    }

    /**
     * Re-reads sizeScale and rebuilds the background at that scale with the latest secondBitmap,
     * then lets the other layers recompute their pixel sizes.
     */
    @Override
    public void onPrepare() {
        float sizeScale = calrador.photog.future.ir.visualizer.activity.MainVisualizer.sizeScale;
        shapeManager.resize(sizeScale, 0, 0, (int) (screenWidth * sizeScale), (int) (screenHeight * sizeScale), secondBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    /**
     * super.init runs first, then the canvas is sized to screen width by its 16:9 height, e.g.
     * 1080 by 1920, before flags and elements are set up.
     */
    @Override
    public void init(int duration) {
        super.init(duration);

        canvasHeight = (int) heightForWidth(canvasWidth = VisualUtils.getScreenWidth(getContext()));
        VisualUtils.logDebug(canvasWidth + " o_o " + screenHeight);
        resetFlags();
        initElements(duration);
    }


    /**
     * The extras are painted before the base drawing, so the base output lies on top. Any
     * exception in either step is logged and the frame is dropped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception await) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    /**
     * secondBitmap is stored so that onPrepare's resize reuses this bitmap rather than the
     * gradient asset.
     */
    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        bitmapCallback.onBitmap(bitmap);
        secondBitmap = bitmap;
        shapeManager.setBitmap(bitmap, true);
    }

    /**
     * The mini cover receives the unmasked bitmap; the base class gets only the masked copy, and
     * the result is always 1.
     */
    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(bitmap);
        super.setHeldBitmap(blurBitmap(bitmap));
        return 1;
    }

    /**
     * current is converted from milliseconds to whole seconds by truncating integer division, e.g.
     * current 65400 with total 300 gives 65 seconds and position 365. The base class receives
     * seconds, not the raw milliseconds.
     */
    @Override
    public void updateTimer(int current, int total) {
        int currentSeconds = current / 1000;
        int position = total + currentSeconds;
        bitmapLayer.setSize(position, currentSeconds);
        textLayer.setOrigin(position, currentSeconds);
        glowEffect.updateTime(position, currentSeconds);
        super.updateTimer(currentSeconds, total);
    }

    /**
     * When second is false the call does nothing; otherwise the frame feeds a mini cover and its
     * masked copy becomes mainBitmap.
     */
    @Override
    public void setBitmapFrame(Bitmap main, boolean second) {
        if (second) {
            bitmapCallback.onBitmap(main);
            mainBitmap = blurBitmap(main);
        }
    }


}
