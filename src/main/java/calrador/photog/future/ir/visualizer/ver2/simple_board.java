/*
 * Draws a square music-visualizer board made of a blurred cover background, falling snow, cover
 * stickers, a line renderer whose speed drives the snow, a line indicator and three text items,
 * stacked in drawExtras. init sizes the canvas, sets the layer flags and then builds every layer
 * in initLayers, and onPrepare later re-applies MainVisualizer.sizeScale to them. Each cover given
 * to setRectMainBitmap or setHeldBitmap goes raw to a mini-cover sticker, and masked with
 * banner_dd to mainBitmap or the base board. updateTimer turns milliseconds into whole seconds and
 * pushes that time to the line, text and glow layers.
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

import app.visualizer.BlurredBitmapRenderer;

import app.audio.AppPrefs;
import app.audio.BitmapEffects;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.falling.SnowFlake;

import app.effect.GlowEffect;

import app.visualizer.shapes.LineIndicator;

import app.visualizer.text.RotatableTextOverlay;

import app.visualizer2.BaseRenderer;
import app.visualizer2.LineRenderer2;

import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.visualizer.text.TextItem;

import app.videoencoder.VisualUtils;

public class simple_board extends BaseBoard {
    boolean layersEnabled;

    /**
     * These are static, so every instance of this board shares the size last computed by
     * initLayers. drawExtras draws no layers while boardHeight is still zero.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float boardHeight;
    Typeface typeface;
    float offset = 0.0F;


    public simple_board(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public simple_board(Context context) {
        super(context);
    }

    /**
     * Runs through bitmapCallback for every cover passed to setRectMainBitmap or setHeldBitmap.
     * Each call builds a new "mini_cover" sticker and puts it in glowEffect under the item's own
     * index, replacing the previous cover's sticker.
     */
    private void addMiniCover(AnimationParams params, Bitmap bitmap) {
        StickerItem item = createBitmapItemFromBitmap(
                bitmap,
                0.05f,
                0.30f,
                0.40f,
                0.40f,
                "mini_cover",
                params
        );

        glowEffect.replaceItem(item, item.getIndex());
    }

    /**
     * Returns null for a null cover. Otherwise it decodes banner_dd again on each call and passes
     * it with the cover to BitmapEffects.applyMask, whose result becomes the board's masked cover.
     */
    public Bitmap withOverlay(Bitmap bitmap) {
        if (bitmap != null) {
            BitmapEffects effects = new BitmapEffects();
            return effects.applyMask(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.banner_dd));
        }
        return null;
    }

    /**
     * Makes the board square: width*3/3 is the width again, and the int cast drops the fraction,
     * so 1080.6 becomes 1080.0. It sets boardHeight, canvasHeight and the measured height.
     */
    public float scaleToBoard(float width) {
        return (int) ((width * 3) / 3);
    }


    /**
     * Returns size unchanged and ignores width, so the name text keeps the sp size passed in.
     */
    public float adjustSize(int width, float size) {

        return size;
    }

    /**
     * Builds every layer from the current screen size and sizeScale. Each layer gets its own
     * AnimationParams, and most of them start at start.
     */
    public void initLayers(long start) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 6, 0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boardHeight = scaleToBoard(screenWidth);
        needsRedraw = true;

        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        boardHeight = (int) scaleToBoard(screenWidth);

        // The background renderer spans the whole scaled square. It starts with whatever
        // secondBitmap holds now; setRectMainBitmap swaps the bitmap later and onPrepare resizes
        // it.
        shapeManager = new
                BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        ((BlurredBitmapRenderer) shapeManager).motionEnabled = false;
        glowEffect = new GlowEffect(getContext());
        AnimationParams glowParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.8f);
        glowParams.setType(3);

        glowParams.setSize((int) (0.15f * screenWidth * MainVisualizer.sizeScale));
        glowParams.startTime = start;
        glowParams.enabled = true;

        VisualUtils.logDebug("test ok "+screenWidth);

        AnimationParams miniCoverParams = new AnimationParams(2.0f);
        miniCoverParams.setType(5);
        miniCoverParams.startTime = start;
        miniCoverParams.enabled = true;


        float indicatorWidth = 0.91f * screenWidth;
        float indicatorOffset = 1f * screenWidth;

        // With screenWidth 1080 and sizeScale 1, x is 5, the baseline is 1080 (the bottom of the
        // square board) and the indicator is 982 pixels wide.
        int indicatorX = (int) ((0.005f * boardHeight) * MainVisualizer.sizeScale);
        int baseline = (int) ((indicatorOffset) * MainVisualizer.sizeScale);
        int strokeWidth = (int) VisualUtils.dpToPx(1.2f * MainVisualizer.sizeScale);
        AnimationParams params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setType(2);
        params.enabled = true;
        params.startTime = start;
        params.alpha = 254;
        indicator = new LineIndicator(params, getContext(), baseline, (int) (MainVisualizer.sizeScale * indicatorWidth));
        indicator.setPrimaryColor(Color.parseColor("#a8FFFFFF"));
        indicator.setSecondaryColor(Color.WHITE);
        indicator.setX(indicatorX);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth(strokeWidth);

        AnimationParams fallingParams = new AnimationParams(1.0f);
        fallingParams.setStartTime(start);
        fallingParams.setType(1);
        fallingParams.enabled = true;

        AnimationParams itemParams = new AnimationParams(VisualizerVer1.captureInterval/(float) 1000 * 1f);
        itemParams.setStartTime(start);
        itemParams.setType(4);

        SnowFlake[] flakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);

        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));


        AnimationParams lineParams = new AnimationParams(VisualizerVer1.captureInterval/(float) 1000 * 1.5f);
        lineParams.enabled = true;
        lineParams.setType(5);
        lineParams.setStartTime(start);
        // With screenWidth 1080 and sizeScale 1, this passes 972, 5 and 1123 (0.90 of boardHeight,
        // and 0.005 and 1.04 of screenWidth).
        bitmapLayer = new LineRenderer2(getContext(),
                (int) (boardHeight * 0.90f * MainVisualizer.sizeScale),
                (int) (int) ((0.005 * screenWidth) * MainVisualizer.sizeScale),
                (int) (int) ((1.04 * screenWidth) * MainVisualizer.sizeScale),
                90,
                lineParams
        );
        // Speed changes are forwarded to onZoomProgress, which hands them to the snow.
        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float newSpeed) {
                onZoomProgress(newSpeed);
            }
        });
        bitmapLayer.spread = 10;
        bitmapLayer.mode = 2;
        bitmapLayer.sizeFactor = 0.20f;
        ((LineRenderer2) bitmapLayer).invert = false;

        // Every cover sticker reuses this single itemParams object, so all of them share the start
        // time given to initLayers.
        bitmapCallback = bitmap -> addMiniCover(itemParams, bitmap);

        textLayer = new RotatableTextOverlay(getContext());

        // This is 1% of canvasWidth; with canvasWidth 1080 and sizeScale 1, the title and artist
        // get a margin of 10.
        int margin = (int) (0.010f * canvasWidth * MainVisualizer.sizeScale);


        AnimationParams songParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        songParams.setStartTime(start);
        songParams.setType(1);
        songParams.enabled = true;
        TextItem item = new TextItem(getContext(),
                AppPrefs.instance.getSongName(),
                margin,
                (int) (0.955f * screenWidth),
                0,
                songParams
        );
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), 15);
        item.style.color = Color.WHITE;
        item.style.align = Paint.Align.LEFT;
        item.style.fontName = "Thrive Xmas.ttf";
        // createFromAsset throws if the font file is not in assets, which would abort initLayers
        // before the remaining text items are added.
        item.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + item.style.fontName);
        item.setTag("music_title");
        textLayer.addItem(item);


        AnimationParams timerParams2 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        timerParams2.setType(1);
        timerParams2.enabled = true;
        timerParams2.setStartTime(start);
        TextItem name = new TextItem(getContext(),
                MainVisualizer.savedNameOne,
                (int) (0.1f * screenWidth),
                (int) (0.85f * screenWidth),
                0,
                timerParams2
        );

        name.style.color = Color.WHITE;
        name.style.textSize = (int) VisualUtils.spToPx(getContext(), adjustSize((int) screenWidth, 10f));
        name.style.align = Paint.Align.CENTER;
        name.setTag("timer");
        textLayer.addItem(name);

        AnimationParams artistParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        artistParams.setStartTime(start);
        artistParams.setType(2);
        artistParams.enabled = true;
        TextItem artist = new TextItem(getContext(),
                MainVisualizer.savedNameTwo,
                margin,
                (int) (0.985f * screenWidth),
                0,
                artistParams
        );
        artist.style.textSize = (int) VisualUtils.spToPx(getContext(), 13);
        artist.style.color = Color.WHITE;
        artist.style.align = Paint.Align.LEFT;
        artist.style.fontName = "Neirizi.ttf";
        artist.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + artist.style.fontName);
        artist.setTag("artist");
        textLayer.addItem(artist);
    }

    /**
     * Sets the flags that drawExtras checks before drawing the snow, line and indicator layers.
     */
    public void enableLayers() {
        layersEnabled = true;
        lineEnabled = true;
        fallingEnabled = true;
        indicatorEnabled = true;
    }

    @Override
    public void onZoomProgress(float progress) {
        VisualUtils.logDebug("" + progress);
        fallingBoard.setSpeed(progress);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);

            if (fallingEnabled) {
                fallingBoard.draw(canvas);
            }
            glowEffect.draw(canvas);
            if (lineEnabled) {
                bitmapLayer.draw(canvas);
            }

            if (indicatorEnabled) {
                indicator.draw(canvas);
            }
            textLayer.draw(canvas);
            if (lyrics != null) {
                lyrics.draw(canvas);
            }
        }
    }

    @Override
    public void onPrepare() {

        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();

        textLayer.updateTextSize();
    }

    @Override
    public void init(int start) {
        super.init(start);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToBoard(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);
        enableLayers();
        initLayers(start);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) scaleToBoard(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        bitmapCallback.onBitmap(bitmap);
        secondBitmap = bitmap;
        mainBitmap = withOverlay(bitmap);
        shapeManager.setBitmap(secondBitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(bitmap);
        super.setHeldBitmap(withOverlay(bitmap));
        return 1;
    }


    @Override
    public void updateTimer(int progress, int startTime) {
        BaseRenderer anchor = bitmapLayer;
        int elapsed = progress / 1000;
        int adjusted = startTime + elapsed;
        anchor.setSize(adjusted, elapsed);
        textLayer.setOrigin(adjusted, elapsed);
        glowEffect.updateTime(adjusted, elapsed);
        super.updateTimer(elapsed, startTime);
    }

}
