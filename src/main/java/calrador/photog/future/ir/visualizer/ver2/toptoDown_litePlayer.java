/*
 * Builds and draws a square music-visualizer board from several layers: a blurred cover
 * background, falling snow, two shapes, a masked cover, playback-control stickers, a line
 * spectrum, a progress line and song text. init makes the canvas a square as wide as the screen
 * and turns the layers on. It then calls initLayout, which creates each layer and starts every
 * animation at the value init received. The cover setters send the raw cover to the background and
 * the mini cover, and a masked copy to the bottom shape. The line spectrum's listener sets the
 * snow speed through onZoomProgress.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.animation.AnimationParams;
import app.visualizer.BlurredBitmapRenderer;
import app.audio.AppPrefs;
import app.audio.BitmapEffects;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.falling.SnowFlake;
import app.visualizer2.LineRenderer2;
import app.sticker.StickerItem;
import app.visualizer.text.TextItem;
import app.visualizer.text.TextStyle;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class toptoDown_litePlayer extends BaseBoard {
    /**
     * lineVisible, fallingVisible and indicatorVisible decide in drawExtras whether their layers
     * are painted; enableLayers sets all four to true during init.
     */
    boolean ready, lineVisible, fallingVisible, indicatorVisible;
    float speedFactor;
    /**
     * Static, so every instance of this class shares these values and the last initLayout call
     * sets them; scaledHeight stays 0 until initLayout runs, and until then drawExtras paints only
     * the overlay.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float scaledHeight;
    Typeface customTypeface;
    public BaseShape topBar;
    public BaseShape bottomBar;
    float offset = 0.0F;

    public toptoDown_litePlayer(Context context) {
        super(context);
    }

    // Rebuilds the mini cover sticker from the given bitmap.
    private void updateMiniCover(AnimationParams params, Bitmap bitmap) {
        // The numbers are passed as fractions: position 0.2, 0.55 and size 0.17 by 0.17. The
        // sticker is tagged mini_cover and handed to glowEffect.replaceItem under that tag.
        StickerItem miniCover = createBitmapItemFromBitmap(bitmap, 0.2f, 0.55f, 0.17f, 0.17f, "mini_cover", params);
        glowEffect.replaceItem(miniCover, miniCover.getTag());
    }

    public Bitmap applyMask(Bitmap src) {
        // A null source returns null without decoding anything; otherwise the mask_1 drawable is
        // decoded again on every call and BitmapEffects combines it with the source.
        if (src == null) {
            return null;
        }
        BitmapEffects bitmapEffects = new BitmapEffects();
        return bitmapEffects.applyMask(src, BitmapFactory.decodeResource(getResources(), R.drawable.mask_1));
    }


    public float scaleDimen(float f) {
        // Returns f truncated toward zero, so 1080.6 gives 1080; multiplying by 3 and dividing by
        // 3 leaves the value as it was apart from float rounding. Callers use it to make the
        // height equal the width.
        return (int) ((3 * f) / 3);
    }

    public float keepValue(int i, float f) {
        // Ignores i and returns f unchanged, so the timer text stays 11 sp at any screen width.
        return f;
    }

    public void initLayout(long j) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 6, 0);
        analyzerConfig.rawOutput = false;

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        scaledHeight = scaleDimen(screenWidth);

        needsRedraw = true;
        customTypeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        // Recomputed from the width, so the board height equals the screen width truncated to an
        // int.
        scaledHeight = (int) scaleDimen(screenWidth);
        // The blurred background covers the whole square at sizeScale and is built from
        // secondBitmap as it stands now; setRectMainBitmap supplies the cover later.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (scaledHeight * MainVisualizer.sizeScale), secondBitmap);
        ((BlurredBitmapRenderer) shapeManager).motionEnabled = true;
        glowEffect = new GlowEffect(getContext());

        // Every animation below starts at this time, which is the int that init received.
        float f6 = (float) j;

        AnimationParams animationParams2 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 1.8f);
        animationParams2.setType(3);
        animationParams2.setDistance((int) (screenWidth * 0.15f * MainVisualizer.sizeScale));
        animationParams2.startTime = f6;
        animationParams2.enabled = true;

        ShadowEffect shadowEffect = new ShadowEffect((int) VisualUtils.dpToPx(25), 1, Color.argb(255, 255, 255, 255));
        // At screenWidth 1080 and sizeScale 1 this passes 162, 388, 756 and 410, with a 25 dp
        // white shadow.
        topBar = new ShapeItem(animationParams2, (int) (screenWidth * 0.15f * MainVisualizer.sizeScale),
                (int) (scaledHeight * 0.36f * MainVisualizer.sizeScale), (int) (screenWidth * 0.7f * MainVisualizer.sizeScale), (int) (screenWidth * 0.38f * MainVisualizer.sizeScale), shadowEffect);

        VisualUtils.logDebug("test ok " + screenWidth);

        // At 1080 wide and sizeScale 1 this gives an 864 by 864 bitmap shape placed from 108, 194,
        // filled with mainBitmap as it is now; the cover setters later give it the masked cover.
        final int diam9 = (int) (screenWidth * 0.8f * MainVisualizer.sizeScale);

        int e9 = (int) (0.1f * screenWidth * MainVisualizer.sizeScale);
        int f9 = (int) (scaledHeight * 0.18f * MainVisualizer.sizeScale);

        AnimationParams animationParams3 = new AnimationParams(2);
        animationParams3.setType(5);
        animationParams3.startTime = f6;
        animationParams3.enabled = true;

        bottomBar = new ShapeItem(animationParams3, e9, f9, diam9, diam9, mainBitmap, new ShadowEffect(20 * 2, 1));

        VisualUtils.logDebug("test ok " + screenWidth + " " + MainVisualizer.sizeScale + " " + e9);

        float x_zoomFrame = 0.91f * screenWidth;
        int zoomLineY = (int) (0.005f * scaledHeight * MainVisualizer.sizeScale);
        int zoomLineWidth = (int) (screenWidth * 1f * MainVisualizer.sizeScale);
        int strokeWidthDP = (int) VisualUtils.dpToPx(1.2f * MainVisualizer.sizeScale);

        AnimationParams animationParams11 = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        animationParams11.setType(2);
        animationParams11.enabled = true;
        animationParams11.startTime = f6;
        animationParams11.alpha = 254;
        // A full-width line indicator; setX receives the value held in zoomLineY,
        // setEnabled(false) switches it off and its stroke is 1.2 dp scaled.
        indicator = new LineIndicator(animationParams11, getContext(), zoomLineWidth, (int) (x_zoomFrame * MainVisualizer.sizeScale));
        indicator.setPrimaryColor(Color.parseColor("#A8FFFFFF"));
        indicator.setSecondaryColor(Color.WHITE);
        indicator.setX(zoomLineY);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth(strokeWidthDP);


        AnimationParams animationParams12 = new AnimationParams(1);
        animationParams12.setStartTime(f6);

        animationParams12.setType(1);
        animationParams12.enabled = true;

        AnimationParams animationParams14 = new AnimationParams((((float) VisualizerVer1.captureInterval) / 1000) * 2.2f);
        animationParams14.setStartTime(f6);
        animationParams14.setType(4);
        SnowFlake[] snowFlakes = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        // onZoomProgress later sets this board's speed from the spectrum listener.
        fallingBoard = new FallingBoard(getContext(), snowFlakes, new BoardConfig(getContext(), 8, 20, 5));

        int e3b = (int) (scaledHeight * 0.92f * MainVisualizer.sizeScale);
        int f3b = (int) (screenWidth * 0.005 * MainVisualizer.sizeScale);
        int a3b = (int) (screenWidth * 1.04 * MainVisualizer.sizeScale);

        AnimationParams animationParams4 = new AnimationParams((((float) VisualizerVer1.captureInterval / 1000) * 1.5f));
        animationParams4.enabled = true;
        animationParams4.setType(5);
        animationParams4.setStartTime(f6);
        // A line spectrum placed at 0.92 of the height; at 1080 wide its layout arguments are 993,
        // 5 and 1123, then 90. Its listener sends progress values to onZoomProgress, so the snow
        // speed follows this layer.
        bitmapLayer = new LineRenderer2(getContext(), e3b, f3b, a3b, 90, animationParams4);
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.spread = 10;
        bitmapLayer.mode = 2;
        bitmapLayer.sizeFactor = 0.2f;
        ((LineRenderer2) bitmapLayer).invert = true;
        // Assigned here, so setRectMainBitmap and setHeldBitmap may run only after initLayout;
        // each cover change rebuilds the mini cover with animationParams14.
        bitmapCallback = bitmap -> updateMiniCover(animationParams14, bitmap);

        float f12 = (screenWidth / 2) * MainVisualizer.sizeScale;

        float d12 = scaledHeight * 0.84f;
        float h12 = screenWidth * 0.045f;
        int d12a = (int) (d12 * MainVisualizer.sizeScale);
        int h12a = (int) (h12 * MainVisualizer.sizeScale);
        // The three control icons share one size and one row. At 1080 wide and sizeScale 1 the
        // size is 48 and the row is 907, with p31 at x 540, next at 540 + 64 = 604 and previous at
        // 540 - 64 = 476.
        Bitmap bitmap12a = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.p31), h12a, h12a, true);
        Bitmap bitmap12b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_next), h12a, h12a, true);
        Bitmap bitmap12c = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_prev), h12a, h12a, true);

        StickerItem item = new StickerItem(getContext(), bitmap12a, (int) f12, R.drawable.p31, d12a, 0, animationParams14, h12a, h12a);
        StickerItem item1 = new StickerItem(getContext(), bitmap12b, (int) (screenWidth / 2 * MainVisualizer.sizeScale) + (int) (screenWidth * 0.06f * MainVisualizer.sizeScale), R.drawable.ic_next, d12a, 0, animationParams14, h12a, h12a);
        StickerItem item2 = new StickerItem(getContext(), bitmap12c, (int) (screenWidth / 2 * MainVisualizer.sizeScale) - (int) (0.06f * screenWidth * MainVisualizer.sizeScale), R.drawable.ic_prev, d12a, 0, animationParams14, h12a, h12a);


        // All three are marked selected and added to glowEffect, which draws them after both
        // shapes.
        item.selected = true;
        item2.selected = true;
        item1.selected = true;

        glowEffect.add(item);
        glowEffect.add(item1);
        glowEffect.add(item2);

        textLayer = new RotatableTextOverlay(getContext());

        // Reads BaseBoard.canvasWidth, which init assigns before it calls initLayout, so that
        // order has to be kept.
        int f14 = (int) (BaseBoard.canvasWidth * 0.4f * MainVisualizer.sizeScale);


        AnimationParams animationParams15 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        animationParams15.setStartTime(f6);
        animationParams15.setType(1);
        animationParams15.enabled = true;


        int a15 = (int) (screenWidth * 0.58f);
        // Song title, left-aligned at 0.4 of the canvas width and 0.58 of the screen width down,
        // black, in the Thrive Xmas face loaded from assets.
        TextItem textItem = new TextItem(getContext(), AppPrefs.instance.getSongName(), f14, a15, 0, animationParams15);
        textItem.style.textSize = (int) VisualUtils.spToPx(getContext(), 20);
        TextStyle style = textItem.style;
        style.color = Color.BLACK;
        style.align = Paint.Align.LEFT;
        style.fontName = "Thrive Xmas.ttf";
        style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + "Thrive Xmas.ttf");
        textItem.setTag("music_title");
        textLayer.addItem(textItem);

        AnimationParams animationParams17 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        animationParams17.setType(1);
        animationParams17.enabled = true;
        animationParams17.setStartTime(f6);

        float f17 = (screenWidth * 0.5f);
        int e17 = (int) (0.81f * screenWidth);
        // Timer text, centered on half the screen width at 0.81 of the width down, white, tagged
        // timer.
        TextItem textItem3 = new TextItem(getContext(), MainVisualizer.savedNameOne, (int) f17, e17, 0, animationParams17);
        TextStyle style3 = textItem3.style;
        style3.color = Color.WHITE;
        style3.textSize = (int) VisualUtils.spToPx(getContext(), keepValue((int) screenWidth, 11));
        textItem3.style.align = Paint.Align.CENTER;

        textItem3.setTag("timer");
        textLayer.addItem(textItem3);

        AnimationParams animationParams16 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        animationParams16.setStartTime(f6);
        animationParams16.setType(2);
        animationParams16.enabled = true;


        int a16 = (int) (screenWidth * 0.62f);
        // Artist name, at the title's x and 0.62 of the width down, in Neirizi.
        TextItem textItem2 = new TextItem(getContext(), MainVisualizer.savedNameTwo, f14, a16, 0, animationParams16);
        textItem2.style.textSize = (int) VisualUtils.spToPx(getContext(), 16);
        TextStyle style2 = textItem2.style;
        style2.color = Color.BLACK;
        style2.align = Paint.Align.LEFT;
        style2.fontName = "Neirizi.ttf";
        style2.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + "Neirizi.ttf");
        textItem2.setTag("artist");
        textLayer.addItem(textItem2);

        AnimationParams params18 = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        params18.setStartTime(f6);
        params18.setType(2);
        params18.enabled = true;
        int y18 = (int) (screenWidth * 0.64f);
        // A row of underscores drawn as text at 0.64 of the width, just under the artist text.
        TextItem tt = new TextItem(getContext(), "________________________", f14, y18, 0, params18);

        tt.style.textSize = (int) VisualUtils.spToPx(getContext(), 15f);
        TextStyle style5 = tt.style;

        style5.color = Color.BLACK;
        style5.align = Paint.Align.LEFT;
        style5.fontName = "Neirizi.ttf";
        style5.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + "Neirizi.ttf");
        textLayer.addItem(tt);

    }

    public void enableLayers() {
        ready = true;
        lineVisible = true;
        fallingVisible = true;
        indicatorVisible = true;
    }

    @Override
    public void onZoomProgress(float progress) {
        // The progress value is logged and becomes the snow's speed.
        VisualUtils.logDebug("" + progress);
        fallingBoard.setSpeed(progress);
    }

    @Override
    public void drawExtras(android.graphics.Canvas canvas) {
        // drawOverlay always runs first; the rest waits until scaledHeight is positive. Layers are
        // painted back to front: textColor fill, blurred background, snow, topBar, bottomBar,
        // stickers, spectrum, indicator, text, then lyrics if set, so each later layer covers the
        // earlier ones.
        drawOverlay(canvas);
        if (scaledHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);

            if (fallingVisible)
                fallingBoard.draw(canvas);

            topBar.draw(canvas);
            bottomBar.draw(canvas);
            glowEffect.draw(canvas);
            if (lineVisible)
                bitmapLayer.draw(canvas);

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
        // Needs initLayout to have built every layer first. It resizes the background to the
        // current sizeScale using secondBitmap, then reloads the other layers' bitmaps, stroke
        // widths and text sizes.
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
        // canvasWidth becomes the screen width and canvasHeight the same value through scaleDimen,
        // so the canvas is square; enableLayers and initLayout run after that, in that order.
        canvasHeight = (int) scaleDimen(canvasWidth = VisualUtils.getScreenWidth(getContext()));
        VisualUtils.logDebug(canvasWidth + " o_o " + scaledHeight);
        enableLayers();
        initLayout(height);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // The board is drawn before the base view, so the base view paints over it; any Exception
        // in either call is logged and ends the frame at that point.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // The height spec takes the width's size and mode, so the view measures square and the
        // incoming height spec is ignored.
        super.onMeasure(i, MeasureSpec.makeMeasureSpec((int) scaleDimen(MeasureSpec.getSize(i)), MeasureSpec.getMode(i)));
    }

    @Override
    public void setRectMainBitmap(Bitmap cover) {
        // Order matters: the mini cover is rebuilt from the raw cover, the unmasked cover goes to
        // the blurred background and the masked copy goes to bottomBar. A null cover comes back
        // from applyMask as null.
        bitmapCallback.onBitmap(cover);
        secondBitmap = cover;
        mainBitmap = applyMask(cover);
        shapeManager.setBitmap(secondBitmap, true);
        bottomBar.setBitmap(mainBitmap);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        // The mini cover gets the raw bitmap and the base class gets the masked copy; bottomBar is
        // then handed the mainBitmap field, and the method always returns 1.
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(bitmap);
        super.setHeldBitmap(applyMask(bitmap));
        bottomBar.setBitmap(mainBitmap);
        return 1;
    }

    @Override
    public void updateTimer(int i, int i2) {
        // milliseconds to seconds
        int i3 = i / 1000;

        // Each layer receives seconds plus i2, then seconds; for i = 65432 and i2 = 3 that is (68,
        // 65). The base class receives the seconds and i2 itself.
        bitmapLayer.setSize(i3 + i2, i3);
        textLayer.setOrigin(i3 + i2, i3);
        topBar.setOffset(i3 + i2, i3);
        glowEffect.updateTime(i3 + i2, i3);
        bottomBar.setOffset(i3 + i2, i3);
        super.updateTimer(i3, i2);
    }

    public toptoDown_litePlayer(Context context, AttributeSet set) {
        super(context, set);
    }
}
