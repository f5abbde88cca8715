/*
 * Lays out and paints a square visualizer board whose height equals the truncated width. init
 * resets the intro flags, fixes the canvas size, sets the layer switches, creates the text overlay
 * and then calls initLayout. initLayout builds a blurred background, a progress line, two shadowed
 * shapes, a camera-tilt visualizer, falling particles, title and timer text and a decor bitmap.
 * drawExtras paints these each frame, and setRectMainBitmap and setHeldBitmap route incoming
 * images to the background and the upper shape. onPrepare rescales for MainVisualizer.sizeScale,
 * and updateTimer passes playback time to the animated layers.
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

import app.falling.FallingBoard;

import app.visualizer.shapes.LineIndicator;

import app.visualizer.text.RotatableTextOverlay;

import app.visualizer2.CameraTiltRenderer;

import app.effect.ShadowEffect;

import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.visualizer.text.TextItem;
import app.visualizer.text.TextStyle;

import app.videoencoder.VisualUtils;

public class newTheme3d extends BaseBoard {
    boolean showOverlay, showVisualizer, showParticles, showProgress;
    float particleSpeed;
    public static float screenWidth;
    public BaseShape particleEffect;

    Typeface customTypeface;

    ShapeItem vignette;

    public newTheme3d(Context context) {
        super(context);
    }


    /**
     * Forwards the renderer's value unchanged to onZoomProgress.
     */
    private void onFrame(float value) {
        this.onZoomProgress(value);
    }

    /**
     * Multiplying and dividing by 1 leaves the value as it is, so this only truncates toward zero:
     * 1080.9 becomes 1080.
     */
    public float snapToPixel(float size) {
        return  (int) (size * 1f/ 1f);
    }


    /**
     * Expects init to have set the static screenWidth and canvasHeight, since the background below
     * is sized from them before screenWidth is read again.
     */
    public void initLayout(long deltaTime) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 2,0);
        analyzerConfig.rawOutput = false;

        customTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");


        BlurredBitmapRenderer blurredRenderer = new BlurredBitmapRenderer(getContext(), 0, 0,
                (int) (screenWidth * MainVisualizer.sizeScale), (int) (canvasHeight * MainVisualizer.sizeScale), secondBitmap);
        shapeManager = blurredRenderer;
        blurredRenderer.motionEnabled = true;


        screenWidth = VisualUtils.getScreenWidth(getContext());
        int screenHeight = VisualUtils.getScreenHeight(getContext());

        // The board height equals the truncated width, so the layer position below uses half of
        // each: width 1080 at scale 1 gives 540 and 540, with a layer size of 324.
        float boardHeight = (int) snapToPixel(screenWidth);


        int layerX = (int) (boardHeight * 0.5 * MainVisualizer.sizeScale);
        int layerY = (int) (screenWidth * 0.5 * MainVisualizer.sizeScale);
        int layerSize = (int) (screenWidth * 0.3f * MainVisualizer.sizeScale);

        int rectAWidth = (int) (0.3f * screenWidth * MainVisualizer.sizeScale);
        int rectAHeight = (int) (0.2f * boardHeight * MainVisualizer.sizeScale);
        int rectLength = (int) (0.35f * screenWidth * MainVisualizer.sizeScale);
        int rectThickness = (int) (VisualUtils.dpToPx(MainVisualizer.sizeScale * 15.0f));

        // The line sits at 98.5% of the height, which is 1063 on a 1080 board, with a 15dp stroke
        // scaled by sizeScale.
        int rectBTop =  (int) (0.985f * boardHeight * MainVisualizer.sizeScale);

        AnimationParams params6 = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 1);

        params6.setAnimationType(1);
        params6.enabled = true;
        params6.startTime = (float) deltaTime;
        params6.alpha = 254;
        indicator = new LineIndicator(
                params6,
                getContext(), (int) (screenWidth * MainVisualizer.sizeScale), rectBTop);

        indicator.setSecondaryColor(Color.RED);
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);


        indicator.setX(0);
        // The line is still built although enabled is false and enableLayers clears showProgress:
        // onPrepare calls updateStrokeWidths on it, so removing it would throw there.
        indicator.enabled = false;

        indicator.setStrokeWidth(rectThickness);
        indicator.setPrimaryColor(Color.parseColor("#FFDADADA"));

        AnimationParams params = new AnimationParams(1.0f);
        params.setAnimationType(2);
        params.startTime = (float) deltaTime;
        params.enabled = true;

        // The upper shape carries mainBitmap. For width 1080 at scale 1 it starts at (324, 211)
        // and is 378 wide and 388 high.
        particleEffect = new ShapeItem(params,  rectAWidth, rectAHeight - 5, rectLength, rectLength + 10, mainBitmap, new ShadowEffect(10, 1));

        params = new AnimationParams(0);
        params.setAnimationType(0);
        params.startTime = (float) deltaTime;
        params.enabled = true;
        ShadowEffect shadowEffect = new ShadowEffect(5, 1, Color.argb(255, 0, 0, 0));
        shadowEffect.colored = true;
        // The lower shape spans the full width from 30.5% down and is 70% of the height tall: 329
        // and 756 pixels on a 1080 board.
        vignette = new ShapeItem(params,  (int) (screenWidth * 0.0f * MainVisualizer.sizeScale), (int) (0.305f * boardHeight * MainVisualizer.sizeScale), (int) (screenWidth * 1.0f * MainVisualizer.sizeScale), (int) (boardHeight * 0.7f * MainVisualizer.sizeScale), shadowEffect);

        AnimationParams params2 = new AnimationParams(1.0f);
        params2.enabled = true;
        params2.setAnimationType(1);

        // Both offsets get the same negative value, 1.2 times the layer size truncated toward
        // zero: a 324 layer gives -388.
        int zin = (int) (layerSize * 1.2 * -1.0);
        params2.setStartOffset(zin);
        params2.setEndOffset(zin);
        params2.setStartTime((float) deltaTime);
        bitmapLayer = new CameraTiltRenderer(this.getContext(),
                layerX, layerY, layerSize, 100, params2);

        // Both registrations end in onZoomProgress, because onFrame only forwards its value.
        bitmapLayer.setListener(this::onFrame);
        bitmapLayer.setListener(this::onZoomProgress);

        bitmapLayer.strokeScale = 1f;
        bitmapLayer.sizeFactor = 0.15f;
        bitmapLayer.padTop = 65.0f;

        bitmapLayer.setZoom(3.4f);
        bitmapLayer.reflection = 3.6f;

        bitmapLayer.mode = 0;


        // The value passed is 5dp truncated to whole pixels, then scaled by sizeScale.
        fallingBoard = new FallingBoard(this.getContext(), (int) ((int) VisualUtils.dpToPx(5.0f) * MainVisualizer.sizeScale));
        params = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        params.setStartTime((float) deltaTime);
        params.setAnimationType(2);
        params.enabled = true;
        // The title is centred on half the canvas width at 85% of the height (918 on a 1080
        // board), in 32dp text.
        int x = (int)(canvasWidth * 0.5f * MainVisualizer.sizeScale);
        int y = (int)(boardHeight * 0.85 * MainVisualizer.sizeScale);
        TextItem t22 = new TextItem(this.getContext(), MainVisualizer.savedNameOne, x, y, 0, params);
        t22.style.color = -1;
        t22.style.textSize = (int) (VisualUtils.dpToPx(32f));
        t22.style.fontName = "SairaExtraCondensedMedium.ttf";

        t22.style.align = Paint.Align.CENTER;


        t22.setTag("music_title");
        this.textLayer.addItem(t22);


        params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setAnimationType(1);
        params.enabled = true;
        params.setStartTime((float) deltaTime);
        // The timer starts as 00:00 at 90% of the height, which is 972 on a 1080 board.
        y = (int)(boardHeight * 0.9 * MainVisualizer.sizeScale);
        t22 = new TextItem(this.getContext(), "00:00", (int) (canvasWidth * 0.5f* MainVisualizer.sizeScale), y, 0, params);

        TextStyle timerStyle = t22.style;
        timerStyle.color = -1;
        timerStyle.align = Paint.Align.CENTER;
        timerStyle.textSize = (int) (VisualUtils.dpToPx(12f));
        t22.setTag("timer");

        this.textLayer.addItem(t22);
        // Set here after init cleared it, so the flag is true once init returns.
        this.introDone = true;

        this.decorBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.apps_item_88);
        params = new AnimationParams(0f);
        params.setStartOffset(rectAWidth + (int) (rectAWidth * 0.02f));
        params.setDuration(VisualizerVer1.captureInterval / 1000);
        params.setStartTime(deltaTime - 200L);
        params.setAnimationType(2);
        params.enabled = true;

    }

    Bitmap decorBitmap;

    /**
     * Progress stays off, so drawExtras skips the disabled line, while overlay, visualizer and
     * particles are switched on.
     */
    public void enableLayers() {

        this.showOverlay = true;
        this.showVisualizer = true;
        this.showParticles = true;

        this.showProgress = false;


    }

    boolean animating;
    boolean introDone;

    /**
     * Only a value whose integer part is 4 (from 4.0 up to just under 5) changes anything. In that
     * case the particles take particleSpeed, not the reported value.
     */
    @Override
    public void onZoomProgress(float angle) {
        if ((int) angle == 4) {
            fallingBoard.setSpeed(particleSpeed);
        }
    }


    /**
     * Paints the overlay and the base class extras first. Then come the background, lower shape,
     * visualizer, the progress line and particles when switched on, the upper shape, the text, and
     * lyrics when set. None of it is gated on the board size.
     */
    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);

        super.drawExtras(canvas);

        shapeManager.draw(canvas);


        vignette.draw(canvas);
        bitmapLayer.draw(canvas);

        if (showProgress)
            indicator.draw(canvas);

        if (showParticles)
            fallingBoard.draw(canvas);

        particleEffect.draw(canvas);
        textLayer.draw(canvas);



        if (lyrics != null)
            lyrics.draw(canvas);




    }


    /**
     * Must follow initLayout. It resizes the background to the scaled square board and reapplies
     * the upper shape's bitmap, particle images, line strokes and text sizes.
     */
    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (canvasHeight * MainVisualizer.sizeScale),
                secondBitmap);
        particleEffect.setScaledBitmap(mainBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();

        textLayer.updateTextSize();
    }


    /**
     * Flags are reset and the overlay is created before initLayout, which adds text items to the
     * overlay and relies on the static screenWidth assigned inline below.
     */
    @Override
    public void init(int deltaTime) {


        super.init(deltaTime);
        this.animating = false;
        this.introDone = false;

        canvasWidth = (int) (VisualUtils.getScreenWidth(getContext()));
        canvasHeight = (int) (snapToPixel(canvasWidth));

        // This second assignment also stores the static screenWidth, which initLayout uses to size
        // its background before it rereads the width.
        canvasHeight = (int) (snapToPixel(screenWidth = VisualUtils.getScreenWidth(getContext())));

        this.needsRedraw = true;

        this.enableLayers();

        this.textLayer = new RotatableTextOverlay(this.getContext());

        this.initLayout(deltaTime);

    }



    /**
     * Extras are drawn before super.onDraw, and any exception is logged and ends the frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            this.drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }


    /**
     * The height spec becomes the truncated width in the width spec's mode, so an exact width of
     * 720 yields an exact height of 720.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) snapToPixel(widthMeasure);

        int newMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec));

        super.onMeasure(widthMeasureSpec, newMeasureSpec);
    }


    /**
     * The one bitmap serves as mainBitmap and secondBitmap and feeds the upper shape and the
     * background, so particleEffect and shapeManager must already exist.
     */
    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        this.mainBitmap = bitmap;

        this.secondBitmap = bitmap;


        particleEffect.setBitmap(bitmap);


        shapeManager.setBitmap(bitmap, false);
    }


    /**
     * After the base class, the upper shape shows the held bitmap, and 1 is returned regardless.
     */
    @Override
    public int setHeldBitmap(Bitmap bmp) {
        super.setHeldBitmap(bmp);

        this.particleEffect.setBitmap(bmp);

        return 1;

    }


    /**
     * Whole seconds of durationMs go to each layer with startMs added: 65300 and 10 give 75 and
     * 65. The base class gets seconds too.
     */
    @Override
    public void updateTimer(int durationMs, int startMs) {
        int i = durationMs / 1000;
        bitmapLayer.setSize(startMs + i, i);
        textLayer.setOrigin((startMs + i),i);
        particleEffect.setOffset(startMs + i,  i);
        vignette.setOffset(startMs + i,  i);


        super.updateTimer(i, startMs);

    }

    /**
     * Constructor used by the layout inflater for views declared in XML.
     */
    public newTheme3d(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


    }
}
