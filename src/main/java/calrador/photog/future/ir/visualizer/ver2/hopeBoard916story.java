/*
 * Draws a 9:16 visualizer board. onMeasure forces the view's height to 16/9 of its width. init
 * sizes the shared canvas and then builds every layer through initLayout, and drawExtras paints
 * those layers back to front on each frame. Layer positions are fractions of the screen width and
 * board height multiplied by MainVisualizer.sizeScale, and onPrepare re-applies that scale later.
 * updateTimer passes the converted time to the animated layers, and the bar layer's speed callback
 * reaches onZoomProgress, which can speed up the falling flakes.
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
import app.visualizer2.BarRenderer4;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.audio.AppPrefs;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class hopeBoard916story extends BaseBoard {
    /**
     * Visibility switches read by drawExtras; resetFlags sets them during init, showing bars and
     * flakes and hiding the indicator.
     */
    boolean ready, bitmapVisible, fallingVisible, indicatorVisible;
    public BaseShape iconLayer, frameLayer;

    public hopeBoard916story(Context context) {
        super(context);
    }

    /**
     * Returns f unchanged and ignores i, so the timer text size passed through it stays at 20sp on
     * any screen width.
     */
    public float scaleValue(int i, float f) {
        return (float) f;
    }

    // height of a 9:16 story board for the given width
    public float scaleToRatio(float f) {
        // The product is truncated to a whole pixel before it is returned: a width of 1080 gives
        // 1920, while 1000 gives 1777.77, which becomes 1777.
        return (float) ((int) ((((float) f) * 16.0f) / 9.0f));
    }

    Typeface typeface;

    /**
     * Static, so every instance of this class shares the values last written by initLayout;
     * onPrepare and drawExtras read them back.
     */
    public static float screenWidth, screenHeight, boardHeight;

    /**
     * Builds every layer that drawExtras paints. onPrepare, setRectMainBitmap, setHeldBitmap and
     * updateTimer dereference these layers, so this must run, through init, before any of them.
     */
    public void initLayout(long captureTime) {

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // For example, a screen 1080 px wide gives boardHeight 1920.
        boardHeight = scaleToRatio(screenWidth);
        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        boardHeight = (float) scaleToRatio(screenWidth);
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) ((float) screenWidth * MainVisualizer.sizeScale),
                (int) ((float) boardHeight * MainVisualizer.sizeScale),
                secondBitmap);
        glowEffect = new GlowEffect(getContext());
        AnimationParams frameParams = new AnimationParams((float) 2);
        frameParams.setMode(2);
        frameParams.startTime = (float) captureTime;
        frameParams.enabled = true;
        // Square frame whose side is 80% of the screen width, at 10% from the left and 65% down
        // the board. With width 1080, height 1920 and sizeScale 1, that is x 108, y 1248 and side
        // 864.
        frameLayer = new ShapeItem(
                frameParams,
                (int) (0.1f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.65f * boardHeight * MainVisualizer.sizeScale),
                (int) (0.8f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.8f * screenWidth * MainVisualizer.sizeScale),
                new ShadowEffect(5, 1, Color.argb(30, 0, 0, 0))
        );
        AnimationParams iconParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        iconParams.setMode(1);
        iconParams.startTime = (float) captureTime;
        iconParams.enabled = true;
        // Square cover layer showing mainBitmap, with a side of 70% of the width, placed at x 15%
        // and y 16%. setRectMainBitmap and setHeldBitmap later replace its bitmap.
        iconLayer = new ShapeItem(
                iconParams,
                (int) (0.15f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.16f * boardHeight * MainVisualizer.sizeScale),
                (int) (0.7f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.7f * screenWidth * MainVisualizer.sizeScale),
                mainBitmap,
                new ShadowEffect(10, 1)
        );
        AnimationParams indicatorParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        indicatorParams.setMode(2);
        indicatorParams.enabled = true;
        indicatorParams.startTime = (float) captureTime;
        indicatorParams.alpha = 254;
        indicator = new LineIndicator(
                indicatorParams,
                getContext(),
                (int) (0.25f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.65f * boardHeight * MainVisualizer.sizeScale)
        );
        // The indicator is given a transparent primary color and a white secondary color, then
        // disabled; resetFlags also leaves indicatorVisible false, so drawExtras skips it.
        indicator.setPrimaryColor(Color.TRANSPARENT);
        indicator.setSecondaryColor(Color.WHITE);
        indicator.setX((int) (0.35f * screenWidth * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth((int) (VisualUtils.dpToPx(4f * MainVisualizer.sizeScale)));
        AnimationParams snowParams = new AnimationParams(1f);
        snowParams.setStartTime((float) captureTime);
        snowParams.setMode(1);
        snowParams.enabled = true;
        SnowFlake[] flakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));
        AnimationParams barParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        barParams.enabled = true;
        barParams.setMode(1);
        barParams.setStartTime((float) captureTime);
        bitmapLayer = new BarRenderer4(
                getContext(),
                (int) (0.75f * boardHeight * MainVisualizer.sizeScale),
                (int) (0f * screenWidth * MainVisualizer.sizeScale),
                (int) (1f * screenWidth * MainVisualizer.sizeScale),
                20, barParams
        );
        // Speed changes reported by the bar layer are forwarded to onZoomProgress, which is the
        // only place shown that changes the flakes' speed.
        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float v) {
                onZoomProgress(v);
            }
        });
        bitmapLayer.colors.color = Color.RED;
        bitmapLayer.strokeScale = 5;
        bitmapLayer.sizeFactor = 0.5f;
        bitmapLayer.mirrored = false;
        textLayer = new RotatableTextOverlay(getContext());
        AnimationParams titleParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        titleParams.setStartTime((float) captureTime);
        titleParams.setMode(2);
        titleParams.enabled = true;
        // Title text from the saved song name. Its x is scaled by sizeScale, but its y is 0.84 of
        // the unscaled board height.
        TextItem s4 = new TextItem(
                getContext(),
                AppPrefs.instance.getSongName(),
                (int) (0.15f * screenWidth * MainVisualizer.sizeScale), (int) (0.84f * boardHeight), 0, titleParams
        );
        s4.style.textSize = (int) VisualUtils.spToPx(getContext(), 20);
        s4.style.color = Color.WHITE;
        s4.setTag("music_title");
        textLayer.addItem(s4);
        showMillis = true;
        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        timerParams.setMode(1);
        timerParams.enabled = true;
        timerParams.setStartTime((float) captureTime);
        // Timer text. Neither coordinate is multiplied by sizeScale, and its size goes through
        // scaleValue, which leaves 20 unchanged.
        TextItem s2 = new TextItem(
                getContext(),
                MainVisualizer.savedNameOne,
                (int) (0.6f * screenWidth), (int) (0.91f * boardHeight), 0, timerParams
        );
        s2.style.color = Color.WHITE;
        s2.style.textSize = (int) VisualUtils.spToPx(getContext(), scaleValue((int) screenWidth, 20));
        s2.setTag("timer");
        textLayer.addItem(s2);
        AnimationParams artistParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        artistParams.setStartTime((float) captureTime);
        artistParams.setMode(2);
        artistParams.enabled = true;
        // Artist line at 15% of the width and of the board height, both scaled by sizeScale. At
        // 30sp it has the largest text of the three items.
        TextItem s3 = new TextItem(
                getContext(),
                MainVisualizer.savedNameTwo,
                (int) (0.15f * screenWidth * MainVisualizer.sizeScale), (int) (0.15f * boardHeight * MainVisualizer.sizeScale), 0, artistParams
        );
        s3.style.textSize = (int) VisualUtils.spToPx(getContext(), 30);
        s3.style.color = Color.WHITE;
        s3.setTag("artist");
        textLayer.addItem(s3);
    }

    /**
     * Called by init just before initLayout.
     */
    public void resetFlags() {
        ready = true;
        bitmapVisible = true;
        fallingVisible = true;
        indicatorVisible = false;
    }

    @Override
    public void onZoomProgress(float zoomProgress) {

        // The value is truncated, so any progress from 4.0 up to but not including 5.0 sets the
        // flake speed to 15. Other values, including -4.5 (which truncates to -4), leave the speed
        // unchanged.
        int progress = (int) zoomProgress;
        if (progress == 4) {
            fallingBoard.setSpeed(15f);
        }
    }

    /**
     * drawOverlay runs whatever boardHeight is. The rest paints back to front, each call drawing
     * over the earlier ones: solid fill, background, flakes, bars, frame, cover, glow, indicator,
     * text, then lyrics when set.
     */
    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        // boardHeight stays at its static default of 0 until some instance runs initLayout, so
        // before that only the overlay is drawn.
        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (fallingVisible)
                fallingBoard.draw(canvas);
            if (bitmapVisible)
                bitmapLayer.draw(canvas);
            frameLayer.draw(canvas);
            iconLayer.draw(canvas);
            glowEffect.draw(canvas);
            if (indicatorVisible)
                indicator.draw(canvas);
            textLayer.draw(canvas);
            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    /**
     * Re-applies the current MainVisualizer.sizeScale to the background size, the cover bitmap,
     * the flakes, the indicator stroke, the glow and the text sizes, using the static sizes saved
     * by initLayout.
     */
    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) ((float) screenWidth * MainVisualizer.sizeScale),
                (int) ((float) boardHeight * MainVisualizer.sizeScale),
                secondBitmap);
        iconLayer.setScaledBitmap(mainBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int startTime) {
        // canvasWidth and canvasHeight are set before initLayout runs; for example, a width of
        // 1080 gives a canvas 1920 high.
        super.init(startTime);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToRatio(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);
        resetFlags();
        initLayout(startTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception thrown while drawing is caught and only logged, so that frame is dropped
        // instead of crashing the view. If drawExtras throws, super.onDraw is skipped too;
        // otherwise the base drawing lands on top of the layers.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is replaced by 16/9 of the measured width, reusing the width spec's mode; for
        // example, a width of 720 measures a height of 1280.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) scaleToRatio(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
    }

    public hopeBoard916story(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The same bitmap becomes both the cover and the blurred background source. iconLayer is only
     * assigned in initLayout, so this requires init to have run.
     */
    @Override
    public void setRectMainBitmap(Bitmap remove) {
        mainBitmap = remove;
        secondBitmap = remove;
        shapeManager.setBitmap(remove, true);
        iconLayer.setBitmap(remove);
    }

    @Override
    public int setHeldBitmap(Bitmap bmp) {
        super.setHeldBitmap(bmp);
        iconLayer.setBitmap(bmp);
        // Returns 1 whatever the base call returns.
        return 1;
    }

    @Override
    public void updateTimer(int timer, int t) {
        // The timer is divided by 1000 with integer division, and each layer receives that
        // quotient plus t, then the quotient itself. For example, timer 2500 and t 3 give 5 and 2.
        // The base class also receives the divided timer.
        timer = (int) (timer / 1000);
        bitmapLayer.setSize((int) (timer + t), timer);
        textLayer.setOrigin((int) (timer + t), timer);
        frameLayer.setOffset((int) (timer + t), timer);
        glowEffect.updateTime((int) (timer + t), timer);
        iconLayer.setOffset((int) (timer + t), timer);
        super.updateTimer(timer, t);
    }

}
