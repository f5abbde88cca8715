/*
 * Builds and draws an Android view that renders an animated music visualizer scene in one of four
 * aspect-ratio layouts. The constructor picks a set of layout fractions from
 * MainVisualizer.aspectRatio. init then sizes the canvas, turns the layers on and calls
 * setupBoard, which converts those fractions into pixel sizes scaled by MainVisualizer.sizeScale
 * and builds the blurred background, sprites, stickers, ring indicator, particles, snow and text
 * layers. onPrepare rescales the layers, updateTimer advances them all with the same time pair,
 * and drawExtras paints them back to front. New bitmaps passed in through setHeldBitmap or
 * setRectMainBitmap rebuild the top cover through bitmapCallback.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.animation.AnimationManager;

import app.audio.AppPrefs;
import app.audio.BitmapEffects;

import app.effect.GlowEffect;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.visualizer.shapes.LineIndicator;

import app.visualizer.text.RotatableTextOverlay;

import app.animation.AnimationParams;

import app.visualizer2.RadialRenderer;

import app.settings.SettingItem;

import app.effect.ShadowEffect;

import visualizer.shape.ShapeItem;

import app.falling.SnowFlake;

import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.visualizer.BlurredBitmapRenderer;

import app.visualizer.text.TextItem;

import app.videoencoder.VisualUtils;

public class FreedomTheme extends BaseBoard {
    /**
     * Visibility switches that drawExtras checks every frame; enableLayers sets them and
     * lightVisible is not read by any draw step here.
     */
    boolean lightVisible, particlesVisible, snowVisible, ringVisible;
    /**
     * Passed to fallingBoard.setSpeed on each zoom progress callback.
     */
    float zoomSpeed;

    /**
     * Static, so every instance shares these; each setupBoard call overwrites them from the
     * current screen width.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float boardHeight;
    Typeface customTypeface;

    /**
     * Default 5:4 layout; the constructor with a Context overwrites it through one of the
     * apply*Theme methods, and scaleToAspect reads these two values.
     */
    float aspectWidth = 5;
    float aspectHeight = 4;


    /**
     * Layout ratios are fractions of the screen width or the board height, and setupBoard
     * multiplies them by MainVisualizer.sizeScale to get pixels.
     */
    float sideMarginRatio = 0.09f;
    float topMarginRatio = 0.17f;

    float backBoxScale = 0.15f,
            backBoxSize = 0.15f;
    float strokeOffsetX = -0.11f;
    float strokeScale = 0.7f,
            strokeSize = 1.22f;

    float backShadowScale = 0.135f,
            backShadowSize = 0.73f;

    float topCoverScale = 0.7f,
            lightScale = 0.7f,
            topCoverSize = 0.7f;

    float animationSpeed = 1.8f;
    float particleScale = 0.845f;

    int particleRotation = 570;
    float ringScale = 0.62f, ringRadiusRatio = 0.6f;
    float timerScale = 0.8f,
            ringStrokeScale = 0.30f,
            ringOffset = 0.40f,
            ringStrokeWidth = 2.2f;

    float titleScale = 0.60f, timerYScale = 0.722f, textScaleOne = 0.65f, textScaleTwo = 0.668f,
            footerScale = 0.81f, footerSizeRatio = 0.4842f;
    int titleTextSize = 14;
    int timerTextSize = 14;
    int footerTextSize = 12;

    float snowOffsetRatio = 0.03f, snowOffsetY = 0.03f, snowSpreadX = 0.94f, snowSpreadY = 0.94f;
    private float yOffsetRatio = -0.3f;

    /**
     * The float comparisons are exact, so a ratio must equal the same expression (for example 16f
     * / 9f) to pick its layout; any other value, even a close one, falls through to the standard
     * 5:4 set.
     */
    public FreedomTheme(Context context) {
        super(context);
        float ratio = MainVisualizer.aspectRatio;
        if (ratio == 16f / 9f) {
            applyWideTheme();
        } else if (ratio == 9f / 16f) {
            applyPortraitTheme();
        } else if (ratio == 1f) {
            applySquareTheme();
        } else {
            applyStandardTheme();
        }
    }

    /**
     * shadowSprite draws the main bitmap with a dark shadow, and lightBeam draws only its
     * ShadowEffect; updateTimer offsets both.
     */
    ShapeItem shadowSprite, lightBeam;

    /**
     * position is copied into every AnimationParams built here, so all layers share the same start
     * point. The order matters: backBox must exist before the RadialRenderer that receives it, and
     * bitmapLayer must exist before buildSettings casts it.
     */
    public void setupBoard(long position) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(4, 5, 0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // For example, a 1080 px wide screen in the 5:4 layout gives 1080 * 5 / 4 = 1350.
        boardHeight = scaleToAspect(screenWidth);
        VisualUtils.logDebug((float) boardHeight / (float) canvasWidth + "  nesbat");

        needsRedraw = true;
        customTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");


        // scaleToAspect already truncates to an int, so this cast leaves the value unchanged.
        boardHeight = (int) scaleToAspect(screenWidth);
        // The blurred background covers the full scaled board and draws secondBitmap with motion
        // enabled and a blur radius of 35.
        shapeManager = new BlurredBitmapRenderer(getContext(),
                0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) ((boardHeight * MainVisualizer.sizeScale)), secondBitmap);
        shapeManager.motionEnabled = true;
        shapeManager.centered = true;
        shapeManager.blurRadius = 35;

        // Light beam rectangle: with boardHeight 1350, sizeScale 1 and yOffsetRatio -0.3, the y
        // offset is -405. The height comes from the screen width (x 1.2) and the width from the
        // board height (x 1.3).
        int shadowOffsetYLight = (int) (boardHeight * yOffsetRatio * MainVisualizer.sizeScale),
                shadowOffsetXLight = (int) (screenWidth * -0.05 * MainVisualizer.sizeScale),
                shadowHeightLight = (int) (screenWidth * 1.2f * MainVisualizer.sizeScale),
                shadowWidthLight = (int) (boardHeight * 1.3f * MainVisualizer.sizeScale);

        AnimationParams animationParams = new AnimationParams(0);
        animationParams.setType(0);
        animationParams.position = position;
        animationParams.enabled = true;
        ShadowEffect shadowEffect = new ShadowEffect(5, 1, Color.argb(255, 255, 255, 255));
        shadowEffect.outlined = true;
        shadowEffect.color = Color.BLACK;

        lightBeam = new ShapeItem(
                animationParams, shadowOffsetXLight, shadowOffsetYLight
                , shadowHeightLight, shadowWidthLight
                , shadowEffect
        );


        // snowOffsetY feeds the x offset and snowOffsetRatio the y offset; in the square layout
        // each is 0.03 * 1080 = 32 px on a 1080 px screen.
        int offsetXShadow = (int) (snowOffsetY * screenWidth * MainVisualizer.sizeScale),
                offsetYShadow = (int) (screenWidth * snowOffsetRatio * MainVisualizer.sizeScale),
                widthShadow = (int) (snowSpreadX * screenWidth * MainVisualizer.sizeScale),
                heightShadow = (int) (screenWidth * snowSpreadY * MainVisualizer.sizeScale);


        AnimationParams pointParams = new AnimationParams(0);
        pointParams.setType(0);
        pointParams.position = position;
        pointParams.enabled = true;
        ShadowEffect shadowEffectPoint = new ShadowEffect(5, 1, Color.argb(255, 0, 0, 0));

        shadowSprite = new ShapeItem(
                pointParams, offsetXShadow, offsetYShadow
                , widthShadow, heightShadow
                , mainBitmap, shadowEffectPoint
        );

        glowEffect = new GlowEffect(getContext());
        // Progress for this manager comes from onZoomProgress, and updateTimer advances it.
        visualizerState = new AnimationManager(1500);
        visualizerState.config.type = 1;
        visualizerState.config.delay = 300;
        visualizerState.config.duration = 800;

        // The animation length is the capture interval converted from milliseconds to seconds.
        AnimationParams lightParams = new AnimationParams(1 * 1f * (VisualizerVer1.captureInterval / 1000f));
        lightParams.enabled = true;
        lightParams.setType(0);
        lightParams.setPosition(position);

        // The light drawable is placed at negative fractions and is two units in size, so it
        // extends past the board on every side.
        viewModel = createBitmapItem(R.drawable.freedom_light_holder, -0.5f, -0.4f, 2f, 2f, "light", lightParams);
        glowEffect.add(viewModel, viewModel.getTag());
        drawWithFade(viewModel);

        // coupleParams is shared by backBox, its shadow and every top cover that addTopCover
        // builds, so these animate together.
        AnimationParams coupleParams = new AnimationParams(0.5f * (VisualizerVer1.captureInterval / 1000f));
        coupleParams.setType(1);
        coupleParams.position = position;
        coupleParams.enabled = true;


        // With a null bitmap this box is only used as a source for its shadow, which is rendered
        // and blurred before either item joins glowEffect.
        StickerItem backBox = createBitmapItemFromBitmap(null, backBoxScale
                , backBoxSize, topCoverScale, lightScale, "backBox", coupleParams);

        // applyState must come before glowEffect.render, or the rendered shadow would not carry
        // this colored effect.
        ShadowEffect shadowEffectBox = new ShadowEffect(20,
                1, true);
        shadowEffectBox.colored = true;
        shadowEffectBox.color = Color.argb(255, 76, 56, 43);
        backBox.applyState(shadowEffectBox);
        Bitmap shadow = glowEffect.render(backBox);
        // The blurred render becomes the bitmap of the separate backShadow sticker.
        shadow = BitmapEffects.addBlurShadow(shadow, 0);


        StickerItem shadowQr = createBitmapItemFromBitmap(
                shadow,
                backBoxScale
                , backShadowScale, backShadowSize, backShadowSize, "backShadow", coupleParams);

        // Both stickers are stored under their tags.
        glowEffect.add(shadowQr, shadowQr.getTag());
        glowEffect.add(backBox, backBox.getTag());


        // strokeParams is also handed to the RadialRenderer, so the particle ring and the stroke
        // circle share one timing.
        AnimationParams strokeParams = new AnimationParams(2 * (VisualizerVer1.captureInterval / 1000));
        strokeParams.enabled = true;
        strokeParams.setType(5);
        strokeParams.setShift(-600);
        strokeParams.setPosition(position);

        StickerItem strokeCircle = createBitmapItemFromBitmap(null, strokeOffsetX, strokeScale, strokeSize, lightScale,
                "strokeCircle", strokeParams);
        // A 5 dp white stroke with no smoothing; the fill color has alpha 1, so almost nothing of
        // it shows.
        ShadowEffect innerShadowEffectStroke = new ShadowEffect(20, 3, true);
        innerShadowEffectStroke.colored = true;
        innerShadowEffectStroke.setStroke(true, (int) VisualUtils.dpToPx(5), Color.WHITE);
        innerShadowEffectStroke.color = Color.argb(1, 76, 56, 43);
        innerShadowEffectStroke.smooth = false;
        innerShadowEffectStroke.alpha = 150;
        strokeCircle.applyState(innerShadowEffectStroke);
        glowEffect.add(strokeCircle, strokeCircle.getTag());


        // the top cover is rebuilt whenever a new main bitmap arrives
        bitmapCallback = (bitmap) -> {
            addTopCover(coupleParams, bitmap);
        };

        float visualizerSample = 1.1f;
        AnimationParams indicatorParams = new AnimationParams(visualizerSample * (VisualizerVer1.captureInterval / 1000f));
        indicatorParams.setType(1);
        indicatorParams.position = position;
        indicatorParams.enabled = true;

        // Ring position and width: in the standard layout on a 1350 px board, the y value is 1350
        // * 0.92 = 1242 px.
        int indicatorArcY = (int) ((float) boardHeight * timerScale * MainVisualizer.sizeScale),
                indicatorArcX = (int) ((float) screenWidth * ringStrokeScale * MainVisualizer.sizeScale),
                indicatorArcWidth = (int) ((float) screenWidth * ringOffset * MainVisualizer.sizeScale);

        int angle = 254;
        int indicatorWidthStroke = (int) VisualUtils.dpToPx(ringStrokeWidth * MainVisualizer.sizeScale);

        AnimationParams indicatorArcParams = new AnimationParams(VisualizerVer1.captureInterval / 1000f);
        indicatorArcParams.setType(5);
        indicatorArcParams.enabled = true;
        indicatorArcParams.position = position;
        indicatorArcParams.angle = angle;

        // The indicator starts with enabled false; drawExtras still draws it whenever ringVisible
        // is true.
        indicator = new LineIndicator(indicatorArcParams, getContext(),
                indicatorArcWidth, indicatorArcY);
        indicator.secondaryColor = Color.WHITE;
        indicator.primaryColor = Color.argb(160, 72, 65, 64);
        indicator.setX(indicatorArcX);
        indicator.setStrokeWidth(indicatorWidthStroke);
        indicator.enabled = false;
        ((LineIndicator) indicator).rounded = false;
        indicator.primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);

        AnimationParams snowParams = new AnimationParams(1f);
        snowParams.setPosition(position);
        snowParams.setType(1);
        snowParams.enabled = true;

        // The snow layer is built here, but drawExtras draws it only when snowVisible is true, and
        // enableLayers sets that flag to false.
        SnowFlake[] snowFlakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        BoardConfig boardConfig = new BoardConfig(getContext(), 8, 20, 5);

        fallingBoard = new FallingBoard(getContext(), snowFlakes, boardConfig);


        // The particle ring holds up to 250 parts. Its radius is half the screen width, and the
        // ring radius is ringScale of the width, for example 0.62 * 1080 = 669 px.
        int maxParts = 250;
        int particleComHeight =
                (int) ((float) boardHeight * particleScale * MainVisualizer.sizeScale);
        int particleRadius = (int) (screenWidth * 0.5 * MainVisualizer.sizeScale);
        int ringRadius = (int) ((float) screenWidth * ringScale * MainVisualizer.sizeScale);
        bitmapLayer = new RadialRenderer(getContext(), particleComHeight, particleRadius, ringRadius, maxParts, strokeParams,
                backBox);
        // Zoom progress from the renderer drives visualizerState and the snow speed through
        // onZoomProgress.
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.sizeFactor = 0.1f;
        bitmapLayer.startOffset = particleRotation;
        bitmapLayer.setZoom(1.1f);


        bitmapLayer.reflection = 0.72f;
        bitmapLayer.mirrored = false;
        bitmapLayer.strokeScale = 3;


        // The text layer holds three items tagged artist, timer and the skin tag, each centered
        // horizontally.
        textLayer = new RotatableTextOverlay(getContext());

        int titleXRatio = (int) ((float) screenWidth * 0.5f * MainVisualizer.sizeScale);

        int alignHeightRatio = (int) ((float) boardHeight * titleScale *
                MainVisualizer.sizeScale);

        AnimationParams animationTitle = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animationTitle.setPosition(position);
        animationTitle.setType(2);
        animationTitle.enabled = true;

        // The title joins a saved name and the current song name, is uppercased, and is sized from
        // footerTextSize.
        TextItem artistText = new TextItem(getContext(), (MainVisualizer.savedNameTwo + " - " + AppPrefs.instance.getSongName()).toUpperCase(), titleXRatio, alignHeightRatio, 0, animationTitle);
        artistText.style.textSize = (int) VisualUtils.spToPx(getContext(), footerTextSize);
        artistText.style.color = Color.WHITE;
        artistText.getStyle().fontName = "Crossten-SemiBold.ttf";
        artistText.getStyle().align = Paint.Align.CENTER;
        artistText.setTag("artist");
        textLayer.addItem(artistText);


        showMillis = false;

        int naXRatio = (int) ((float) screenWidth * 0.5f * MainVisualizer.sizeScale),
                naYRatio = (int) ((float) boardHeight * timerYScale * MainVisualizer.sizeScale);

        AnimationParams animationNameOne = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animationNameOne.setType(1);
        animationNameOne.enabled = true;
        animationNameOne.setPosition(position);

        TextItem firstTxt = new TextItem(getContext(), MainVisualizer.savedNameOne, naXRatio, naYRatio, 0, animationNameOne);
        firstTxt.style.textSize = (int) VisualUtils.spToPx(getContext(), 9);
        firstTxt.style.color = Color.WHITE;
        firstTxt.getStyle().fontName = "gothic.ttf";
        firstTxt.getStyle().align = Paint.Align.CENTER;
        firstTxt.setTag("timer");
        textLayer.addItem(firstTxt);


        String skin = "rjTag";
        int naXRatio2 = (int) ((float) screenWidth * footerSizeRatio * MainVisualizer.sizeScale);

        AnimationParams animationNumber = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animationNumber.setPosition(position);
        animationNumber.setType(5);
        animationNumber.enabled = true;

        int naYRatio2 = (int) ((float) boardHeight * footerScale * MainVisualizer.sizeScale);

        // Fixed footer text sized from titleTextSize and placed at footerSizeRatio of the width
        // and footerScale of the board height.
        TextItem txt4 = new TextItem(getContext(), "Created by Visualizer", naXRatio2, naYRatio2, 0, animationNumber);
        txt4.style.textSize = (int) VisualUtils.spToPx(getContext(), titleTextSize);
        txt4.style.color = Color.WHITE;

        txt4.getStyle().fontName = "Bebas Neue Pro Bold.otf";
        txt4.getStyle().align = Paint.Align.CENTER;
        txt4.setTag(skin);
        textLayer.addItem(txt4);

        buildSettings();
    }

    /**
     * Each SettingItem starts from the renderer's current value, and its listener writes the new
     * value straight back into the same renderer field.
     */
    public void buildSettings() {
        // This cast holds because setupBoard always assigns a RadialRenderer to bitmapLayer.
        final RadialRenderer box = (RadialRenderer) bitmapLayer;

        texts.add(new SettingItem(box.smoothWindow, "تاثیر روی اطراف", new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                // The value arrives boxed as a Float and is truncated toward zero, so 7.9 becomes
                // 7.
                box.smoothWindow = (int) (float) (Float) value;
                VisualUtils.logDebug((float) (Float) value + "  windowSize ");

            }
        }).setMin(1).setMax(20));
        texts.add(new SettingItem(box.ratio, "نرمی حرکت", new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                // Unboxed directly as a float, so the listener relies on the setting delivering a
                // Float.
                box.ratio = (float) value;
            }
        }).setMin(10).setMax(60).setDivider(10));

        texts.add(new SettingItem(box.threshold, "حساسیت", new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                box.threshold = (float) value;
            }
        }).setMin(10).setMax(20).setDivider(10));
        texts.add(new SettingItem(box.startOffset, "چرخش دایره", new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                // Truncated like smoothWindow, so a rotation of 570.6 becomes 570.
                box.startOffset = (int) (float) (Float) value;
            }
        }).setMin(0).setMax(1000));

        texts.add(new SettingItem(box.reflection, "ضریب زاویه", new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                box.reflection = (float) value;
            }
        }).setMin(10).setMax(40).setDivider(10));

    }

    /**
     * Called from init before setupBoard. The snow layer stays hidden unless snowVisible is set
     * later.
     */
    public void enableLayers() {
        lightVisible = true;
        particlesVisible = true;
        snowVisible = false;
        ringVisible = true;
    }

    /**
     * Progress is truncated to an int. fallingBoard must already exist, which setupBoard ensures
     * before it registers this listener.
     */
    @Override
    public void onZoomProgress(float progress) {
        if (visualizerState != null) {
            visualizerState.setProgress((int) progress);
        }
        fallingBoard.setSpeed(zoomSpeed);
    }

    /**
     * Nothing is painted until boardHeight is positive, which first happens in setupBoard. Layers
     * are drawn back to front: background blur, snow, shadow sprite, light beam, particles,
     * stickers, ring, text and lyrics, so a layer later in the list covers an earlier one.
     */
    @Override
    public void drawExtras(Canvas canvas) {

        drawOverlay(canvas);
        if (boardHeight > 0) {
            canvas.drawColor(textColor);

            shapeManager.draw(canvas);

            if (snowVisible)
                fallingBoard.draw(canvas);


            shadowSprite.draw(canvas);

            lightBeam.draw(canvas);

            if (particlesVisible)
                bitmapLayer.draw(canvas);

            glowEffect.draw(canvas);

            if (ringVisible)
                indicator.draw(canvas);


            textLayer.draw(canvas);

            if (lyrics != null) {
                lyrics.draw(canvas);
            }

        }

    }

    /**
     * Recomputes every layer's pixel sizes from the current sizeScale and bitmaps, so it must run
     * after setupBoard has created the layers.
     */
    @Override
    public void onPrepare() {

        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        shadowSprite.setScaledBitmap(mainBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    /**
     * boardId is passed to setupBoard as the animation start position. canvasHeight follows the
     * aspect ratio chosen in the constructor.
     */
    @Override
    public void init(int boardId) {
        super.init(boardId);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToAspect(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);
        enableLayers();
        setupBoard(boardId);
    }

    /**
     * If any layer throws, the exception is logged and the rest of the frame, including
     * super.onDraw, is skipped instead of crashing the view.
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
     * The height is always derived from the measured width and keeps the width's measure mode; in
     * the 16:9 layout a 1080 px width gives a height of 1920.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) scaleToAspect(View.MeasureSpec.getSize(widthMeasureSpec)), View.MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Always returns 1 once the held bitmap is stored and the top cover rebuilt.
     */
    @Override
    public int setHeldBitmap(Bitmap value) {
        super.setHeldBitmap(value);
        bitmapCallback.onBitmap(value);
        return 1;
    }

    /**
     * mainBitmap must be assigned before the callback runs, because addTopCover builds its sticker
     * from that field rather than from its argument.
     */
    @Override
    public void setRectMainBitmap(Bitmap main) {
        mainBitmap = main;
        secondBitmap = main;
        bitmapCallback.onBitmap(main);

        shapeManager.setBitmap(mainBitmap, true);
    }

    /**
     * diff is converted from milliseconds to whole seconds with integer division (2500 becomes 2).
     * Every layer receives the same pair of diff + position and diff, and the converted diff is
     * also what reaches super.updateTimer.
     */
    @Override
    public void updateTimer(int diff, int position) {

        diff /= 1000;
        bitmapLayer.setSize(diff + position, diff);
        textLayer.setOrigin(diff + position, diff);
        glowEffect.updateTime(diff + position, diff);
        shadowSprite.setOffset(diff + position, diff);
        lightBeam.setOffset(diff + position, diff);
        if (visualizerState != null) {
            visualizerState.update(diff + position, diff);
        }

        super.updateTimer(diff, position);
    }

    /**
     * replaceItem under the fixed "topCover" tag means each new bitmap swaps out the previous
     * cover instead of adding another one. The sticker uses the mainBitmap field, while bmp goes
     * only to shadowSprite.
     */
    private void addTopCover(AnimationParams params, Bitmap bmp) {
        StickerItem backBox = createBitmapItemFromBitmap(mainBitmap
                , backBoxScale
                , backBoxSize, topCoverScale, topCoverSize, "topCover", params);
        ShadowEffect innerShadowEffectBox = new ShadowEffect(20,
                1, true);
        backBox.applyState(innerShadowEffectBox);
        glowEffect.replaceItem(backBox, backBox.getTag());
        shadowSprite.setBitmap(bmp);
    }


    /**
     * This constructor calls no apply*Theme method, so the field defaults stay in place, including
     * the 5:4 ratio.
     */
    public FreedomTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // height that matches the given width at the theme's aspect ratio
    public float scaleToAspect(float width) {
        // The result is truncated to a whole number but returned as a float: 1001 * 5 / 4 =
        // 1251.25 becomes 1251.
        return (int) (width * (float) aspectWidth / (float) aspectHeight);
    }

    /**
     * The 16:9 layout: scaleToAspect turns a 1080 px width into 1920. It also uses wider snow
     * offsets and spread than the square layout.
     */
    public void applyWideTheme() {
        aspectWidth = 16;
        aspectHeight = 9;

        topMarginRatio = 0.088f;

        timerScale = 0.92f;
        timerYScale = 0.76f;
        titleScale = 0.89f;
        textScaleOne = 0.9f;
        textScaleTwo = 0.711f;
        footerScale = 0.98f;
        footerSizeRatio = 0.492f;
        strokeScale = 0.77f;
        strokeOffsetX = -0.11f;
        strokeSize = 1.22f;

        backBoxScale = 0.35f;
        backBoxSize = 0.64f;
        topCoverScale = 0.3f;
        lightScale = 0.3f;
        animationSpeed = 1.8f;
        topCoverSize = 0.3f;

        backShadowScale = 0.635f;
        backShadowSize = 0.26f;
        particleScale = 1.109f;
        particleRotation = 570;
        ringScale = 0.62f;
        ringRadiusRatio = 0.6f;


        snowOffsetRatio = 0.13f;
        snowOffsetY = -0.20f;
        snowSpreadX = 1.4f;
        snowSpreadY = 1.5f;
        titleTextSize = 14;
        timerTextSize = 14;
        footerTextSize = 12;
        yOffsetRatio = -0.3f;
    }

    /**
     * The 1:1 layout, with equal width and height; its snow values match the field defaults.
     */
    public void applySquareTheme() {
        aspectWidth = 1;
        aspectHeight = 1;

        topMarginRatio = 0.088f;

        timerScale = 0.92f;
        timerYScale = 0.76f;
        titleScale = 0.89f;
        textScaleOne = 0.9f;
        textScaleTwo = 0.711f;
        footerScale = 0.98f;
        footerSizeRatio = 0.492f;
        strokeScale = 0.7f;
        strokeOffsetX = -0.11f;
        strokeSize = 1.22f;

        backBoxScale = 0.36f;
        backBoxSize = 0.5f;
        topCoverScale = 0.28f;
        lightScale = 0.28f;
        animationSpeed = 1.8f;
        topCoverSize = 0.28f;

        backShadowScale = 0.495f;
        backShadowSize = 0.3f;
        particleScale = 1.3f;
        particleRotation = 570;
        ringScale = 0.62f;
        ringRadiusRatio = 0.6f;


        snowOffsetRatio = 0.03f;
        snowOffsetY = 0.03f;
        snowSpreadX = 0.94f;
        snowSpreadY = 0.94f;
        titleTextSize = 14;
        timerTextSize = 14;
        footerTextSize = 12;
        yOffsetRatio = -0.3f;
    }

    /**
     * The 5:4 layout, whose ratio matches the field defaults; most other fractions still differ
     * from those defaults.
     */
    public void applyStandardTheme() {
        aspectWidth = 5;
        aspectHeight = 4;

        topMarginRatio = 0.088f;

        timerScale = 0.92f;
        timerYScale = 0.76f;
        titleScale = 0.89f;
        textScaleOne = 0.9f;
        textScaleTwo = 0.711f;
        footerScale = 0.98f;
        footerSizeRatio = 0.492f;
        strokeScale = 0.78f;
        strokeOffsetX = -0.11f;
        strokeSize = 1.22f;

        backBoxScale = 0.375f;
        backBoxSize = 0.62f;
        topCoverScale = 0.25f;
        lightScale = 0.25f;
        animationSpeed = 1.8f;
        topCoverSize = 0.25f;

        backShadowScale = 0.615f;
        backShadowSize = 0.26f;
        particleScale = 1.26f;
        particleRotation = 570;
        ringScale = 0.62f;
        ringRadiusRatio = 0.6f;


        snowOffsetRatio = 0.13f;
        snowOffsetY = -0.10f;
        snowSpreadX = 1.2f;
        snowSpreadY = 1.2f;
        titleTextSize = 14;
        timerTextSize = 14;
        footerTextSize = 12;
        yOffsetRatio = -0.3f;
    }

    /**
     * The 9:16 layout: scaleToAspect turns a 1080 px width into 607. It uses a smaller ring, a
     * positive stroke offset, smaller title and footer text (8 and 9 sp) and a yOffsetRatio of
     * -0.2.
     */
    public void applyPortraitTheme() {
        aspectWidth = 9;
        aspectHeight = 16;

        topMarginRatio = 0.088f;

        timerScale = 0.92f;
        timerYScale = 0.76f;
        titleScale = 0.89f;
        textScaleOne = 0.9f;
        textScaleTwo = 0.711f;
        footerScale = 0.98f;
        footerSizeRatio = 0.492f;
        strokeScale = 0.67f;
        strokeOffsetX = 0.2f;
        strokeSize = 0.6f;

        particleScale = 1.2f;
        particleRotation = 555;
        ringScale = 0.32f;
        backBoxScale = 0.41f;
        backBoxSize = 0.47f;
        topCoverScale = 0.18f;
        lightScale = 0.18f;
        animationSpeed = 1.8f;
        topCoverSize = 0.18f;

        backShadowScale = 0.465f;
        backShadowSize = 0.19f;
        ringRadiusRatio = 0.6f;


        snowOffsetRatio = 0.03f;
        snowOffsetY = 0.03f;
        snowSpreadX = 0.94f;
        snowSpreadY = 0.94f;
        titleTextSize = 8;
        timerTextSize = 14;
        footerTextSize = 9;

        yOffsetRatio = -0.2f;
    }

}
