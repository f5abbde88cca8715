/*
 * Builds and draws a 16:9 visualizer board. initLayout places a blurred background, a shadowed
 * frame, a framed image, a line indicator that stays hidden, three glowing icon stickers, falling
 * snow, a half-size mirrored bar renderer and three text items, each at fractions of the screen
 * width and board height. init sets the layer flags and then calls initLayout, and every other
 * method uses the objects it creates, so it must run first. updateTimer advances the animated
 * layers, onPrepare rebuilds size-dependent resources, and drawExtras paints back to front on each
 * onDraw. Bar renderer reports feed onZoomProgress, which sets the snowfall speed.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.visualizer.BlurredBitmapRenderer;
import app.effect.GlowEffect;
import app.sticker.StickerItem;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.falling.SnowFlake;
import app.visualizer2.BarRenderer4;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.videoencoder.VisualUtils;
import app.animation.AnimationParams;

public class hopeBoard169 extends BaseBoard {
    /**
     * Layer switches set by enableLayers; showIndicator stays false on this board, so drawExtras
     * never draws the indicator.
     */
    boolean showLayers, showRenderer, showIndicator;

    /**
     * Static, so every instance shares the values last written by initLayout; a boardHeight above
     * zero is what lets drawExtras paint anything.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float boardHeight;

    /**
     * bottomFrame is the shape that carries the main bitmap here, so setRectMainBitmap,
     * setHeldBitmap and onPrepare update it.
     */
    public BaseShape topFrame;
    public BaseShape bottomFrame;
    Typeface typeface;

    private Bitmap iconBitmapA;
    private Bitmap iconBitmapB;
    private Bitmap iconBitmapC;


    /**
     * Returns value unchanged whatever THRESHOLD is, so the timer text below stays at 15 sp.
     */
    public float adjustDimension(int THRESHOLD,float value)
    {
        return value;
    }


    /**
     * Creates every layer from scratch, with animations restarted at startTime. Example: with a
     * width of 1600 and sizeScale 1, the board is 900 tall and the top frame starts at x 312, y
     * 657 and is 960 by 800.
     */
    public void initLayout(long startTime) {

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boardHeight = scaleToScreen(screenWidth);
        needsRedraw = true;

        typeface= Typeface.createFromAsset(getContext().getAssets(),"typefaces/Yolissa Demo.otf");

        // Repeats the height computed above with the same result, since scaleToScreen already
        // returns a whole number.
        boardHeight = (int) scaleToScreen(screenWidth);

        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);


        glowEffect = new GlowEffect(getContext());


        int top = (int) (0.73f * boardHeight * MainVisualizer.sizeScale);
        int left = (int) (0.195f * screenWidth * MainVisualizer.sizeScale);
        int width = (int) (0.6f * screenWidth * MainVisualizer.sizeScale);
        int height = (int) (0.5f * screenWidth * MainVisualizer.sizeScale);

        AnimationParams animParams = new AnimationParams(2.0f);
        animParams.setMode(2);
        animParams.startTime = startTime;
        animParams.enabled = true;

        topFrame = new ShapeItem(animParams, left, top, width, height, new ShadowEffect(5, 1, Color.argb(30, 0, 0, 0)));


        // The image frame is a square of 0.3 of the width near the top, e.g. 480 px at x 528, y
        // 117 on a 1600 by 900 board; it is the only shape given mainBitmap.
        top = (int) (0.13f * boardHeight * MainVisualizer.sizeScale);
        left = (int) (0.33f * screenWidth * MainVisualizer.sizeScale);
        width = (int) (0.3f * screenWidth * MainVisualizer.sizeScale);
        height = (int) (0.3f * screenWidth * MainVisualizer.sizeScale);

        animParams = new AnimationParams(2.0f);
        animParams.setMode(1);
        animParams.startTime = startTime;
        animParams.enabled = true;

        bottomFrame = new ShapeItem(animParams, left, top, width, height,mainBitmap, new ShadowEffect(10, 1));

        // The indicator is still built even though enableLayers hides it, because onPrepare calls
        // updateStrokeWidths on it and needs the object to exist.
        top = (int) (0.65f * boardHeight * MainVisualizer.sizeScale);
        width = (int) (0.25f * screenWidth * MainVisualizer.sizeScale);
        left = (int) (0.35f * screenWidth * MainVisualizer.sizeScale);

        int stroke = (int) VisualUtils.dpToPx(4f * MainVisualizer.sizeScale);

        animParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animParams.setMode(2);
        animParams.enabled = true;
        animParams.startTime = startTime;
        animParams.maxAlpha=254;

        indicator = new LineIndicator(animParams, getContext(), width, top);
        indicator.setPrimaryColor(Color.TRANSPARENT);
        indicator.setSecondaryColor(Color.WHITE);
        indicator.setX(left);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth(stroke);


        top = (int) (0.85f * boardHeight * MainVisualizer.sizeScale);
        left = (int) (0.21f * screenWidth * MainVisualizer.sizeScale);


        animParams = new AnimationParams(1.0f);
        animParams.setStartTime(startTime);
        animParams.setMode(1);
        animParams.enabled = true;



        // Icon edge is 16 dp times sizeScale, shared by all three stickers along with one y and
        // one animParams.
        width = (int) (VisualUtils.dpToPx(16f) * MainVisualizer.sizeScale);

        Bitmap out = BitmapFactory.decodeResource(getResources(), R.drawable.lyri_logo);
        // The first icon's bitmap is 10% larger than its sticker box, e.g. 40 px gives 44 px; the
        // other two match the box.
        int bitmapSize = (int) (width * 1.1f);
        iconBitmapA = Bitmap.createScaledBitmap(out, bitmapSize, bitmapSize, true);
        glowEffect.add(new StickerItem(getContext(), iconBitmapA, left, R.drawable.lyri_logo, top, 0, animParams, width, width));

        left = (int) (0.74f * screenWidth * MainVisualizer.sizeScale);
        iconBitmapB = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collage_icon), width, width, true);
        glowEffect.add(new StickerItem(getContext(), iconBitmapB, left, R.drawable.collage_icon, top, 0, animParams, width, width));

        left = (int) (0.27f * screenWidth * MainVisualizer.sizeScale);
        iconBitmapC = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.artistic_b), width, width, true);
        glowEffect.add(new StickerItem(getContext(), iconBitmapC, left, R.drawable.artistic_b, top, 0, animParams, width, width));



        // This x, 0.1 of the scaled board height, is used as the title's x below, e.g. 90 on a
        // 900-tall board.
        left = (int) (0.1f * boardHeight * MainVisualizer.sizeScale);
        SnowFlake flakes[] = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));

        // The bars get three quarters of the board height as height2 and the full width, and
        // sizeFactor 0.5 is set on them afterwards.
        int height2 = (int) (0.75f * boardHeight * MainVisualizer.sizeScale);
        int width2 = (int) (1f * screenWidth * MainVisualizer.sizeScale);
        animParams = new AnimationParams(0.0f);
        animParams.enabled = true;
        animParams.setMode(1);
        animParams.setStartTime(startTime);


        bitmapLayer = new BarRenderer4(getContext(), height2, 0, width2, 130, animParams);
        // Speed changes from the bars are routed into onZoomProgress, the only place the snow
        // speed is set.
        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float speed) {
                onZoomProgress(speed);

            }
        });

        bitmapLayer.sizeFactor=.5f;
        bitmapLayer.mirrored=true;
        textLayer = new RotatableTextOverlay(getContext());

        animParams = new AnimationParams(VisualizerVer1.captureInterval / 1000*2);
        animParams.setStartTime(startTime);
        animParams.setMode(2);
        animParams.enabled = true;


        // The title's y is 0.885 of the unscaled board height, e.g. 796 on a 900 board, so it does
        // not follow sizeScale.
        top = (int) (0.885f * boardHeight);

        TextItem titleItem = new TextItem(getContext(), MainVisualizer.savedNameOne, left, top, 0, animParams);
        titleItem.style.textSize = (int) (VisualUtils.spToPx(getContext(), 11));
        titleItem.style.color = Color.WHITE;
        titleItem.setTag("music_title");
        textLayer.addItem(titleItem);

        showMillis=true;

        animParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animParams.setMode(1);
        animParams.enabled = true;
        animParams.setStartTime(startTime);
        // The timer sits at 0.8 of the width and 0.91 of the height, e.g. 1280, 819 on 1600 by
        // 900, again unscaled.
        top=(int)(0.91f*boardHeight);
        left=(int)(0.8f*screenWidth);


        TextItem timerText=new TextItem(getContext(),MainVisualizer.savedNameOne,left,top,0,animParams);
        timerText.style.color=Color.WHITE;
        timerText.style.textSize= (int) (VisualUtils.spToPx(getContext(), adjustDimension((int) screenWidth,15)));

        timerText.setTag("timer");
        textLayer.addItem(timerText);

        animParams = new AnimationParams(VisualizerVer1.captureInterval / 1000*2);
        animParams.setStartTime(startTime);
        animParams.setMode(2);
        animParams.enabled = true;

        // The artist item uses this one value for both x and y, e.g. 90, 90 on a 900-tall board.
        left = (int) (0.1f * boardHeight * MainVisualizer.sizeScale);

        TextItem textItem = new TextItem(getContext(), MainVisualizer.savedNameTwo, left, left, 0, animParams);
        textItem.style.textSize = (int) (VisualUtils.spToPx(getContext(), 15));
        textItem.style.color = Color.WHITE;
        textItem.setTag("artist");

        textLayer.addItem(textItem);

    }


    /**
     * init calls this before initLayout; showFalling is inherited from the base board.
     */
    public void enableLayers() {

        // which layers this board draws
        showLayers = true;
        showRenderer = true;
        showFalling = true;
        showIndicator = false;

    }

    @Override
    public void onZoomProgress(float value) {

        // progress reported by the bar renderer
        int progress = (int) value;


        // Only a value that truncates to exactly 4 resets the snow speed to fallSpeed, e.g. 4.5
        // does and 3.99 does not.
        if (progress == 4) {
            fallingBoard.setSpeed(fallSpeed);
        }
    }

    @Override
    public void drawExtras(Canvas canvas) {

        // drawOverlay runs first, then the full-canvas fill with textColor and every layer; later
        // calls paint over earlier ones.
        drawOverlay(canvas);
        // Nothing else is drawn until an initLayout call has set the shared boardHeight above
        // zero.
        if (boardHeight > 0) {

            canvas.drawColor(textColor);
            shapeManager.draw(canvas);

            if (showFalling) {
                fallingBoard.draw(canvas);
            }
            if (showRenderer) {
                bitmapLayer.draw(canvas);
            }

            // The image frame sits over the shadowed frame, and the glowing icons over both.
            topFrame.draw(canvas);
            bottomFrame.draw(canvas);
            glowEffect.draw(canvas);


            if (showIndicator) {
                indicator.draw(canvas);
            }

            // Text and then lyrics, when present, are painted last so nothing covers them.
            textLayer.draw(canvas);

            if (lyrics != null) {
                lyrics.draw(canvas);
            }

        }
    }

    @Override
    public void onPrepare() {
        // Rebuilds size-dependent pieces after sizeScale changes; the indicator is refreshed here
        // even though it is hidden.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        bottomFrame.setScaledBitmap(mainBitmap);

        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();

    }

    @Override
    public void init(int width) {

        // super.init runs first, then the canvas is sized to the screen width by its 9/16 height,
        // then the flags and the layout are set.
        super.init(width);

        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToScreen(canvasWidth);
        VisualUtils.logDebug(canvasWidth+" o_o "+boardHeight);
        enableLayers();
        // width is passed on as initLayout's startTime, so every layer's animation start equals
        // this value.
        initLayout(width);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from a layer is logged, and the rest of the frame, including super.onDraw,
        // is skipped instead of the view crashing.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Height is forced to 9/16 of the given width with the width's measure mode, e.g. 1600
        // wide measures 900 tall.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (scaleToScreen(MeasureSpec.getSize(widthMeasureSpec))), MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public float scaleToScreen(float value) {
        // Truncation follows the 9/16 ratio, e.g. 1366 gives 768.375 and returns 768.
        return (int) ((value * 9.0f) / 16.0f);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // Main and second bitmaps become the same image, shown blurred in the background and
        // inside the image frame; bottomFrame only exists after initLayout.
        this.mainBitmap=bitmap;
        this.secondBitmap=bitmap;
        this.shapeManager.setBitmap(bitmap,true);
        this.bottomFrame.setBitmap(bitmap);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        // Always reports 1, after passing the bitmap to the base board and the image frame.
        super.setHeldBitmap(bitmap);
        bottomFrame.setBitmap(bitmap);

        return 1;
    }

    @Override
    public void updateTimer(int currentTime, int startTime) {
        // Milliseconds become whole seconds by integer division, e.g. 12500 gives 12. Each
        // animated layer gets startTime plus those seconds and the seconds alone, and the base
        // class also receives seconds.
        currentTime=currentTime/1000;
        bitmapLayer.setSize(startTime+currentTime,currentTime);
        textLayer.setOrigin(startTime+currentTime,currentTime);
        topFrame.setOffset(startTime+currentTime,currentTime);
        glowEffect.updateTime(startTime+currentTime,currentTime);
        bottomFrame.setOffset(startTime+currentTime,currentTime);
        super.updateTimer(currentTime, startTime);
    }

    /**
     * Constructors only pass through; init must still be called before the board draws or takes
     * timer updates.
     */
    public hopeBoard169(Context context) {
        super(context);
    }

    public hopeBoard169(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
