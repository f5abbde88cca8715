/*
 * Draws a square music-visualizer board. A BlurredBitmapRenderer fills the background, glow
 * stickers and a curve wave sit above it, and text items show the title, artist and timer. init
 * sets the canvas size, resets the flags and calls initLayers, which builds every layer and
 * installs bitmapCallback. Each cover bitmap later passed to setRectMainBitmap or setHeldBitmap
 * runs through that callback, which rebuilds the cover stickers. updateTimer forwards playback
 * time to the layers and to visualizerState, and the curve wave reports back through
 * onZoomProgress, which sets visualizerState's progress.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.animation.AnimationParams;
import app.animation.AnimationManager;
import app.visualizer.BlurredBitmapRenderer;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.visualizer2.CurveWave;
import app.sticker.StickerItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.visualizer.text.TextItem;
import app.visualizer.text.TextStyle;
import app.videoencoder.VisualUtils;

public class MusicVisualizerBoard extends BaseBoard {
    boolean showMain, showCurves, showLines;
    /**
     * These are static, so the last board to run initLayers sets them for every instance.
     * drawExtras treats a scaledWidth of 0 as not yet initialised.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float scaledWidth;
    Typeface titleTypeface;
    float coverOffset = 0;



    // Grows the cover zoom while the level is high and lets it decay otherwise.
    private static void pulseSticker(StickerItem sticker, StickerItem stickerOne, int step) {
        // Above 800 the zoom swings around 0.04 instead of settling: 0.038 rises to 0.043, then
        // falls to 0.035. The 800 equals visualizerState.config.threshold set in initLayers.
        if (step > 800) {
            if (sticker.zoom < 0.04) {
                sticker.zoom += 0.005f;
                // stickerOne copies the zoom after every change so the two stacked covers scale
                // together.
                stickerOne.zoom = sticker.zoom;
            } else {
                sticker.zoom -= 0.008f;

                stickerOne.zoom = sticker.zoom;
            }
        } else {
            // At or below the threshold the zoom loses a fifth per frame, 0.04 to 0.032 to 0.0256,
            // approaching 0. The > 0 check skips the work once it is exactly 0.
            if (sticker.zoom > 0) {
                sticker.zoom -= sticker.zoom * 0.2f;
                stickerOne.zoom = sticker.zoom;
            }
        }
    }

    /**
     * Builds the cover stickers from a newly delivered bitmap and ties the cover's zoom to the
     * level pulse. Each new cover's three glowEffect items and one visualizerState item replace
     * the previous cover's.
     */
    private void buildCoverEffects(long timeShift, Bitmap bmp) {
        // Dividing by 1000.0f keeps the fraction: a captureInterval of 500 gives 0.5 * 0.6 = 0.3.
        AnimationParams animationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 0.6f);
        animationParams.setTimeShift(timeShift);
        animationParams.setAnimationType(4);

        AnimationParams animationParamsOne = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 2.8f);
        animationParamsOne.setTimeShift(timeShift);
        // The ring's offset is a tenth of the static screenWidth, so initLayers must already have
        // set that value.
        animationParamsOne.setOffset((int) (screenWidth * 0.1f));
        animationParamsOne.setAnimationType(2);
        animationParamsOne.enabled = true;
        StickerItem stickerItem_ = createBitmapItem(R.drawable.circle_shape_1, .3f, .135f, .58f, .58f, "mini_vinyl_effect_cover", animationParamsOne);
        animationParams.enabled = true;

        stickerItem_.shouldRotate = true;
        stickerItem_.rotationDeg = 4;
        glowEffect.replaceItem(stickerItem_, stickerItem_.getTag());

        // The cover and the wood overlay below share position, size and the same animationParams
        // object, so any change to those params moves both.
        StickerItem stickerItem = createBitmapItemFromBitmap(bmp, .06f, .124f, .6f, .6f, "mini_cover", animationParams);

        animationParams.enabled = true;
        stickerItem.applyState(new ShadowEffect((int) VisualUtils.dpToPx(6), 1));
        glowEffect.replaceItem(stickerItem, stickerItem.getTag());

        StickerItem stickerItem2 = createBitmapItem(R.drawable.wood_more, .06f, .124f, .6f, .6f, "mini_old_effect_cover", animationParams);
        animationParams.enabled = true;
        stickerItem2.applyState(new ShadowEffect((int) VisualUtils.dpToPx(6), 1));
        glowEffect.replaceItem(stickerItem2, stickerItem2.getTag());

        AnimationParams params3 = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.5f);

        params3.setTimeShift(timeShift);
        params3.intensity = 1f;

        params3.enabled = true;

        params3.setAnimationType(5);
        // Each frame's value goes to pulseSticker, which scales the cover and copies the zoom to
        // the wood overlay.
        stickerItem.setFrameListener((i) -> {
            pulseSticker(stickerItem, stickerItem2, i);
        });

        // Only the cover item is handed to visualizerState; the wood overlay and the vinyl ring
        // are not.
        visualizerState.replace(stickerItem);

    }

    public MusicVisualizerBoard(Context context) {
        super(context);
    }


    // Board height for the given width; this board is square.
    public float dpToPx(float dp) {
        // Truncation keeps the height a whole number of pixels: 1080.7 gives 1080.0.
        return (int) (dp * 1.0f / 1.0f);
    }
    /**
     * Identity scaling: the timer's text size of 20 passes through unchanged before spToPx.
     */
    public float applyScale(float value) {
        return value;
    }

    /**
     * This must run after canvasWidth is set, because the indicator and text x positions read it;
     * init keeps that order.
     */
    public void initLayers(long timeShift) {
        (analyzerConfig = new MusicVisualizer.AnalyzerConfig(3, 5, 0)).rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // scaledWidth equals the truncated screen width, so every height below is measured against
        // a square board. It is recomputed identically further down.
        scaledWidth = dpToPx(screenWidth);
        needsRedraw = true;
        titleTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        scaledWidth = (int) dpToPx(screenWidth);


        // The renderer spans the board scaled by MainVisualizer.sizeScale and starts with whatever
        // secondBitmap holds; setRectMainBitmap supplies the cover later.
        BlurredBitmapRenderer blurredRenderer = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledWidth * MainVisualizer.sizeScale), secondBitmap);
        shapeManager = blurredRenderer;
        blurredRenderer.centered = true;
        // Alpha 0 makes the primary layer fully transparent.
        shapeManager.primaryLayer.setColor(Color.argb(0, 0, 0, 0));
        glowEffect = new GlowEffect(getContext());

        AnimationParams lineParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 0.9f);
        lineParams.setAnimationType(5);
        lineParams.timeShift = timeShift;
        lineParams.enabled = true;


        int strokeWidth = (int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 3);
        AnimationParams indicatorParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.0f);
        indicatorParams.setAnimationType(5);
        indicatorParams.enabled = true;
        indicatorParams.timeShift = timeShift;
        indicatorParams.alpha = 254;
        // The indicator is built with height 0 at x 0 and disabled. drawExtras paints it only
        // while showLines is true, and resetFlags turns that off.
        indicator = new LineIndicator(indicatorParams, getContext(), (int) (canvasWidth * MainVisualizer.sizeScale), (int) (scaledWidth * 0 * MainVisualizer.sizeScale));
        indicator.setPrimaryColor(Color.BLACK);
        indicator.setSecondaryColor(Color.RED);
        indicator.setX((int) (canvasWidth * 0 * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(false);
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.setStrokeWidth(strokeWidth);


        AnimationParams perTickAnimationParams = new AnimationParams(1);
        perTickAnimationParams.setTimeShift(timeShift);
        perTickAnimationParams.setAnimationType(1);
        perTickAnimationParams.enabled = true;
        SnowFlake[] flakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);

        // fallingBoard is drawn only when showFalling is set, and resetFlags clears that flag.
        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));


        AnimationParams curveParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.5f);
        curveParams.enabled = true;
        curveParams.setAnimationType(3);


        curveParams.setTimeShift(timeShift);
        bitmapLayer = new CurveWave(getContext(), (int) (scaledWidth * .85f * MainVisualizer.sizeScale), (int) (screenWidth * .07 * MainVisualizer.sizeScale), (int) (screenWidth * .86 * MainVisualizer.sizeScale), 100, curveParams);
        // The wave reports to onZoomProgress, which forwards to visualizerState. That manager is
        // only created further down, hence the null check there.
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.spread = 3;
        bitmapLayer.mode = 0;
        bitmapLayer.sizeFactor = 0.1f;

        AnimationParams animationParams = new AnimationParams(0);
        animationParams.enabled = true;
        animationParams.setAnimationType(0);
        animationParams.setTimeShift(timeShift);
        // Unlike the cover items, the light sticker is added once with add rather than
        // replaceItem, so cover changes do not swap it out.
        viewModel = createBitmapItem(R.drawable.light, -0.5f, -0.9f, 2, 2, "light", animationParams);
        glowEffect.add(viewModel, viewModel.getTag());
        visualizerState = new AnimationManager(1500);
        visualizerState.config.mode = 1;
        visualizerState.config.interval = 300;
        // The threshold of 800 is the same step value pulseSticker compares against.
        visualizerState.config.threshold = 800;
        drawWithFade(viewModel);

        // bitmapCallback is assigned only here, so setRectMainBitmap and setHeldBitmap must not be
        // called before init. The captured timeShift is reused by every later cover.
        bitmapCallback = (bmp) -> {
            buildCoverEffects(timeShift, bmp);
        };
        textLayer = new RotatableTextOverlay(getContext());


        int left = (int) (canvasWidth * 0.25f * MainVisualizer.sizeScale);
        VisualUtils.logDebug(left + " ");
        AnimationParams songTextParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 3f);
        songTextParams.setTimeShift(timeShift);
        songTextParams.setAnimationType(1);
        songTextParams.enabled = true;
        // The title baseline sits at 93.2% of scaledWidth, for example 1006 on a 1080 board.
        int y = (int) (scaledWidth * 0.932f);

        // savedNameOne and savedNameTwo must be non-null here because toUpperCase is called on
        // them.
        VisualUtils.logDebug(y + "  y" + MainVisualizer.savedNameOne.toUpperCase());
        TextItem songText = new TextItem(this.getContext(), MainVisualizer.savedNameOne.toUpperCase(), left, y, 0, songTextParams);
        songText.style.textSize = (int) VisualUtils.spToPx(getContext(), 26);
        songText.style.color = Color.parseColor("#000000");
        TextStyle songStyle = songText.style;
        songStyle.align = Paint.Align.LEFT;
        songStyle.fontName = "gothic.ttf";
        songStyle.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Bebas Neue Pro Bold.otf");
        // The black title is drawn with a white outline around it.
        songText.outline.setColor(Color.parseColor("#ffffff"));
        songText.outline.setEnabled(true);
        songText.setTag("music_title");
        textLayer.addItem(songText);

        int left1 = (int) (canvasWidth * 0.53f * MainVisualizer.sizeScale);
        AnimationParams songTextParams1 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        songTextParams1.setTimeShift(timeShift);
        songTextParams1.setAnimationType(2);
        songTextParams1.enabled = true;
        // The artist line sits at 45% of scaledWidth, with its left edge at 53% of canvasWidth
        // times sizeScale.
        int y1 = (int) (scaledWidth * .45f);
        TextItem songText1 = new TextItem(this.getContext(), MainVisualizer.savedNameTwo.toUpperCase(), left1, y1, 0, songTextParams1);
        songText1.style.textSize = (int) VisualUtils.spToPx(getContext(), 25);
        TextStyle artistStyle = songText1.style;
        artistStyle.color = Color.WHITE;
        artistStyle.align = Paint.Align.LEFT;
        artistStyle.fontName = "gothic.ttf";
        artistStyle.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Bebas Neue Pro Bold.otf");
        songText1.setTag("artist");
        textLayer.addItem(songText1);

        AnimationParams timerTextParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        timerTextParams.setAnimationType(1);
        timerTextParams.enabled = true;
        timerTextParams.setTimeShift(timeShift);
        int textHeight_ = (int) (scaledWidth * .935f);
        int textLeft_ = (int) (screenWidth * 0.08f);

        // The timer item starts with empty text and white left-aligned style, near the bottom-left
        // of the board.
        TextItem timerText = new TextItem(this.getContext(), "", textLeft_, textHeight_, 0, timerTextParams);
        TextStyle timerStyle = timerText.style;
        timerStyle.color = Color.WHITE;
        timerStyle.textSize = (int) VisualUtils.spToPx(getContext(), applyScale(20));
        timerText.style.align = Paint.Align.LEFT;
        timerText.setTag("timer");
        textLayer.addItem(timerText);


    }

    public void resetFlags() {
        // drawExtras in this board reads only showLines and showFalling, and both start off.
        showMain = true;
        showCurves = true;
        showFalling = false;
        showLines = false;
    }

    @Override
    public void onZoomProgress(float sizeRef) {
        // The curve wave's listener is registered before visualizerState exists, so early progress
        // reports are dropped rather than throwing.
        if (visualizerState != null) {
            visualizerState.setProgress((int) sizeRef);
        }
    }

    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        // scaledWidth stays 0 until initLayers runs on some board, so before that only the overlay
        // is drawn.
        if (scaledWidth > 0) {

            // Layers are painted back to front: colour fill, renderer, glow stickers, wave,
            // optional indicator, text, optional snow, then lyrics. Moving a call changes what
            // covers what.
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            glowEffect.draw(canvas);
            bitmapLayer.draw(canvas);
            if (showLines)
                indicator.draw(canvas);
            textLayer.draw(canvas);
            if (showFalling)
                fallingBoard.draw(canvas);
            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    @Override
    public void onPrepare() {
        // Rebuilds the renderer at the current sizeScale from secondBitmap, then lets each layer
        // recompute its sizes and strokes.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledWidth * MainVisualizer.sizeScale), secondBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int timeShift) {
        // canvasWidth is set before initLayers, which positions the indicator and text from it.
        // resetFlags runs first so the flags are in place before the layers exist.
        super.init(timeShift);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        // The board is square: a 1080 width gives a 1080 height.
        canvasHeight = (int) dpToPx(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + scaledWidth);
        resetFlags();
        initLayers(timeShift);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Extras go first so the base view's drawing lands on top. Any exception from either
            // call is only logged, and the rest of that frame is skipped.
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (dpToPx(width));
        // Height follows width and reuses the width's measure mode, so the view measures square.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // The callback runs first and rebuilds the cover stickers from the new bitmap. Only then
        // does the same bitmap become both mainBitmap and secondBitmap.
        bitmapCallback.onBitmap(bitmap);

        secondBitmap = bitmap;
        mainBitmap = bitmap;
        shapeManager.setBitmap(bitmap, true);
    }




    @Override
    public int setHeldBitmap(Bitmap rectCover_) {
        VisualUtils.logDebug("cover set");
        // Rebuilds the cover stickers before handing the bitmap to the base class. This override
        // always returns 1.
        bitmapCallback.onBitmap(rectCover_);

        super.setHeldBitmap(rectCover_);
        return 1;
    }


    @Override
    public void updateTimer(int duration, int startTime) {
        // Integer division truncates. A duration of 12345 with startTime 10 gives 12, so each
        // layer receives (22, 12), and the base class gets 12 rather than the raw duration.
        int adjustedRef = (duration / 1000);
        bitmapLayer.setSize(startTime + adjustedRef, adjustedRef);
        textLayer.setOrigin(startTime + adjustedRef, adjustedRef);
        glowEffect.updateTime(startTime + adjustedRef, adjustedRef);
        if (visualizerState != null) {
            visualizerState.update(startTime + adjustedRef, adjustedRef);
        }

        super.updateTimer(adjustedRef, startTime);


    }

}
