/*
 * Builds and paints a square visualizer board on top of BaseBoard. init records the canvas size,
 * turns the optional layers on and calls initViews, which creates each layer with positions taken
 * from the screen width and MainVisualizer.sizeScale. drawExtras then paints the layers in a fixed
 * stacking order on every frame, and updateTimer passes the playback time to the animated layers.
 * The bar renderer's progress callback goes through forwardFrame and onZoomProgress to set the
 * snowfall speed. onPrepare, setRectMainBitmap and setHeldBitmap use layers built in initViews, so
 * init must have run before any of them is called.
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

import app.sticker.StickerItem;

import app.visualizer.BlurredBitmapRenderer;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.visualizer2.LineRenderer2;

import app.videoencoder.VisualUtils;

import app.effect.GlowEffect;
import app.effect.ShadowEffect;
import app.falling.SnowFlake;
import app.visualizer.text.TextItem;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.animation.AnimationParams;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class pod_simple_one extends BaseBoard {
    /**
     * Only showAllLayers sets these flags; drawExtras checks bitmapVisible, fallingVisible and
     * indicatorVisible before drawing the matching layer.
     */
    boolean glowVisible, bitmapVisible, fallingVisible, indicatorVisible;
    /**
     * These are static, so every instance of the board shares them; initViews writes them, and
     * until scaledWidth is nonzero drawExtras paints only the overlay.
     */
    public static float screenWidth, screenHeight, scaledWidth;
    Typeface typeface;


    /**
     * Both are decoded and rescaled in initViews, and the scaled copies are passed to stickers in
     * the glow group.
     */
    private Bitmap smallIcon, iconBitmap;

    public pod_simple_one(Context context) {
        super(context);
    }

    public pod_simple_one(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both are built in initViews and offset by updateTimer; rightMeter is also handed mainBitmap
     * each time the main image changes.
     */
    public BaseShape leftMeter, rightMeter;

    /**
     * Takes the bar renderer's progress from the listener set in initViews and passes it to
     * onZoomProgress, so the bars set the snow speed.
     */
    private void forwardFrame(float progress) {
        onZoomProgress(progress);
    }

    /**
     * Returns its input unchanged, so in setRectMainBitmap mainBitmap ends up as the same object
     * as secondBitmap.
     */
    public Bitmap prepareBitmap(Bitmap sourceBitmap) {
        return sourceBitmap;
    }

    /**
     * Multiplying by 3 and dividing by 3 leaves the value as it was, and the int cast truncates
     * it, so 1080.7 becomes 1080.0; onMeasure and init use this to make the height equal to the
     * width.
     */
    public float scaleToScreen(float refSize) {
        return (int) (refSize * 3.0F / 3.0F);
    }

    /**
     * Ignores refWidth and returns size unchanged, so the timer text stays at 11 sp.
     */
    public float fixedSize(int refWidth, float size) {
        return size;
    }

    /**
     * Reads BaseBoard.canvasWidth for several left offsets, which is why init sets canvasWidth
     * before it calls this method.
     */
    public void initViews(long startTimer) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 2, 0);
        analyzerConfig.rawOutput = false;

        // scaledWidth is the same width truncated to a whole number, and some offsets below are
        // fractions of it instead of screenWidth.
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        scaledWidth = scaleToScreen(screenWidth);
        needsRedraw = true;

        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Homa.ttf");

        scaledWidth = (int) scaleToScreen(screenWidth);

        float sizeScale = MainVisualizer.sizeScale;

        // The backdrop covers a rectangle from the origin that is screenWidth*sizeScale wide and
        // scaledWidth*sizeScale high; onPrepare resizes it with the same arguments, and
        // setRectMainBitmap swaps its bitmap.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * sizeScale), (int) (scaledWidth * sizeScale),
                secondBitmap);


        // Groups the three stickers added below so they are drawn, prepared and time-updated
        // together.
        glowEffect = new GlowEffect(getContext());


        // Left meter
        AnimationParams left = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.8F);
        left.setMode(3);
        // The amplitude is 15% of the scaled width, which gives 162 px on a 1080 px screen with
        // sizeScale 1.
        left.setAmplitude((int) (screenWidth * 0.15f * sizeScale));
        left.startTime = startTimer;
        left.enabled = true;
        ShadowEffect leftShadow = new ShadowEffect((int) VisualUtils.dpToPx(50), 1, Color.argb(130, 0, 0, 0));
        leftShadow.setStroke(true, (int) VisualUtils.dpToPx(2), Color.WHITE);

        // With a 1080 px screen and sizeScale 1, the left meter gets left 216, top 388 (388.8
        // truncated), size 648 and stroke 594.
        int leftLeft = (int) (screenWidth * 0.2F * sizeScale);
        int leftTop = (int) (scaledWidth * 0.36F * sizeScale);
        int leftSize = (int) (screenWidth * 0.6F * sizeScale);
        int leftStroke = (int) (screenWidth * 0.55F * sizeScale);


        leftMeter = new ShapeItem(left, leftLeft,
                leftTop, leftSize, leftStroke, leftShadow);


        AnimationParams right = new AnimationParams(2.0F);
        right.setMode(3);
        right.startTime = startTimer;
        right.enabled = true;

        // On the same 1080 px screen, the right meter gets left 594, top 324 and size and stroke
        // 237 (237.6 truncated); rightSize also sets the icon width below.
        int rightLeft = (int) (screenWidth * 0.55F * sizeScale);
        int rightTop = (int) (scaledWidth * 0.3F * sizeScale);
        int rightSize = (int) (screenWidth * 0.22f * sizeScale);
        int rightStroke = (int) (screenWidth * 0.22F * sizeScale);

        // Right meter, drawn with the main bitmap
        rightMeter = new ShapeItem(right, rightLeft,
                rightTop, rightSize, rightStroke, mainBitmap, new ShadowEffect(40, 3));


        // On a 1080 px screen with sizeScale 1, the indicator gets width 918, x 453 and widthSize
        // 540.
        int width = (int) (screenWidth * 0.85F * sizeScale);
        int indicatorX = (int) (scaledWidth * 0.42F * sizeScale);
        int widthSize = (int) (screenWidth * 0.50F * sizeScale);
        // The stroke is 2 dp times sizeScale, converted to pixels; onPrepare later calls
        // updateStrokeWidths on the indicator.
        int strokeWidth = (int) VisualUtils.dpToPx(sizeScale * 2.0F);


        AnimationParams indicatorParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        indicatorParams.setMode(2);
        indicatorParams.enabled = true;
        indicatorParams.startTime = startTimer;
        indicatorParams.alpha = 254;


        indicator = new LineIndicator(indicatorParams, getContext(), widthSize, width);
        indicator.setPrimaryColor(Color.parseColor("#e1e1e1"));
        indicator.setSecondaryColor(Color.parseColor("#4a19b8"));
        indicator.setX(indicatorX);

        ((LineIndicator) indicator).setEnabled(true);
        indicator.setStrokeWidth(strokeWidth);


        AnimationParams iconParams = new AnimationParams(1.0F);
        iconParams.setStart(startTimer);
        iconParams.setMode(1);
        iconParams.enabled = true;

        AnimationParams stickerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0F * 1.0F);
        stickerParams.setStart(startTimer);
        stickerParams.setMode(1);


        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker);
        // The scaling keeps the aspect ratio at width rightSize: a 200x100 source with rightSize
        // 237 gives 100*237/200 = 118.5, so the result is 237x118.
        iconBitmap = Bitmap.createScaledBitmap(iconBitmap, rightSize, (int) ((float) (iconBitmap.getHeight() * (rightSize)) / (float) iconBitmap.getWidth()), true);
        int iconSize = (int) (screenWidth * 0.35F * sizeScale);
        StickerItem iconSticker = new StickerItem(getContext(), iconBitmap, iconSize, R.drawable.sticker, 0, 0, stickerParams, (int) (screenWidth * 0.65f * sizeScale), (int) (screenWidth * sizeScale));
        iconSticker.shadow.enabled = true;
        iconSticker.shadow.style = 2;
        glowEffect.add(iconSticker);


        Bitmap glareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_glare_1);
        // The glare is stretched into a square that is screenWidth*sizeScale on each side,
        // whatever its source proportions are.
        glareBitmap = Bitmap.createScaledBitmap(glareBitmap, (int) (screenWidth * sizeScale), (int) (screenWidth * sizeScale), true);


        AnimationParams stickerParams2 = (AnimationParams) new AnimationParams(0f).setStart(startTimer);
        glowEffect.add(new StickerItem(getContext(), glareBitmap, 0, R.drawable.ic_glare_1,
                0, 0, stickerParams2, (int) screenWidth, (int) screenHeight));


        int iconTop = (int) (screenWidth * 0.04F * sizeScale);
        int iconHeight = (int) (VisualUtils.dpToPx(30) * sizeScale);

        int iconSize2 = (int) (VisualUtils.dpToPx(30) * sizeScale);
        // This uses canvasWidth rather than screenWidth; init fills canvasWidth from the same
        // VisualUtils.getScreenWidth call.
        int iconLeft = (int) (canvasWidth * 0.86F * sizeScale);

        smallIcon = BitmapFactory.decodeResource(getResources(), R.drawable.favor);
        smallIcon = Bitmap.createScaledBitmap(smallIcon, iconSize2, iconSize2, true);
        glowEffect.add(new StickerItem(getContext(), smallIcon, iconLeft, R.drawable.favor,
                iconTop, 0, iconParams, iconSize2, iconHeight));

        // onZoomProgress sets this board's speed from the bar renderer's progress, and onPrepare
        // reloads its bitmaps.
        SnowFlake[] bitmapList = SnowFlake.load(this.getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(this.getContext(), bitmapList, new BoardConfig(this.getContext(), 8, 20, 5));


        // barSize and barHeight use double factors; on a 1080 px screen they come to 540 and 345
        // (345.6 truncated), and barLeft comes to 853.
        int barLeft = (int) (scaledWidth * 0.79F * sizeScale);
        int barSize = (int) (screenWidth * 0.50 * sizeScale);
        int barHeight = (int) (screenWidth * 0.32 * sizeScale);

        AnimationParams barParams = new AnimationParams(VisualizerVer1.captureInterval / 1000.0F * 3.2F);
        barParams.enabled = true;
        barParams.setMode(1);
        barParams.setStart(startTimer);
        bitmapLayer = new LineRenderer2(this.getContext(), barLeft, barSize, barHeight, 20, barParams);
        // This links the bars to the snow: each progress value reaches fallingBoard.setSpeed
        // through forwardFrame and onZoomProgress.
        bitmapLayer.setListener((progress) -> {
            forwardFrame(progress);
        });
        // applyColor comes after the color is set, so the renderer picks up the new value.
        bitmapLayer.colors.color = Color.parseColor("#4a19b8");
        bitmapLayer.applyColor();
        bitmapLayer.mode = 0;
        bitmapLayer.sizeFactor = 0.3F;


        textLayer = new RotatableTextOverlay(getContext());

        int nameLeft = (int) (canvasWidth * 0.67F * sizeScale);
        int nameWidth = (int) (screenWidth * 0.6F);
        AnimationParams nameParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        nameParams.setStart(startTimer);
        nameParams.setMode(4);
        nameParams.enabled = true;
        // The title item and the timer item both start with MainVisualizer.savedNameOne; the tags
        // set on them tell them apart.
        TextItem nameItem = new TextItem(getContext(), MainVisualizer.savedNameOne, nameLeft, nameWidth, 0, nameParams);
        nameItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 14);
        nameItem.style.color = Color.parseColor("#4a19b8");
        nameItem.style.align = Paint.Align.CENTER;
        nameItem.style.fontName = "carbon bl.ttf";
        nameItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + nameItem.style.fontName);
        nameItem.setTag("music_title");
        textLayer.addItem(nameItem);


        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        timerParams.setMode(1);
        timerParams.enabled = true;
        timerParams.setStart(startTimer);

        int timerLeft = (int) (screenWidth * 0.454F);

        int timerWidth = (int) (screenWidth * 0.89F);
        TextItem timerItem = new TextItem(getContext(), MainVisualizer.savedNameOne, timerLeft, timerWidth, 0, timerParams);
        timerItem.style.color = Color.parseColor("#4a19b8");
        // fixedSize returns 11 as it is, so this is simply 11 sp converted to pixels.
        timerItem.style.textSize = (int) VisualUtils.spToPx(getContext(), fixedSize((int) screenWidth, 11));
        timerItem.style.align = Paint.Align.CENTER;
        timerItem.setTag("timer");
        textLayer.addItem(timerItem);


        //artist name
        AnimationParams artistParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        artistParams.setStart(startTimer);
        artistParams.setMode(2);
        artistParams.enabled = true;

        int artisLeft = (int) (screenWidth * 0.65F);

        TextItem artistItem = new TextItem(getContext(), MainVisualizer.savedNameTwo, nameLeft, artisLeft, 0, artistParams);
        artistItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 11);
        artistItem.style.color = Color.GRAY;
        artistItem.style.align = Paint.Align.CENTER;
        artistItem.style.fontName = "carbon bl.ttf";
        artistItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + artistItem.style.fontName);
        artistItem.setTag("artist");
        textLayer.addItem(artistItem);


        //label
        int labelLeft = (int) (canvasWidth * 0.84F * sizeScale);
        int labelHeight = (int) (screenWidth * 0.09F);
        AnimationParams labelParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        labelParams.setStart(startTimer);
        labelParams.setMode(1);
        labelParams.enabled = true;
        TextItem labelItem = new TextItem(getContext(), MainVisualizer.savedNameOne, labelLeft, labelHeight, 0, labelParams);
        labelItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 12);
        labelItem.style.color = Color.parseColor("#4a19b8");
        labelItem.style.align = Paint.Align.RIGHT;
        labelItem.style.typeface = typeface;
        // The fixed label text replaces savedNameOne after the item is built; this item gets no
        // tag and uses the typeface loaded at the start of initViews.
        labelItem.text = "پادکست";
        textLayer.addItem(labelItem);


    }


    /**
     * Turns on every flag; init calls this before initViews, so each gated layer draws from the
     * first frame.
     */
    public void showAllLayers() {
        glowVisible = true;
        bitmapVisible = true;
        fallingVisible = true;
        indicatorVisible = true;
    }

    @Override
    public void onZoomProgress(float zoom) {
        // Needs fallingBoard, so it must not run before initViews.
        fallingBoard.setSpeed(zoom);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        // The overlay is painted first; each later draw lands on top of it, in the order backdrop,
        // snow, glow stickers, meters, bars, indicator, text and lyrics.
        drawOverlay(canvas);
        // scaledWidth is 0 until initViews sets it, and this check keeps the layers from drawing
        // before then.
        if (scaledWidth > 0) {
            // Fills the whole canvas with the base class's textColor before the backdrop is drawn.
            canvas.drawColor(this.textColor);
            shapeManager.draw(canvas);

            if (fallingVisible)
                fallingBoard.draw(canvas);
            glowEffect.draw(canvas);
            leftMeter.draw(canvas);
            rightMeter.draw(canvas);
            if (bitmapVisible) {
                bitmapLayer.draw(canvas);
            }

            if (indicatorVisible)
                indicator.draw(canvas);
            textLayer.draw(canvas);

            // Lyrics are optional; when present they draw last, above every other layer.
            if (lyrics != null) {
                lyrics.draw(canvas);
            }
        }
    }

    @Override
    public void onPrepare() {
        // Rebuilds size-dependent state with the current sizeScale, using the same rectangle
        // initViews gave the backdrop, then reloads the snow bitmaps, stroke widths, stickers and
        // text sizes.
        float sizeScale = MainVisualizer.sizeScale;
        shapeManager.resize(sizeScale, 0, 0, (int) (screenWidth * sizeScale), (int) (scaledWidth * sizeScale),
                secondBitmap);
        rightMeter.setScaledBitmap(mainBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();

    }

    @Override
    public void init(int time) {
        // The order matters here: canvasWidth must be set before initViews reads it, and the
        // height is the truncated width, so the canvas is square.
        super.init(time);
        BaseBoard.canvasWidth = VisualUtils.getScreenWidth(getContext());
        BaseBoard.canvasHeight = (int) scaleToScreen(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + scaledWidth);

        showAllLayers();
        initViews(time);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawExtras runs before super.onDraw, so whatever the base class draws lands on top; any
        // exception is logged and the frame ends there.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec copies the width's mode and uses the truncated width as its size, so a
        // width of 1080 yields a 1080 by 1080 view.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) scaleToScreen(MeasureSpec.getSize
                (widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
    }


    @Override
    public void setRectMainBitmap(Bitmap sourceBitmap) {
        // The raw bitmap feeds the backdrop, and the prepared one (the same object here) goes to
        // the right meter.
        secondBitmap = sourceBitmap;
        mainBitmap = prepareBitmap(secondBitmap);
        shapeManager.setBitmap(secondBitmap, true);
        rightMeter.setBitmap(mainBitmap);

    }

    @Override
    public int setHeldBitmap(Bitmap sourceBitmap) {
        // The base class gets the prepared bitmap, and the right meter then takes mainBitmap as it
        // stands after that call; the method always returns 1.
        super.setHeldBitmap(prepareBitmap(sourceBitmap));
        rightMeter.setBitmap(mainBitmap);
        return 1;
    }

    @Override
    public void updateTimer(int drawTime, int timerTime) {
        // Converts drawTime by integer division before the layers and the base class get it, so
        // drawTime 5000 with timerTime 2 passes (7, 5) to each layer and 5 to super.
        drawTime = drawTime / 1000;
        bitmapLayer.setSize(drawTime + timerTime, drawTime);
        textLayer.setOrigin(drawTime + timerTime, drawTime);
        leftMeter.setOffset(drawTime + timerTime, drawTime);
        glowEffect.updateTime(drawTime + timerTime, drawTime);
        rightMeter.setOffset(drawTime + timerTime, drawTime);
        super.updateTimer(drawTime, timerTime);


    }

}
