/*
 * Builds and draws a layered music-visualizer board whose height is derived from its width by an
 * aspect ratio (5:4 by default, 16:9 or 1:1 when the app's aspect ratio matches exactly). The
 * constructor picks a ratio set, init() fixes the canvas size and calls buildLayers(), which
 * creates every layer, text item and tuning setting. onPrepare() rebinds bitmaps and sizes,
 * updateTimer() pushes the same playback time pair to every layer, and drawExtras() paints them
 * back to front. Geometry is shared through static width and height fields and per-instance ratio
 * fields that buildLayers() reads.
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

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig;
import app.audio.AppPrefs;
import app.visualizer.BlurredBitmapRenderer;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.videoencoder.VisualUtils;
import app.visualizer2.CircleWaveRenderer;
import app.visualizer2.LineRenderer;

import app.effect.GlowEffect;

import app.effect.ShadowEffect;

import app.settings.SettingItem;

import app.falling.SnowFlake;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;

import app.animation.AnimationManager;

import java.util.Locale;

import app.animation.AnimationParams;

/**
 * Fills the BaseBoard hooks (init, onPrepare, drawExtras, updateTimer and the bitmap setters) with
 * one fixed layout of shapes, a circular wave, a line wave, a progress line and text.
 */
public class RadioJavanLine extends BaseBoard {
    boolean textEnabled, visualizerEnabled;
    float fallingSpeed;
    /**
     * These are static, so every instance shares them and the most recent buildLayers() call
     * overwrites them; scaledHeight stays 0 until the first build, which drawExtras() uses as its
     * guard.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float scaledHeight;

    public BaseShape sparkleLayer;
    public BaseShape mainLayer;
    public BaseShape glowLayer;
    public BaseShape frameLayer;
    public BaseShape ringLayer;

    Typeface typeface;
    private Bitmap glowBitmap;
    private Bitmap ringBitmap;
    private Bitmap frameBitmap;
    private Bitmap sparkleBitmap;
    /**
     * Read by scaleByAspect() as width * aspectWidth / aspectHeight; the AttributeSet constructor
     * never picks a layout, so it keeps this 5:4 default.
     */
    float aspectWidth=5;
    float aspectHeight=4;


    /**
     * Layout ratios are fractions of screen width, canvas width or scaled height, usually
     * multiplied by MainVisualizer.sizeScale before being truncated to int.
     */
    float glowSizeRatio = 0.090f;

    float timerSizeRatio = 0.17f;

    float mainLayerWidthRatio = 0.82f;
    float mainLayerHeightRatio = 0.82f;

    float ringSizeRatio = 0.01f;
    float ringOffsetRatio = 0.088f;
    float ringWidthScale =1.0f;
    float ringHeightScale =1.0f;

    float progressRatio = 0.700f;
    float sparkleWidthRatio= 0.275f;
    float sparkleHeightRatio = 0.45f;
    float strokeWidthDp=3;

    float artistRatio = 0.6f;
    float titleRatio = 0.722f;
    float titleOffsetRatio = 0.65f;
    float timerOffsetRatio = 0.668f;

    float tagRatio = 0.810f;
    float tagOffsetRatio = 0.4842f;




    /**
     * Uses exact float equality, so only an aspectRatio computed as exactly 16f/9f or 1f picks the
     * wide or square layout; every other value gets the default.
     */
    public RadioJavanLine(Context context) {
        super(context);
        float aspectRatio=MainVisualizer.aspectRatio;
        if(aspectRatio==16f/9f)
            applyWideLayout();
        else if(aspectRatio==1f)
            applySquareLayout();
        else
            applyDefaultLayout();
    }

    /**
     * Overrides only the timer, ring, progress, title, artist and tag ratios; all other ratios
     * keep their field initializers.
     */
    public void applyWideLayout(){
        aspectWidth=16;
        aspectHeight=9;
        timerSizeRatio = 0.27f;
        ringOffsetRatio = 0.21f;
        progressRatio = 0.620f;
        titleRatio = 0.640f;
        artistRatio = 0.55f;
        titleOffsetRatio = 0.6f;
        timerOffsetRatio = 0.620f;
        tagRatio = 0.720f;
        tagOffsetRatio = 0.4890f;
    }

    /**
     * A ringOffsetRatio of 0 makes the ring layer's second position argument 0.
     */
    public void applySquareLayout(){
        aspectWidth=1;
        aspectHeight=1;
        timerSizeRatio = 0.088f;
        ringOffsetRatio = 0.0f;
        progressRatio = 0.750f;
        titleRatio = 0.776f;
        artistRatio = 0.62f;
        titleOffsetRatio = 0.7f;
        timerOffsetRatio = 0.711f;
        tagRatio = 0.890f;
        tagOffsetRatio = 0.4920f;
    }


    /**
     * Resets only the aspect pair, so any ratios changed by an earlier wide or square call stay as
     * they were.
     */
    public void applyDefaultLayout(){
        aspectWidth=5;
        aspectHeight=4;
    }


    /**
     * Must run after canvasWidth is set (init() does this), because several sizes below are taken
     * from canvasWidth.
     */
    public void buildLayers(long duration) {
        analyzerConfig = new AnalyzerConfig(4,5,0);
        analyzerConfig.rawOutput=false;
        screenWidth = (float) VisualUtils.getScreenWidth(getContext());
        screenHeight = (float) VisualUtils.getScreenHeight(getContext());


        // Worked example at the default 5:4 with a 1080-wide screen: 1080 * 5 / 4 = 1350; at 16:9
        // it is 1920, at 1:1 it is 1080.
        scaledHeight = scaleByAspect(screenWidth);
        VisualUtils.logDebug(((float)scaledHeight / canvasWidth)+"  nesbat");


        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        // The same value as scaledHeight, cast to int, and used as the base for vertical offsets
        // below.
        int h = (int)scaleByAspect(screenWidth);
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0,
                (int) (screenWidth* MainVisualizer.sizeScale),
                (int) (h* MainVisualizer.sizeScale), secondBitmap);
        shapeManager.motionEnabled = true;
        shapeManager.centered = false;
        shapeManager.blurRadius = 25;

        glowEffect = new GlowEffect(getContext());



        // With canvasWidth 1080 and sizeScale 1: glowWidth = 1080 * 0.09 → 97, and glowX = 1350 *
        // 0.17 → 229 at 5:4, or 1920 * 0.27 → 518 at 16:9.
        int glowWidth = (int) (canvasWidth * glowSizeRatio * MainVisualizer.sizeScale);

        int glowX = (int) (h * timerSizeRatio * MainVisualizer.sizeScale);



        // Both dimensions come from screenWidth, so the main layer is square at 0.82 of the width.
        int mainWidth = (int) (mainLayerWidthRatio * screenWidth * MainVisualizer.sizeScale);
        int mainHeight = (int) (screenWidth * mainLayerHeightRatio * MainVisualizer.sizeScale);

        // This one AnimationParams instance is handed to both mainLayer and glowLayer.
        AnimationParams params = new AnimationParams((float)VisualizerVer1.captureInterval / 1000 * 0.5f);
        params.setType(1);
        params.duration = duration;
        params.enabled=true;


        mainLayer = new ShapeItem(
                params, glowWidth, glowX,
                mainWidth, mainHeight,
                mainBitmap,
                new ShadowEffect(30,3));


        ringBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_visualizer_rj_ring);
        glowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_visualizer_bayegh_main_glow);
        frameBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.ic_visualizer_hard_selection);
        sparkleBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.ic_visualizer_sparkle);
        float glowScale=0.978f;
        // Uses a slightly smaller first position value (0.978×) and a slightly larger size (1.007×
        // by 1.005×) than the main layer.
        glowLayer = new ShapeItem(
                params, (int)(((float)glowWidth)*glowScale), glowX,
                (int)(((float)mainWidth)*1.007f), (int)(((float)mainHeight)*1.005f),
                glowBitmap,
                new ShadowEffect(30,0));


        // A new instance, passed to the ring, sparkle and frame layers alike.
        params = new AnimationParams((float)VisualizerVer1.captureInterval / 1000 * 1.1f);
        params.setType(1);
        params.duration=duration;
        params.enabled=true;
        ringLayer = new ShapeItem(
                params, (int) (canvasWidth * ringSizeRatio * MainVisualizer.sizeScale), (int) (h * ringOffsetRatio * MainVisualizer.sizeScale),
                (int) (ringWidthScale * screenWidth * MainVisualizer.sizeScale), (int) (screenWidth * ringHeightScale * MainVisualizer.sizeScale),
                ringBitmap,
                new ShadowEffect(30,0));



        //----------------------------
        //sparkle
        //----------------------------

        float glowSizeSparkle=0.344f;
        // The sparkle and frame layers share size and vertical offset and differ only in
        // horizontal factor (0.344 versus 0.34 of canvas width) and bitmap.
        sparkleLayer = new ShapeItem(
                params, (int) (canvasWidth * glowSizeSparkle * MainVisualizer.sizeScale), (int) (h * timerOffsetRatio * MainVisualizer.sizeScale),
                (int) (screenWidth *0.3f* MainVisualizer.sizeScale), (int) (screenWidth *0.3f* MainVisualizer.sizeScale),
                sparkleBitmap,
                new ShadowEffect(30,0));

        //---------------------------
        //hard selection
        //---------------------------
        frameLayer = new ShapeItem(
                params, (int) (canvasWidth * 0.34f * MainVisualizer.sizeScale), (int) (h * timerOffsetRatio * MainVisualizer.sizeScale),
                (int) (screenWidth *0.3f* MainVisualizer.sizeScale), (int) (screenWidth *0.3f* MainVisualizer.sizeScale),
                frameBitmap,

                new ShadowEffect(30,0));



        //Main Line Indicator  : Primary Line
        float progressHeight = scaledHeight * progressRatio;
        // For a 1080-wide screen at sizeScale 1: x = 0.275 * 1080 → 297 and width = 0.45 * 1080 →
        // 486, so the line ends near 783.
        int progressX = (int) (sparkleWidthRatio * screenWidth * MainVisualizer.sizeScale);
        int progressWidth = (int) (screenWidth * sparkleHeightRatio * MainVisualizer.sizeScale);
        int strokeWidth =(int)VisualUtils.dpToPx(strokeWidthDp*MainVisualizer.sizeScale);

        params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setType(2);
        params.enabled=true;
        params.duration = duration;
        params.alpha=254;
        // The height argument is progressRatio of scaledHeight, e.g. 0.7 * 1350 = 945 at 5:4.
        indicator = new LineIndicator(params, getContext(), progressWidth, (int) (progressHeight * MainVisualizer.sizeScale));
        indicator.secondaryColor = Color.parseColor("#ffffff");
        indicator.primaryColor =(Color.TRANSPARENT);
        indicator.setX(progressX);
        indicator.setStrokeWidth(strokeWidth);

        indicator.enabled = false;
        ((LineIndicator) indicator).startHighlight((int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 1),
                MainVisualizer.sizeScale * 0.8f, Color.WHITE);

        ((LineIndicator) indicator).rounded = true;

        // The two paints get different caps, square for the transparent primary and round for the
        // white secondary.
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.ROUND);

        params = new AnimationParams((float)1);
        params.setDuration(duration);
        params.setType(1);
        params.enabled = true;

        // The falling board is built even though enableFlags() turns falling off, because
        // onZoomProgress() and onPrepare() call it without a check.
        SnowFlake[] arr = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), arr, new BoardConfig(getContext(), 8, 20, 5));

        double circleOffsetX = (0.50 * screenWidth);
        float circleOffsetY = (0.499f * scaledHeight);

        // This instance goes to both the circle wave and the line renderer, with an offset of
        // -600.
        params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.enabled=true;
        params.setType(1);
        params.setOffset(-600);
        params.setDuration(duration);
        (bitmapLayer = new CircleWaveRenderer(getContext(), (int) (circleOffsetY * MainVisualizer.sizeScale),
                (int) (circleOffsetX * MainVisualizer.sizeScale),
                (int) (0.415 * screenWidth * MainVisualizer.sizeScale),
                120, params)).setListener(this::onZoomProgress);

        // bitmapLayer is the circle wave created just above, centred at 0.5 of width and 0.499 of
        // scaledHeight (note its constructor takes the y value first), and its listener routes
        // progress to onZoomProgress().
        bitmapLayer.spread = 3;
        bitmapLayer.mode = 1;
        bitmapLayer.sizeFactor = 0.13f;
        bitmapLayer.mirrored = true;
        bitmapLayer.startOffset = 190;
        // The line renderer spans from 0.09 to 0.91 of the screen width at about half the scaled
        // height.
        double widthLine = (0.82 * screenWidth);
        float heightLine = (0.498f * scaledHeight);
        double xLine = 0.09 * screenWidth;
        overlayLayer = new LineRenderer(getContext(),
                (int) (heightLine * MainVisualizer.sizeScale),
                (int) (xLine * MainVisualizer.sizeScale),
                (int) (widthLine * MainVisualizer.sizeScale),
                200,params);
        overlayLayer.spread = 3;
        overlayLayer.mode = 1;
        overlayLayer.sizeFactor = 0.02f;

        textLayer = new RotatableTextOverlay(getContext());

        // Driven by updateTimer() and onZoomProgress(); the config values are set on the manager's
        // own config object after construction.
        visualizerState = new AnimationManager(1500);
        AnimationManager.AnimatorConfig config=visualizerState.config;
        config.type=2;
        config.shortDuration=300;
        config.longDuration=800;



        // Opacity animation lasting three capture intervals, type 0, used for the "light" bitmap
        // item.
        float opacityStickerDuration = (float)VisualizerVer1.captureInterval / 1000 * 3;
        params = new AnimationParams(opacityStickerDuration);
        params.enabled = true;
        params.setType(0);
        params.setDuration(duration);

        viewModel = createBitmapItem(R.drawable.ic_visualizer_warm_selection,
                -0.5f, -0.4f, 2, 2,
                "light",
                params);


        // The glow effect registers the item under its own tag, then the item is also drawn with a
        // fade.
        glowEffect.add(viewModel,viewModel.getTag());

        drawWithFade(viewModel);

        //-------------------------------------
        //Music Title
        //-------------------------------------
        int size = (int)(screenWidth * 0.5f * MainVisualizer.sizeScale);
        float duration2 = (float)VisualizerVer1.captureInterval / 1000 * 2;
        params = new AnimationParams(duration2);
        params.setDuration(duration);
        params.setType(2);
        params.enabled = true;
        // The title's y is not multiplied by sizeScale, unlike the artist and tag positions below.
        float y = titleOffsetRatio*scaledHeight;
        TextItem text = new TextItem(getContext(), AppPrefs.instance.getSongName(),
                (int) (size), (int)y, 0, params);
        text.style.textSize= (int) ((int)VisualUtils.spToPx(getContext(), 17));
        text.style.color=Color.WHITE;
        text.getStyle().fontName="gothic.ttf";
        text.getStyle().align = Paint.Align.CENTER;
        text.setTag("music_title");
        textLayer.addItem(text);
        //-------------------------------------
        //----------------------------

        showMillis = false;
        params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setType(1);
        params.enabled = true;
        params.setDuration(duration);
        // One y value is shared by the timer text at 0.3 of width and the end-time text at 0.708
        // of width, so they sit on one row.
        int value=(int) (titleRatio*scaledHeight);

        text = new TextItem(getContext(), MainVisualizer.savedNameOne,
                (int) (0.3f*screenWidth), value, 0, params);
        text.style.color = Color.WHITE;
        text.style.textSize = (int) VisualUtils.spToPx((getContext()), 7);
        text.getStyle().fontName = "gothic.ttf";
        text.getStyle().align = Paint.Align.CENTER;
        text.setTag("timer");
        textLayer.addItem(text);

        //----------------------------
        //----------------------------
        params = new AnimationParams((float)VisualizerVer1.captureInterval / 1000*1f);
        params.setType(1);
        params.enabled = true;
        params.setDuration(duration);

        text = new TextItem(getContext(), MainVisualizer.savedNameOne,
                (int) (0.708f*screenWidth), value, 0, params);
        text.style.color = Color.WHITE;
        text.style.textSize = (int) VisualUtils.spToPx((getContext()), 7);
        text.getStyle().fontName = "gothic.ttf";
        text.getStyle().align = Paint.Align.CENTER;
        text.setTag("endTime");
        // The end-time label replaces its initial text with the duration as two-digit minutes and
        // seconds, e.g. 2 minutes 5 seconds shows "02:05".
        int minutes = (int) (duration / (VisualizerVer1.captureInterval / 1000 * 60));
        int seconds = (int) (duration / (VisualizerVer1.captureInterval / 1000) % 60);

        // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
        text.text = String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
        textLayer.addItem(text);

        //----------------------------
        //----------------------------

        params = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        params.setDuration(duration);
        params.setType(2);
        params.enabled = true;
        text = new TextItem(getContext(), MainVisualizer.savedNameTwo,
                (int) (size),
                (int) (scaledHeight * artistRatio*MainVisualizer.sizeScale), 0, params);
        text.style.textSize = (int) VisualUtils.spToPx((getContext()), 20);
        text.style.color = Color.WHITE;
        text.getStyle().fontName = "BYekan.ttf";
        text.getStyle().align = Paint.Align.CENTER;
        text.setTag("artist");
        textLayer.addItem(text);



        // size is reused here as the horizontal position of the tag text, tagOffsetRatio of the
        // width.
        size = (int) (screenWidth * tagOffsetRatio * MainVisualizer.sizeScale);

        params = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        params.setDuration(duration);
        params.setType(4);
        params.enabled = true;


        text = new TextItem(getContext(), "RADIOJAVAN",
                ((int) (size)),
                (int) (scaledHeight * tagRatio * MainVisualizer.sizeScale), 0, params);
        text.style.textSize = (int) VisualUtils.spToPx((getContext()), 14);
        text.style.color = Color.WHITE;
        text.getStyle().fontName = "Bebas Neue Pro Bold.otf";
        text.getStyle().align = Paint.Align.CENTER;
        text.setTag("rjTag");
        textLayer.addItem(text);


        // Called last because the settings read fields of bitmapLayer, which must already exist.
        addSettingItems();
    }

    /**
     * Each setting starts from the circle wave's current value and writes user changes straight
     * back to it through its listener; the configured ranges are 1–20, 10–60 and 0–1000.
     */
    public void addSettingItems() {
        CircleWaveRenderer circle = (CircleWaveRenderer) bitmapLayer;
        texts.add(new SettingItem(circle.smoothWindow, "تاثیر روی اطراف",
                new SettingItem.SettingListener() {
                    @Override
                    public void onChange(Object value) {
                        // The listener receives a boxed Float; casting to float then int
                        // truncates, so 7.9 becomes 7.
                        circle.smoothWindow = (int) ((float) value);
                    }
                }).setMin(1).setMax(20));
        texts.add(new SettingItem(circle.decayRate, "نرمی حرکت",
                new SettingItem.SettingListener() {
                    @Override
                    public void onChange(Object value) {
                        circle.decayRate = (float) value;
                    }
                }).setMin(10).setMax(60).setDivider(10.0f));

        texts.add(new SettingItem(circle.startOffset, "چرخش دایره",
                new SettingItem.SettingListener() {
                    @Override
                    public void onChange(Object value) {
                        circle.startOffset = (int) ((float) value);
                    }
                }).setMin(0).setMax(1000));

    }

    /**
     * Sets the flags drawExtras() checks: text, visualizer and indicator on, falling off.
     */
    public void enableFlags() {
        textEnabled = true;
        visualizerEnabled = true;
        fallingEnabled = false;
        indicatorEnabled = true;

    }


    /**
     * Called by the circle wave listener; the rotation value is truncated to int for the animation
     * manager.
     */
    @Override
    public void onZoomProgress(float rotation) {
        if (visualizerState != null)
            visualizerState.setProgress((int) rotation);
        fallingBoard.setSpeed(fallingSpeed);
    }

    /**
     * Paints back to front: overlay, background fill, blurred background, optional snow, glow
     * effect, ring, circle wave, the four shape layers, then indicator, line wave, text and lyrics
     * on top.
     */
    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        // scaledHeight is 0 until buildLayers() runs, so nothing beyond the overlay is painted
        // before the first build.
        if (scaledHeight > 0) {
            // Fills the whole canvas with the textColor value before the blurred background is
            // drawn.
            canvas.drawColor(textColor);

            shapeManager.draw(canvas);
            if (fallingEnabled)
                fallingBoard.draw(canvas);



            glowEffect.draw(canvas);

            ringLayer.draw(canvas);

            if (visualizerEnabled) {
                bitmapLayer.draw(canvas);
            }

            mainLayer.draw(canvas);
            glowLayer.draw(canvas);
            frameLayer.draw(canvas);
            sparkleLayer.draw(canvas);

            if (indicatorEnabled)
                indicator.draw(canvas);
            if (visualizerEnabled)
                overlayLayer.draw(canvas);
            textLayer.draw(canvas);

            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    /**
     * Rebuilds size-dependent state after sizeScale may have changed: resizes the blurred
     * renderer, rebinds each shape's bitmap, reloads snow bitmaps and refreshes stroke widths, the
     * glow and text sizes.
     */
    @Override
    public void onPrepare() {

        // scaledHeight equals the h used when the renderer was created, so only sizeScale changes
        // the result.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0,
                (int) (screenWidth * MainVisualizer.sizeScale),
                (int) (scaledHeight * MainVisualizer.sizeScale), secondBitmap);
        mainLayer.setScaledBitmap(mainBitmap);
        glowLayer.setScaledBitmap(glowBitmap);
        ringLayer.setScaledBitmap(ringBitmap);
        sparkleLayer.setScaledBitmap(sparkleBitmap);
        frameLayer.setScaledBitmap(frameBitmap);

        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    /**
     * Order matters: super.init() first, then canvas size, flags, and finally buildLayers(), which
     * reads canvasWidth.
     */
    @Override
    public void init(int duration) {
        super.init(duration);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        // The canvas height follows the same aspect rule as onMeasure(), e.g. 1080 becomes 1350 at
        // 5:4.
        canvasHeight = (int)scaleByAspect(canvasWidth);

        VisualUtils.logDebug(canvasWidth + " o_o "+scaledHeight);
        enableFlags();
        buildLayers(duration);
    }
    /**
     * Truncates to int before returning a float, so 1001 at 5:4 gives 1251 rather than 1251.25.
     */
    public float scaleByAspect(float value){
        return (int) ((value * aspectWidth / aspectHeight));
    }
    /**
     * Draws this board's layers first so the base class paints over them; any exception is caught
     * and only logged, so a failed frame is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    /**
     * Forces the height from the measured width while keeping the width spec's mode, e.g. 1080
     * wide gives 1920 tall at 16:9.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // ارتفاع دلخواه
        int customHeight = (int)(scaleByAspect(widthSize));

        // تنظیم اندازه جدید
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(customHeight,MeasureSpec.getMode(widthMeasureSpec)));
    }

    /**
     * The same bitmap becomes both mainBitmap and secondBitmap and is pushed into the blurred
     * background and the main layer.
     */
    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        secondBitmap = bitmap;
        shapeManager.setBitmap(bitmap,true);
        mainLayer.setBitmap(bitmap);
    }
    /**
     * Always returns 1 after the base class stores the bitmap and the main layer shows it.
     */
    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(bitmap);
        mainLayer.setBitmap(bitmap);
        return 1;
    }


    /**
     * currentSeconds is integer division, so 65432 ms becomes 65; with totalMillis 180000 each
     * layer then gets (180065, 65).
     */
    @Override
    public void updateTimer(int currentMillis, int totalMillis) {
        int currentSeconds = currentMillis / 1000;
        bitmapLayer.setSize(totalMillis + currentSeconds, currentSeconds);
        overlayLayer.setSize(totalMillis + currentSeconds, currentSeconds);
        textLayer.setOrigin(totalMillis + currentSeconds, currentSeconds);
        glowEffect.updateTime(totalMillis + currentSeconds, currentSeconds);
        mainLayer.setOffset(totalMillis + currentSeconds, currentSeconds);
        ringLayer.setOffset(totalMillis + currentSeconds, currentSeconds);

        frameLayer.setOffset(totalMillis + currentSeconds, currentSeconds);
        sparkleLayer.setOffset(totalMillis + currentSeconds, currentSeconds);
        glowLayer.setOffset(totalMillis + currentSeconds, currentSeconds);

        if (visualizerState != null)
            visualizerState.update(totalMillis + currentSeconds, currentSeconds);
        // The base class receives the arguments in a different order, seconds first and total
        // milliseconds second.
        super.updateTimer(currentSeconds, totalMillis);
    }

    /**
     * Skips the aspect-based layout choice, so this instance keeps the 5:4 field defaults.
     */
    public RadioJavanLine(Context context, AttributeSet set) {
        super(context, set);
    }
}
