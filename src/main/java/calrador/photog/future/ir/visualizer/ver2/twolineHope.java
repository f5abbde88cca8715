/*
 * Builds and draws a square visualizer board: a blurred cover background, falling snow, a bar
 * spectrum, a wide shape with a dark translucent shadow, a square cover, a disabled progress line
 * and song text. init makes the canvas a square as wide as the screen and turns the layer flags
 * on. It then calls initLayout, which creates the layers and starts every animation at the value
 * init received. Both cover setters give the unmasked cover to the bottom shape, and
 * setRectMainBitmap also gives it to the background. Progress from the bar spectrum reaches the
 * snow through onZoomProgress, and updateTimer sends the playback time to each layer.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.animation.AnimationParams;
import app.visualizer.BlurredBitmapRenderer;
import app.audio.AppPrefs;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.falling.SnowFlake;
import app.visualizer2.BarVisualizer;
import app.visualizer.text.TextItem;
import app.visualizer.text.TextStyle;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class twolineHope extends BaseBoard {
    boolean ready, lineVisible, fallingVisible, indicatorVisible;
    float speedFactor;
    public static float screenWidth;
    public static float screenHeight;
    /**
     * Static and shared by all instances of this class; while scaledHeight is 0, before
     * initLayout, drawExtras paints only the overlay.
     */
    public static float scaledHeight;
    Typeface customTypeface;
    public BaseShape topBar;
    public BaseShape bottomBar;

    public twolineHope(Context context) {
        super(context);
    }

    public float scaleDimen(float f) {
        int c = 1;
        // c is 1, so the result is f truncated toward zero, and 1080.6 gives 1080. It is used to
        // make the height equal the width.
        return (int) ((f * c)/ 1);
    }

    public float keepValue(int i, float f) {
        // Returns f and ignores i, so the timer stays at 9 sp whatever the width.
        return (f);
    }
    public void initLayout(long j) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(2, 4, 1);
        analyzerConfig.rawOutput = false;

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        scaledHeight = scaleDimen(screenWidth);

        needsRedraw = true;
        customTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        scaledHeight = (int) scaleDimen(screenWidth);
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledHeight * MainVisualizer.sizeScale), secondBitmap);
        ((BlurredBitmapRenderer) shapeManager).motionEnabled = true;
        glowEffect = new GlowEffect(getContext());

        float f6 = (float) j;
        // Both topBar's y and the artist text's y are derived from this value; at 1080 wide and
        // sizeScale 1 it is 864.
        int diam2b = (int) (scaledHeight * 0.8f * MainVisualizer.sizeScale);

        AnimationParams animationParams2 = new AnimationParams(2f);
        animationParams2.setType(2);
        animationParams2.startTime = f6;
        animationParams2.enabled = true;
        // topBar starts at x 0 and is wider than the screen: at 1080 it passes 0, 864, 1188 and
        // 540, with a 5-pixel black shadow at alpha 150.
        topBar = new ShapeItem(animationParams2, (int) (0 * MainVisualizer.sizeScale), diam2b, (int) (screenWidth * 1.1f * MainVisualizer.sizeScale), (int) (screenWidth * 0.5f * MainVisualizer.sizeScale), new ShadowEffect((int) 5, 1, Color.argb(150, 0, 0, 0)));

        // Square cover shape: at 1080 wide it is 702 by 702 from 189, 118, filled with mainBitmap
        // as it is now; the cover setters replace that bitmap.
        final int diam2 = (int) (screenWidth * 0.65f * MainVisualizer.sizeScale);
        int e8 = (int) (0.175f * screenWidth * MainVisualizer.sizeScale);
        int f8 = (int) (scaledHeight * 0.11f * MainVisualizer.sizeScale);

        AnimationParams animationParams3 = new AnimationParams(2f);
        animationParams3.setType(3);
        animationParams3.startTime = f6;
        animationParams3.enabled = true;

        bottomBar = new ShapeItem(animationParams3, e8, f8, diam2, diam2, mainBitmap, new ShadowEffect(10, 1));


        float x_zoomFrame = 0.91f * screenWidth;
        int zoomLineY = (int) (0.14f * scaledHeight * MainVisualizer.sizeScale);
        int zoomLineWidth = (int) (screenWidth * 0.72f * MainVisualizer.sizeScale);
        int strokeWidthDP = (int) VisualUtils.dpToPx(5f * MainVisualizer.sizeScale);

        AnimationParams animationParams11 = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animationParams11.setType(2);
        animationParams11.enabled = true;
        animationParams11.startTime = f6;
        animationParams11.alpha = 254;
        // Line indicator 0.72 of the width, white and blue, with a 5 dp scaled stroke;
        // setEnabled(false) switches it off.
        indicator = new LineIndicator(animationParams11, getContext(), zoomLineWidth, (int) (x_zoomFrame * MainVisualizer.sizeScale));
        indicator.setPrimaryColor(Color.WHITE);
        indicator.setSecondaryColor(Color.BLUE);
        indicator.setX(zoomLineY);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth(strokeWidthDP);

        // Shared x for the title and artist text, half the scaled height, so 540 at 1080 wide.
        int f14 = (int) (scaledHeight * 0.5f * MainVisualizer.sizeScale);

        SnowFlake[] snowFlakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), snowFlakes, new BoardConfig(getContext(), 8, 20, 5));

            int e3b = (int) (scaledHeight * 0.50f * MainVisualizer.sizeScale);
            int f3b = (int) (scaledHeight * 0.12f * MainVisualizer.sizeScale);
            int a3b = (int) (screenWidth* 0.63f * MainVisualizer.sizeScale);

            AnimationParams animationParams4 = new AnimationParams(0);
            animationParams4.enabled = true;
            animationParams4.setType(3);
            animationParams4.setStartTime(f6);

        // At 1080 wide the constructor receives 129, 540 and 680, then 100; f3b is passed before
        // e3b here.
        bitmapLayer = new BarVisualizer(getContext(), f3b, e3b, a3b, 100, animationParams4);
        // Every speed value goes to onZoomProgress, so the snow speed follows the bars.
        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float progress) {
                onZoomProgress(progress);
            }
        });
        bitmapLayer.offset = 1;
        bitmapLayer.sizeFactor = 0.1f;
        bitmapLayer.mirrored = false;


        textLayer = new RotatableTextOverlay(getContext());

        AnimationParams animationParams15 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animationParams15.setStartTime(f6);
        animationParams15.setType(2);
        animationParams15.enabled = true;

        int a15 = (int) (screenWidth * 0.87f);
        // Title centered at x f14 and 0.87 of the width down, white, 25 sp, tagged music_title.
        TextItem textItem = new TextItem(getContext(), AppPrefs.instance.getSongName(), f14, a15, 0, animationParams15);
        textItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 25);
        TextStyle style = textItem.style;
        style.color = Color.WHITE;
        style.align = Paint.Align.CENTER;
        textItem.getStyle().fontName = "SairaExtraCondensedMedium.ttf";


        textItem.setTag("music_title");
        textLayer.addItem(textItem);

        AnimationParams animationParams17 = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animationParams17.setType(1);
        animationParams17.enabled = true;
        animationParams17.setStartTime(f6);


        float f17 = (0.88f * screenWidth);
        int e17 = (int) (0.92f * screenWidth);
        // Timer at 0.88 of the screen width across and 0.92 down, white, 9 sp, tagged timer; no
        // alignment is set.
        TextItem textItem3 = new TextItem(getContext(), MainVisualizer.savedNameOne, (int) f17, e17, 0, animationParams17);
        TextStyle style3 = textItem3.style;
        style3.color = Color.WHITE;
        style3.textSize = (int) VisualUtils.spToPx(getContext(),keepValue((int) screenWidth, 9));

        textItem3.setTag("timer");
        textLayer.addItem(textItem3);


        AnimationParams animationParams16 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        animationParams16.setStartTime(f6);
        animationParams16.setType(2);
        animationParams16.enabled = true;


        // Sits 18 dp, scaled, below topBar's y.
        int a16 = (int) (diam2b + VisualUtils.dpToPx(18 * MainVisualizer.sizeScale));
        TextItem textItem2 = new TextItem(getContext(), MainVisualizer.savedNameTwo, f14, a16, 0, animationParams16);
        textItem2.style.textSize = (int) VisualUtils.spToPx(getContext(), 15);
        TextStyle style2 = textItem2.style;
        style2.color = Color.WHITE;
    }

    public void enableLayers() {
        ready = true;
        lineVisible = true;
        fallingVisible = true;
        indicatorVisible = true;
    }

    @Override
    public void onZoomProgress(float progress) {
        // The value is kept in speedFactor and applied to the snow.
        speedFactor = progress;
        fallingBoard.setSpeed(speedFactor);
    }

    @Override
    public void drawExtras(android.graphics.Canvas canvas) {
        // Back to front: textColor fill, blurred background, snow, bars, topBar, bottomBar,
        // indicator, text and lyrics. The bars are painted before both shapes, so the shapes cover
        // them wherever they overlap.
        drawOverlay(canvas);
        if (scaledHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (fallingVisible)
                fallingBoard.draw(canvas);

            if (lineVisible)
                bitmapLayer.draw(canvas);

            topBar.draw(canvas);
            bottomBar.draw(canvas);

            if (indicatorVisible)
                indicator.draw(canvas);
            textLayer.draw(canvas);

            if (lyrics != null) {
                lyrics.draw(canvas);

            }

        }
    }

    @Override
    public void onPrepare() {
        // Needs initLayout to have built every layer; it resizes the background with secondBitmap
        // and refreshes bitmaps, stroke widths and text sizes.
        shapeManager.resize((MainVisualizer.sizeScale), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledHeight * MainVisualizer.sizeScale), secondBitmap);
        bottomBar.setScaledBitmap(mainBitmap);

        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();

    }

    @Override
    public void init(int height) {
        super.init(height);
        // canvasWidth and canvasHeight both become the screen width, making the canvas square
        // before enableLayers and initLayout run.
        canvasHeight = (int) scaleDimen(canvasWidth = VisualUtils.getScreenWidth(getContext()));
        VisualUtils.logDebug(canvasWidth + " o_o " + scaledHeight);
        enableLayers();
        initLayout(height);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // The board is drawn first and the base view on top; an Exception in either call is logged
        // and the frame stops at that point.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // The height spec reuses the width's size and mode, so the view measures square.
        super.onMeasure(i, MeasureSpec.makeMeasureSpec((int) scaleDimen(MeasureSpec.getSize(i)), MeasureSpec.getMode(i)));
    }

    @Override
    public void setRectMainBitmap(Bitmap cover) {
        // The same unmasked cover becomes both mainBitmap and secondBitmap and goes to the
        // background and to bottomBar.
        mainBitmap =cover;
        secondBitmap = cover;
        shapeManager.setBitmap(cover, true);
        bottomBar.setBitmap(cover);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        // The bitmap goes unmasked to the base class and to bottomBar; the method returns 1 in
        // every case.
        super.setHeldBitmap(bitmap);
        bottomBar.setBitmap(bitmap);
        return 1;
    }

    @Override
    public void updateTimer(int i, int i2) {
        // milliseconds to seconds
        int i3 = i / 1000;

        // For i = 65432 and i2 = 3 each layer receives (68, 65), and the base class gets 65 and 3.
        bitmapLayer.setSize(i3 + i2, i3);
        textLayer.setOrigin(i3 + i2, i3);
        topBar.setOffset(i3 + i2, i3);
        glowEffect.updateTime(i3 + i2, i3);
        bottomBar.setOffset(i3 + i2, i3);
        super.updateTimer(i3, i2);
    }

    public twolineHope(Context context, AttributeSet set) {
        super(context, set);
    }
}
