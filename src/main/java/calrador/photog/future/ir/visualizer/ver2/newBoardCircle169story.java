/*
 * Lays out and paints a portrait story board sized to width × 16 / 9. init fixes the canvas size,
 * turns on the layer switches and calls initLayout. initLayout builds a blurred background, a
 * shadowed square, a picture shape, a progress line, falling snow, a radial visualizer and title,
 * timer and artist text. drawExtras paints those layers each frame, setRectMainBitmap and
 * setHeldBitmap hand in images, onPrepare rescales for MainVisualizer.sizeScale, and updateTimer
 * pushes playback time to the animated layers. The static sizes written in initLayout are shared
 * by every instance and are read by drawExtras and onPrepare.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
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

import app.visualizer2.BaseRenderer;
import app.visualizer2.RadialRenderer3;

import app.effect.ShadowEffect;

import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;

import app.falling.SnowFlake;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.visualizer.text.TextItem;
import app.visualizer.text.TextStyle;

import app.videoencoder.VisualUtils;

public class newBoardCircle169story extends BaseBoard {
    /**
     * Layer switches set by enableLayers; drawExtras reads showParticles, showVisualizer and
     * showProgress to decide which layers to paint.
     */
    boolean showOverlay, showVisualizer, showParticles, showProgress;
    float particleSpeed;
    /**
     * These sizes are static, so they are class-wide: a second board running initLayout overwrites
     * the values the first one draws and resizes with.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float boardHeight;
    public BaseShape particleEffect;
    public BaseShape vignette;
    Typeface customTypeface;

    public newBoardCircle169story(Context context) {
        super(context);
    }


    /**
     * Returns baseSize unchanged whatever index is passed, so the timer text sized through it
     * stays at 20sp; its caller passes the screen width as the index.
     */
    public float adjustSize(int activeLayerIndex, float baseSize) {
        return baseSize;
    }

    /**
     * Needs canvasWidth already set, which init does, because several positions are fractions of
     * it. Most positions are worked out in unscaled pixels and multiplied by
     * MainVisualizer.sizeScale only when handed to a layer.
     */
    public void initLayout( long deltaTime) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(2, 4,1);
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // For a 1080-pixel-wide screen this gives 1920. Because the field is static, the
        // boardHeight > 0 guard in drawExtras stays closed until this line has run in some
        // instance.
        boardHeight = computeHeight(screenWidth);

        VisualUtils.logDebug(boardHeight/ canvasWidth+"  nesbat");

        this.needsRedraw = true;


        customTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        boardHeight = (int) computeHeight(screenWidth);

        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0,
                (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        shapeManager.motionEnabled = true;
        shapeManager.centered = true;


        glowEffect = new GlowEffect(this.getContext());
        // canvasWidth and screenWidth both come from VisualUtils.getScreenWidth, so this shape
        // lines up with the ones below. Width and height are both 40% of the width, giving a
        // square at the left edge, 12% down.
        float x1 = (0.0f * canvasWidth);
        float y1 = (boardHeight * 0.12f);
        float size1 = (canvasWidth * 0.4f);
        AnimationParams params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setAnimationType(0);
        params.startTime = (float) deltaTime;
        params.enabled = true;
        particleEffect = new ShapeItem(params, (int) (x1 * MainVisualizer.sizeScale), (int) (y1 * MainVisualizer.sizeScale), (int) (canvasWidth * 0.4 * MainVisualizer.sizeScale), (int) (size1 * MainVisualizer.sizeScale), new ShadowEffect(10, 3, Color.argb(100, 0, 0, 0)));


        // Square picture 75% of the screen wide at 12.2% across and 30.2% down: 810 × 810 at (131,
        // 579) for width 1080 at scale 1. Its bitmap is replaced by setRectMainBitmap and
        // setHeldBitmap and rescaled in onPrepare.
        x1 = (0.122f * canvasWidth);
        y1 = (boardHeight * 0.302f);
        float width1 = (screenWidth * 0.75f);
        float height1 = (screenWidth * 0.75f);
        AnimationParams params2 = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params2.setAnimationType(2);
        params2.startTime = (float) deltaTime;
        params2.enabled = true;
        vignette = new ShapeItem(params2, (int) (x1 * MainVisualizer.sizeScale), (int) (y1 * MainVisualizer.sizeScale), (int) (width1 * MainVisualizer.sizeScale), (int) (height1 * MainVisualizer.sizeScale), mainBitmap, new ShadowEffect(30, 3));

        // Progress line near the bottom: for width 1080 at scale 1 it gets y 1843 and width 972,
        // and setX below starts it at 43.
        y1 = (boardHeight * 0.96f);
        width1 = (screenWidth * 0.9f);
        // dpToPx is applied to 4 × sizeScale, so the stroke grows with the export scale, then it
        // is truncated to whole pixels.
        float strokeWidth = (int) (VisualUtils.dpToPx(MainVisualizer.sizeScale * 4.0f)) ;
        AnimationParams params6 = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params6.setAnimationType(2);
        params6.enabled = true;
        params6.startTime = (float) deltaTime;
        params6.alpha = 254;
        indicator = new LineIndicator(params6, getContext(),
                (int) (width1 * MainVisualizer.sizeScale),
                (int) (y1 * MainVisualizer.sizeScale));
        indicator.setPrimaryColor(Color.WHITE);

        indicator.setSecondaryColor(Color.DKGRAY);
        indicator.setX((int) (0.04f * screenWidth * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(true);
        indicator.setStrokeWidth((int)strokeWidth);

        AnimationParams params7 = new AnimationParams(1f);
        params7.setStartTime((float)deltaTime);
        params7.setAnimationType(1);
        params7.enabled = true;
        SnowFlake[] snowFlakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        // Created before the radial renderer gets its listener, since onZoomProgress calls
        // setSpeed on it.
        fallingBoard = new FallingBoard(getContext(), snowFlakes, new BoardConfig(getContext(), 8, 20, 5));

        // radial visualizer layer
        float radialTop = (boardHeight * 0.51366603f);
        // For width 1080 at scale 1 the renderer below receives 986 (51.37% of 1920), half the
        // width (540) and a radius of 421 (39% of the width).
        int measuredWidth = canvasWidth;
        float radialRadius = (int) (screenWidth * 0.39f * MainVisualizer.sizeScale);
        AnimationParams params4 = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params4.enabled = true;
        params4.setAnimationType(0);
        params4.setStartOffset( -600);
        params4.setStartTime((float)deltaTime);

        BaseRenderer radialRenderer = new RadialRenderer3(getContext(), (int) (radialTop * MainVisualizer.sizeScale), (int) (measuredWidth * 0.5f * MainVisualizer.sizeScale), (int) radialRadius, 200, params4);
        bitmapLayer = radialRenderer;
        // Every callback hands the reported value to the falling snow as its speed.
        radialRenderer.setListener(this::onZoomProgress);
        bitmapLayer.sizeFactor = 0.2f;
        bitmapLayer.startOffset = 270;

        bitmapLayer.setZoom(3.3f);
        bitmapLayer.reflection = 1.8f;
        bitmapLayer.mirrored = true;

        // The overlay has to exist before the three TextItems below are added to it.
        this.textLayer = new RotatableTextOverlay(getContext());


        // The title is centred on half the scaled width at 88% of the height. Its y is not
        // multiplied by sizeScale, whereas the artist's y below is.
        int x = (int)(screenWidth * 0.5f * MainVisualizer.sizeScale);
        AnimationParams params3 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        params3.setStartTime((float)deltaTime);
        params3.setAnimationType(2);
        params3.enabled = true;

        int y =(int) (boardHeight * 0.88f );
        TextItem t1 = new TextItem(this.getContext(), MainVisualizer.savedNameOne, x, y, 0, params3);

        t1.style.textSize = (int) VisualUtils.spToPx(getContext(), 25.0f);
        t1.style.color = Color.WHITE;
        t1.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        t1.getStyle().align = Paint.Align.CENTER;
        t1.setTag("music_title");
        this.textLayer.addItem(t1);

        this.showMillis = false;
        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        timerParams.setAnimationType(1);
        timerParams.enabled = true;
        timerParams.setStartTime((float)deltaTime);

        // The timer starts with the saved title as its text and sits at 92% of the height. Its x
        // and y stay in unscaled pixels.
        y =(int) (boardHeight * 0.92f );
        x =  (int) (screenWidth * 0.5f );

        t1 = new TextItem(this.getContext(), MainVisualizer.savedNameOne, x, y, 0, timerParams);
        TextStyle timerStyle = t1.style;
        timerStyle.color = -1;
        timerStyle.textSize = (int) VisualUtils.spToPx(getContext(), adjustSize((int) screenWidth, 20.0f));
        t1.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        t1.getStyle().align = Paint.Align.CENTER;
        t1.setTag("timer");
        this.textLayer.addItem(t1);
        x = (int)(screenWidth * 0.5f * MainVisualizer.sizeScale);
        AnimationParams params5 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        params5.setStartTime((float)deltaTime);
        params5.setAnimationType(2);
        params5.enabled = true;

        // The artist line sits at 83% of the height, above the title: 1593 for a 1920 board at
        // scale 1, in 30sp text.
        y =(int) (boardHeight * 0.83f  * MainVisualizer.sizeScale );
        t1 = new TextItem(this.getContext(), MainVisualizer.savedNameTwo, x, y, 0, params5);
        t1.style.textSize = (int) VisualUtils.spToPx(getContext(), 30.0f);
        t1.style.color = Color.WHITE;
        t1.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        t1.getStyle().align = Paint.Align.CENTER;
        t1.setTag("artist");
        this.textLayer.addItem(t1);

    }


    /**
     * init calls this before initLayout. Clearing one of the checked switches hides that layer in
     * drawExtras without tearing it down.
     */
    public void enableLayers() {

        this.showOverlay = true;
        this.showVisualizer = true;
        this.showParticles = true;

        this.showProgress = true;


    }

    @Override
    public void onZoomProgress(float angle) {
        fallingBoard.setSpeed(angle);
    }

    /**
     * Paint order is back to front: overlay, a fill with textColor, blurred background, snow,
     * radial visualizer, picture, glow, progress line, text, and lyrics when set. Nothing after
     * drawOverlay is painted while the static boardHeight is still 0.
     */
    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);

        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);

            if (showParticles)
                fallingBoard.draw(canvas);


            if (showVisualizer)
                bitmapLayer.draw(canvas);


            vignette.draw(canvas);
            glowEffect.draw(canvas);


            if (showProgress)
                indicator.draw(canvas);
            textLayer.draw(canvas);

            if (lyrics != null)
                lyrics.draw(canvas);
        }


    }


    /**
     * Runs on objects built by initLayout. It resizes the blurred background to the scaled board
     * and reapplies the bitmaps, snow images, stroke widths, glow and text sizes for the current
     * sizeScale.
     */
    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale),
                secondBitmap);
        vignette.setScaledBitmap(mainBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();

        textLayer.updateTextSize();

    }




    /**
     * The order of steps matters: canvasWidth must hold the screen width and the switches must be
     * set before initLayout reads them. A width of 1080 gives a canvasHeight of 1920.
     */
    @Override
    public void init(int deltaTime) {


        super.init(deltaTime);
        canvasWidth = (int) (VisualUtils.getScreenWidth(getContext()));
        canvasHeight = (int) (computeHeight(canvasWidth));
        VisualUtils.logDebug(canvasWidth+" o_o " +boardHeight );
        this.enableLayers();

        this.initLayout(deltaTime);

    }


    /**
     * drawExtras runs before super.onDraw, so whatever the base class paints lands on top. Any
     * exception ends the frame early and is only logged.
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
     * Replaces the height spec with width × 16 / 9 while keeping the width spec's mode: an exact
     * width of 720 gives an exact height of 1280.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) computeHeight(widthMeasure);

        int newMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec));

        super.onMeasure(widthMeasureSpec, newMeasureSpec);
    }

    // height of a 9:16 story board for the given width
    public float computeHeight(float onePixelInDpInPx) {
        // Multiplies before dividing and truncates to a whole pixel: 1000 gives 16000 / 9 =
        // 1777.78, returned as 1777.
        return (int) ((onePixelInDpInPx * 16) / 9) ;
    }


    /**
     * Requires initLayout to have run, because shapeManager and vignette are dereferenced. The one
     * bitmap becomes both mainBitmap and secondBitmap.
     */
    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        this.mainBitmap = bitmap;

        secondBitmap = bitmap;
        shapeManager.setBitmap(bitmap, true);
        vignette.setBitmap(bitmap);
    }


    /**
     * The base class handles the bitmap first, then the picture shape shows it too. The result is
     * 1 whatever super returns.
     */
    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(bitmap);
        this.vignette.setBitmap(bitmap);
        return 1;
    }



    /**
     * durationMs is cut to whole seconds, and each layer gets startMs plus those seconds along
     * with the seconds alone: durationMs 65300 with startMs 10 yields 75 and 65. The base class
     * also receives seconds, not milliseconds.
     */
    @Override
    public void updateTimer(int durationMs, int startMs) {
        int i = durationMs / 1000;
        bitmapLayer.setSize(startMs + i,  i);
        textLayer.setOrigin((startMs + i),i);
        particleEffect.setOffset(startMs + i,  i);
        glowEffect.updateTime(startMs + i,  i);

        vignette.setOffset(startMs + i,  i);
        super.updateTimer(i, startMs);

    }


    /**
     * Constructor that Android's layout inflater uses for views declared in XML.
     */
    public newBoardCircle169story(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


    }
}
