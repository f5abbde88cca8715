/*
 * Builds and draws a music-visualizer board whose height is 5/4 of its width, with a square
 * showing mainBitmap, a slightly larger glitter square, a radial line visualizer and centred text.
 * init sets the canvas size, turns on the layer flags and calls setupLayers, which sizes every
 * layer from the screen width scaled by MainVisualizer.sizeScale. Each frame, drawExtras paints
 * the layers back to front, and updateTimer feeds whole seconds to the animated ones.
 * onZoomProgress ties the visualizer's zoom to the snow speed. The board sizes are static fields
 * shared by all instances.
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
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.visualizer2.RadialLineRenderer;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

public class newBoardCircle169_two_story extends BaseBoard {
    boolean shapesEnabled, visualizerEnabled, snowEnabled, progressEnabled;
    float currentZoom;

    public static float boardHeight;
    public static float boardWidth;
    public static float screenHeight;
    public BaseShape foregroundEffect, backgroundEffect;
    Typeface typeface;
    /**
     * The glitter image decoded in setupLayers; backgroundEffect shows it, and onPrepare applies
     * it again.
     */
    private Bitmap overlayBitmap;

    public newBoardCircle169_two_story(Context context) {
        super(context);

    }

    public newBoardCircle169_two_story(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float adjustSize(int offset, float size) {
        return size;
    }

    /**
     * The product is truncated to an int: a width of 1080 gives 1350, and a width of 1001 gives
     * 1251 rather than 1251.25.
     */
    public float toAspectHeight(float width) {
        return (int) (width * 5f / 4);

    }


    public void setupLayers(long timerStart) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 2, 0);
        analyzerConfig.rawOutput=true;
        boardWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // At screen width 1080, boardHeight becomes 1350 regardless of the screen height.
        boardHeight = toAspectHeight(boardWidth);
        VisualUtils.logDebug(this.boardHeight / canvasWidth + "  nesbat");
        needsRedraw = true;
        String typeFaceAddressTwo = "typefaces/Yolissa Demo.otf";
        typeface = Typeface.createFromAsset(getContext().getAssets(), typeFaceAddressTwo);


        boardHeight = (int) toAspectHeight(boardWidth);

        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (boardWidth * MainVisualizer.sizeScale),
                (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);


        shapeManager.motionEnabled = true;
        shapeManager.centered = true;

        shapeManager.blurRadius=25;

        glowEffect = new GlowEffect(getContext());


        AnimationParams params;

        // Both shapes use this rectangle: x from canvasWidth, y from boardHeight, and a square
        // side of 0.82 × boardWidth. With width 1080 and scale 1 that gives (97, 229) and 885
        // pixels.
        int x = (int) (0.09f * canvasWidth * MainVisualizer.sizeScale);
        int y = (int) (0.17f * boardHeight * MainVisualizer.sizeScale);

        int width = (int) (0.82f * boardWidth * MainVisualizer.sizeScale);
        int height = (int) (0.82f * boardWidth * MainVisualizer.sizeScale);


        // The same params instance is passed to both shapes below.
        params = new AnimationParams(VisualizerVer1.captureInterval / 1000 * .5f);
        params.setEasing(1);
        params.offset = timerStart;
        params.enabled = true;


        foregroundEffect = new ShapeItem(
                params,
                x,
                y,
                width,
                height,
                mainBitmap
                , new ShadowEffect(30, 3)
        );


        // backgroundEffect is the same square moved left to 0.98 of x and enlarged 1.01 times (95
        // and 893 at width 1080), with y unchanged and filled with the glitter drawable.
        overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glitter_fill);
        backgroundEffect = new ShapeItem(
                params,
                (int) (x * 0.98f),
                y,
                (int) (width * 1.01f),
                (int) (height * 1.01f)

                , overlayBitmap
                , new ShadowEffect(30, 0)
        );


        // The size arguments for the progress line are 0.73 × boardHeight and 0.4 × boardWidth,
        // scaled; for a 1080×1350 board at scale 1 they are 985 and 432.
        float progrssHeight = boardHeight * 0.73f;
        progrssHeight = progrssHeight * MainVisualizer.sizeScale;

        float progrssWidth = boardWidth * 0.4f;
        progrssWidth = progrssWidth * MainVisualizer.sizeScale;


        int barThickness = (int) VisualUtils.dpToPx(3 * MainVisualizer.sizeScale);
        AnimationParams progressAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        progressAnimation.setEasing(2);
        progressAnimation.enabled = true;
        progressAnimation.offset = timerStart;
        progressAnimation.alpha = 254;


        indicator = new LineIndicator(progressAnimation, getContext(), (int) progrssWidth, (int) progrssHeight);


        indicator.setPrimaryColor(Color.WHITE);
        indicator.setSecondaryColor(Color.RED);


        // A left inset of 0.3 × boardWidth (324 at width 1080); with the 0.4 width the line ends
        // at 0.7 of the board, leaving equal 0.3 margins on both sides.
        indicator.setX((int) (boardWidth * .3f * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(true);
        indicator.setStrokeWidth(barThickness);


        AnimationParams fadingAnimationSnow = new AnimationParams(1f);
        fadingAnimationSnow.setOffset(timerStart);
        fadingAnimationSnow.setEasing(1);
        fadingAnimationSnow.enabled = true;

        SnowFlake[] flakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        BoardConfig config = new BoardConfig(getContext(), 8, 20, 5);

        fallingBoard = new FallingBoard(getContext(), flakes, config);


        // layerX is half of canvasWidth and layerY half of boardHeight (540 and 675 at 1080×1350,
        // scale 1), with a size of 448. layerY is passed before layerX in the constructor call
        // below.
        int visualizerMax = (200);
        float layerY = boardHeight * 0.5f;
        layerY = layerY * MainVisualizer.sizeScale;
        float layerX = 0.5f * (float) (canvasWidth);
        layerX = layerX * MainVisualizer.sizeScale;
        float layerSize = (0.415f) * (boardWidth);
        layerSize = layerSize * MainVisualizer.sizeScale;
        AnimationParams radialAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        radialAnimation.enabled = true;
        radialAnimation.setEasing(1);
        radialAnimation.setDelay(-600);
        radialAnimation.setOffset(timerStart);

        bitmapLayer = new RadialLineRenderer(getContext(), (int) layerY, (int) layerX, (int) layerSize, visualizerMax, radialAnimation);
        bitmapLayer.setListener(this::onZoomProgress);


        bitmapLayer.sizeFactor = 0.3f;
        bitmapLayer.setZoom(3.2f);
        bitmapLayer.reflection = 1.8f;
        bitmapLayer.mirrored = true;

        textLayer = new RotatableTextOverlay(getContext());

        AnimationParams animation;
        TextItem item;

        // The x shared by the title and artist lines is half the scaled board width (540 at width
        // 1080, scale 1); these items also set Paint.Align.CENTER.
        final int horizontalOffset = (int) ((float) (boardWidth / 2 * MainVisualizer.sizeScale));
        animation = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animation.setOffset(timerStart);
        animation.setEasing(2);
        animation.enabled = true;
        // The title's y of 0.62 × boardHeight is not scaled by sizeScale, while the artist line's
        // 0.56 is, so their spacing changes with sizeScale; at scale 1 they sit at 837 and 756.
        item = new TextItem(getContext(), MainVisualizer.savedNameOne, horizontalOffset, (int) (boardHeight * .62f), 0, animation);

        item.style.textSize = (int) VisualUtils.spToPx(getContext(), 20);
        item.style.color = Color.WHITE;
        item.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        item.getStyle().align = Paint.Align.CENTER;


        item.setTag("music_title");
        textLayer.addItem(item);

        showMillis = false;
        animation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animation.setEasing(1);
        animation.enabled = true;
        animation.setOffset(timerStart);
        // The timer item takes an unscaled x of boardWidth / 2, which equals horizontalOffset only
        // when sizeScale is 1. Its text starts as savedNameOne, and showMillis is cleared just
        // before it.
        item = new TextItem(getContext(), MainVisualizer.savedNameOne, (int) (boardWidth / 2), (int) (boardHeight * .7f), 0, animation);
        item.style.color = Color.WHITE;
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), adjustSize((int) boardWidth, 20));
        item.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        item.getStyle().align = Paint.Align.CENTER;
        item.setTag("timer");
        textLayer.addItem(item);

        animation = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animation.setOffset(timerStart);
        animation.setEasing(2);
        animation.enabled = true;

        item = new TextItem(getContext(), MainVisualizer.savedNameTwo, horizontalOffset, (int) (boardHeight * .56f * MainVisualizer.sizeScale), 0, animation);
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), 25);
        item.style.color = Color.WHITE;
        item.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        item.getStyle().align = Paint.Align.CENTER;
        item.setTag("artist");
        textLayer.addItem(item);


    }


    /**
     * Called from init. Without it, all four flags keep their default of false, and drawExtras
     * skips the snow, the visualizer and the progress line.
     */
    public void enableLayers() {
        shapesEnabled = true;
        visualizerEnabled = true;
        snowEnabled = true;
        progressEnabled = true;
    }


    /**
     * Stores the zoom progress reported by bitmapLayer in currentZoom and uses the same value as
     * the snow speed.
     */
    @Override
    public void onZoomProgress(float progress) {
        currentZoom = progress;
        fallingBoard.setSpeed(currentZoom);
    }

    /**
     * Paints back to front: overlay, textColor fill, blurred background, snow, the image shape,
     * the glitter shape, radial visualizer, glow, progress line, text and lyrics. The visualizer
     * comes after both shapes, so it is painted over them, and the glitter shape covers the image
     * shape where they overlap.
     */
    @Override
    public void drawExtras(Canvas canvas) {

        drawOverlay(canvas);


        // The static boardHeight is 0 until some setupLayers call sets it, and before then only
        // the overlay is painted.
        if (boardHeight > 0) {

            canvas.drawColor(textColor);

            shapeManager.draw(canvas);

            if (snowEnabled)
                fallingBoard.draw(canvas);


            foregroundEffect.draw(canvas);
            backgroundEffect.draw(canvas);

            if (visualizerEnabled)
                bitmapLayer.draw(canvas);


            glowEffect.draw(canvas);

            if (progressEnabled)
                indicator.draw(canvas);


            textLayer.draw(canvas);
            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    /**
     * Resizes the blurred background to the scaled board and gives mainBitmap to the image shape
     * and the glitter image to the other shape. It then refreshes the snow, progress line, glow
     * and text; all of them come from setupLayers, which must already have run.
     */
    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (boardWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        foregroundEffect.setScaledBitmap(mainBitmap);
        backgroundEffect.setScaledBitmap(overlayBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.release();
        textLayer.updateTextSize();
    }

    /**
     * canvasWidth must be set before setupLayers, which reads it for the shape x and the
     * visualizer x. The logged boardHeight is whatever static value an earlier setup left.
     */
    @Override
    public void init(int timerStart) {
        super.init(timerStart);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) toAspectHeight(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);
        enableLayers();
        setupLayers(timerStart);

    }


    /**
     * Any exception from drawExtras is logged, and the rest of the frame, including super.onDraw,
     * is skipped.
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
     * Forces the height to toAspectHeight of the width and uses the width's mode, so an EXACTLY
     * 800 width gives an EXACTLY 1000 height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Height follows the board's aspect ratio.
        final int height = (int) toAspectHeight(widthSize);
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, widthMode);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * The new bitmap becomes both mainBitmap and secondBitmap and goes to the blurred background
     * and the image shape; the glitter shape keeps its drawable.
     */
    @Override
    public void setRectMainBitmap(Bitmap newBitmap) {
        this.mainBitmap = newBitmap;
        this.secondBitmap = newBitmap;
        this.shapeManager.setBitmap(newBitmap, true);
        foregroundEffect.setBitmap(newBitmap);
    }


    /**
     * Shows the held bitmap in the image shape and returns 1 whatever the base class returned.
     */
    @Override
    public int setHeldBitmap(Bitmap newBitmap) {
        super.setHeldBitmap(newBitmap);
        foregroundEffect.setBitmap(newBitmap);
        return 1;
    }


    /**
     * Milliseconds become whole seconds by integer division, so 1999 becomes 1. Layers get the
     * seconds plus globalOffset and the plain seconds, and the base class receives the seconds
     * value as currentTime.
     */
    @Override
    public void updateTimer(int currentTime, int globalOffset) {
        currentTime = currentTime / 1000;
        this.bitmapLayer.setSize(currentTime + globalOffset, currentTime);
        this.textLayer.setOrigin(currentTime + globalOffset, currentTime);
        glowEffect.updateTime(currentTime + globalOffset, currentTime);
        foregroundEffect.setOffset(currentTime + globalOffset, currentTime);
        backgroundEffect.setOffset(currentTime + globalOffset, currentTime);
        super.updateTimer(currentTime, globalOffset);
    }

}
