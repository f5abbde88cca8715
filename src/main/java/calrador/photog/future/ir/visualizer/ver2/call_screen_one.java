/*
 * Draws a portrait 16:9 visualizer board. It stacks a fixed background photo over a
 * BlurredBitmapRenderer, then a RadialRenderer3 ring with the cover in a square above it, a
 * progress line and centred title, artist and timer text. init sets canvasWidth and a 16:9
 * canvasHeight, resets the flags and calls initLayers to build every layer. Cover bitmaps go
 * straight to the renderer and the cover square, not through a callback. updateTimer feeds
 * playback time to the layers, and the ring's listener sets the snow speed through onZoomProgress.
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
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.visualizer2.RadialRenderer3;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.sticker.StickerItem;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

public class call_screen_one extends BaseBoard {
    boolean showMain, showCurves, showLines;
    public BaseShape backdropLayer;
    public static float screenWidth;
    public static float screenHeight;
    /**
     * This field is static: initLayers sets it, and drawExtras reads it as an initialisation
     * guard, so one board's init affects every instance.
     */
    public static float layoutHeight;
    Typeface titleTypeface;

    public BaseShape overlayLayer2;

    public call_screen_one(Context context) {
        super(context);
    }
    /**
     * Returns size unchanged whatever the width, so the timer keeps 15 before spToPx.
     */
    public float adjustSize(int w,float size){
        return size;
    }

    public void initLayers(long timeShift) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(2, 4, 1);
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        VisualUtils.logDebug(layoutHeight / canvasWidth + "  nesbat");
        needsRedraw = true;
        titleTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        // The 16:9 portrait height: a 1080 width gives 1920. Every vertical position below is a
        // fraction of this value.
        layoutHeight = scaleTo16by9(screenWidth);
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (layoutHeight * MainVisualizer.sizeScale), secondBitmap);
        shapeManager.motionEnabled = true;
        shapeManager.centered = true;
        glowEffect = new GlowEffect(getContext());

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back_photo_one);
        // The photo is scaled to exactly canvasWidth by layoutHeight. init sets canvasWidth to the
        // screen width first, so the photo covers the whole board.
        Bitmap bitmapNew = Bitmap.createScaledBitmap(bitmap, canvasWidth, (int) layoutHeight, true);

        AnimationParams params = new AnimationParams(0);
        params.setTimeShift(timeShift);
        // The background photo is placed at 0,0 at full board size, with an animation duration of
        // 0.
        StickerItem item = new StickerItem(getContext(), bitmapNew,
                0, R.drawable.back_photo_one, 0, 0, params,
                canvasWidth, (int) layoutHeight);
        glowEffect.add(item);

        float top = layoutHeight * 0.12f;

        AnimationParams rectParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        rectParams.setAnimationType(0);
        rectParams.timeShift = timeShift;
        rectParams.enabled = true;
        // Black at alpha 100 of 255 gives a translucent shadow.
        int shadowColor = Color.argb(100, 0, 0, 0);
        // This is a square of 40% of canvasWidth, at x 0 and 12% down the board.
        backdropLayer = new ShapeItem(rectParams, (int) (canvasWidth * .0f * MainVisualizer.sizeScale), (int) (top * MainVisualizer.sizeScale), (int) (canvasWidth * .4 * MainVisualizer.sizeScale), (int) (canvasWidth * .4f * MainVisualizer.sizeScale), new ShadowEffect(10, 3,shadowColor));

        // The cover square is 35% of canvasWidth wide with its left edge at 32.5%, so its centre
        // falls at 50%; its top is at 16.2% of layoutHeight.
        int top2 = (int) (layoutHeight * 0.162f * MainVisualizer.sizeScale);

        int left2 = (int) (canvasWidth * .325f * MainVisualizer.sizeScale);

        float w = canvasWidth * 0.35f * MainVisualizer.sizeScale;
        AnimationParams animationParams = new AnimationParams(0);
        animationParams.setAnimationType(2);
        animationParams.timeShift = timeShift;
        animationParams.enabled = true;
        ShadowEffect mainEffect = new ShadowEffect(30, 3);
        // The square is built from whatever mainBitmap holds now; setRectMainBitmap and
        // setHeldBitmap swap in the cover later.
        overlayLayer2 = new ShapeItem(animationParams, left2, top2, (int) w, (int) w, mainBitmap, mainEffect);


        int value = (int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 5);

        animationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animationParams.setAnimationType(2);
        animationParams.enabled = true;
        animationParams.timeShift = timeShift;
        animationParams.alpha = 254;
        float top3 = layoutHeight * .93f;

        int w2 = (int) (screenWidth * 0.9f * MainVisualizer.sizeScale);


        // The line spans 90% of the screen width from 4%, at 93% of the board height. It is
        // enabled but drawn only while showLines is true.
        indicator = new LineIndicator(animationParams, getContext(), w2, (int) (top3 * MainVisualizer.sizeScale));
        indicator.setPrimaryColor(Color.WHITE);
        indicator.setSecondaryColor(Color.parseColor("#1c934f"));
        int left3 = (int) (screenWidth * .04f * MainVisualizer.sizeScale);
        indicator.setX(left3);
        ((LineIndicator) indicator).setEnabled(true);
        indicator.setStrokeWidth(value);


        AnimationParams perTickAnimationParams = new AnimationParams(1);
        perTickAnimationParams.setTimeShift(timeShift);
        perTickAnimationParams.setAnimationType(1);
        perTickAnimationParams.enabled = true;
        SnowFlake[] flakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);

        // fallingBoard must exist before the ring's listener is registered, because onZoomProgress
        // calls it without a null check.
        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));


        float top_ = layoutHeight * 0.2615f;

        AnimationParams curveParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        curveParams.enabled = true;
        curveParams.setAnimationType(0);
        curveParams.setOffset(-600);
        curveParams.setTimeShift(timeShift);
        bitmapLayer = new RadialRenderer3(getContext(), (int) (top_ * MainVisualizer.sizeScale), (int) (canvasWidth * .5f * MainVisualizer.sizeScale), (int) (screenWidth * .18f * MainVisualizer.sizeScale), 100, curveParams);
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.colors.color = Color.parseColor("#1c934f");
        bitmapLayer.startOffset = 270;
        bitmapLayer.sizeFactor = 0.4f;
        bitmapLayer.setZoom(3.2f);
        bitmapLayer.reflection = 3.6f;
        bitmapLayer.mirrored = true;
        bitmapLayer.allocate();


        textLayer = new RotatableTextOverlay(getContext());

        // The text items are centre-aligned, so an x at half the width centres them. The title
        // sits at 48% of layoutHeight.
        int left1 = (int) (screenWidth * .5f * MainVisualizer.sizeScale);
        AnimationParams songTextParams1 = new AnimationParams(0);
        songTextParams1.setTimeShift(timeShift);
        songTextParams1.setAnimationType(2);
        songTextParams1.enabled = true;
        int y1 = (int) (layoutHeight * .48f);
        TextItem songText1 = new TextItem(this.getContext(), MainVisualizer.savedNameOne, left1, y1, 0, songTextParams1);
        songText1.style.textSize = (int) VisualUtils.spToPx(getContext(), 25);
        songText1.style.color = Color.WHITE;
        songText1.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        songText1.getStyle().align = Paint.Align.CENTER;
        songText1.setTag("music_title");
        textLayer.addItem(songText1);
        showMillis = false;

        AnimationParams timerTextParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 0.5f);
        timerTextParams.setAnimationType(1);
        timerTextParams.enabled = true;
        timerTextParams.setTimeShift(timeShift);
        int textHeight_ = (int) (layoutHeight * 0.0835f);
        int textLeft_ = (int) (screenWidth * 0.51f);

        // The timer starts out holding the title text, 8.35% down the board, in the accent green.
        TextItem timerText = new TextItem(this.getContext(), MainVisualizer.savedNameOne, textLeft_, textHeight_, 0, timerTextParams);
        timerText.style.color = Color.parseColor("#1c934f");
        timerText.style.textSize = (int) VisualUtils.spToPx(getContext(), adjustSize((int) (screenWidth), 15));
        timerText.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        timerText.getStyle().align = Paint.Align.CENTER;
        timerText.setTag("timer");
        textLayer.addItem(timerText);

        int left = (int) (screenWidth * .5f *  MainVisualizer.sizeScale);
        AnimationParams songTextParams = new AnimationParams(0);
        songTextParams.setTimeShift(timeShift);
        songTextParams.setAnimationType(1);
        songTextParams.enabled = true;
        // The artist line sits at 43% of layoutHeight times sizeScale, just above the title.
        int y = (int) (layoutHeight * .43f* MainVisualizer.sizeScale);
        TextItem songText = new TextItem(this.getContext(), MainVisualizer.savedNameTwo, left, y, 0, songTextParams);
        songText.style.textSize = (int) VisualUtils.spToPx(getContext(), 30);
        songText.style.color = Color.WHITE;
        songText.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        songText.getStyle().align = Paint.Align.CENTER;
        songText.setTag("artist");
        textLayer.addItem(songText);

        bitmapLayer.colors.enabled = false;

    }

    public void resetFlags() {
        // drawExtras here reads showCurves, showLines and showFalling: the ring is drawn, while
        // the line and the snow are not.
        showMain = true;
        showCurves = true;
        showFalling = false;
        showLines = false;
    }

    @Override
    public void onZoomProgress(float sizeRef) {
        // The ring's progress value becomes the snow speed, even while the snow is hidden.
        fallingBoard.setSpeed(sizeRef);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        // layoutHeight is 0 until initLayers runs, so before that only the overlay is drawn.
        if (layoutHeight > 0) {

            // Back to front: colour fill, renderer, background photo, optional ring, cover square
            // over the ring, optional line, optional snow, text, lyrics.
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            glowEffect.draw(canvas);
            if (showCurves)
                bitmapLayer.draw(canvas);
            overlayLayer2.draw(canvas);
            if (showLines)
                indicator.draw(canvas);
            if (showFalling)
                fallingBoard.draw(canvas);
            textLayer.draw(canvas);
            if (this.lyrics != null)
                lyrics.draw(canvas);
        }
    }

    @Override
    public void onPrepare() {
        // Rebuilds the renderer at the current sizeScale and rescales the cover square from
        // mainBitmap before the other layers refresh.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (layoutHeight * MainVisualizer.sizeScale), secondBitmap);
        overlayLayer2.setScaledBitmap(mainBitmap);

        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int timeShift) {
        super.init(timeShift);
        // canvasWidth is set before initLayers, which scales the background photo and places
        // layers from it.
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleTo16by9(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + layoutHeight);
        resetFlags();
        initLayers(timeShift);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Extras go first so the base drawing lands on top. An exception is only logged, and
            // the rest of the frame is dropped.
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    // Height of a 16:9 portrait board for the given width, truncated to whole pixels.
    public float scaleTo16by9(float value) {
        return (int) (value * 16f / 9f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 16/9 of the measured width and keeps the width's mode: 720 measures to 1280.
        int height = (int) (scaleTo16by9(width));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // No cover effects are rebuilt here; the bitmap goes directly to the renderer and to the
        // cover square.
        mainBitmap = bitmap;
        secondBitmap = bitmap;
        shapeManager.setBitmap(bitmap, true);
        overlayLayer2.setBitmap(bitmap);
    }

    @Override
    public int setHeldBitmap(Bitmap rectCover_) {

        // The base class runs first, then the cover square takes the same bitmap. This override
        // always returns 1.
        super.setHeldBitmap(rectCover_);
        overlayLayer2.setBitmap(rectCover_);


        return 1;
    }


    @Override
    public void updateTimer(int duration, int startTime) {
        // Integer division truncates: 12345 gives 12. Each layer gets startTime plus that value
        // and the value itself, and the base class receives the truncated value.
        int adjustedRef = (duration / 1000);
        bitmapLayer.setSize(startTime + adjustedRef, adjustedRef);
        textLayer.setOrigin(startTime + adjustedRef, adjustedRef);
        backdropLayer.setOffset(startTime + adjustedRef, adjustedRef);
        glowEffect.updateTime(startTime + adjustedRef, adjustedRef);


        overlayLayer2.setOffset(startTime + adjustedRef, adjustedRef);


        super.updateTimer(adjustedRef, startTime);


    }

    /**
     * This is the standard view constructor Android uses when it inflates the board from layout
     * XML.
     */
    public call_screen_one(Context context, AttributeSet set) {
        super(context, set);
    }


}
