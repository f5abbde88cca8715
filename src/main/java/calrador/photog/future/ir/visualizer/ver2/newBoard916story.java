/*
 * Builds and draws a layered music-visualizer board whose height is fixed at 16/9 of its width.
 * init records the canvas width, turns on the four layer flags and then calls setupLayers.
 * setupLayers creates the blurred background, two bitmap shapes, snow, a radial spectrum renderer,
 * a progress line and three text items, all sized from the screen width times
 * MainVisualizer.sizeScale. Each frame, onDraw paints those layers in a fixed back-to-front order,
 * and updateTimer pushes the time in whole seconds into the animated layers. The board sizes are
 * static, so every instance of this class reads and overwrites the same values.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import app.visualizer2.RadialRenderer3;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

public class newBoard916story extends BaseBoard {
    /**
     * Switches checked in drawExtras for snow, the radial visualizer and the progress line;
     * enableLayers turns them on during init.
     */
    boolean shapesEnabled, visualizerEnabled, snowEnabled, progressEnabled;
    float currentZoom;

    /**
     * Static, so they are shared by every instance of this class; each setupLayers call overwrites
     * them from the current screen size.
     */
    public static float boardHeight;
    public static float boardWidth;
    public static float screenHeight;
    /**
     * Two shapes positioned in setupLayers. backgroundEffect shows mainBitmap and is re-pointed
     * whenever a new main or held bitmap arrives, while foregroundEffect gets no bitmap in its
     * constructor call, only a translucent black shadow.
     */
    public BaseShape foregroundEffect, backgroundEffect;
    Typeface typeface;

    public newBoard916story(Context context) {
        super(context);

    }

    public newBoard916story(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns size unchanged whatever the offset, so the timer text stays at the 20 sp passed in.
     */
    public float adjustSize(int offset, float size) {
        return size;
    }

    /**
     * The product is truncated to an int before being widened back to float, so a width of 1080
     * gives 1920 and a width of 1000 gives 1777 rather than 1777.78.
     */
    public float toAspectHeight(float width) {
        return (int) (width * 16f / 9);

    }


    /**
     * Builds every layer from scratch. It reads canvasWidth, so init must set that first, and it
     * uses mainBitmap and secondBitmap as they are at call time.
     */
    public void setupLayers(long timerStart) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(2, 4, 0);
        boardWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // With a 1080-pixel-wide screen this gives a boardHeight of 1920, whatever the actual
        // screen height.
        boardHeight = toAspectHeight(boardWidth);
        VisualUtils.logDebug(this.boardHeight / canvasWidth + "  nesbat");
        needsRedraw = true;
        String typeFaceAddressTwo = "typefaces/Yolissa Demo.otf";
        typeface = Typeface.createFromAsset(getContext().getAssets(), typeFaceAddressTwo);


        boardHeight = (int) toAspectHeight(boardWidth);

        // The blurred background covers the whole scaled board, from (0,0) to boardWidth by
        // boardHeight times sizeScale, and draws secondBitmap.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (boardWidth * MainVisualizer.sizeScale),
                (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);


        shapeManager.motionEnabled = true;
        shapeManager.centered = true;


        glowEffect = new GlowEffect(getContext());

        AnimationParams params;

        params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setEasing(0);
        params.offset = timerStart;
        params.enabled = true;
        // The x is negative (-0.64 of canvasWidth), so the shape starts left of the board edge,
        // and its 1.4 × canvasWidth side makes it wider than the board. With canvasWidth 1080,
        // boardHeight 1920 and scale 1, it spans x -691 to 821 at y 230.
        foregroundEffect = new ShapeItem(
                params,
                (int) (-0.64F * canvasWidth * MainVisualizer.sizeScale),
                (int) (0.12F * boardHeight * MainVisualizer.sizeScale),
                (int) (1.4F * canvasWidth * MainVisualizer.sizeScale),
                (int) (1.4F * canvasWidth * MainVisualizer.sizeScale)
                , new ShadowEffect(10, 3, Color.argb(100, 0, 0, 0))
        );
        AnimationParams backgroundAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        backgroundAnimation.setEasing(2);
        backgroundAnimation.offset = timerStart;
        backgroundAnimation.enabled = true;
        // A square shape holding mainBitmap, 0.6 of boardWidth per side; at width 1080 and scale 1
        // it sits at (47, 576) and is 648 pixels across.
        backgroundEffect = new ShapeItem(
                backgroundAnimation,
                (int) (0.044F * canvasWidth * MainVisualizer.sizeScale),
                (int) (0.3F * boardHeight * MainVisualizer.sizeScale),
                (int) (0.6F * boardWidth * MainVisualizer.sizeScale),
                (int) (0.6F * boardWidth * MainVisualizer.sizeScale)
                , mainBitmap
                , new ShadowEffect(10, 1)
        );


        // The two size arguments passed to LineIndicator are 0.96 of boardHeight and 0.9 of
        // boardWidth, both scaled; for a 1080×1920 board at scale 1 they are 1843 and 972.
        float progrssHeight = boardHeight * 0.96f;
        progrssHeight = progrssHeight * MainVisualizer.sizeScale;

        float progrssWidth = boardWidth * 0.9f;
        progrssWidth = progrssWidth * MainVisualizer.sizeScale;

        // The 4 dp thickness is multiplied by sizeScale before conversion to pixels, so it grows
        // with the rest of the board.
        int barThickness = (int) VisualUtils.dpToPx(4 * MainVisualizer.sizeScale);
        AnimationParams progressAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        progressAnimation.setEasing(2);
        progressAnimation.enabled = true;
        progressAnimation.offset = timerStart;
        progressAnimation.alpha = 254;
        indicator = new LineIndicator(progressAnimation, getContext(), (int) progrssWidth, (int) progrssHeight);

        indicator.setPrimaryColor(Color.WHITE);
        indicator.setSecondaryColor(Color.DKGRAY);


        // A left inset of 0.04 × boardWidth (43 px at width 1080); with the 0.9 width this leaves
        // 0.06 of the board on the right.
        indicator.setX((int) (0.04f * boardWidth * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(true);
        indicator.setStrokeWidth(barThickness);


        AnimationParams fadingAnimationSnow = new AnimationParams(1f);
        fadingAnimationSnow.setOffset(timerStart);
        fadingAnimationSnow.setEasing(1);
        fadingAnimationSnow.enabled = true;

        // The snow layer's speed is driven afterwards through onZoomProgress.
        SnowFlake[] flakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        BoardConfig config = new BoardConfig(getContext(), 8, 20, 5);

        fallingBoard = new FallingBoard(getContext(), flakes, config);


        int visualizerMax = (165);


        // layerY is about half the board height, layerX a fraction of canvasWidth, and the size
        // 0.705 of boardWidth; at 1080×1920 and scale 1 these are 986, 65 and 761. layerY is
        // passed before layerX in the constructor call below.
        float layerY = boardHeight * 0.51366603f;
        layerY = layerY * MainVisualizer.sizeScale;

        float layerX = 0.06019201f * (float) (canvasWidth);

        layerX = layerX * MainVisualizer.sizeScale;

        float layerSize = (0.705f) * (boardWidth);

        layerSize = layerSize * MainVisualizer.sizeScale;

        AnimationParams radialAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        radialAnimation.enabled = true;
        radialAnimation.setEasing(0);
        radialAnimation.setDelay(-600);
        radialAnimation.setOffset(timerStart);
        bitmapLayer = new RadialRenderer3(getContext(), (int) layerY, (int) layerX, (int) layerSize, visualizerMax, radialAnimation);

        // Makes the board the zoom listener, so each progress value the renderer reports reaches
        // onZoomProgress and sets the snow speed.
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.colors.color = Color.RED;

        bitmapLayer.sizeFactor = 0.32f;
        bitmapLayer.startOffset = 260;
        bitmapLayer.setZoom(2);
        bitmapLayer.reflection = 1.2f;
        bitmapLayer.mirrored = false;


        textLayer = new RotatableTextOverlay(getContext());


        // The left offset shared by the title and artist lines, 0.044 of the scaled board width
        // (47 px at width 1080).
        final int horizontalOffset = (int) ((float) (boardWidth) * 0.044f * MainVisualizer.sizeScale);

        AnimationParams animation;
        TextItem item;

        animation = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animation.setOffset(timerStart);
        animation.setEasing(2);
        animation.enabled = true;
        // The title's y of 0.79 × boardHeight is not multiplied by sizeScale, unlike the artist
        // line below, so the gap between the two changes with sizeScale.
        item = new TextItem(getContext(), MainVisualizer.savedNameOne, horizontalOffset, (int) (boardHeight * .79f), 0, animation);
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), 25);
        item.style.color = Color.WHITE;
        item.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        item.setTag("music_title");
        textLayer.addItem(item);


        // Cleared before the item tagged timer is created; that item starts with savedNameOne as
        // its text.
        showMillis = false;
        animation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animation.setEasing(1);
        animation.enabled = true;
        animation.setOffset(timerStart);
        item = new TextItem(getContext(), MainVisualizer.savedNameOne, (int) (boardWidth * .045f), (int) (boardHeight * .83f), 0, animation);
        item.style.color = Color.WHITE;
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), adjustSize((int) boardWidth, 20));
        item.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        item.setTag("timer");
        textLayer.addItem(item);


        animation = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animation.setOffset(timerStart);
        animation.setEasing(2);
        animation.enabled = true;

        // The artist line sits at 0.75 × boardHeight × sizeScale, above the title: 1440 against
        // 1516 at width 1080 and scale 1.
        item = new TextItem(getContext(), MainVisualizer.savedNameTwo, horizontalOffset, (int) (boardHeight * .75f * MainVisualizer.sizeScale), 0, animation);
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), 30);
        item.style.color = Color.WHITE;
        item.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        item.setTag("artist");
        textLayer.addItem(item);


    }


    /**
     * Called by init before setupLayers. All four flags start false, so without this call
     * drawExtras skips the snow, the visualizer and the progress line.
     */
    public void enableLayers() {
        shapesEnabled = true;
        visualizerEnabled = true;
        snowEnabled = true;
        progressEnabled = true;
    }


    /**
     * Receives zoom progress from bitmapLayer, as wired in setupLayers, and uses it directly as
     * the falling-snow speed.
     */
    @Override
    public void onZoomProgress(float progress) {
        fallingBoard.setSpeed(progress);
    }

    /**
     * Paints back to front: overlay, textColor fill, blurred background, snow, radial visualizer,
     * foreground shape, background shape, glow, progress line, text and lyrics. The background
     * shape is drawn after the foreground one, so it lies on top where they overlap, and an opaque
     * textColor hides what drawOverlay drew.
     */
    @Override
    public void drawExtras(Canvas canvas) {

        drawOverlay(canvas);


        // boardHeight is static and defaults to 0, so until some setupLayers call sets it only the
        // overlay is drawn.
        if (boardHeight > 0) {

            canvas.drawColor(textColor);

            shapeManager.draw(canvas);

            if (snowEnabled)
                fallingBoard.draw(canvas);


            if (visualizerEnabled)
                bitmapLayer.draw(canvas);


            foregroundEffect.draw(canvas);
            backgroundEffect.draw(canvas);


            glowEffect.draw(canvas);

            if (progressEnabled)
                indicator.draw(canvas);


            textLayer.draw(canvas);
            // Lyrics are optional and are drawn last, above the text.
            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    /**
     * Resizes the blurred background to the scaled board with secondBitmap and gives
     * backgroundEffect mainBitmap as its scaled bitmap. It then refreshes the snow, progress line,
     * glow and text layers, all of which setupLayers must already have created.
     */
    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (boardWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        backgroundEffect.setScaledBitmap(mainBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.release();
        textLayer.updateTextSize();
    }

    /**
     * canvasWidth is set before setupLayers, which reads it for several x positions. The logged
     * boardHeight is whatever static value an earlier setup left, since this runs before
     * setupLayers.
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
     * An exception from drawExtras is logged and the frame is dropped; super.onDraw is skipped as
     * well, since it comes later in the same try.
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
     * Height always follows toAspectHeight of the given width and reuses the width's measure mode,
     * so an EXACTLY 720 px width yields an EXACTLY 1280 px height whatever the parent offered for
     * height.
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
     * One bitmap serves as both mainBitmap and secondBitmap and goes to the blurred background and
     * the background shape; foregroundEffect is not touched.
     */
    @Override
    public void setRectMainBitmap(Bitmap newBitmap) {
        this.mainBitmap = newBitmap;
        this.secondBitmap = newBitmap;
        this.shapeManager.setBitmap(newBitmap, true);
        backgroundEffect.setBitmap(newBitmap);
    }


    /**
     * Returns 1 whatever the bitmap or the base-class result.
     */
    @Override
    public int setHeldBitmap(Bitmap newBitmap) {
        super.setHeldBitmap(newBitmap);
        backgroundEffect.setBitmap(newBitmap);
        return 1;
    }

    /**
     * Integer division turns milliseconds into whole seconds, so 2999 ms becomes 2. Each layer
     * gets the seconds plus globalOffset and the plain seconds, and the base class also receives
     * the seconds value, not the original milliseconds.
     */
    @Override
    public void updateTimer(int currentTime, int globalOffset) {
        currentTime = currentTime / 1000;
        this.bitmapLayer.setSize(currentTime + globalOffset, currentTime);
        this.textLayer.setOrigin(currentTime + globalOffset, currentTime);
        foregroundEffect.setOffset(currentTime + globalOffset, currentTime);
        glowEffect.updateTime(currentTime + globalOffset, currentTime);
        this.backgroundEffect.setOffset(currentTime + globalOffset, currentTime);
        super.updateTimer(currentTime, globalOffset);
    }
}
