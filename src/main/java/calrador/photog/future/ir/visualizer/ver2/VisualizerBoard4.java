/*
 * Builds and draws a layered 16:9 music-visualizer scene on top of BaseBoard. init sets the canvas
 * size and the visibility flags, then initViews creates every layer: a blurred background, a
 * peak-line renderer, a line indicator, two falling-sprite boards, sticker items held by
 * glowEffect, and three text items. Each frame, onDraw calls drawExtras, which paints those layers
 * in a fixed back-to-front order. Incoming cover bitmaps pass through bitmapCallback to
 * addCoverFrame, which swaps the cover stickers in glowEffect. updateTimer converts milliseconds
 * to seconds and passes the time on to the timed layers.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.animation.AnimationParams;
import app.audio.AppPrefs;
import app.effect.ShadowEffect;
import app.effect.ShadowEffect.StrokeListener;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.falling.SnowFlake;
import app.visualizer.shapes.LineIndicator;
import app.sticker.StickerItem;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;
import app.visualizer.BlurredBitmapRenderer;
import app.visualizer2.PeakLineRenderer;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class VisualizerBoard4 extends BaseBoard {
    /**
     * Visibility switches read by drawExtras; resetFlags gives them their starting values on each
     * init.
     */
    boolean coverReady, textReady, fallingVisible, lineVisible;
    /**
     * Static, so the values are shared by every instance and stay at zero until initViews runs;
     * drawExtras relies on scaledHeight staying zero until then.
     */
    public static float screenWidth = 0;
    public static float screenHeight = 0;
    public static float scaledHeight = 0;

    float fadeLevel = 0;
    Typeface typeface;


    public VisualizerBoard4(Context context) {
        super(context);
    }

    /**
     * Truncates width·9/16 to a whole pixel but returns it as a float, e.g. 1080 gives 607.5,
     * which becomes 607.
     */
    public float heightForWidth(float width) {
        return (int) (width * 9f / 16f);
    }

    /**
     * Identity mapping: the value passed in is used unchanged as the timer's sp text size.
     */
    public float scaleUnit(float unit) {
        return unit;
    }

    /**
     * Single-sprite falling layer built from one heart flake; drawExtras draws it on every frame,
     * unlike fallingBoard.
     */
    public FallingBoard snowLayer;

    /**
     * Uses canvasWidth for several sizes, so init must set canvasWidth before calling this; each
     * layer is created fresh, replacing any from an earlier call.
     */
    public void initViews(long baseTime) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 3, 0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // At a 1080-pixel screen width this gives 607; the later line repeats the same calculation
        // with the same result.
        scaledHeight = heightForWidth(screenWidth);

        needsRedraw = true;

        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        scaledHeight = (int) heightForWidth(screenWidth);
        // The background renderer covers the full scaled 16:9 area and draws from secondBitmap as
        // it stands at this moment.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledHeight * MainVisualizer.sizeScale), secondBitmap);
        ((BlurredBitmapRenderer) shapeManager).motionEnabled = true;
        ((BlurredBitmapRenderer) shapeManager).primaryLayer.setColor(0x28000000);

        glowEffect = new GlowEffect(getContext());

        // Shared by every large cover that addCoverFrame builds, because the callback lambda
        // captures this one object.
        AnimationParams coverParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 0.9f);
        coverParams.setEasing(5);
        coverParams.startTime = baseTime;
        coverParams.enabled = true;

        // Line indicator geometry: width 0.531 and x 0.235 of canvasWidth, height half of
        // scaledHeight, all multiplied by the global size scale.
        int lineWidth = (int) (canvasWidth * 0.531 * MainVisualizer.sizeScale);
        int lineHeight = (int) (scaledHeight * .5F * MainVisualizer.sizeScale);

        int indicatorX = (int) (canvasWidth * .235f * MainVisualizer.sizeScale);
        int strokeWidth = (int) VisualUtils.dpToPx(3f * MainVisualizer.sizeScale);
        AnimationParams lineParams = new AnimationParams(VisualizerVer1.captureInterval / 1000F * (float) 1);
        lineParams.setEasing(5);
        lineParams.enabled = true;
        lineParams.startTime = baseTime;
        // 254 rather than 255 is the opacity handed to the indicator's parameters.
        lineParams.alpha = 254;
        indicator = new LineIndicator(lineParams, getContext(), lineWidth, lineHeight);
        indicator.setPrimaryColor(Color.BLACK);
        indicator.setSecondaryColor(Color.RED);
        indicator.setX(indicatorX);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.setStrokeWidth(strokeWidth);

        AnimationParams fallingParams = new AnimationParams(1f);
        fallingParams.setStartTime(baseTime);
        fallingParams.setEasing(1);
        fallingParams.enabled = true;

        // Both bounds come from the screen, e.g. width 1080 gives scaledHeight 607, minHeight 291
        // and maxHeight 750; the two use different bases, scaledHeight and screenWidth.
        int
                minHeight = (int) (scaledHeight * 0.48f),
                maxHeight = (int) (screenWidth * 0.695f);
        SnowFlake[] starThings = {
                new SnowFlake(getContext(), R.drawable.heart, 8),
        };

        // The config is built disabled, so whether snowLayer's flake spawns depends on that flag
        // being switched on elsewhere.
        BoardConfig config = new BoardConfig(getContext(), 1, 10, 1);
        config.minY = minHeight;
        config.baseY = maxHeight;
        config.maxY = 1;
        config.enabled = false;
        config.startAngle = 50;
        config.spawnExtra = 0;
        config.gravity = 10f;
        config.angleRange = 90;
        snowLayer = new FallingBoard(getContext(), starThings, config);

        SnowFlake[] stars = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        // The variable is reused for a fresh config, so the heart board keeps its own config
        // object.
        config = new BoardConfig(getContext(), 8, 20, 5);
        fallingBoard = new FallingBoard(getContext(), stars, config);

        // Peak renderer area: 0.45 of the width, 0.7 of scaledHeight, offset 0.29 of the width;
        // its constructor takes height before width.
        int bWidth = (int) (screenWidth * 0.45 * MainVisualizer.sizeScale);
        int bHeight = (int) (scaledHeight * .7f * MainVisualizer.sizeScale);
        int bOffset = (int) (screenWidth * 0.29 * MainVisualizer.sizeScale);
        AnimationParams breakParams = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 1.5f);
        breakParams.enabled = true;
        breakParams.setEasing(5);
        breakParams.setStartTime(baseTime);

        bitmapLayer = new PeakLineRenderer(getContext(), bHeight, bWidth, bOffset, 40, breakParams);
        // Progress from the peak renderer drives the speed of fallingBoard through onZoomProgress.
        bitmapLayer.setListener(this::onZoomProgress);
        ((PeakLineRenderer) bitmapLayer).updateStrokeWidth();
        // spread, mode and sizeFactor are set after updateStrokeWidth has already run.
        bitmapLayer.spread = 3;
        ((PeakLineRenderer) bitmapLayer).mirrored4 = true;
        ((PeakLineRenderer) bitmapLayer).showTopDot = true;
        bitmapLayer.mode = 0;
        bitmapLayer.sizeFactor = 0.2f;

        // Both sticker rectangles below share this box: x 0.23 and width 0.54 of canvasWidth, y
        // 0.78 and height 0.11 of scaledHeight.
        int eWidth = (int) (canvasWidth * 0.54 * MainVisualizer.sizeScale);

        int
                eHeight = (int) (scaledHeight * 0.11f * MainVisualizer.sizeScale),
                x = (int) (canvasWidth * 0.23 * MainVisualizer.sizeScale),
                y = (int) (scaledHeight * 0.78 * MainVisualizer.sizeScale);
        AnimationParams mainParams = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 3f);
        mainParams.setStartTime(baseTime);
        mainParams.setEasing(6);
        mainParams.enabled = true;
        // Transparent fill with a 2 dp white stroke, so only the outline shows; its two stroke
        // configs differ only in the from/to window of 500 to 800 on the second.
        StickerItem mainShape = new StickerItem(getContext(), eWidth, y, x, eHeight, 0, mainParams);
        mainShape.setState(new ShadowEffect((int) VisualUtils.dpToPx(30), 9));
        mainShape.shadow.enabled = true;
        mainShape.shadow.setStroke(true, (int) VisualUtils.dpToPx(2), Color.WHITE);
        mainShape.shadow.listener = new StrokeListener(mainShape);
        mainShape.shadow.listener.add(new StrokeListener.Config(300, 4));
        StrokeListener.Config keyframe = new StrokeListener.Config(300, 4);
        keyframe.from = 500;
        keyframe.to = 800;
        mainShape.color = Color.TRANSPARENT;
        mainShape.shadow.listener.add(keyframe);

        AnimationParams mainParams2 = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 1.2f);
        mainParams2.setStartTime(baseTime);
        mainParams2.setEasing(5);
        mainParams2.enabled = true;
        // Uses the same rectangle as mainShape with a dark fill and a matching shadow, on a
        // shorter 1.2-interval animation; both are registered under string tags.
        StickerItem mainShape2 = new StickerItem(getContext(), eWidth, y, x, eHeight, 0, mainParams2);
        mainShape2.setState(new ShadowEffect((int) VisualUtils.dpToPx(30), 9));
        mainShape2.color = Color.parseColor("#353a3d");
        mainShape2.shadow.color = Color.parseColor("#353a3d");
        mainShape2.shadow.enabled = true;

        glowEffect.add(mainShape, "mainShape");
        glowEffect.add(mainShape2, "mainShape2");

        // Each call through bitmapCallback, from setRectMainBitmap or setHeldBitmap, puts three
        // items in glowEffect, each new cover replacing the previous one's. The lambda captures
        // coverParams and baseTime from this call of initViews.
        bitmapCallback = bitmap -> addCoverFrame(coverParams, baseTime, bitmap);

        // One params object is shared by all five gray stars and the download button, so they
        // animate in step.
        AnimationParams standBy = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 1);
        standBy.setStartTime(baseTime);
        standBy.speed = 0.1f;
        standBy.enabled = true;
        standBy.setEasing(5);


        // The five heart animations last 4, 9, 14, 19 and 24 capture intervals, giving each heart
        // its own timing.
        AnimationParams floatingAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 4f);
        floatingAnimation.setStartTime(baseTime);
        floatingAnimation.speed = 0.1f;
        floatingAnimation.enabled = true;
        floatingAnimation.setEasing(5);


        AnimationParams floatingAnimation2 = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 9);
        floatingAnimation2.setStartTime(baseTime);
        floatingAnimation2.speed = 0.1f;
        floatingAnimation2.enabled = true;
        floatingAnimation2.setEasing(5);


        AnimationParams floatingAnimation3 = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 14);
        floatingAnimation3.setStartTime(baseTime);
        floatingAnimation3.speed = 0.1f;
        floatingAnimation3.enabled = true;
        floatingAnimation3.setEasing(5);

        AnimationParams floatingAnimation4 = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 19);
        floatingAnimation4.setStartTime(baseTime);
        floatingAnimation4.speed = 0.1f;
        floatingAnimation4.enabled = true;
        floatingAnimation4.setEasing(5);

        AnimationParams floatingAnimation5 = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 24);
        floatingAnimation5.setStartTime(baseTime);
        floatingAnimation5.speed = 0.1f;
        floatingAnimation5.enabled = true;
        floatingAnimation5.setEasing(5);

        // Five stars in a row at first fractions 0.45 to 0.53 in steps of 0.02, all at 0.81; the
        // hearts below sit on the same five spots.
        StickerItem starGray1 = createBitmapItem(R.drawable.star_gray, 0.45000002f, .81f, 0.02f, 0.02f, "starGray1", standBy);
        StickerItem starGray2 = createBitmapItem(R.drawable.star_gray, .47f, .81f, 0.02f, 0.02f, "starGray2", standBy);
        StickerItem starGray3 = createBitmapItem(R.drawable.star_gray, .49f, .81f, 0.02f, 0.02f, "starGray3", standBy);
        StickerItem starGray4 = createBitmapItem(R.drawable.star_gray, .51f, .81f, 0.02f, 0.02f, "starGray4", standBy);
        StickerItem starGray5 = createBitmapItem(R.drawable.star_gray, 0.53000003f, .81f, 0.02f, 0.02f, "starGray5", standBy);

        StickerItem heart1 = createBitmapItem(R.drawable.heart_gray, 0.45000002f, .81f, .02f, 0.02f, "heart1", floatingAnimation);
        StickerItem heart2 = createBitmapItem(R.drawable.heart_gray, .47f, .81f, .02f, 0.02f, "heart2", floatingAnimation2);
        StickerItem heart3 = createBitmapItem(R.drawable.heart_gray, .49f, .81f, .02f, 0.02f, "heart3", floatingAnimation3);
        StickerItem heart4 = createBitmapItem(R.drawable.heart_gray, .51f, .81f, .02f, 0.02f, "heart4", floatingAnimation4);
        StickerItem heart5 = createBitmapItem(R.drawable.heart_gray, 0.53000003f, .81f, .02f, 0.02f, "heart4", floatingAnimation5);

        // Stars and hearts are added without an explicit tag, unlike the shapes and the download
        // button.
        glowEffect.add(starGray1);
        glowEffect.add(starGray2);
        glowEffect.add(starGray3);
        glowEffect.add(starGray4);
        glowEffect.add(starGray5);

        glowEffect.add(heart1);
        glowEffect.add(heart2);
        glowEffect.add(heart3);
        glowEffect.add(heart4);
        glowEffect.add(heart5);

        StickerItem dloadBtn = createBitmapItem(R.drawable.download_btn, .575f, .688f, .16F, 0.16f, "downloadBtn", standBy);
        glowEffect.add(dloadBtn, "downloadBtn");

        // Three text items, tagged music_title, artist and timer, read the song name from AppPrefs
        // and the two saved names from MainVisualizer as they are when init runs.
        textLayer = new RotatableTextOverlay(getContext());
        // The width uses canvasWidth and the size scale, but the height uses scaledHeight alone.
        int mwidth = (int) (canvasWidth * .45f * MainVisualizer.sizeScale), mheight = (int) (scaledHeight * .65f);
        AnimationParams textParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        textParams.setStartTime(baseTime);
        textParams.setEasing(1);
        textParams.enabled = true;
        TextItem modeItem = new TextItem(getContext(), AppPrefs.instance.getSongName(), mwidth, mheight, 0, textParams);
        modeItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 8f);
        modeItem.style.color = Color.parseColor("#99FFFFFF");
        modeItem.style.align = Paint.Align.LEFT;
        modeItem.style.fontName = "gothic.ttf";
        modeItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/gothic.ttf");
        modeItem.setTag("music_title");
        textLayer.addItem(modeItem);

        mwidth = (int) (canvasWidth * .445f * MainVisualizer.sizeScale);
        mheight = (int) (scaledHeight * .6f);
        AnimationParams textParams2 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        textParams2.setStartTime(baseTime);
        textParams2.setEasing(2);
        textParams2.enabled = true;
        TextItem authorItem = new TextItem(getContext(), MainVisualizer.savedNameTwo, mwidth, mheight, 0, textParams2);
        authorItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 15f);
        authorItem.style.color = Color.WHITE;
        authorItem.style.align = Paint.Align.LEFT;
        authorItem.style.fontName = "gothic.ttf";
        authorItem.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/gothic.ttf");
        authorItem.setTag("artist");
        textLayer.addItem(authorItem);

        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        timerParams.setEasing(1);
        timerParams.enabled = true;
        timerParams.setStartTime(baseTime);
        // Timer box from the screen width, 0.735, and scaledHeight, 0.48, with no size scale
        // applied.
        int tHeight = (int) (scaledHeight * .48f),
        tWidth = (int) (screenWidth * .735f);
        TextItem timerItem = new TextItem(getContext(), MainVisualizer.savedNameOne, tWidth, tHeight, 0, timerParams);
        timerItem.style.color = Color.WHITE;
        timerItem.style.textSize = (int) VisualUtils.spToPx(getContext(), scaleUnit(7));
        timerItem.style.align = Paint.Align.CENTER;
        timerItem.setTag("timer");
        textLayer.addItem(timerItem);

    }

    /**
     * Called from init before initViews; fallingVisible starts false, so fallingBoard stays hidden
     * until the flag is turned on.
     */
    public void resetFlags() {
        coverReady = true;
        textReady = true;
        fallingVisible = false;
        lineVisible = true;
    }


    @Override
    public void onZoomProgress(float progress) {
        // Receives the progress value from the peak renderer's listener and uses it as
        // fallingBoard's speed.
        fallingBoard.setSpeed(progress);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        // The overlay is drawn even before initViews; everything else waits until scaledHeight has
        // been computed.
        drawOverlay(canvas);
        if (scaledHeight > 0) {
            // Painter's order: each later call paints over the earlier ones, so the text, falling
            // sprites and lyrics end up on top.
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);

            glowEffect.draw(canvas);

            bitmapLayer.draw(canvas);

            if (lineVisible) indicator.draw(canvas);
            textLayer.draw(canvas);
            // fallingBoard is drawn only when fallingVisible is set, while snowLayer is drawn on
            // every frame.
            if (fallingVisible) fallingBoard.draw(canvas);
            snowLayer.draw(canvas);
            // lyrics may be null and is then skipped.
            if (lyrics != null) lyrics.draw(canvas);
        }

    }

    @Override
    public void onPrepare() {
        // Resizes the background to the full scaled area using secondBitmap; this and the calls
        // below use layers created in initViews, so init must run first.
        shapeManager.resize(1f * MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * 1f * MainVisualizer.sizeScale), (int) (scaledHeight * 1f * MainVisualizer.sizeScale), secondBitmap);
        fallingBoard.loadBitmaps();
        snowLayer.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int baseTime) {
        super.init(baseTime);
        // Canvas height follows heightForWidth, e.g. width 1920 gives 1080.
        canvasWidth = (int) VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) heightForWidth(canvasWidth);
        // Logs canvasWidth next to the static scaledHeight, which still holds the previous value
        // because initViews has not run yet.
        VisualUtils.logDebug(canvasWidth + " o_o " + scaledHeight);

        resetFlags();
        initViews(baseTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Board layers draw before the superclass, so the base drawing lands on top; any
            // exception is logged and the rest of that frame is skipped.
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height always follows the width at 16:9 and reuses the width spec's mode, so the
        // parent's height request is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (heightForWidth(width));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec)));
    }

    private void addCoverFrame(AnimationParams params, long baseTime, Bitmap bitmap) {
        // Large cover from the new bitmap with shadow radius width/2.5, e.g. width 500 gives 200;
        // replaceItem is keyed by the item's own tag.
        StickerItem newItem = createBitmapItemFromBitmap(bitmap, .23f, .11f, .54f, .54f, "roundTopHalfCircleCover", params);
        ShadowEffect effect = new ShadowEffect((int) VisualUtils.dpToPx(30), 10);
        effect.radius = newItem.width / 2.5f;
        newItem.applyState(effect);
        glowEffect.replaceItem(newItem, newItem.getTag());

        AnimationParams covexParams = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 1.3f);
        covexParams.setStartTime(baseTime);
        covexParams.setEasing(1);

        // covexParams is enabled only after this item is built, so the enabled flag is set on a
        // params object the item already holds.
        newItem = createBitmapItemFromBitmap(bitmap, .238f, .523f, .2f, 0.2f, "mini_cover", covexParams);
        covexParams.enabled = true;
        ShadowEffect effect2 = new ShadowEffect((int) VisualUtils.dpToPx(30), 0);
        newItem.applyState(effect2);
        glowEffect.replaceItem(newItem, newItem.getTag());

        AnimationParams heart01 = new AnimationParams(VisualizerVer1.captureInterval / 1000F * 1.5f);
        heart01.setStartTime(baseTime);
        heart01.speed = 1f;
        heart01.enabled = true;
        heart01.setEasing(5);


        // Created with tag heart1, but stored under cover_heart, so it does not use the key of the
        // floating heart from initViews.
        StickerItem item = createBitmapItem(R.drawable.heart, 0.690f, 0.450f, 0.02f, 0.02f, "heart1", heart01);

        glowEffect.replaceItem(item, "cover_heart");

    }


    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // bitmapCallback is assigned in initViews, so this needs init to have run; the cover
        // stickers are rebuilt before the board's bitmap fields change.
        bitmapCallback.onBitmap(bitmap);
        secondBitmap = bitmap;
        mainBitmap = bitmap;
        // The same bitmap becomes the main bitmap, secondBitmap and the blurred background, so all
        // three show the current cover.
        shapeManager.setBitmap(bitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap image) {
        VisualUtils.logDebug("cover set");
        // The return value is always 1, whatever image is passed.
        int flag = 1;
        bitmapCallback.onBitmap(image);
        super.setHeldBitmap(image);
        return flag;
    }

    @Override
    public void updateTimer(int time, int songTime) {
        // Converts milliseconds to seconds, e.g. time 65000 and songTime 10 give 65, and the
        // layers receive 75 and 65.
        time /= 1000;
        bitmapLayer.setSize(songTime + time, time);
        textLayer.setOrigin(songTime + time, time);
        glowEffect.updateTime(songTime + time, time);
        // The superclass gets the time already in seconds, not the milliseconds that came in.
        super.updateTimer(time, songTime);
    }
}
