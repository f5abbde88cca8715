/*
 * Draws a square visualizer board. onMeasure makes the height equal to the width, and init sizes
 * the shared canvas before calling initLayout. initLayout builds a bottom band with an inner
 * shadow, an outlined strip, a small cover icon, five bitmap stickers held by the glow effect, two
 * kinds of falling flakes, a bar renderer and three text items. drawExtras paints them back to
 * front on each frame. updateTimer passes the converted time to the animated layers, and the bar
 * renderer's speed callback reaches onZoomProgress.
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
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.sticker.StickerItem;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class instaBoard extends BaseBoard {
    boolean ready, bitmapVisible, fallingVisible, indicatorVisible;
    /**
     * Read by onZoomProgress as the speed to give the flakes. It is not assigned in this class, so
     * it keeps Java's default of 0.
     */
    float defaultSpeed;
    public BaseShape iconLayer, borderLayer, frameLayer;
    /**
     * Holds the lock drawable scaled to 90% of iconSize; iconBitmap holds the bottom drawable at
     * the full iconSize. Both are passed to stickers in initLayout.
     */
    private Bitmap frameBitmap;
    private Bitmap iconBitmap;

    public instaBoard(Context context) {
        super(context);
    }

    public float scaleValue(int i, float f) {
        return (float) f;
    }

    /**
     * Keeps a 1:1 ratio, because multiplying and dividing by 1 leaves f; only the truncation to
     * whole pixels remains, so 1080.7 gives 1080.
     */
    public float scaleToRatio(float f) {
        return (float) ((int) ((((float) f) * 1f) / 1f));
    }

    Typeface typeface;

    /**
     * Static, so every instance of this class shares the sizes last written by initLayout, which
     * onPrepare and drawExtras read.
     */
    public static float screenWidth, screenHeight, boardHeight;

    public void initLayout(long captureTime) {
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boardHeight = scaleToRatio(screenWidth);
        glowEffect = new GlowEffect(getContext());
        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        boardHeight = (float) scaleToRatio(screenWidth);
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) ((float) screenWidth * MainVisualizer.sizeScale),
                (int) ((float) boardHeight * MainVisualizer.sizeScale),
                secondBitmap);
        // The frame, border and icon layers and the stickers all use the same 0 duration, mode 0
        // and capture start time.
        AnimationParams frameParams = new AnimationParams((float) 0);
        frameParams.setMode(0);
        frameParams.startTime = (float) captureTime;
        frameParams.enabled = true;
        // An opaque black shadow, switched to an inner shadow for the bottom band.
        ShadowEffect frameShadow = new ShadowEffect((int) (5), 1, Color.argb(255, 0, 0, 0));
        frameShadow.innerShadow = true;
        // Spans the full width, starting at 80% of the board height, with its last size argument
        // at 22% of the board height.
        frameLayer = new ShapeItem(
                frameParams,
                (int) (0f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.8F * boardHeight * MainVisualizer.sizeScale),
                (int) (1f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.22F * boardHeight * MainVisualizer.sizeScale),
                frameShadow
        );
        AnimationParams borderParams = new AnimationParams((float) 0);
        borderParams.setMode(0);
        borderParams.startTime = (float) captureTime;
        borderParams.enabled = true;
        // Stroked with a 1dp width instead of filled.
        ShadowEffect borderShadow = new ShadowEffect(40, 1);
        borderShadow.paintStyle = Paint.Style.STROKE;
        borderShadow.strokeWidth = VisualUtils.dpToPx(1f);
        borderLayer = new ShapeItem(
                borderParams,
                (int) (0.05f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.87F * boardHeight * MainVisualizer.sizeScale),
                (int) (0.67f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.1f * screenWidth * MainVisualizer.sizeScale),
                borderShadow
        );
        AnimationParams iconParams = new AnimationParams((float) 0);
        iconParams.setMode(0);
        iconParams.startTime = (float) captureTime;
        iconParams.enabled = true;
        // Small square cover icon at the top left, with a side of 12% of the width.
        // setRectMainBitmap and setHeldBitmap replace its bitmap.
        iconLayer = new ShapeItem(
                iconParams,
                (int) (0.04f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.04f * boardHeight * MainVisualizer.sizeScale),
                (int) (0.12f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.12f * screenWidth * MainVisualizer.sizeScale),
                mainBitmap,
                new ShadowEffect(10, 3)
        );

        AnimationParams indicatorParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        indicatorParams.setMode(2);
        indicatorParams.enabled = true;
        indicatorParams.startTime = (float) captureTime;
        indicatorParams.alpha = 254;
        // Red secondary color on a transparent primary. The indicator is disabled here and hidden
        // by resetFlags, so drawExtras skips it.
        indicator = new LineIndicator(
                indicatorParams,
                getContext(),
                (int) (0.55f * screenWidth * MainVisualizer.sizeScale),
                (int) (0.965f * boardHeight * MainVisualizer.sizeScale)
        );
        indicator.setPrimaryColor(Color.TRANSPARENT);
        indicator.setSecondaryColor(Color.RED);
        indicator.setX((int) (0.1f * screenWidth * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth((int) (VisualUtils.dpToPx(2f * MainVisualizer.sizeScale)));
        // Sticker positions. The y values are fractions of the board height, and the x values are
        // fractions of BaseBoard.canvasWidth, which init assigns just before calling initLayout.
        // twenty is 6% of the board height and is shared by the heart and comment stickers.
        int top = (int) (0.87f * boardHeight * MainVisualizer.sizeScale);
        int lockTop = (int) (0.88f * boardHeight * MainVisualizer.sizeScale);
        int contactTop = (int) (0.89f * boardHeight * MainVisualizer.sizeScale);
        int twenty = (int) (0.06f * (float) boardHeight * MainVisualizer.sizeScale);
        int bottomX = (int) (BaseBoard.canvasWidth * 0.85f * MainVisualizer.sizeScale);
        int contactX = (int) (BaseBoard.canvasWidth * 0.64f * MainVisualizer.sizeScale);
        int lockX = (int) (BaseBoard.canvasWidth * 0.75f * MainVisualizer.sizeScale);
        int heartX = (int) (BaseBoard.canvasWidth * 0.7f * MainVisualizer.sizeScale);
        int commentX = (int) (BaseBoard.canvasWidth * 0.82f * MainVisualizer.sizeScale);
        AnimationParams captureParams = new AnimationParams((float) 0);
        captureParams.setStartTime((float) captureTime);
        captureParams.setMode(0);
        captureParams.enabled = true;

        // iconSize is 33dp times sizeScale. At density 3 and sizeScale 1 that is 99 px, which
        // makes the lock 89 px (0.9, truncated) and the contact 53 px (0.54, truncated).
        int iconSize = (int) (VisualUtils.dpToPx(33f) * MainVisualizer.sizeScale);
        iconBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.insta_bottom), iconSize, iconSize, true);
        frameBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_menu_lock_v), (int) ((float) iconSize * 0.9f), (int) ((float) iconSize * 0.9f), true);
        Bitmap heart = BitmapFactory.decodeResource(getResources(), R.drawable.insta_heart);
        Bitmap comment = BitmapFactory.decodeResource(getResources(), R.drawable.insta_comment);
        // The heart is 45dp wide, and its height keeps the drawable's aspect ratio: a 100x80
        // source at 135 px wide becomes 80*135/100 = 108 px high. The comment bitmap is scaled to
        // those same dimensions regardless of its own proportions.
        float heartWidth = VisualUtils.dpToPx(45f) * MainVisualizer.sizeScale;
        int aspectHeight = (int) ((float) (((float) heart.getHeight()) * heartWidth / ((float) heart.getWidth())));
        int heartSize = (int) heartWidth;
        heart = Bitmap.createScaledBitmap(heart, heartSize, aspectHeight, true);
        comment = Bitmap.createScaledBitmap(comment, heartSize, aspectHeight, true);
        Bitmap insta_contact = BitmapFactory.decodeResource(getResources(), R.drawable.insta_contact_big);
        int contactSize = (int) (iconSize * 0.54f);
        insta_contact = Bitmap.createScaledBitmap(insta_contact, contactSize, contactSize, true);

        // Each sticker receives its scaled bitmap, its drawable id and the size it was scaled to,
        // and all five share captureParams.
        glowEffect.add(new StickerItem(getContext(), iconBitmap, bottomX, R.drawable.insta_bottom, top, 0, captureParams, iconSize, iconSize));
        glowEffect.add(new StickerItem(getContext(), insta_contact, contactX, R.drawable.insta_contact_big, contactTop, 0, captureParams, contactSize, contactSize));
        glowEffect.add(new StickerItem(getContext(), frameBitmap, lockX, R.drawable.icon_menu_lock_v, lockTop, 0, captureParams, (int) ((float) iconSize * 0.9f), (int) ((float) iconSize * 0.9f)));
        glowEffect.add(new StickerItem(getContext(), heart, heartX, R.drawable.insta_heart, twenty, 0, captureParams, heartSize, aspectHeight));
        glowEffect.add(new StickerItem(getContext(), comment, commentX, R.drawable.insta_comment, twenty, 0, captureParams, heartSize, aspectHeight));
        SnowFlake[] flakes = {new SnowFlake(getContext(), R.drawable.bird, 30),
                new SnowFlake(getContext(), R.drawable.musicnote2, 30)};
        // These fields are set after construction. minY uses 0.87 of the board height without
        // sizeScale, baseY uses 0.85 of the screen width, and the config starts with enabled set
        // to false.
        BoardConfig cfg = new BoardConfig(getContext(), 1, 10, 1);
        cfg.minY = (int) (0.87F * boardHeight);
        cfg.baseY = (int) (0.85f * screenWidth);
        cfg.maxY = 1;
        cfg.enabled = false;
        cfg.startAngle = 35;
        cfg.gravity = 1.5f;
        cfg.angleRange = 90;
        fallingBoard = new FallingBoard(getContext(), flakes, cfg);
        AnimationParams barParams = new AnimationParams((float) 0);
        barParams.enabled = true;
        barParams.setMode(1);
        barParams.setStartTime((float) captureTime);
        // The two width fractions, 0.097 and 0.58, are double literals, so those products are
        // computed in double before being truncated to int.
        bitmapLayer = new BarRenderer3(
                getContext(),
                (int) (0.867f * boardHeight * MainVisualizer.sizeScale),
                (int) (0.097 * screenWidth * MainVisualizer.sizeScale),
                (int) (0.58 * screenWidth * MainVisualizer.sizeScale),
                70,
                barParams
        );
        // Speed changes from the bar renderer are forwarded to onZoomProgress.
        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float v) {
                onZoomProgress(v);
            }
        });
        textLayer = new RotatableTextOverlay(getContext());
        AnimationParams titleParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        titleParams.setStartTime((float) captureTime);
        titleParams.setMode(2);
        titleParams.enabled = true;
        // Title line showing savedNameOne, the same text as the timer item. Its y is 0.93 of the
        // board height without sizeScale.
        TextItem s4 = new TextItem(
                getContext(),
                MainVisualizer.savedNameOne,
                (int) (0.09f * screenWidth * MainVisualizer.sizeScale), (int) (0.93f * boardHeight), 0, titleParams
        );
        s4.style.textSize = (int) VisualUtils.spToPx(getContext(), 18);
        s4.style.color = Color.WHITE;
        s4.setTag("music_title");
        textLayer.addItem(s4);
        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        timerParams.setMode(1);
        timerParams.enabled = true;
        timerParams.setStartTime((float) captureTime);
        // The timer sits relative to the comment sticker, 8.4sp right of commentX and 14.2sp below
        // twenty. scaleValue passes both values through unchanged.
        TextItem s2 = new TextItem(
                getContext(),
                MainVisualizer.savedNameOne,
                (int) (commentX + VisualUtils.spToPx(getContext(), scaleValue((int) screenWidth, 8.4f))), (int) (twenty + VisualUtils.spToPx(getContext(), scaleValue((int) screenWidth, 14.2f))), 0, timerParams
        );
        s2.style.color = Color.WHITE;
        s2.style.textSize = (int) VisualUtils.spToPx(getContext(), scaleValue((int) screenWidth, 11f));
        s2.setTag("timer");
        textLayer.addItem(s2);
        AnimationParams artistParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2);
        artistParams.setStartTime((float) captureTime);
        artistParams.setMode(2);
        artistParams.enabled = true;
        // Artist line beside the cover icon. Its y is 11% of the screen width rather than of the
        // board height, and it is not multiplied by sizeScale.
        TextItem s3 = new TextItem(
                getContext(),
                MainVisualizer.savedNameTwo,
                (int) (0.17f * screenWidth * MainVisualizer.sizeScale), (int) (0.11f * screenWidth), 0, artistParams
        );
        s3.style.textSize = (int) VisualUtils.spToPx(getContext(), 15);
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

        // The value is truncated, so only progress from 8.0 up to but not including 9.0 sets the
        // flakes to defaultSpeed; for example, 8.6 triggers it and 7.99 does not.
        int progress = (int) zoomProgress;
        if (progress == 8) {
            fallingBoard.setSpeed(defaultSpeed);
        }
    }

    /**
     * After the overlay and the solid fill, layers paint back to front: background, band, cover,
     * stickers, flakes, border, indicator if visible, bars, text and lyrics. Here the bars sit
     * above the flakes and the border.
     */
    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        // boardHeight is 0 until some instance runs initLayout, so before that only the overlay is
        // drawn.
        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            frameLayer.draw(canvas);
            iconLayer.draw(canvas);
            glowEffect.draw(canvas);
            if (fallingVisible)
                fallingBoard.draw(canvas);
            borderLayer.draw(canvas);
            if (indicatorVisible)
                indicator.draw(canvas);

            if (bitmapVisible)
                bitmapLayer.draw(canvas);

            textLayer.draw(canvas);
            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    /**
     * Re-applies the current sizeScale to the background, cover, flakes, indicator stroke,
     * stickers and text, using the static sizes saved by initLayout.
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
        super.init(startTime);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToRatio(canvasWidth);
        resetFlags();
        initLayout(startTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An exception from any layer is caught and only logged. When drawExtras throws,
        // super.onDraw is skipped for that frame as well.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height is set equal to the measured width, reusing the width spec's mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) scaleToRatio(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
    }

    public instaBoard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The same bitmap drives both the cover icon and the blurred background. iconLayer is only
     * assigned in initLayout, so init must run first.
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
        // The timer is divided by 1000 with integer division, so timer 999 and t 2 give 2 and 0.
        // The base class receives the divided value as well, and the border layer gets the same
        // offset as the frame.
        timer = (int) (timer / 1000);
        bitmapLayer.setSize((int) (timer + t), timer);
        textLayer.setOrigin((int) (timer + t), timer);
        borderLayer.setOffset((int) (timer + t), timer);
        frameLayer.setOffset((int) (timer + t), timer);
        glowEffect.updateTime((int) (timer + t), timer);
        iconLayer.setOffset((int) (timer + t), timer);
        super.updateTimer(timer, t);
    }
}
