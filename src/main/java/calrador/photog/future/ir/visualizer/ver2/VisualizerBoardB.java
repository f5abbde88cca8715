/*
 * Builds and draws a 16:9 music-visualizer board around a CurveRenderer. init sets the canvas
 * size, then initLayout assembles a blurred cover background with a fully transparent primary
 * layer, a glow layer holding a light overlay, a line indicator and snow shown only when their
 * flags are set, and title, artist and timer text. drawExtras layers these back to front on each
 * frame, and onMeasure keeps the view at 16:9. Cover bitmaps reach addMiniCover through
 * bitmapCallback and become rotating stickers, while updateTimer passes whole seconds to the
 * renderer, text, glow and visualizerState. Renderer progress feeds only visualizerState, and
 * bitmap, prepare and timer calls need the objects initLayout creates, so init comes first.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.sticker.StickerItem;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.visualizer2.CurveRenderer;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.videoencoder.VisualUtils;

import app.animation.AnimationParams;

import app.visualizer.BlurredBitmapRenderer;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;
import app.audio.AppPrefs;
import app.animation.AnimationManager;
import app.effect.GlowEffect;
import app.effect.ShadowEffect;
import app.falling.SnowFlake;

public class VisualizerBoardB extends BaseBoard {
    /**
     * showHighlight and showSnow decide whether drawExtras paints the line indicator and the snow.
     * resetFlags turns both off on every init.
     */
    boolean pending, running, showSnow, showHighlight;
    /**
     * These static sizes are shared by all instances of this class and are replaced by each
     * initLayout. boardHeight stays 0 until the first one, which keeps drawExtras from painting
     * the layers.
     */
    public static float boardWidth;
    public static float screenHeight;
    public static float boardHeight;
    Typeface customTypeface;
    float progress = 0.0f;

    public VisualizerBoardB(Context context) {
        super(context);
    }

    // Nudges the rotation around a small tilt on loud input and lets it decay toward zero otherwise.
    private static void adjustRadius(StickerItem stickerItem, int it) {
        // For loud readings the tilt climbs by 0.008 until it reaches 0.1 and then swings around
        // it. For example, 0.1 drops to 0.092 and the next call lifts it to 0.1 again.
        if (it > 800) {
            if (stickerItem.rotation < 0.1) {
                stickerItem.rotation += 0.008F;
            } else {
                stickerItem.rotation -= 0.008F;
            }
        } else {
            // For quieter readings a positive tilt shrinks by 20% per call, so 0.05 becomes 0.04.
            // Negative values are untouched.
            if (stickerItem.rotation > 0) {
                stickerItem.rotation -= stickerItem.rotation * 0.2F;
            }
        }
    }

    /**
     * Invoked once per bitmap delivered through bitmapCallback; each new cover's sticker replaces
     * the previous one's in glowEffect and visualizerState.
     */
    private void addMiniCover(long curDuration, Bitmap bmp) {
        // The start time is the one captured by the bitmapCallback lambda in initLayout, so every
        // cover shares the start time of the last init.
        AnimationParams miniCoverAnimParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000f) * 0.6f));
        miniCoverAnimParams.setStartTime(curDuration);
        miniCoverAnimParams.setType(4);
        StickerItem miniCover = createBitmapItemFromBitmap(bmp, 0.06f, 0.124f, 0.42f, 0.42f, "mini_cover", miniCoverAnimParams);

        miniCoverAnimParams.enabled = true;
        // The shadow is 6 dp, converted to pixels and truncated.
        miniCover.setState(new ShadowEffect((int) VisualUtils.dpToPx(6), 1));
        glowEffect.replaceItem(miniCover, miniCover.getTag());

        final AnimationParams param = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1.5f);
        param.setStartTime(curDuration);
        param.scale = 1f;
        param.enabled = true;
        param.setType(5);
        // adjustRadius reacts to the listener's value and tilts the cover only while it exceeds
        // 800.
        miniCover.setFrameListener(it -> adjustRadius(miniCover, it));
        visualizerState.replace(miniCover);
    }

    // Height of a 16:9 board of the given width.
    public float heightFor(float width) {
        // The float result carries no fraction because of the int cast. For example, 1920 becomes
        // 1080.0 and 1081 becomes 608.0.
        return (int) (width * 9f / 16);
    }

    public float identity(float it) {
        return it;
    }

    public void initLayout(long curDurationCurrent) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(3, 5, 0);
        analyzerConfig.rawOutput = false;

        // The width comes from the screen, not from the view's measure. With 1080 the board
        // becomes 1080 by 607.
        boardWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boardHeight = heightFor(boardWidth);
        needsRedraw = true;
        customTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        boardHeight = (int) heightFor(boardWidth);
        // secondBitmap seeds the background; setRectMainBitmap keeps it updated with the newest
        // cover.
        shapeManager = new BlurredBitmapRenderer(getContext(),
                0, 0, (int) (boardWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        ((BlurredBitmapRenderer) shapeManager).motionEnabled = true;
        // An alpha of 0 leaves this primary layer fully transparent.
        shapeManager.primaryLayer.setColor( Color.argb(0, 0, 0, 0));

        glowEffect = new GlowEffect(getContext());
        AnimationParams lineIndicatorAnimParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000) * 0.9f));
        lineIndicatorAnimParams.setType(5);
        lineIndicatorAnimParams.startTime = curDurationCurrent;
        lineIndicatorAnimParams.enabled = true;
        // Any height times 0 is 0, so the indicator gets 0 for this argument. setX also receives
        // 0, because alphaTarget is 0.
        float xIndicator = boardHeight * 0f * MainVisualizer.sizeScale;

        final float fadeStripWidth = 3 * MainVisualizer.sizeScale;
        final int alphaTarget = 0;
        // This is 3 dp times sizeScale, converted to pixels and truncated to an int.
        final int fadeStripResult = (int) VisualUtils.dpToPx(fadeStripWidth);

        final AnimationParams animParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000f) * 1.0f));
        animParams.setType(5);
        animParams.enabled = true;
        animParams.startTime = curDurationCurrent;
        animParams.alpha = 254;

        // init sets BaseBoard.canvasWidth just before this runs, so the indicator matches the
        // screen width.
        final int w = (int) (BaseBoard.canvasWidth * MainVisualizer.sizeScale);
        indicator = new LineIndicator(animParams, getContext(), w, (int) (xIndicator * 1.0f));
        indicator.setPrimaryColor(android.graphics.Color.BLACK);
        indicator.setSecondaryColor(Color.RED);
        indicator.setX((int)(BaseBoard.canvasWidth * alphaTarget * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).rounded = false;
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.setStrokeWidth(fadeStripResult);

        final AnimationParams fallParams = new AnimationParams(1f);
        fallParams.setStartTime(curDurationCurrent);
        fallParams.setType(1);
        fallParams.enabled = true;
        // The snow is built here even though it is drawn only while showSnow is set.
        final SnowFlake[] snowFlake = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), snowFlake, new BoardConfig(getContext(), 8, 20, 5));

        float hcircleWidth = 0.73f;
        // Board 1080 by 607 with sizeScale 1 gives circleWidth 443 (from 443.11), a horizontal
        // radius of 594 and a vertical radius of 378.
        final int circleWidth = (int) (boardHeight * hcircleWidth * MainVisualizer.sizeScale);
        final float outerRadiusHorizontal = (int) (boardWidth * 0.55 * MainVisualizer.sizeScale);
        final float outerRadiusVertical = (int) (boardWidth * 0.35 * MainVisualizer.sizeScale);
        final AnimationParams radiusAnimParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000f) * 1.5f));
        radiusAnimParams.enabled = true;
        radiusAnimParams.setType(2);
        radiusAnimParams.setStartTime(curDurationCurrent);
        bitmapLayer =
                new CurveRenderer(getContext(), circleWidth, (int) outerRadiusHorizontal, (int) outerRadiusVertical, 40, radiusAnimParams);
        // Progress reported by the renderer is handed to onZoomProgress and from there to
        // visualizerState.
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.mode = 3;

        bitmapLayer.startIndex = 0;
        bitmapLayer.smoothing = 0.5f;

        // drawable resource id of the light overlay
        final int lightRes = 2131231118;
        final AnimationParams lightAnimParams = new AnimationParams(0f);
        lightAnimParams.enabled = true;
        lightAnimParams.setType(0);
        lightAnimParams.setStartTime(curDurationCurrent);
        viewModel = createBitmapItem(lightRes,
                -0.5f, -0.9f, 2f, 2f, "light", lightAnimParams);
        // The light is stored in glowEffect under its tag, so it is painted in the glow pass,
        // beneath the curve and the text.
        glowEffect.add(viewModel, viewModel.getTag());

        // This has to exist before a cover arrives, since addMiniCover replaces into it unchecked.
        // Its threshold of 800 is the same value adjustRadius tests.
        visualizerState = new AnimationManager(1500);
        visualizerState.config.mode = 1;
        visualizerState.config.duration = 300;
        visualizerState.config.threshold = 800;

        drawWithFade(viewModel);

        // Bitmap setters invoke this lambda without a null check, so they are safe to call only
        // after initLayout.
        bitmapCallback = coverBitmap -> addMiniCover(curDurationCurrent, coverBitmap);

        textLayer = new RotatableTextOverlay(getContext());

        final int width11 = (int) (BaseBoard.canvasWidth * 0.53f * MainVisualizer.sizeScale);
        final AnimationParams musicTitleAnimParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000) * 3));
        musicTitleAnimParams.setStartTime(curDurationCurrent);
        musicTitleAnimParams.setType(1);
        musicTitleAnimParams.enabled = true;
        // Heights scale with boardHeight. At 607 these are 212 for the title, 273 for the artist
        // and 291 for the timer.
        int h = (int) (boardHeight * 0.35f );
        final TextItem titleItem = new TextItem(
                getContext(),AppPrefs.instance.getSongName().toUpperCase(), width11, h, 0, musicTitleAnimParams);
        titleItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 40f);
        titleItem.style.color = Color.parseColor("#99FFFFFF");
        titleItem.style.align = Paint.Align.LEFT;
        titleItem.style.fontName = "gothic.ttf";
        titleItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Bebas Neue Pro Bold.otf");
        titleItem.setTag("music_title");
        textLayer.addItem(titleItem);

        final int width12 = (int) (BaseBoard.canvasWidth * 0.53f * MainVisualizer.sizeScale);
        final AnimationParams authorAnimParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000) * 3));
        authorAnimParams.setStartTime(curDurationCurrent);
        authorAnimParams.setType(2);
        authorAnimParams.enabled = true;
        h = (int) (boardHeight * 0.45f );
        final TextItem authorItem = new TextItem(getContext(), MainVisualizer.savedNameTwo.toUpperCase(), width12, h, 0, authorAnimParams);
        authorItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 25f);
        authorItem.style.color = Color.WHITE;
        authorItem.style.align = Paint.Align.LEFT;
        authorItem.style.fontName = "gothic.ttf";
        authorItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Bebas Neue Pro Bold.otf");
        authorItem.setTag("artist");
        textLayer.addItem(authorItem);

        final AnimationParams timerAnimParams = new AnimationParams(((VisualizerVer1.captureInterval / 1000) * 3));
        timerAnimParams.setType(1);
        timerAnimParams.enabled = true;
        timerAnimParams.setStartTime(curDurationCurrent);

        int timerH = (int) (boardHeight * 0.48f);
        int timerW = (int) (boardWidth * 0.735f);
        // The timer text starts empty at 7 sp, centred in a width of 0.735 of the board, which is
        // 793 px on a 1080 board.
        final TextItem timerItem = new TextItem(getContext(), "", timerW, timerH, 0, timerAnimParams);
        timerItem.style.color = Color.WHITE;
        timerItem.style.textSize = (int) VisualUtils.spToPx(getContext(), identity(7f));
        timerItem.style.align = Paint.Align.CENTER;
        timerItem.setTag("timer");
        textLayer.addItem(timerItem);
    }

    /**
     * init calls this before initLayout, so each init begins with the indicator and snow hidden.
     */
    public void resetFlags() {
        pending = false;
        running = true;
        showSnow = false;
        showHighlight = false;
    }

    @Override
    public void onZoomProgress(float it) {
        if (visualizerState != null) {
            // The progress value is truncated to an int, so 799.9 becomes 799. The snow speed is
            // not touched here.
            visualizerState.setProgress((int) it);
        }
    }

    @Override
    public void drawExtras(Canvas canvas) {
        // drawOverlay always runs, while the other layers need boardHeight above 0. Later draws
        // cover earlier ones, so lyrics end up topmost.
        drawOverlay(canvas);
        if (boardHeight > 0) {
            // textColor fills the entire canvas, replacing what the last frame left.
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            glowEffect.draw(canvas);
            bitmapLayer.draw(canvas);
            if (showHighlight) {
                indicator.draw(canvas);
            }
            textLayer.draw(canvas);
            if (showSnow) {
                fallingBoard.draw(canvas);
            }
            if (lyrics != null) {
                lyrics.draw(canvas);
            }
        }
    }

    @Override
    public void onPrepare() {
        // This uses shapeManager, fallingBoard, indicator, glowEffect and textLayer, so initLayout
        // must have run. The background keeps secondBitmap at the scaled board size.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (boardWidth * MainVisualizer.sizeScale),
                (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int curDurationCurrent) {
        super.init(curDurationCurrent);
        // This must precede initLayout, which sizes the indicator and text from canvasWidth.
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) heightFor(canvasWidth);
        // The logged boardHeight is the previous layout's value, or 0 before the first one,
        // because initLayout has not run yet.
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);
        resetFlags();
        initLayout(curDurationCurrent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The base drawing lands above the extras. Exceptions are only logged, so a failing
            // layer leaves the rest of the frame undrawn instead of crashing.
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception unused) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec counts: the height is 9/16 of its size with the same mode, so 720
        // AT_MOST becomes 405 AT_MOST.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) heightFor((float) MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
    }

    @Override
    public void setRectMainBitmap(Bitmap bmp) {
        // The callback fires before the fields change, turning bmp into a mini cover. bmp then
        // serves as secondBitmap for onPrepare and as the blurred background.
        bitmapCallback.onBitmap(bmp);
        secondBitmap = bmp;
        mainBitmap = bmp;
        shapeManager.setBitmap(bmp, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bmp) {
        VisualUtils.logDebug("cover set");
        // Held bitmaps become mini covers too, and the method reports 1 regardless of the base
        // class.
        bitmapCallback.onBitmap(bmp);
        super.setHeldBitmap(bmp);
        return 1;
    }

    @Override
    public void updateTimer(int position, int offset) {
        // Truncating division: 4500 becomes 4, and offset 3 makes the shifted time 7.
        int timePos = position / 1000;
        int timePosWithOffset = timePos + offset;
        bitmapLayer.setSize(timePosWithOffset, timePos);
        textLayer.setOrigin(timePosWithOffset, timePos);
        glowEffect.updateTime(timePosWithOffset, timePos);
        if (visualizerState != null) {
            visualizerState.update(timePosWithOffset, timePos);
        }
        // The base class gets whole seconds plus the raw offset, not the original position.
        super.updateTimer(timePos, offset);
    }
}
