/*
 * Builds and draws a square board around a half-circle layout: a large logo image across the whole
 * width, a smaller cover-image dial, one sticker, dark single-colour bars, a line indicator, a
 * falling layer and four text items. init sets the square canvas size, creates textLayer and then
 * calls initViews, which adds items to that textLayer, so this order is required. Positions are
 * fractions of the screen width times MainVisualizer.sizeScale. setRectMainBitmap routes the cover
 * image to the background renderer and dialOne, and updateTimer forwards each tick to the bars,
 * text, both dials and ringRenderer.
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
import app.visualizer2.BarRenderer3;
import app.effect.ShadowEffect;
import app.falling.FallingBoard;
import app.visualizer.shapes.LineIndicator;
import app.effect.GlowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.sticker.StickerItem;
import app.visualizer.text.TextItem;
import app.visualizer.text.RotatableTextOverlay;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class pod_cast_half_circle extends BaseBoard {
    boolean shapesEnabled, textEnabled;
    Typeface typeface;
    public static float screenWidth;
    public BaseShape dialOne, dialTwo;
    /**
     * A sticker container separate from the inherited glowEffect; on this board it holds the only
     * sticker and is drawn just before the text.
     */
    GlowEffect ringRenderer;
    /**
     * Kept so that onPrepare can rescale dialTwo from the same decoded logo.
     */
    Bitmap logoBitmap;
    boolean titleVisible, timerRunning;

    public pod_cast_half_circle(Context context) {
        super(context);
    }

    /**
     * Only truncates the fraction, since multiplying and dividing by 1 cancel, so a derived height
     * equals the width and the board is square.
     */
    public float scaleValue(float v) {
        return ((int) (v * 1.0f / 1.0f));
    }

    /**
     * time becomes startTime for the animated items, and init passes the audio session id as that
     * value. init has already set screenWidth and created textLayer, both of which are used below.
     */
    public void initViews(long time) {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (pod_cast_half_circle.screenWidth * MainVisualizer.sizeScale), (int) (BaseBoard.canvasHeight * MainVisualizer.sizeScale), secondBitmap);
        ringRenderer = new GlowEffect(getContext());
        screenWidth = VisualUtils.getScreenWidth(getContext());
        VisualUtils.getScreenHeight(getContext());

        float h = scaleValue(screenWidth);
        // For screenWidth 1080 and sizeScale 1, dialOne is a 604-pixel square at 262, 102, while
        // dialTwo is a 1080 square at the origin.
        int y12 = (int) (0.095f * h * MainVisualizer.sizeScale);
        int x12 = (int) (screenWidth * 0.243f * MainVisualizer.sizeScale);
        int s1 = (int) (screenWidth * 0.56f * MainVisualizer.sizeScale);

        AnimationParams params = new AnimationParams(2.0f);
        params.setType(1);
        float startTime = params.startTime = time;
        params.enabled = true;
        dialOne = new ShapeItem(params, x12, y12, s1, s1, mainBitmap, new ShadowEffect(40, 3));
        s1 = (int) (screenWidth * MainVisualizer.sizeScale);
        logoBitmap = BitmapFactory.decodeResource(getContext().getResources(), 2131231208);
        // dialTwo shares dialOne's parameter object, so both dials animate from the same
        // startTime, type and value.
        dialTwo = new ShapeItem(params, 0, 0, s1, s1, logoBitmap, new ShadowEffect(40, 0));
        Bitmap bm = BitmapFactory.decodeResource(getResources(), 2131231147);
        int size = (int) (VisualUtils.dpToPx(60) * MainVisualizer.sizeScale);
        // The sticker is scaled to a width of 60 scaled dp, and its height keeps the source aspect
        // ratio: a 200 by 100 image at size 180 becomes 180 by 90.
        int height = (int) ((float) (bm.getHeight() * size) / bm.getWidth());
        bm = Bitmap.createScaledBitmap(bm, size, height, true);
        int x = (int) (canvasWidth * 0.33f * MainVisualizer.sizeScale);
        int y = (int) (h * 0.5f * MainVisualizer.sizeScale);
        ringRenderer.add(new StickerItem(getContext(), bm, x, 2131231147, y, 0, params, size, height));


        // For h 1080 these give y1 993, y2 118, y3 745, y4 75 and y5 1026; the first three size
        // the bar renderer, and y5 places the indicator and timer.
        int y1 = (int) (0.92f * h * MainVisualizer.sizeScale);
        int y2 = (int) (0.11f * screenWidth * MainVisualizer.sizeScale);
        int y3 = (int) (0.69f * screenWidth * MainVisualizer.sizeScale);
        int y4 = (int) (0.07f * screenWidth * MainVisualizer.sizeScale);

        int y5 = (int) (0.95f * h * MainVisualizer.sizeScale);
        int stroke = (int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 4.0f);

        AnimationParams lineParams = new AnimationParams(1.0f);
        lineParams.setType(1);
        lineParams.enabled = true;
        lineParams.startTime = startTime;
        lineParams.alpha = 254;
        // The indicator is built at 0.7 of the width and y5, then given explicit colours, an x of
        // 0.1 of the width, a 4 scaled dp stroke and a 4 dp highlight. Its enabled field is set
        // false here, while drawExtras still checks lineEnabled.
        indicator = new LineIndicator(lineParams, getContext(), (int) (screenWidth * 0.7f * MainVisualizer.sizeScale), y5);
        indicator.secondaryColor = Color.parseColor("#03c7e1");
        indicator.primaryColor = Color.parseColor("#f6f6f8");
        indicator.setX((int) (0.1f * screenWidth * MainVisualizer.sizeScale));
        indicator.setStrokeWidth(stroke);
        indicator.enabled = false;
        ((LineIndicator) indicator).highlight((int) VisualUtils.dpToPx(4));

        AnimationParams barParams = new AnimationParams(1.0f);
        barParams.enabled = true;
        barParams.setType(1);
        // The offset is negative 1.2 times y3 and is used for both the start and end offsets: y3
        // 745 gives -894.
        int barOffset = (int) (y3 * 1.2 * -1.0);
        barParams.setStartOffset(barOffset);
        barParams.setEndOffset(barOffset);
        barParams.setStartTime(startTime);
        bitmapLayer = new BarRenderer3(getContext(), y1, y2, y3, 80, barParams);
        bitmapLayer.setListener((value) -> forwardValue(value));
        // The gradient is turned off and a single colour is assigned before applyColor is called.
        bitmapLayer.colors.gradient = false;
        bitmapLayer.colors.color = Color.parseColor("#3E2723");
        bitmapLayer.applyColor();

        // Unlike the falling layer's fixed argument on other boards, this argument is 5 dp scaled
        // by sizeScale.
        fallingBoard = new FallingBoard(getContext(), (int) ((int) VisualUtils.dpToPx(5) * MainVisualizer.sizeScale));

        AnimationParams titleParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 2.0f);
        titleParams.setStartTime(startTime);
        titleParams.setType(2);
        titleParams.enabled = true;
        // The title comes from MainVisualizer.savedNameOne. It is centred at half the width, 0.87
        // of h down, in white with a grey shadow.
        TextItem text2 = new TextItem(getContext(), MainVisualizer.savedNameOne, (int) (pod_cast_half_circle.screenWidth * 0.5f * MainVisualizer.sizeScale), (int) (0.87f * h * MainVisualizer.sizeScale), 0, titleParams);
        text2.style.color = 0xffffffff;
        text2.style.fontName = "BYekan.ttf";
        text2.shadow.setEnabled(true);
        text2.style.align = Paint.Align.CENTER;
        text2.shadow.setColor(Color.parseColor("#7a7a7a"));
        text2.setTag("music_title");
        textLayer.addItem(text2);

        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 1.0f);
        timerParams.setType(1);
        timerParams.enabled = true;
        timerParams.setStartTime(startTime);
        // The timer sits 5 dp below the indicator's y5, at 0.85 of the width.
        int timerY = (int) (y5 + VisualUtils.dpToPx(5));
        TextItem text1 = new TextItem(getContext(), "00:00", (int) (pod_cast_half_circle.screenWidth * 0.85f * MainVisualizer.sizeScale), timerY, 0, timerParams);
        text1.style.color = Color.parseColor("#5d5d5d");
        text1.style.textSize = VisualUtils.dpToPx(12);
        text1.setTag("timer");
        textLayer.addItem(text1);

        titleVisible = true;

        // spareParams gets a start offset of y4 plus 2 percent, one capture interval as duration
        // and a start 200 before time.
        AnimationParams spareParams = new AnimationParams(0.0f);
        spareParams.setStartOffset(y4 + (int) (y4 * 0.02f));
        spareParams.setDuration(VisualizerVer1.captureInterval / 1000);
        spareParams.setStartTime(time - 200L);
        spareParams.setType(2);
        spareParams.enabled = true;

        AnimationParams sampleParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 2.0f);
        sampleParams.setStartTime(startTime);
        sampleParams.setType(2);
        sampleParams.enabled = true;
        // Two fixed sample texts follow, both centred at 0.4 of the width in grey, one 0.71 and
        // the other 0.75 of h down.
        TextItem ti = new TextItem(getContext(), "\u0646\u0645\u0648\u0646\u0647 \u0645\u062a\u0646 \u0627\u0648\u0644", (int) (pod_cast_half_circle.screenWidth * 0.4f * MainVisualizer.sizeScale), (int) (0.71f * h * MainVisualizer.sizeScale), 0, sampleParams);
        ti.style.color = Color.parseColor("#5d5d5d");
        ti.style.fontName = "BYekan.ttf";
        ti.style.align = Paint.Align.CENTER;

        textLayer.addItem(ti);

        AnimationParams hintParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0f * 2.0f);
        hintParams.setStartTime(startTime);
        hintParams.setType(1);
        hintParams.enabled = true;
        TextItem ti3 = new TextItem(getContext(), "\u0628\u0631\u0627\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0631\u0648\u06cc \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0645\u062a\u0646 \u0647\u0627 \u0628\u0632\u0646\u06cc\u062f", (int) (pod_cast_half_circle.screenWidth * 0.4f * MainVisualizer.sizeScale), (int) (h * 0.75f * MainVisualizer.sizeScale), 0, hintParams);
        ti3.style.color = Color.parseColor("#5d5d5d");
        ti3.style.fontName = "BYekan.ttf";
        ti3.style.align = Paint.Align.CENTER;
        ti3.style.textSize = VisualUtils.dpToPx(12);

        textLayer.addItem(ti3);

    }

    /**
     * Sets the layer flags; drawExtras reads fallingEnabled and lineEnabled to decide whether the
     * falling board and indicator are painted.
     */
    public void enableElements() {

        shapesEnabled = true;
        textEnabled = true;
        fallingEnabled = true;
        lineEnabled = true;
    }

    private void forwardValue(float van) {
        onZoomProgress(van);
    }

    @Override
    public void onZoomProgress(float zoom) {
        if ((int) zoom == 4) fallingBoard.setSpeed(fallSpeed);
    }


    @Override
    public void drawExtras(Canvas cm) {

        drawOverlay(cm);
        shapeManager.draw(cm);
        dialTwo.draw(cm);
        bitmapLayer.draw(cm);
        if (lineEnabled)
            indicator.draw(cm);
        if (fallingEnabled)
            fallingBoard.draw(cm);

        dialOne.draw(cm);

        ringRenderer.draw(cm);
        textLayer.draw(cm);

        if (lyrics != null)
            lyrics.draw(cm);
    }

    @Override
    public void onPrepare() {

        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (pod_cast_half_circle.screenWidth * MainVisualizer.sizeScale), (int) (BaseBoard.canvasHeight * MainVisualizer.sizeScale), secondBitmap);
        dialOne.setScaledBitmap(mainBitmap);
        dialTwo.setScaledBitmap(logoBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();

        textLayer.updateTextSize();
        ringRenderer.prepare();
    }

    @Override
    public void init(int audioSessionID) {
        // canvasHeight is computed twice from the same width, once as canvasWidth and once as
        // screenWidth, and both results are equal.
        super.init(audioSessionID);
        timerRunning = false;
        titleVisible = false;
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleValue(canvasWidth);
        screenWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleValue(screenWidth);
        needsRedraw = true;
        enableElements();
        // textLayer is created here rather than in initViews, because initViews adds its text
        // items to this layer.
        textLayer = new RotatableTextOverlay(getContext());

        initViews(audioSessionID);

    }

    @Override
    protected void onDraw(Canvas cm) {
        try {
            drawExtras(cm);
            super.onDraw(cm);

        } catch (Exception ex) {
            VisualUtils.logDebug("onDraw execution");

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the height is derived from the measured width
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) scaleValue(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
    }


    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        this.mainBitmap = bitmap;
        secondBitmap = bitmap;
        dialOne.setBitmap(bitmap);
        shapeManager.setBitmap(bitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(bitmap);
        dialOne.setBitmap(bitmap);
        return 1;
    }

    @Override
    public void updateTimer(int timeMillis, int offset) {
        int seconds = timeMillis / 1000;
        int position = offset + seconds;
        bitmapLayer.setSize(position, seconds);
        textLayer.setOrigin(position, seconds);
        dialOne.setOffset(position, seconds);
        dialTwo.setOffset(position, seconds);
        ringRenderer.updateTime(position, seconds);
        super.updateTimer(seconds, offset);
    }

    /**
     * Inflation constructor; it builds no layers, so init is still required before drawing.
     */
    public pod_cast_half_circle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
