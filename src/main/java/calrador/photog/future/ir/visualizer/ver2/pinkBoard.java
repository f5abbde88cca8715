/*
 * Builds and draws one square visualizer board whose layout comes entirely from the screen width.
 * init sizes the canvas, switches on the optional layers and then calls initViews. initViews
 * creates every layer at fractions of the width scaled by MainVisualizer.sizeScale: a background
 * renderer fed from secondBitmap, four shape dials, a bar renderer, three text items, six stickers
 * held by glowEffect and a line indicator. drawExtras paints these layers in a fixed stacking
 * order. setRectMainBitmap feeds one cover bitmap to both the background and dialFour, and
 * updateTimer passes each tick to the timed layers. Because all layers are created in initViews,
 * init must run before onPrepare, updateTimer or setRectMainBitmap.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.animation.AnimationParams;
import app.audio.AppPrefs;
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

public class pinkBoard extends BaseBoard {
    boolean shapesEnabled, textEnabled;
    /**
     * Scaled sticker images kept as fields; the sixth, larger sticker is held only in a local
     * inside initViews.
     */
    private Bitmap sticker1Bitmap, sticker2Bitmap, sticker3Bitmap, sticker4Bitmap, sticker5Bitmap;
    /**
     * Created in initViews. dialFour is the only dial given a bitmap, and setRectMainBitmap,
     * setHeldBitmap, onPrepare and updateTimer keep it in step with the cover image.
     */
    public BaseShape dialOne, dialTwo, dialThree, dialFour;
    /**
     * Static, so all instances share it and each init overwrites it with the current screen width;
     * initViews and onPrepare read it for every horizontal size.
     */
    public static float screenWidth;
    Typeface typeface;
    private int screenHeight;
    boolean titleVisible, timerVisible, timerRunning;

    public pinkBoard(Context context) {
        super(context);
    }

    /**
     * Only truncates the fraction, because the multiply and divide by 3 cancel: 1080.7 gives
     * 1080.0. A height derived through this method therefore equals the width, which keeps the
     * board square.
     */
    public float scaleValue(float v) {
        return ((int) (v * 3.0f / 3.0f));
    }

    /**
     * time becomes startTime for every animated item, and init passes the audio session id in as
     * that value. screenWidth and MainVisualizer.sizeScale must already be set, because every
     * position below is computed from them.
     */
    public void initViews(long time) {
        glowEffect = new GlowEffect(getContext());
        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        float h = scaleValue(screenWidth);
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (MainVisualizer.sizeScale * h), secondBitmap);
        textLayer = new RotatableTextOverlay(getContext());


        // With screenWidth 1080 and sizeScale 1, h is 1080, y12 is 356, x12 is 421 and s1 is 594;
        // dialOne and dialThree share x12 and width s1 but differ in y and height.
        int y12 = (int) (0.33f * h * MainVisualizer.sizeScale);
        int x12 = (int) (0.39f * screenWidth * MainVisualizer.sizeScale);

        int s1 = (int) (0.55f * screenWidth * MainVisualizer.sizeScale);

        AnimationParams params = new AnimationParams(0.0f);
        // Every dial's parameters start enabled at startTime and differ only in type: the first
        // three dials use type 0 and dialFour uses type 1.
        params.setType(0);
        float startTime = params.startTime = time;
        params.enabled = true;
        dialOne = new ShapeItem(params, x12, y12, s1, (int) (screenWidth * 0.11f * MainVisualizer.sizeScale), new ShadowEffect(5, 1));

        int s3 = (int) (screenWidth * 0.2f * MainVisualizer.sizeScale);
        AnimationParams params3 = new AnimationParams(0.0f);
        // the third dial's parameters are set up the same way as the first dial's
        params3.setType(0);
        params3.startTime = startTime;
        params3.enabled = true;
        dialThree = new ShapeItem(params3, x12, (int) (0.446f * h * MainVisualizer.sizeScale), s1, s3, new ShadowEffect(10, 1));

        AnimationParams params2 = new AnimationParams(0.0f);
        params2.setType(0);
        params2.startTime = startTime;
        params2.enabled = true;
        final int s2 = (int) (screenWidth * 0.47f * MainVisualizer.sizeScale);
        dialTwo = new ShapeItem(params2, (int) (screenWidth * 0.05f * MainVisualizer.sizeScale), (int) (0.25f * h * MainVisualizer.sizeScale), s2, s2, new ShadowEffect(10, 3));

        AnimationParams params4 = new AnimationParams(0.0f);
        params4.setType(1);
        params4.startTime = startTime;
        params4.enabled = true;
        int s4 = (int) (screenWidth * 0.44f * MainVisualizer.sizeScale);
        // dialFour is the only dial built with a bitmap argument. It takes mainBitmap as it is at
        // this moment, and later changes reach it through setBitmap and setScaledBitmap.
        dialFour = new ShapeItem(params4, (int) (screenWidth * 0.068f * MainVisualizer.sizeScale), (int) (0.265f * h * MainVisualizer.sizeScale), s4, s4, mainBitmap, new ShadowEffect(5, 3));

        fallingBoard = new FallingBoard(getContext(), 10);
        int barWidth = (int) (screenWidth * 0.478f * MainVisualizer.sizeScale);

        AnimationParams barParams = new AnimationParams(0.0f);
        barParams.enabled = true;
        barParams.setType(1);
        barParams.setStartTime(startTime);
        bitmapLayer = new BarRenderer3(getContext(), (int) (0.32f * h * MainVisualizer.sizeScale), (int) (0.46f * h * MainVisualizer.sizeScale), barWidth, 60, barParams);
        // Each value the bar renderer reports is routed through forwardValue to onZoomProgress.
        bitmapLayer.setListener((value) -> forwardValue(value));
        // pad is the shared horizontal start of the title and name texts, about half of h (550 for
        // h 1080).
        int pad = (int) (h * 0.51f * MainVisualizer.sizeScale);

        AnimationParams titleParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        titleParams.setStartTime(startTime);
        titleParams.setType(2);
        titleParams.enabled = true;
        // The title sits 30 scaled dp below y12 and the name 18 scaled dp below it, so the name
        // line is drawn above the title.
        TextItem text2 = new TextItem(getContext(), AppPrefs.instance.getSongName(), pad, (int) (VisualUtils.dpToPx(MainVisualizer.sizeScale * 30.0f) + y12), 0, titleParams);
        text2.style.textSize = (int) VisualUtils.spToPx(getContext(), 11);
        text2.style.color = 0xff000000;
        text2.setTag("music_title");
        textLayer.addItem(text2);

        int x = (int) (screenWidth * 0.86f * MainVisualizer.sizeScale);
        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        timerParams.setType(1);
        timerParams.enabled = true;
        timerParams.setStartTime(startTime);
        // The timer starts with the placeholder text "00:00" at 0.86 of the width and carries the
        // tag "timer".
        TextItem text1 = new TextItem(getContext(), "00:00", x, (int) (h * 0.54f * MainVisualizer.sizeScale), 0, timerParams);
        text1.style.color = 0xff000000;
        text1.style.textSize = (int) VisualUtils.spToPx(getContext(), 8);
        text1.setTag("timer");
        textLayer.addItem(text1);

        AnimationParams nameParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        nameParams.setStartTime(startTime);
        nameParams.setType(2);
        nameParams.enabled = true;
        TextItem text22 = new TextItem(getContext(), MainVisualizer.savedNameTwo, pad, (int) (y12 + VisualUtils.dpToPx(MainVisualizer.sizeScale * 18.0f)), 0, nameParams);
        text22.style.textSize = (int) VisualUtils.spToPx(getContext(), 15);
        text22.style.color = 0xff000000;
        textLayer.addItem(text22);
        timerVisible = true;

        // The five small stickers share one size, one parameter object and the value stickerY.
        // They differ only in the other coordinate taken from h, which for h 1080 and scale 1 is
        // 734, 820, 648, 561 and 907.
        int stickerY = (int) (screenWidth * 0.58f * MainVisualizer.sizeScale);
        int y1234 = (int) (h * 0.68 * MainVisualizer.sizeScale);
        int x7 = (int) (0.76f * h * MainVisualizer.sizeScale);
        int x9 = (int) (0.84f * h * MainVisualizer.sizeScale);
        int x11 = (int) (0.6f * h * MainVisualizer.sizeScale);
        int x13 = (int) (0.52f * h * MainVisualizer.sizeScale);
        AnimationParams param = new AnimationParams(0.0f);
        param.setType(1);

        int size = (int) (VisualUtils.dpToPx(15) * MainVisualizer.sizeScale);
        param.startTime = startTime;
        param.enabled = true;
        int y1 = (int) (h * 0.36f * MainVisualizer.sizeScale);
        int musicX = (int) (screenWidth * 0.86f * MainVisualizer.sizeScale);
        int size2 = (int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 18.0f);
        AnimationParams param2 = new AnimationParams(0.0f);
        param2.setType(0);
        param2.startTime = startTime;
        param2.enabled = true;
        // Each image is decoded from a resource and scaled to a square of size pixels, and the
        // same resource id is handed to its StickerItem. The sixth sticker instead uses the 18 dp
        // size2 and its own type-0 parameters.
        sticker1Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                2131231205), size, size, true);
        sticker2Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                2131231004), size, size, true);
        sticker3Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                2131230864), size, size, true);
        sticker4Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                2131231214), size, size, true);
        sticker5Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                2131231018), size, size, true);
        Bitmap sticker6Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(),
                2131231227), size2, size2, true);

        glowEffect.add(new StickerItem(getContext(), sticker1Bitmap, y1234, 2131231205, stickerY, 0, param, size, size));
        glowEffect.add(new StickerItem(getContext(), sticker2Bitmap, x7, 2131231004, stickerY, 0, param, size, size));
        glowEffect.add(new StickerItem(getContext(), sticker3Bitmap, x11, 2131230864, stickerY, 0, param, size, size));
        glowEffect.add(new StickerItem(getContext(), sticker4Bitmap, x13, 2131231214, stickerY, 0, param, size, size));
        glowEffect.add(new StickerItem(getContext(), sticker5Bitmap, x9, 2131231018, stickerY, 0, param, size, size));
        glowEffect.add(new StickerItem(getContext(), sticker6Bitmap, musicX, 2131231227, y1, 0, param2, size2, size2));

        int y = (int) (screenWidth * 0.51f * MainVisualizer.sizeScale);
        int lineX = (int) (screenWidth * 0.37f * MainVisualizer.sizeScale);

        int stroke = (int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 4.0f);

        AnimationParams lineParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        lineParams.setType(2);
        lineParams.enabled = true;
        lineParams.startTime = startTime;
        lineParams.alpha = 254;
        // The indicator is constructed at lineX and y, then setX is called with 0.54 of h and the
        // stroke is set to 4 scaled dp.
        indicator = new LineIndicator(lineParams, getContext(), lineX, y);
        indicator.setPrimaryColor(0xff888888);
        indicator.setSecondaryColor(Color.BLUE);
        indicator.setX((int) (h * 0.54f * MainVisualizer.sizeScale));
        indicator.setStrokeWidth(stroke);

    }


    /**
     * Sets every layer flag; drawExtras consults fallingEnabled and lineEnabled to decide whether
     * the falling board and indicator are painted.
     */
    public void enableElements() {
        timerVisible = true;
        shapesEnabled = true;
        textEnabled = true;
        fallingEnabled = true;
        lineEnabled = true;
    }

    private void forwardValue(float van) {
        onZoomProgress(van);
    }

    /**
     * The zoom value is truncated to an int, so any value from 4.0 up to but not including 5.0
     * sets the falling board to fallSpeed. Every other value does nothing.
     */
    @Override
    public void onZoomProgress(float zoom) {
        if ((int) zoom == 4) fallingBoard.setSpeed(fallSpeed);
    }

    @Override
    public void drawExtras(Canvas cm) {

        drawOverlay(cm);
        cm.drawColor(textColor);
        shapeManager.draw(cm);
        if (fallingEnabled)
            fallingBoard.draw(cm);
        bitmapLayer.draw(cm);
        dialOne.draw(cm);
        dialThree.draw(cm);
        dialTwo.draw(cm);

        dialFour.draw(cm);

        if (lineEnabled)
            indicator.draw(cm);

        glowEffect.draw(cm);
        textLayer.draw(cm);
        // lyrics is optional and is skipped while null.
        if (lyrics != null)
            lyrics.draw(cm);


    }

    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (pinkBoard.screenWidth * MainVisualizer.sizeScale), (int) (BaseBoard.canvasHeight * MainVisualizer.sizeScale), secondBitmap);
        fallingBoard.loadBitmaps();
        dialFour.setScaledBitmap(mainBitmap);
        glowEffect.prepare();
        indicator.updateStrokeWidths();
        textLayer.updateTextSize();


    }

    @Override
    public void init(int audioSessionID) {
        // The base init runs first, and the canvas and screen sizes are set before initViews
        // because every layer's geometry is computed from them.
        super.init(audioSessionID);
        timerRunning = false;
        titleVisible = false;
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        // canvasHeight is the truncated width, so for a 1080-pixel screen the canvas is 1080 by
        // 1080.
        canvasHeight = (int) scaleValue(canvasWidth);
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        enableElements();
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
        shapeManager.setBitmap(bitmap, true);
        dialFour.setBitmap(bitmap);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(bitmap);
        dialFour.setBitmap(bitmap);
        return 1;
    }

    @Override
    public void updateTimer(int timeMillis, int offset) {
        int seconds = timeMillis / 1000;
        int position = offset + seconds;
        bitmapLayer.setSize(position, seconds);
        textLayer.setOrigin(position, seconds);
        glowEffect.updateTime(position, seconds);
        dialFour.setOffset(position, seconds);
        super.updateTimer(seconds, offset);
    }

    /**
     * Constructor used for layout inflation; like the single-argument constructor, it builds no
     * layers, so init is still required.
     */
    public pinkBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
