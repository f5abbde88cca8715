/*
 * Renders a 16:9 music-visualizer board on an Android view. Its layers are a blurred background
 * from the current cover bitmap, a snowfall layer, animated stickers (pad, cover art, player
 * buttons, hearts), a white line renderer, a progress indicator, and title, artist and timer text.
 * init sizes the canvas from the screen width, then calls initScene, which builds the layers with
 * animations starting at the given offset; onPrepare and updateTimer then work on those same
 * layers. Each new cover bitmap goes into the blurred renderer and is rebuilt into two cover
 * stickers through a callback. The speed the line renderer reports sets how fast the snow falls,
 * and onMeasure keeps the view's height at 9/16 of its width.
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

import app.visualizer.BaseVisualizerRenderer;
import app.visualizer.BlurredBitmapRenderer;

import app.sticker.StickerItem;

import app.effect.ShadowEffect;

import app.falling.FallingBoard;

import app.visualizer2.LineRenderer2;

import app.visualizer.shapes.LineIndicator;

import app.visualizer.text.RotatableTextOverlay;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.videoencoder.VisualUtils;

import app.animation.AnimationParams;

public class man extends BaseBoard {
    boolean stickersEnabled;
    /**
     * These are static, so every instance shares the last screen size read; scaledWidth is the
     * 16:9 height derived from screenWidth and stays 0 until initScene sets it, which drawExtras
     * uses as its guard.
     */
    public static float screenWidth, screenHeight, scaledWidth;
    Typeface typeface;
    private Bitmap scaledBitmap;

    public man(Context context) {
        super(context);
    }

    public man(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Adds the small and the large cover stickers built from the given bitmap
    private void addCoverStickers(long offset, Bitmap bitmap) {
        // The small cover uses animation type 3 like the pad, with an offset of 10% of
        // scaledWidth, e.g. 60 px when scaledWidth is 607. Both stickers start at the initScene
        // offset, not at the moment the bitmap arrives.
        AnimationParams smallerParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 1.0f);
        float startTime = offset;
        smallerParams.setStartTime(startTime);
        smallerParams.speed = 0.3f;
        smallerParams.setType(3);
        smallerParams.enabled = true;
        smallerParams.offset = (int) (scaledWidth * 0.1f);
        StickerItem smallerCover = createBitmapItemFromBitmap(bitmap, 0.25f, 0.55f, 0.2f, 0.2f, "fullSmallerCover", smallerParams);
        smallerCover.setState(new ShadowEffect(30, 5));
        glowEffect.replaceItem(smallerCover, smallerCover.getTag());

        AnimationParams coverParams = new AnimationParams(1.0f);
        coverParams.setStartTime(startTime);
        coverParams.setType(1);
        coverParams.enabled = true;
        StickerItem cover = createBitmapItemFromBitmap(bitmap, 0.25f, 0.1f, 0.5f, 0.5f, "cover", coverParams);
        ShadowEffect coverShadow = new ShadowEffect(30, 4);
        // The shadow radius follows the new sticker's own width instead of a fixed value, e.g. 270
        // for a 540-wide cover.
        coverShadow.radius = cover.width / 2.0f;
        cover.setState(coverShadow);
        glowEffect.replaceItem(cover, cover.getTag());
    }

    private void onSpeedChange(float speed) {
        onZoomProgress(speed);
    }

    /**
     * Returns the bitmap unchanged; setRectMainBitmap and setHeldBitmap pass every incoming bitmap
     * through it, so an override here changes what becomes mainBitmap and what the base class
     * holds.
     */
    public Bitmap adjustBitmap(Bitmap value) {
        return value;
    }

    /**
     * Truncates to a whole number before returning a float, so 1080 gives 607.5 cut to 607.0; both
     * the canvas height and scaledWidth come from here.
     */
    public float computeHeight(float width) {
        return (int) (width * 9f / 16f);
    }

    /**
     * Returns size unchanged; in this class only the timer text's size goes through it.
     */
    public float adjustSize(int width, float size) {
        return size;
    }

    public void initScene(long offset) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 4, 0);
        analyzerConfig.rawOutput = false;

        // Each scene build overwrites the shared static screen size.
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());

        scaledWidth = computeHeight(screenWidth);
        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Homa.ttf");
        scaledWidth = (int) this.computeHeight(screenWidth);
        // shape
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledWidth * MainVisualizer.sizeScale), secondBitmap);
        // Every bitmap delivered through setRectMainBitmap or setHeldBitmap runs this callback, so
        // each new cover replaces the previous one's two cover stickers. offset is captured from
        // this initScene call.
        bitmapCallback = bitmap -> {
            addCoverStickers(offset, bitmap);
        };

        float scaledInterval = VisualizerVer1.captureInterval / 1000 * 2.2f;
        AnimationParams animationParams = new AnimationParams(scaledInterval);
        animationParams.setStartTime(offset);
        animationParams.setType(3);
        animationParams.enabled = true;
        animationParams.offset = (int) (scaledWidth * 0.1f);
        animationParams.speed = 0.6f;
        // The pad's bounds come from the static canvasWidth, which init sets just before calling
        // initScene. With canvasWidth 1080 this gives x 324, y 216 and right 486, and height is
        // 55% of scaledWidth, 333 when scaledWidth is 607.
        int x = (int) (BaseBoard.canvasWidth * 0.5f - BaseBoard.canvasWidth * 0.2f);
        int y = (int) (BaseBoard.canvasWidth * 0.2f);
        int right = (int) (BaseBoard.canvasWidth * 0.25f + BaseBoard.canvasWidth * 0.2f);
        int height = (int) (scaledWidth * 0.55f);
        StickerItem item = new StickerItem(getContext(), x,
                y, right, height, 0, animationParams);

        ShadowEffect shadow = new ShadowEffect(30, 6);
        item.shadow = shadow;
        shadow.enabled = true;
        shadow.radius = 6;
        // The color string is read as alpha plus RGB, giving a partly transparent black shadow.
        shadow.color = Color.parseColor("#6D000000");
        item.setTag("pad");
        glowEffect.add(item, item.getTag());
        // pad

        AnimationParams animationParams0 = new AnimationParams(2f);
        animationParams0.setType(3);
        animationParams0.startTime = offset;
        animationParams0.enabled = true;

        // The indicator's y mixes scaledWidth and canvasWidth: with 607 and 1080 it is 60 + 270 =
        // 330. Its x and width scale with sizeScale, so at sizeScale 1 and width 1080 it starts at
        // 275 and spans 529 px.
        int indicatorY = (int) (scaledWidth * 0.1f + BaseBoard.canvasWidth * 0.25f);
        int pageIndicatorX = (int) (0.255f * screenWidth * MainVisualizer.sizeScale);
        int pageIndicatorWidth = (int) (0.49f * screenWidth * (float) MainVisualizer.sizeScale);
        // The stroke thickness is 4 dp times sizeScale, converted to pixels and truncated.
        int pageIndicatorHeight = (int) VisualUtils.dpToPx((float) MainVisualizer.sizeScale * 4f);

        float scaledAnimInterval = VisualizerVer1.captureInterval / 1000f * 2f;
        AnimationParams buttonParams = new AnimationParams(scaledAnimInterval);
        buttonParams.setStartTime(offset);
        // The three player buttons share this type 4 animation, lasting twice the capture interval
        // in seconds.
        buttonParams.setType(4);

        // player buttons
        StickerItem pauseItem = createBitmapItem(2131231206, 0.57f, 0.76f, 0.02f, 0.02f, "pauseProp", buttonParams);
        // Backward, pause and forward sit left to right at 0.54, 0.57 and 0.60 on the same 0.76
        // row, each with 0.02 for both size arguments.
        StickerItem forwardItem = createBitmapItem(2131231005, 0.6f, 0.76f, 0.02f, 0.02f, "forwardProp", buttonParams);
        StickerItem backwardItem = createBitmapItem(2131230865, 0.54f, 0.76f, 0.02f, 0.02f, "backwardProp", buttonParams);
        pauseItem.isControl = true;
        forwardItem.isControl = true;
        backwardItem.isControl = true;
        glowEffect.add(pauseItem);
        glowEffect.add(forwardItem);
        glowEffect.add(backwardItem);

        // The five hearts get animation lengths of 4, 9, 14, 19 and 24 capture-interval units,
        // stepping by 5, so with one shared start offset their timings are staggered left to
        // right.
        scaledAnimInterval = VisualizerVer1.captureInterval / 1000f * 4f;
        AnimationParams ap = new AnimationParams(scaledAnimInterval);
        ap.setStartTime(offset);
        ap.speed = .1f;
        ap.enabled = true;
        ap.setType(5);

        scaledAnimInterval = VisualizerVer1.captureInterval / 1000f * 9f;
        AnimationParams ap2 = new AnimationParams(scaledAnimInterval);
        ap2.setStartTime(offset);
        ap2.speed = .1f;
        ap2.enabled = true;
        ap2.setType(5);

        scaledAnimInterval = VisualizerVer1.captureInterval / 1000f * 14f;
        AnimationParams ap3 = new AnimationParams(scaledAnimInterval);
        ap3.setStartTime(offset);
        ap3.speed = .1f;
        ap3.enabled = true;
        ap3.setType(5);

        scaledAnimInterval = VisualizerVer1.captureInterval / 1000f * 19f;
        AnimationParams ap4 = new AnimationParams(scaledAnimInterval);
        ap4.setStartTime(offset);
        ap4.speed = .1f;
        ap4.enabled = true;
        ap4.setType(5);

        scaledAnimInterval = VisualizerVer1.captureInterval / 1000f * 24f;
        AnimationParams ap5 = new AnimationParams(scaledAnimInterval);
        ap5.setStartTime(offset);
        ap5.speed = .1f;
        ap5.enabled = true;
        ap5.setType(5);
        StickerItem item1 = createBitmapItem(R.drawable.fav, 0.46f, 0.85f, 0.02f, 0.02f, "heart1", ap);
        StickerItem item2 = createBitmapItem(R.drawable.fav, 0.49f, 0.85f, 0.02f, 0.02f, "heart2", ap2);
        StickerItem item3 = createBitmapItem(R.drawable.fav, .52f, 0.85f, 0.02f, 0.02f, "heart3", ap3);
        StickerItem item4 = createBitmapItem(R.drawable.fav, .55f, 0.85f, 0.02f, 0.02f, "heart4", ap4);
        StickerItem item5 = createBitmapItem(R.drawable.fav, .58f, 0.85f, 0.02f, 0.02f, "heart4", ap5);
        glowEffect.add(item1);
        glowEffect.add(item2);
        glowEffect.add(item3);
        glowEffect.add(item4);
        glowEffect.add(item5);

        AnimationParams animationParams1 = new AnimationParams(1f);
        animationParams1.setType(5);
        animationParams1.enabled = true;
        animationParams1.startTime = offset;
        animationParams1.opacity = 254;

        // The indicator is built with the computed width and y, then moved to pageIndicatorX;
        // drawExtras draws it only while indicatorEnabled is true.
        indicator = new LineIndicator(animationParams1, getContext(), pageIndicatorWidth, indicatorY);
        indicator.setPrimaryColor(Color.parseColor("#e1e1e1"));
        indicator.setSecondaryColor(Color.parseColor("#FFFFFF"));
        indicator.setX(pageIndicatorX);
        indicator.primaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.SQUARE);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth(pageIndicatorHeight);

        //================
        animationParams = new AnimationParams(1f);
        animationParams.setStartTime(offset);
        animationParams.setType(1);
        animationParams.enabled = true;

        // y is reused here for the picture's top and is based on screenWidth rather than
        // scaledWidth.
        y = (int) (0.1f * screenWidth * MainVisualizer.sizeScale);
        int padding = (int) (0.02f * scaledWidth * MainVisualizer.sizeScale);
        int pictureWidth = (int) (0.8f * screenWidth * MainVisualizer.sizeScale);
        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.smaller_cover);
        // Keeps the source aspect ratio: a 400 x 300 drawable scaled to an 864 px width gives 300
        // * 864 / 400 = 648 px high.
        int bitmapHeight = (int) (((float) (pic.getHeight() * pictureWidth)) / (float) pic.getWidth());

        scaledBitmap = Bitmap.createScaledBitmap(pic, pictureWidth, bitmapHeight, true);
        item = new StickerItem(getContext(), scaledBitmap, y, R.drawable.smaller_cover, padding, 0, buttonParams, pictureWidth, bitmapHeight);
        item.shadow.setStroke(true, (int) VisualUtils.dpToPx(3), Color.BLACK, 10, 2);

        // The falling layer's argument is 5 dp converted and truncated to pixels, then scaled by
        // sizeScale.
        fallingBoard = new FallingBoard(getContext(), (int) ((int) VisualUtils.dpToPx(5f) * MainVisualizer.sizeScale));

        // channel placeholder
        int placeholderWidth = (int) (screenWidth * 0.25 * MainVisualizer.sizeScale);
        // The line renderer's box is a quarter of the screen width wide and half of it high, both
        // scaled by sizeScale, e.g. 270 by 540 at width 1080 and scale 1.
        int placeholderHeight = (int) (screenWidth * 0.5 * MainVisualizer.sizeScale);

        animationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 3.2f);
        animationParams.enabled = true;
        animationParams.setType(1);
        animationParams.setStartTime(offset);

        // Its vertical argument is indicatorY less the indicator's stroke height, so moving the
        // indicator moves the renderer too.
        LineRenderer2 lineRenderer = new LineRenderer2(getContext(),
                indicatorY - pageIndicatorHeight, placeholderWidth, placeholderHeight, 90, animationParams);
        // lineRenderer and bitmapLayer refer to the same object; the settings below go through
        // bitmapLayer, which updateTimer and drawExtras also use.
        bitmapLayer = lineRenderer;
        lineRenderer.boostHighs = true;
        lineRenderer.showTopCap = true;

        // Every speed the renderer reports reaches fallingBoard through onSpeedChange and
        // onZoomProgress.
        lineRenderer.setListener(this::onSpeedChange);
        bitmapLayer.spread += 3;
        bitmapLayer.colors.color = Color.parseColor("#FFFFFF");
        bitmapLayer.applyColor();
        bitmapLayer.mode = 0;
        bitmapLayer.sizeFactor = 0.2f;

        textLayer = new RotatableTextOverlay(getContext());

        scaledAnimInterval = VisualizerVer1.captureInterval / 1000 * 3;
        AnimationParams ap0 = new AnimationParams(scaledAnimInterval);
        ap0.setStartTime(offset);
        ap0.setType(5);
        ap0.enabled = true;
        y = (int) (scaledWidth * 0.69f);
        x = (int) (screenWidth * 0.46f);
        // The title starts with savedNameOne at 46% of the screen width and 69% of scaledWidth;
        // the artist item shares that x and sits just above it, at 65%.
        TextItem textItem = new TextItem(getContext(), MainVisualizer.savedNameOne, x, y, 0, ap0);

        textItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 11);
        textItem.style.color = (Color.parseColor("#ffffff"));
        textItem.style.align = (Paint.Align.LEFT);

        textItem.style.fontName = ("carbon bl.ttf");
        textItem.style.typeface = (Typeface.createFromAsset(getContext().getAssets(), "typefaces/Thrive Xmas.ttf"));
        textItem.setTag("music_title");
        textLayer.addItem(textItem);

        scaledAnimInterval = VisualizerVer1.captureInterval / 1000 * 3;
        AnimationParams ap1 = new AnimationParams(scaledAnimInterval);
        ap1.setType(5);
        ap1.enabled = true;
        ap1.setStartTime(offset);
        y = (int) (scaledWidth * 0.88f);
        x = (int) (screenWidth * 0.65f);
        // The timer item also starts with savedNameOne as its text, placed lower and further right
        // at 65% of the width and 88% of scaledWidth.
        textItem = new TextItem(getContext(), MainVisualizer.savedNameOne, x, y, 0, ap1);

        textItem.style.color = Color.parseColor("#ffffff");
        // adjustSize returns 10 unchanged, so the timer is 10 sp against 11 sp for the title and
        // artist.
        textItem.style.textSize = (int) VisualUtils.spToPx(getContext(), this.adjustSize((int) screenWidth, 10));
        textItem.style.align = Paint.Align.LEFT;
        textItem.setTag("timer");
        textLayer.addItem(textItem);

        ap1 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        ap1.setStartTime(offset);
        ap1.setType(5);
        ap1.enabled = true;

        y = (int) (scaledWidth * 0.65f);
        x = (int) (screenWidth * 0.46f);
        textItem = new TextItem(getContext(), MainVisualizer.savedNameTwo, x, y, 0, ap1);

        textItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 11);
        textItem.style.color = (Color.WHITE);
        textItem.style.align = (Paint.Align.LEFT);

        textItem.style.fontName = ("carbon bl.ttf");
        textItem.style.typeface = (Typeface.createFromAsset(getContext().getAssets(), "typefaces/Thrive Xmas.ttf"));

        // The tags music_title, timer and artist name the three text items held in textLayer.
        textItem.setTag("artist");
        textLayer.addItem(textItem);
    }

    public void setStickersEnabledFlags() {
        // Turns on the snowfall, line renderer and indicator flags that drawExtras checks; init
        // calls this before initScene.
        stickersEnabled = true;
        lineEnabled = true;
        fallingEnabled = true;
        indicatorEnabled = true;
    }

    @Override
    public void onZoomProgress(float filterScale) {
        // The speed the line renderer reports becomes the snow's falling speed.
        fallingBoard.setSpeed(filterScale);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        // drawOverlay runs on every frame, even before initScene has set scaledWidth.
        drawOverlay(canvas);
        // Until scaledWidth becomes positive, only the overlay is drawn.
        if (scaledWidth > 0) {
            canvas.drawColor(Color.parseColor("#212121"));

            // Layers are painted back to front: background renderer, snowfall, stickers, line
            // renderer, indicator, text, then lyrics on top; reordering these calls changes what
            // covers what.
            BaseVisualizerRenderer renderer = shapeManager;
            renderer.draw(canvas);

            if (fallingEnabled)
                fallingBoard.draw(canvas);

            glowEffect.draw(canvas);

            if (lineEnabled)
                bitmapLayer.draw(canvas);

            if (indicatorEnabled)
                indicator.draw(canvas);
            textLayer.draw(canvas);
            if (lyrics != null)
                lyrics.draw(canvas);
        }
    }

    @Override
    public void onPrepare() {
        // This relies on initScene having created shapeManager, fallingBoard, indicator and
        // the layers.
        BaseVisualizerRenderer layer = shapeManager;
        // Resizes the background renderer to screenWidth and scaledWidth times sizeScale with the
        // latest secondBitmap, the same bounds initScene gave it.
        layer.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledWidth * MainVisualizer.sizeScale), secondBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // secondBitmap is stored before shapeManager.setBitmap and the callback run, so both see
        // the new cover; mainBitmap gets the adjustBitmap result, the same bitmap in this class.
        secondBitmap = bitmap;
        mainBitmap = adjustBitmap(bitmap);
        shapeManager.setBitmap(secondBitmap, true);
        // Relies on initScene having set bitmapCallback; each call rebuilds the cover stickers.
        bitmapCallback.onBitmap(bitmap);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        // The base class receives the adjusted bitmap while the callback gets the original;
        // adjustBitmap returns its input, so here they are the same object. The method returns 1
        // on every call.
        super.setHeldBitmap(adjustBitmap(bitmap));
        bitmapCallback.onBitmap(bitmap);
        return 1;
    }

    @Override
    public void init(int offset) {
        super.init(offset);
        // canvasWidth and canvasHeight must be set before initScene, since it positions the pad
        // and indicator from canvasWidth; at width 1080 the height is 607.
        canvasWidth = VisualUtils.getScreenWidth(getContext());

        canvasHeight = (int) computeHeight(canvasWidth);

        VisualUtils.logDebug(canvasWidth + " o_o " + scaledWidth);
        setStickersEnabledFlags();
        initScene(offset);
    }

    @Override
    public void updateTimer(int progress, int userOffset) {
        // Converts milliseconds to whole seconds by integer division, e.g. 12345 becomes 12. The
        // layers get progress plus userOffset and plain progress, and the base class also receives
        // the value in seconds.
        progress = progress / 1000;
        bitmapLayer.setSize(progress + userOffset, progress);
        textLayer.setOrigin(progress + userOffset, progress);
        glowEffect.updateTime(progress + userOffset, progress);
        super.updateTimer(progress, userOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawExtras runs before super.onDraw, so anything the base class draws lands on top. An
        // exception is logged and the frame stays as far as it got, instead of propagating out of
        // onDraw.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at 9/16 of the offered width, e.g. 720 gives 405, and the new spec
        // reuses the width's measure mode.
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        int screenHeight = (int) computeHeight(screenWidth);
        VisualUtils.logDebug("screen " + screenHeight);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
