/*
 * Draws a music visualizer board: a cover image, a grayscale blurred backdrop, two shaped panels,
 * a mirrored bar spectrum, a line indicator, falling snow, title and artist text, and lyrics, on a
 * canvas whose height follows the chosen aspect ratio. The constructor picks one of four configure
 * methods from MainVisualizer.aspectRatio, and these fill the fractional layout fields. init then
 * sizes the canvas, resets the visibility flags and calls setupContent, which turns the fractions
 * into pixels using screen width, scaledHeight and MainVisualizer.sizeScale. Cover items are built
 * only when setRectMainBitmap or setHeldBitmap fires bitmapCallback, which also crops and blurs
 * the bitmap on a worker thread and posts the result to bottomShape on the UI thread. drawExtras
 * paints the layers in a fixed order each frame, and updateTimer passes the same time values to
 * every animated layer.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.animation.AnimationManager;
import app.animation.AnimationParams;
import app.visualizer2.BarRenderer2;
import app.clip.ClipPaths;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import lyrics.LyricsService;
import app.lyrics.LyricsLayer;
import app.marker.CenterMarker;
import app.audio.BitmapEffects;
import app.audio.AppPrefs;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.visualizer.BlurredBitmapRenderer;
import app.settings.SettingItem;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.sticker.StickerItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.visualizer.text2.SyncTextBoard;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

public class RoundSquareWithHalfColoredLevi extends BaseBoard {
    /**
     * showBars and showLine gate drawing in drawExtras, and resetFlags sets both. speed is passed
     * to fallingBoard on every onZoomProgress call.
     */
    boolean animating, setupPending, ready, showBars, showLine;
    float speed;

    // ===== Screen / Layout =====
    public static float screenWidth;
    /**
     * These are static, so setupContent on any instance overwrites the values every instance
     * reads.
     */
    public static float screenHeight;
    /**
     * Height derived from screenWidth by scaleToRatio. drawExtras draws nothing while it is zero
     * or below, which is the case until setupContent has run.
     */
    public static float scaledHeight;

    // ===== Aspect Ratio =====
    float aspectWidth = 5f;
    /**
     * scaleToRatio multiplies a width by aspectWidth / aspectHeight. With these defaults, a width
     * of 1080 gives a height of 1350.
     */
    float aspectHeight = 4f;

    // ===== Layout Ratios =====
    float trailRatio = 0.6f;
    float bgRatio = 0.81f;

    // ===== Frame / Slant =====
    float spaceRatio = 0.09f;
    float frameRatio = 0.17f;

    // ===== Components Position =====
    float coverX = 0.15f;
    float coverY = 0.15f;
    /**
     * The cover stickers take coverX, coverY, coverWidth and coverHeight. The back box reuses the
     * first three but takes boxHeight in place of coverHeight.
     */
    float boxHeight = 0.7f;
    float coverHeight = 0.7f;
    float coverWidth = 0.7f;

    float strokeX = -.11f;
    float strokeY = .7f;
    float strokeSize = 1.22f;

    // ===== Lines =====
    float lineRatio = 0.135f;
    float lineOffset = 0.73f;

    float lineOffsetRatio = -0.13f;
    float lineMarginRatio = -0.12f;
    int ringStartAngle = 270;
    int ringSweep = 360;
    float lineGapRatio = 1f;
    float highlightScale = 7.2f;

    // ===== Spectrum =====
    float spectrumTopRatio = 0.845f;
    /**
     * Each spectrum ratio is multiplied by a screen dimension and sizeScale in setupContent to
     * give the bar renderer's pixel top, left and width.
     */
    float spectrumXRatio = 0.228f;
    int spectrumSpan = 570;
    float spectrumWidthRatio = 0.625f;

    // ===== Text Positions =====
    float artistYRatio = 0.6f;
    float labelRatio = 0.722f;
    float titleYRatio = 0.65f;
    float accentRatio = 0.668f;

    // ===== Scaling =====
    float glowScale = 1.8f;
    float boxScale = 0.4842f;
    // ===== Text Sizes =====
    int tagSize = 14;
    int titleTextSize = 14;
    int artistTextSize = 12;
    // ===== Margins =====
    float marginX = .03f;
    float marginY = .03f;
    float scaleX = .94f;
    float scaleY = .94f;

    // ===== Paths / Shapes =====
    public BaseShape topShape;
    public BaseShape bottomShape;

    // ===== Typography =====
    Typeface typeface;
    /**
     * Only configure16x9, configure1x1 and configure9x16 assign these, and subBgInitializer reads
     * them when lyrics are set up.
     */
    float subBgX, subBgY, subBgWidth, subBgHeight;
    // ===== Visualizer =====
    int barCount = 120;

    /**
     * Assigned in setupContent and run by setupLyrics, so the translucent strip behind the lyrics
     * appears only once lyrics exist. It stays null if setupContent has not run.
     */
    SubBgInitializer subBgInitializer;

    public RoundSquareWithHalfColoredLevi(Context context) {
        super(context);

        // These are exact float comparisons, so a ratio matches only if it holds the very same
        // float value. Any other value, including a near miss, falls through to the 4:5 layout.
        if (MainVisualizer.aspectRatio == (16f / 9f)) {
            configure16x9();
        } else if (MainVisualizer.aspectRatio == (9f / 16f)) {
            configure9x16();
        } else if (MainVisualizer.aspectRatio == (1)) {
            configure1x1();
        } else {
            configure4x5();
        }
    }

    // ===== Configuration Methods =====

    public void configure16x9() {
        // Each configure method overwrites the field defaults from the constructor, before init
        // and setupContent read them. Here the height becomes width × 16 / 9, so a width of 1080
        // gives 1920.
        aspectWidth = 16f;
        aspectHeight = 9f;

        labelRatio = 0.76f;
        bgRatio = 0.98f;
        boxScale = 0.5f;

        trailRatio = 2.39f;
        titleYRatio = 0.7f;

        tagSize = 8;
        titleTextSize = 12;
        // Text sizes are in sp and are converted with spToPx when the text items are built.
        artistTextSize = 25;

        frameRatio = 0.088f;

        lineOffsetRatio = 0f;
        lineMarginRatio = 0f;

        ringStartAngle = 250;
        ringSweep = 230;
        lineGapRatio = 1;
        accentRatio = 0.711f;
        strokeY = -.4f;
        strokeX = .74f;
        strokeSize = .9f;

        spectrumTopRatio = 0.475f;
        spectrumXRatio = -0.05f;
        spectrumSpan = 555;
        spectrumWidthRatio = 1.1f;

        coverX = 0.18f;
        coverY = 0.3f;
        coverWidth = 0.64f;
        coverHeight = 0.64f;
        boxHeight = 0.18f;

        glowScale = 1.8f;
        lineRatio = 0.465f;
        lineOffset = 0.19f;
        artistYRatio = 0.6f;

        marginX = .03f;
        marginY = .03f;
        scaleX = .94f;
        scaleY = .94f;

        subBgX = 0.1f;
        subBgY = 0.85f;
        subBgWidth = 0.8f;
        subBgHeight = 0.1f;

        barCount = 120;
    }

    public void configure1x1() {
        // A 1:1 ratio makes scaledHeight equal to the width.
        aspectWidth = 1f;
        aspectHeight = 1f;
        VisualUtils.logDebug("1*1");
        frameRatio = 0.088f;

        lineOffsetRatio = 0f;
        lineMarginRatio = 0f;

        ringStartAngle = 250;
        ringSweep = 230;
        lineGapRatio = 1;
        labelRatio = 0.76f;
        trailRatio = 2.39f;
        titleYRatio = 0.8f;
        accentRatio = 0.711f;
        bgRatio = 0.98f;
        boxScale = 0.5f;
        strokeY = -.4f;
        strokeX = .74f;
        strokeSize = .9f;

        spectrumTopRatio = 0.475f;
        spectrumXRatio = -0.05f;
        spectrumSpan = 555;
        spectrumWidthRatio = 1.1f;

        coverX = 0.18f;
        coverY = 0.1f;

        coverWidth = 0.64f;
        coverHeight = 0.64f;
        boxHeight = 0.18f;

        glowScale = 1.8f;
        lineRatio = 0.465f;
        lineOffset = 0.19f;
        artistYRatio = 0.6f;

        marginX = .03f;
        marginY = .03f;
        scaleX = .94f;
        scaleY = .94f;

        tagSize = 8;
        titleTextSize = 12;
        artistTextSize = 25;

        subBgX = 0.17f;
        subBgY = 0.85f;
        subBgWidth = 0.66f;
        subBgHeight = 0.06f;

        // The bar count differs per layout: 120 for 16:9 and 4:5, 180 here, and 240 for 9:16.
        barCount = 180;
    }

    public void configure4x5() {
        aspectWidth = 5f;
        aspectHeight = 4f;
        // These match the field defaults, so the height is width × 5 / 4.
        VisualUtils.logDebug("4*5");

        frameRatio = 0.088f;

        lineOffsetRatio = -0.135f;
        lineMarginRatio = -0.16f;

        ringStartAngle = 255;
        ringSweep = 240;

        labelRatio = 0.76f;
        trailRatio = 0.39f;
        titleYRatio = 0.29f;
        accentRatio = 0.711f;

        bgRatio = 0.98f;
        boxScale = 0.77f;

        strokeY = -.6f;
        strokeX = .76f;
        strokeSize = .8f;

        spectrumTopRatio = 0.475f;
        spectrumXRatio = 0.228f;
        spectrumSpan = 555;
        spectrumWidthRatio = 0.363f;

        // Negative cover offsets are passed to createBitmapItemFromBitmap unchanged.
        coverX = -0.1f;
        coverY = -0.1f;

        coverWidth = 0.65f;
        coverHeight = 0.65f;
        boxHeight = 0.18f;

        glowScale = 1.8f;
        lineRatio = 0.465f;
        lineOffset = 0.19f;
        artistYRatio = 0.6f;

        marginX = .03f;
        marginY = .03f;
        scaleX = .94f;
        scaleY = .94f;

        tagSize = 8;
        titleTextSize = 30;
        artistTextSize = 25;

        barCount = 120;
    }

    public void configure9x16() {
        // Height is width × 9 / 16, so a width of 1080 gives 607 after int truncation.
        aspectWidth = 9f;
        aspectHeight = 16f;

        frameRatio = 0.088f;

        lineOffsetRatio = 0f;
        lineMarginRatio = 0f;

        ringStartAngle = 250;
        ringSweep = 230;
        lineGapRatio = 1;
        labelRatio = 0.76f;
        trailRatio = 2.39f;
        titleYRatio = 0.8f;
        accentRatio = 0.711f;
        bgRatio = 0.98f;
        boxScale = 0.5f;
        strokeY = -.4f;
        strokeX = .74f;
        strokeSize = .9f;

        spectrumTopRatio = 0.475f;
        spectrumXRatio = -0.05f;
        spectrumSpan = 555;
        spectrumWidthRatio = 1.1f;

        coverX = 0.33f;
        coverY = 0.1f;

        coverWidth = 0.34f;
        coverHeight = 0.34f;
        boxHeight = 0.18f;

        glowScale = 1.8f;
        lineRatio = 0.465f;
        lineOffset = 0.19f;
        artistYRatio = 0.6f;

        marginX = .03f;
        marginY = .03f;
        scaleX = .94f;
        scaleY = .94f;

        tagSize = 6;
        titleTextSize = 8;
        artistTextSize = 25;

        subBgX = 0.2f;
        subBgY = 0.82f;
        subBgWidth = 0.6f;
        subBgHeight = 0.04f;

        barCount = 240;
    }

    // ===== Helper Methods =====

    public void setupContent(long startTime) {
        // Builds every layer. It relies on canvasWidth, which init assigns just before calling
        // here, and on the configuration fields chosen in the constructor.
        animating = true;
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(3, 4, 0);
        analyzerConfig.rawOutput = false;

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        scaledHeight = scaleToRatio(screenWidth);

        VisualUtils.logDebug((scaledHeight / canvasWidth) + "  nesbat");

        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        // scaleToRatio already truncates to int, so this recomputation gives the same value as
        // above.
        scaledHeight = (int) scaleToRatio(screenWidth);
        // The blurred background spans the full scaled canvas. onPrepare resizes it with the same
        // dimensions.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0,
                (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledHeight * MainVisualizer.sizeScale),
                secondBitmap);
        shapeManager.motionEnabled = true;
        shapeManager.centered = false;
        shapeManager.blurRadius = 120;

        // coverBgParams is only stored here. setupCoverItems later sets its distance and fadeIn
        // each time a bitmap arrives.
        AnimationParams coverBgParams = new AnimationParams(0);
        coverBgParams.setType(0);
        coverBgParams.delay = startTime;
        coverBgParams.enabled = true;

        glowEffect = new GlowEffect(getContext());
        visualizerState = new AnimationManager(1500);
        visualizerState.config.repeatCount = 1;
        visualizerState.config.startDelay = 300;
        visualizerState.config.duration = 800;

        AnimationParams lightParams = new AnimationParams(1.0f * (VisualizerVer1.captureInterval / 1000f));
        lightParams.enabled = true;
        lightParams.setType(0);
        lightParams.setDelay(startTime);
        // The light sticker is added to glowEffect under its own tag and also passed to
        // drawWithFade.
        viewModel = createBitmapItem(R.drawable.light, -0.5f, -0.4f, 2f, 2f, "light", lightParams);
        glowEffect.add(viewModel, viewModel.getTag());

        Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The marker sits at the canvas centre and is drawn only when showCenterMarker is set,
        // which resetFlags clears.
        centerMarker = new CenterMarker(canvasWidth / 2, (int) (scaledHeight / 2f), centerPaint);
        drawWithFade(viewModel);

        AnimationParams pathParams = new AnimationParams(0.1f * (VisualizerVer1.captureInterval / 1000f));
        pathParams.setType(2);
        pathParams.enabled = true;
        pathParams.step = 15;
        pathParams.setDistance((int) screenWidth);
        pathParams.delay = startTime;
        pathParams.enabled = true;

        AnimationParams coverParams = new AnimationParams(2 * (VisualizerVer1.captureInterval / 1000f));
        coverParams.setType(5);
        coverParams.enabled = true;
        coverParams.step = 15;
        coverParams.setDistance((int) screenWidth);
        coverParams.delay = startTime;
        coverParams.enabled = true;

        float coverLeft = coverX, coverTop = coverY, coverRight = coverWidth, coverBottom = boxHeight;
        StickerItem blackStroke = createBitmapItemFromBitmap(null, coverLeft, coverTop, coverRight, coverBottom,
                "backBox", pathParams);
        ShadowEffect backShadow = new ShadowEffect(50, 1);
        backShadow.enabled = true;
        backShadow.color = Color.argb(255, 76, 56, 43);
        blackStroke.applyState(backShadow);

        // Unlike most durations here, this divides by the integer 1000. If captureInterval is an
        // integer, the seconds are whole numbers: 1500 gives 1, times 5 gives 5.
        AnimationParams greyStrokeParams = new AnimationParams((VisualizerVer1.captureInterval / 1000) * 5);
        greyStrokeParams.enabled = true;
        greyStrokeParams.setType(7);
        greyStrokeParams.setDistance(2000);
        greyStrokeParams.setDelay(startTime);

        StickerItem outlineStrokePng = createBitmapItemFromBitmap(null, strokeX, strokeY, strokeSize, boxHeight,
                "strokeCircle", greyStrokeParams);
        ShadowEffect strokeShadow = new ShadowEffect(50, 3);
        strokeShadow.enabled = true;
        strokeShadow.color = Color.argb(20, 255, 255, 255);
        strokeShadow.outlined = true;
        outlineStrokePng.applyState(strokeShadow);
        outlineStrokePng.width = 20;
        outlineStrokePng.height = 20;
        glowEffect.add(outlineStrokePng, outlineStrokePng.animation);

        // The 0f factor makes topHalfTop 0 for any scaledHeight. The right and bottom edges extend
        // 2 px past the canvas.
        final int topHalfTop = (int) (scaledHeight * 0f * MainVisualizer.sizeScale);
        final int topHalfRight = canvasWidth + 2;
        final int topHalfBottom = (int) scaledHeight + 2;
        AnimationParams topHalfParams = new AnimationParams(0);
        topHalfParams.setType(1);
        topHalfParams.delay = 90;
        topHalfParams.startValue = -100;
        topHalfParams.enabled = true;
        topHalfParams.alpha = 255;

        ShadowEffect topHalfShadow = new ShadowEffect(10, 1);
        topHalfShadow.enabled = true;
        topHalfShadow.color = Color.parseColor("#272627");

        final int topShapeX = (int) (0 - 2f);
        // topShape starts 2 px left of the canvas, and its right edge is widened by 1.1.
        topShape = new ShapeItem(topHalfParams, topShapeX, topHalfTop, (int) (topHalfRight * 1.1f), topHalfBottom,
                topHalfShadow);

        ShadowEffect shadowLeft = new ShadowEffect(10, 1);
        shadowLeft.color = Color.parseColor("#272627");

        AnimationParams fastP = new AnimationParams(0.5f * (VisualizerVer1.captureInterval / 1000f));
        fastP.setType(8);
        fastP.step = 20;
        fastP.delay = startTime;
        fastP.enabled = true;
        fastP.alpha = 255;
        // bottomShape is a square with side canvasWidth + 2. applyBlurredBitmap later prepares its
        // bitmap as canvasWidth by canvasWidth.
        bottomShape = new ShapeItem(fastP, 0, topHalfTop, topHalfRight, topHalfRight, secondBitmap, shadowLeft);

        AnimationParams subBgParams = new AnimationParams(2 * (VisualizerVer1.captureInterval / 1000f));
        subBgParams.setType(4);
        subBgParams.enabled = true;
        subBgParams.step = 25;
        subBgParams.setDistance((int) screenWidth);
        subBgParams.delay = startTime;
        subBgParams.enabled = true;

        // Initialize subBgInitializer here
        subBgInitializer = new SubBgInitializer() {
            @Override
            public void initialize() {
                // The strip is tinted black at alpha 150 and placed by the subBg fractions of the
                // active configuration.
                StickerItem subBg = createTintedBitmap(subBgX, subBgY, subBgWidth, subBgHeight, "subBg", subBgParams,
                        Color.argb(150, 0, 0, 0));
                subBg.width = 150;
                subBg.height = 150;
                glowEffect.add(subBg, subBg.getTag());
            }
        };

        // Both setRectMainBitmap and setHeldBitmap fire this callback. coverBgParams is passed as the
        // cover background animation.
        bitmapCallback = bitmap -> setupCoverItems(topHalfRight, topHalfBottom, coverParams, coverBgParams, bitmap);

        AnimationParams lineParams = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1.1f);
        lineParams.setType(1);
        lineParams.delay = startTime;
        lineParams.enabled = true;

        // Pixel geometry of the line indicator. For 4:5 at width 1080 and sizeScale 1,
        // scaledHeight is 1350, so lineY = (int)(1350 × -0.135) = -182 and lineX = (int)(1080 ×
        // -0.16) = -172. The other layouts set both ratios to 0. The thickness is 2% of the width,
        // which is 21 px here.
        int lineY = (int) (scaledHeight * lineOffsetRatio * MainVisualizer.sizeScale);
        int lineX = (int) (screenWidth * lineMarginRatio * MainVisualizer.sizeScale);
        int lineWidth = (int) (screenWidth * lineGapRatio * MainVisualizer.sizeScale);
        int lineThickness = (int) (screenWidth * 0.02 * MainVisualizer.sizeScale);

        AnimationParams ringParams = new AnimationParams(1f * (VisualizerVer1.captureInterval / 1000f));
        ringParams.setType(5);
        ringParams.enabled = true;
        ringParams.delay = startTime;
        ringParams.alpha = 254;

        indicator = new LineIndicator(ringParams, getContext(), lineWidth, lineY);
        // Color 0 is fully transparent in ARGB. The secondary color is white at alpha 100.
        indicator.setPrimaryColor(0);
        indicator.setSecondaryColor(Color.argb(100, 255, 255, 255));
        indicator.setX(lineX);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);

        indicator.setStrokeWidth(lineThickness);

        AnimationParams snowParams = new AnimationParams(1);
        snowParams.setDelay(startTime);
        snowParams.setType(1);
        snowParams.enabled = true;

        // The snow board is built now but drawn only when showFalling is set, which resetFlags
        // clears.
        SnowFlake[] snowFlakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), snowFlakes, new BoardConfig(getContext(), 8, 20, 5));

        // For 16:9 at width 1080 and sizeScale 1, scaledHeight is 1920, so the bars start at y =
        // 912 and x = -54, with a width of 1188.
        int spectrumY = (int) (scaledHeight * spectrumTopRatio * MainVisualizer.sizeScale);
        int spectrumX = (int) (spectrumXRatio * screenWidth * MainVisualizer.sizeScale);
        int spectrumWidth = (int) (screenWidth * spectrumWidthRatio * MainVisualizer.sizeScale);

        // Evaluated left to right, so captureInterval / 1000 is computed before the factor 0.6 is
        // applied.
        AnimationParams barParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 0.6f);
        barParams.enabled = true;
        barParams.setType(5);
        barParams.setDistance(2000);
        barParams.setDelay(startTime);

        (bitmapLayer = new BarRenderer2(getContext(), spectrumY, spectrumX, spectrumWidth, barCount, barParams))
                .setListener(this::onZoomProgress);
        // The bar renderer reports progress through onZoomProgress, which forwards it to
        // visualizerState.
        bitmapLayer.sizeFactor = 0.1f;
        ((BarRenderer2) bitmapLayer).refreshStroke();
        ((BarRenderer2) bitmapLayer).mirrored = true;

        textLayer = new RotatableTextOverlay(getContext()); // Calculate title positions

        int titleX = (int) (screenWidth * 0.5f * MainVisualizer.sizeScale);
        AnimationParams titleParams = new AnimationParams(2.5f * (VisualizerVer1.captureInterval / 1000f));
        titleParams.setDelay(startTime);
        titleParams.setType(2);
        titleParams.enabled = true;
        // Unlike the other positions, titleY is not multiplied by sizeScale.
        int titleY = (int) (scaledHeight * titleYRatio);

        TextItem titleText = new TextItem(getContext(), AppPrefs.instance.getSongName().toUpperCase(), titleX, titleY, 0,
                titleParams);
        titleText.style.textSize = (int) VisualUtils.spToPx(getContext(), titleTextSize);
        titleText.style.color = Color.WHITE;

        titleText.getStyle().fontName = "IstokWeb-Bold.ttf";
        titleText.getStyle().align = Paint.Align.CENTER;
        titleText.setTag("music_title");

        textLayer.addItem(titleText); // Calculate artist position
        // artistX is the right edge of the centred title, half its width past titleX. With titleX
        // 540 and a title 400 px wide, it is 740. With a title 1100 px wide, it would be 1090,
        // which exceeds 0.95 × 1080, so it is clamped to 972.
        int titleWidth = titleText.getBounds(getContext()).width();
        int artistX = titleWidth / 2 + titleX;
        if (artistX > screenWidth * 0.95)
            artistX = (int) (screenWidth * 0.9f * MainVisualizer.sizeScale);

        AnimationParams metaParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        metaParams.setDelay(startTime);
        metaParams.setType(2);
        metaParams.enabled = true;
        int artistY = (int) (scaledHeight * trailRatio * MainVisualizer.sizeScale);

        TextItem artistText = new TextItem(getContext(), MainVisualizer.savedNameTwo.toUpperCase(), artistX, artistY, 0,
                metaParams);
        artistText.style.textSize = (int) VisualUtils.spToPx(getContext(), artistTextSize);
        artistText.style.color = Color.parseColor("#ffe828");
        artistText.getStyle().fontName = "Bebas Neue Pro Book.otf";
        VisualUtils.logDebug(artistX + " ssf " + titleX + " " + titleText.getBounds(getContext()).width());
        // With Paint's RIGHT alignment, the artist text ends at artistX, lining up with the
        // title's right edge.
        artistText.getStyle().align = Paint.Align.RIGHT;
        artistText.setTag("artist");

        textLayer.addItem(artistText);
        setupPending = false;
        // addSettings casts bitmapLayer to BarRenderer2, so it must run after the renderer is
        // created above.
        addSettings();
    }

    /**
     * Registers two adjustable settings whose listeners write straight into the bar renderer's
     * smoothWindow and decayFactor fields. Both listeners cast the incoming value to Float.
     * smoothWindow keeps only the truncated int part.
     */
    private void addSettings() {
        final BarRenderer2 bar = (BarRenderer2) bitmapLayer;
        texts.add(
                new SettingItem(Integer.valueOf(bar.smoothWindow), "تاثیر روی اطراف", new SettingItem.SettingListener() {
                    @Override
                    public void onChange(Object newValue) {
                        bar.smoothWindow = ((Float) newValue).intValue();
                    }
                }).setMin(1).setMax(20));
        texts.add(
                new SettingItem(Float.valueOf(bar.decayFactor), "نرمی حرکت", new SettingItem.SettingListener() {
                    @Override
                    public void onChange(Object newValue) {
                        bar.decayFactor = (Float) newValue;
                    }
                }).setMin(10).setMax(60).setDivider(10));

    }

    /**
     * init calls this before setupContent. It turns the bars and line on and the snow and centre
     * marker off.
     */
    public void resetFlags() {
        showCenterMarker = false;
        ready = true;
        showBars = true;
        showFalling = false;
        showLine = true;
    }

    @Override
    public void onZoomProgress(float progress) {
        // The float progress is truncated to int before it reaches visualizerState.
        if (visualizerState != null)
            visualizerState.setProgress((int) progress);
        fallingBoard.setSpeed(speed);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        if (this.scaledHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (showFalling)
                fallingBoard.draw(canvas);
            topShape.draw(canvas);
            bottomShape.draw(canvas);
            if (showCenterMarker)
                centerMarker.draw(canvas);
            if (showBars)
                bitmapLayer.draw(canvas);
            if (showLine)
                indicator.draw(canvas);

            glowEffect.draw(canvas);
            textLayer.draw(canvas);

            if (lyrics != null) {
                this.lyrics.draw(canvas);
            }
        }
    }

    @Override
    public void onPrepare() {
        this.shapeManager.resize(MainVisualizer.sizeScale,
                0,
                0,
                (int) (this.screenWidth * MainVisualizer.sizeScale),
                (int) (this.scaledHeight * MainVisualizer.sizeScale), this.secondBitmap);
        this.fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();

        glowEffect.prepare();
        this.bottomShape.setScaledBitmap(this.bottomShape.bitmap);
        textLayer.updateTextSize();
    }

    @Override
    public void init(int startTime) {
        // super.init runs first. canvasWidth must be set before setupContent, which positions the
        // centre marker and builds the shapes from it.
        super.init(startTime);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToRatio(canvasWidth);

        VisualUtils.logDebug(canvasWidth + " o_o " + scaledHeight);
        this.resetFlags();
        setupContent(startTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception while drawing is caught and only logged. A frame can be left partly drawn,
        // but the view does not crash.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is derived from the available width using the board's aspect ratio
        int fullWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The width's measure mode is reused for the height. An exact width of 1080 under the 5:4
        // defaults yields an exact height of 1350.
        int factorHeight = (int) scaleToRatio(fullWidth);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(factorHeight,
                MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, newHeightSpec);

    }

    /** Maintain aspect ratio based on screen width. */
    public float scaleToRatio(float screenWidth) {
        // The product is truncated to int before being returned as float. For example, 1000 × 16 /
        // 9 = 1777.78 becomes 1777.
        return ((int) (screenWidth * aspectWidth / aspectHeight));
    }

    @Override
    public void setRectMainBitmap(Bitmap newMainBitmap) {
        // mainBitmap must be assigned before the callback, because setupCoverItems builds the
        // front cover from mainBitmap. bitmapCallback is assigned in setupContent, so this must
        // run after it.
        mainBitmap = newMainBitmap;
        // The background renderer receives the grayscale copy, while the cover keeps the original
        // colours.
        secondBitmap = BitmapEffects.toGrayscale(newMainBitmap);
        bitmapCallback.onBitmap(newMainBitmap);
        shapeManager.setBitmap(secondBitmap, true);
    }

    @Override
    public void setupLyrics(String text) {
        // Each call runs the initializer again, building the strip behind the lyrics from the
        // current subBg fractions.
        if (subBgInitializer != null)
            subBgInitializer.initialize();
        SyncTextBoard board = new SyncTextBoard(getContext(), text, canvasWidth, canvasHeight);
        lyrics = board;
        board.offsetX = (int) (canvasWidth * 0.15f);
        board.offsetY = (int) (scaledHeight * 0.8f);
        board.bodySize = (int) VisualUtils.dpToPx(10);
        board.lineWidth = (int) (canvasWidth * 0.7f);
        // LyricsLayer limits are static and shared by every board. The aspect-ratio branches below
        // overwrite itemHeight for 16:9 and 1:1.
        LyricsLayer.itemWidth = (int) (canvasWidth * 0.7f);
        LyricsLayer.itemHeight = (int) (scaledHeight * 0.13f);
        board.titleSize = (int) VisualUtils.dpToPx(12);
        // This overrides the 10 dp body size set above, so the body ends up at 5 dp.
        board.bodySize = (int) VisualUtils.dpToPx(5);
        board.backgroundPaint.setColor(Color.argb(0, 0, 0, 0));
        String lang = LyricsService.detectLanguage(text);
        if (lang.equals("Farsi")) {
            board.textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "typefaces/Sardarhoor.ttf"));
        } else {
            board.textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "typefaces/gothic.ttf"));

        }

        // Per-layout overrides applied after the defaults above. For 16:9 with scaledHeight 1920,
        // lyrics start at y = 1624 and each item is 115 px high. The 9:16 branch leaves itemHeight
        // at 13% of scaledHeight.
        if (MainVisualizer.aspectRatio == 16f / 9f) {
            lyrics.offsetY = (int) (scaledHeight * 0.846f);
            lyrics.offsetX = (int) (canvasWidth * 0.15f);
            LyricsLayer.itemHeight = (int) (scaledHeight * 0.06f);
            board.titleSize = (int) VisualUtils.dpToPx(15);
        } else if (MainVisualizer.aspectRatio == 9f / 16f) {
            lyrics.offsetY = (int) (scaledHeight * 0.79f);
            board.titleSize = (int) VisualUtils.dpToPx(8);
        } else if (MainVisualizer.aspectRatio == 1) {
            lyrics.offsetY = (int) (scaledHeight * 0.83f);
            lyrics.offsetX = (int) (canvasWidth * 0.15f);
            LyricsLayer.itemHeight = (int) (scaledHeight * 0.1f);
        }
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(bitmap);
        // setupCoverItems reads mainBitmap, so the cover shows whatever mainBitmap holds after
        // super.setHeldBitmap returns.
        bitmapCallback.onBitmap(bitmap);

        return 1;
    }

    @Override
    public void updateTimer(final int startY, final int startX) {
        // startY is divided by 1000 with integer division. With startY 2500 and startX 10, each
        // layer below receives (12, 2), and super.updateTimer receives (2, 10) with the arguments
        // in that swapped order.
        int correctedX = startY / 1000;
        this.bitmapLayer.setSize(startX + correctedX, correctedX);
        this.textLayer.setOrigin(startX + correctedX, correctedX);
        this.glowEffect.updateTime(startX + correctedX, correctedX);
        topShape.setOffset(startX + correctedX, correctedX);
        bottomShape.setOffset(startX + correctedX, correctedX);
        if (visualizerState != null)
            this.visualizerState.update(startX + correctedX, correctedX);
        super.updateTimer(correctedX, startX);
    }

    private void applyBlurredBitmap(Bitmap blurred) {
        // Runs on the UI thread, posted from prepareBlurBackground. The target size is canvasWidth
        // in both dimensions.
        bottomShape.prepareBitmap(blurred, canvasWidth, canvasWidth);
    }

    /**
     * Runs on the worker thread started by setupCoverItems. Its width and height parameters hide
     * the fields of the same names and arrive as canvasWidth + 2 and scaledHeight + 2. The context
     * must be an Activity for the casts to runOnUiThread to succeed.
     */
    private void prepareBlurBackground(Bitmap source, int canvasWidth, int canvasHeight) {
        if (source != null) {
            Path pathHitam = new Path();
            // Keep only the upper part of the source image
            pathHitam.addRect(0, 0, source.getWidth(),
                    source.getHeight() * MainVisualizer.aspectRatio / 2.08f,
                    Path.Direction.CW);

            Bitmap bitmap_crop = BitmapEffects.maskWithPath(source, pathHitam);
            // Blur
            Bitmap blurred = BlurredBitmapRenderer.blur(getContext(), bitmap_crop, 25);

            ((Activity) getContext()).runOnUiThread(() -> applyBlurredBitmap(blurred));
        } else {
            // With no source, bottomShape gets a blank ARGB_8888 bitmap of the given size. The
            // bitmap is created on the worker thread and handed to the shape on the UI thread.
            Bitmap defaultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            ((Activity) getContext()).runOnUiThread(() -> bottomShape.setBitmap(defaultBitmap));
        }
    }

    private void setupCoverItems(int topHalfRight, int topHalfBottom, AnimationParams coverParams, AnimationParams coverBgParams, Bitmap bitmap) {
        // Each bitmap callback starts a new thread, and the stickers below are rebuilt right away
        // without waiting for the blur.
        new Thread(() -> prepareBlurBackground(bitmap, topHalfRight, topHalfBottom)).start();

        // The first sticker has no bitmap and acts as the frame: a 3 dp black stroke with a
        // transparent shadow colour. The second sticker draws mainBitmap on top of it, with the
        // same bounds.
        StickerItem bgBeforeCover = createBitmapItemFromBitmap(null, coverX, coverY, coverWidth, coverHeight, "BackTopCover", coverParams);
        StickerItem bgAfterCover = createBitmapItemFromBitmap(mainBitmap, coverX, coverY, coverWidth, coverHeight, "topCover", coverBgParams);

        // The object arriving here as coverBgParams is the coverBgParams built in setupContent.
        // Setting its distance here, and fadeIn below, is repeated on every bitmap callback.
        coverBgParams.setDistance((int) -bgAfterCover.resId);

        // Both stickers clip to rounded corners with a radius of 10 dp at each corner.
        ShadowEffect coverShadow = new ShadowEffect(ClipPaths.roundedCorners((int) VisualUtils.dpToPx(10), (int) VisualUtils.dpToPx(10), (int) VisualUtils.dpToPx(10), (int) VisualUtils.dpToPx(10)));
        ShadowEffect bgShadow = new ShadowEffect(ClipPaths.roundedCorners((int) VisualUtils.dpToPx(10), (int) VisualUtils.dpToPx(10), (int) VisualUtils.dpToPx(10), (int) VisualUtils.dpToPx(10)));
        coverBgParams.fadeIn = true;
        coverShadow.blurRadius = 2;
        bgAfterCover.applyState(coverShadow);
        bgBeforeCover.applyState(bgShadow);
        bgBeforeCover.shadow.enabled = true;
        bgBeforeCover.shadow.setStroke(true, (int) VisualUtils.dpToPx(3), Color.BLACK);
        bgBeforeCover.shadow.color = Color.TRANSPARENT;

        // The sticker is replaced together with its own animation, so each new bitmap updates both
        // cover layers.
        glowEffect.replaceItem(bgBeforeCover, bgBeforeCover.animation);
        glowEffect.replaceItem(bgAfterCover, bgAfterCover.animation);
    }

    public RoundSquareWithHalfColoredLevi(Context context, AttributeSet set) {
        // This constructor runs no configure method, so the fields keep their 5:4 defaults.
        super(context, set);
    }

    // ===== Interfaces =====
    interface SubBgInitializer {
        /**
         * setupContent fills this in with a deferred step, and setupLyrics runs it.
         */
        void initialize();
    }
}
