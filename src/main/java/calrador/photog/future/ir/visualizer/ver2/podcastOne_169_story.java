/*
 * Builds and draws a podcast board whose height is 16/9 of its width. init sizes the canvas and
 * calls resetFlags, then setupLayout creates the layers and installs bitmapCallback. The layers
 * are a gradient background from assets, a mirrored bar renderer, a glow layer holding the cover
 * sticker, a progress line and fixed placeholder texts. Incoming covers reach showMiniCover
 * unmasked through bitmapCallback, while the copies that setHeldBitmap and setBitmapFrame keep are
 * first masked by applyOverlay. drawExtras paints the layers back to front, updateTimer feeds them
 * elapsed seconds, and onPrepare rescales them after setupLayout.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.sticker.StickerItem;

import java.io.IOException;
import java.io.InputStream;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.falling.SnowFlake;

import app.visualizer2.MirrorBarRenderer;

import app.visualizer.BlurredBitmapRenderer;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;

import app.effect.GlowEffect;
import app.effect.ShadowEffect;

import app.audio.BitmapEffects;

import app.animation.AnimationParams;

import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class podcastOne_169_story extends BaseBoard {
    boolean boardVisible, rendererEnabled;
    float speed;

    /**
     * Static, so each setupLayout overwrites these for every instance of this class; boardHeight
     * is 0 until then, and drawExtras skips its layers while it is 0.
     */
    public static float screenWidth ;
    public static float screenHeight;

    public static float boardHeight;
    Typeface titleFont;

    float offset = 0;

    public podcastOne_169_story(Context context) {
        super(context);
    }

    public podcastOne_169_story(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Adapter used as the bar renderer's listener; it only forwards the value to onZoomProgress.
     */
    private void redraw(float v) {
        onZoomProgress(v);
    }

    /**
     * Each call builds a new sticker from the bitmap and puts it in glowEffect under the tag
     * "mini_cover" in place of the previous cover's, so it is drawn wherever glowEffect is drawn.
     */
    private void showMiniCover(AnimationParams coverAnimation, Bitmap bitmap) {

        StickerItem item = createBitmapItemFromBitmap(bitmap, 0.1f, 0.05625f, 0.8f, 0.8f, "mini_cover", coverAnimation);
        item.applyState(new ShadowEffect(130, 1));
        glowEffect.replaceItem(item, item.getTag());


    }

    /**
     * A null bitmap is returned as null; otherwise the podcast2 drawable is decoded again on each
     * call and the result of applyMask is returned.
     */
    public Bitmap applyOverlay(Bitmap bitmap) {

        Bitmap cover = bitmap;
        if (cover != null) {
            BitmapEffects effects = new BitmapEffects();
            cover = effects.applyMask(cover, BitmapFactory.decodeResource(getResources(), R.drawable.podcast2));
        }
        return cover;
    }

    // height of a 16:9 board for the given width
    public float toWideHeight(float originalWidth) {
        // originalWidth is a float, so the ratio is computed in float before truncation, e.g. 1080
        // gives 1920 and 1000 gives 1777 (1777.78 truncated).
        int wideHeight = (int) (originalWidth * 16 / 9);
        return wideHeight;

    }

    public void setupLayout(long duration) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 2, 0);
        analyzerConfig.rawOutput = false;

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());

        boardHeight = toWideHeight(screenWidth);
        needsRedraw = true;

        titleFont = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        int calculatedHeight = (int) toWideHeight(screenWidth);
        boardHeight = calculatedHeight;


        // The renderer starts from whatever secondBitmap holds; the block below replaces that
        // bitmap with the asset gradient.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        // try-with-resources closes the stream; on an IOException the trace is printed and the
        // background keeps the bitmap given to the constructor.
        try (InputStream istr = getContext().getAssets().open("background/blue_gradient.png")) {
            secondBitmap = BitmapFactory.decodeStream(istr);
            shapeManager.setBitmap(secondBitmap,
                    false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((BlurredBitmapRenderer) shapeManager).motionEnabled = false;
        glowEffect = new GlowEffect(getContext());


        AnimationParams coverAnimation = new AnimationParams((VisualizerVer1.captureInterval / 1000) * 2.8f);
        coverAnimation.setType(3);
        coverAnimation.setOffset((int) (screenWidth * 0.15f * MainVisualizer.sizeScale));
        coverAnimation.startTime = duration;
        coverAnimation.enabled = true;
        VisualUtils.logDebug("test ok " + screenWidth);


        AnimationParams lineAnimation = new AnimationParams(2);
        lineAnimation.setType(5);
        lineAnimation.startTime = duration;
        lineAnimation.enabled = true;
        // The line is at 80% of boardHeight (scaled when the indicator is built), starts at 10% of
        // canvasWidth and spans 80% of screenWidth; init sets both widths from the screen width,
        // so the margins are 10% on each side.
        float yLine = boardHeight * 0.80f;
        int lineLeft = (int) (canvasWidth * 0.1f * MainVisualizer.sizeScale);
        int lineWidth = (int) (screenWidth * 0.8 * MainVisualizer.sizeScale);
        AnimationParams lineAnimationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        lineAnimationParams.setType(2);
        lineAnimationParams.enabled = true;
        lineAnimationParams.startTime = duration;
        lineAnimationParams.alpha = 254;

        indicator = new LineIndicator(lineAnimationParams, getContext(), lineWidth, (int) (yLine * MainVisualizer.sizeScale));
        indicator.setPrimaryColor(Color.parseColor("#A8FFFFFF"));
        indicator.setSecondaryColor(Color.parseColor("#7faad5"));
        indicator.setX(lineLeft);
        ((LineIndicator) indicator).rounded = false;
        // The stroke is 0.7% of screen width, e.g. 1080 px at sizeScale 1 gives 7 px (7.56
        // truncated).
        indicator.setStrokeWidth((int) (screenWidth * 0.007 * MainVisualizer.sizeScale));


        AnimationParams coverAnimationParams = new AnimationParams(1);
        coverAnimationParams.setStartTime(duration);
        coverAnimationParams.setType(1);
        coverAnimationParams.enabled = true;

        AnimationParams snowAnimParams = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1);
        snowAnimParams.setStartTime(duration);
        snowAnimParams.setType(4);
        SnowFlake[] snows = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        BoardConfig boardConfig = new BoardConfig(getContext(), 8, 20, 5);
        // The snowfall is built, but drawExtras draws it only while fallingEnabled is true, and
        // resetFlags clears that.
        fallingBoard = new FallingBoard(getContext(), snows, boardConfig);


        // The bar renderer's top is 75% of boardHeight and its left 10% of screen width; its width
        // is 80% of screen width, matching the progress line's span.
        float bitmapLayerTop = boardHeight * 0.75f;
        int bitmapLayerLeft = (int) (screenWidth * 0.1 * MainVisualizer.sizeScale);
        int bitmapLayerSize = (int) (screenWidth * 1 * 0.8 * MainVisualizer.sizeScale);
        AnimationParams bitmapAnimParams = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1);
        bitmapAnimParams.enabled = true;
        bitmapAnimParams.setType(1);
        bitmapAnimParams.setStartTime(duration);


        bitmapLayer = new MirrorBarRenderer(getContext(), (int) (bitmapLayerTop * MainVisualizer.sizeScale), (int) (bitmapLayerLeft), (int) (bitmapLayerSize), 90, bitmapAnimParams);
        ((MirrorBarRenderer) bitmapLayer).setListener(this::redraw);
        bitmapLayer.spread = (0);
        bitmapLayer.mode = (0);
        bitmapLayer.sizeFactor = 0.2f;
        bitmapLayer.strokeScale = 1.5f;
        bitmapLayer.paint.setColor(Color.BLACK);
        bitmapLayer.inverted = true;
        bitmapLayer.mono = true;


        // Every bitmap routed through bitmapCallback replaces the previous mini cover with one
        // animated with snowAnimParams.
        bitmapCallback =

                x -> showMiniCover(snowAnimParams, x);

        textLayer =
                new RotatableTextOverlay(getContext());
        // Right-aligned at 86.5% of canvasWidth and 60% of boardHeight; the text is a fixed
        // string, not read from preferences.
        int titleL = (int) (canvasWidth * 0.865f * MainVisualizer.sizeScale);
        int titleT = (int) (boardHeight * 0.60f);
        AnimationParams params = new AnimationParams(VisualizerVer1.captureInterval / (1000));
        params.setStartTime(duration);
        params.setType(1);
        params.enabled = (true);
        TextItem titleItem = new TextItem(getContext(), "عنوان پادکست", titleL, titleT, 0, params);
        titleItem.style.textSize = (int) (VisualUtils.spToPx(getContext(), 20));
        titleItem.style.color = ((Color.parseColor("#5d9bd6")));
        titleItem.style.align = Align.RIGHT;
        titleItem.style.fontName = "BYekan.ttf";
        titleItem.style.typeface = (Typeface.createFromAsset(getContext().getAssets(), "typefaces/BYekan.ttf"));
        titleItem.setTag("music_title");
        textLayer.addItem(titleItem);


        AnimationParams userAnim = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        userAnim.setStartTime(duration);
        userAnim.setType(2);
        userAnim.enabled = true;

        String artistName = "نام سازنده" ;
        // Fixed placeholder strings; this item and the next share userAnim and the tag "artist".
        textLayer.addItem(createTextItem(artistName,
                0.86f ,
                0.65f,
                Color.parseColor("#1e2126"),
                35, userAnim, "artist", "BYekan.ttf", Align.RIGHT, 1));

        String albumName = "Your custom text" ;


        textLayer.addItem(createTextItem(albumName, 0.86f, 0.69f,
                Color.parseColor("#1e2126"), 16, userAnim, "artist", "BYekan.ttf", Align.RIGHT, 0));

        AnimationParams timerAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        timerAnimation.setType(1);
        timerAnimation.enabled = true;
        timerAnimation.setStartTime(duration);


        // "00:00" is only the starting text of the item tagged "timer".
        textLayer.addItem(createTextItem("00:00", 0.75f, 0.86f, Color.BLACK, 30, timerAnimation, "timer", "BYekan.ttf", Align.CENTER, 0));


        AnimationParams podcatAnim = new AnimationParams((VisualizerVer1.captureInterval / 1000) * 0);
        podcatAnim.setStartTime(duration);
        podcatAnim.setType(2);
        podcatAnim.enabled = true;

        // This label animates with timerAnimation, so it appears together with the timer.
        textLayer.addItem(createTextItem("podcast", 0.5f, 0.53f, Color.parseColor("#006ad4"),
                16, timerAnimation, "podcast", "Vezla Italica.ttf", Align.CENTER, 1));


    }

    /**
     * drawExtras then draws the bars but neither the snow nor the progress line.
     */
    public void resetFlags() {

        boardVisible = true;
        rendererEnabled = true;
        fallingEnabled = false;
        indicatorEnabled = false;
    }

    @Override
    public void onZoomProgress(float v) {
        VisualUtils.logDebug(v + "");
        // Logs the progress value and then applies the speed field, not v, to fallingBoard.
        fallingBoard.setSpeed(speed);
    }

    @Override
    public void drawExtras(Canvas canvas) {

        // The glow layer with the cover sticker is drawn before the bars, so the bars paint over
        // the cover; the optional line, text and lyrics come last.
        drawOverlay(canvas);
        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (fallingEnabled) {
                fallingBoard.draw(canvas);

            }


            glowEffect.draw(canvas);

            if (rendererEnabled) {
                bitmapLayer.draw(canvas);
            }
            if (indicatorEnabled) {
                indicator.draw(canvas);
            }
            textLayer.draw(canvas);

            if (lyrics != null) {
                lyrics.draw(canvas);
            }
        }
    }

    @Override
    public void onPrepare() {
        // Rebuilds the background at the current sizeScale from secondBitmap, then lets each other
        // layer recompute its sizes; all of these layers come from setupLayout.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale),
                secondBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int startPoint) {


        // canvasWidth and canvasHeight are set after super.init and before setupLayout, which
        // reads canvasWidth for the line and title positions.
        super.init(startPoint);


        canvasWidth = VisualUtils.getScreenWidth(getContext());
        int canvasHeight = (int) toWideHeight(canvasWidth);
        this.canvasHeight = canvasHeight;
        // The boardHeight logged here is still the previous value (0 on the first init), since
        // setupLayout runs below.
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);

        resetFlags();
        setupLayout(startPoint);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        // An exception from any layer is logged, and the rest of that frame, including
        // super.onDraw, is skipped.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        // The height spec is ignored: height is forced from the width, e.g. EXACTLY 1080 becomes
        // EXACTLY 1920.
        super.onMeasure(wms, MeasureSpec.makeMeasureSpec((int) toWideHeight(MeasureSpec.getSize(wms)), MeasureSpec.getMode(wms)));
    }

    @Override
    public void setRectMainBitmap(Bitmap secondBitmap) {

        // The callback builds the mini cover first; the bitmap then replaces the gradient from
        // setupLayout as the background, while mainBitmap is left as it was.
        bitmapCallback.onBitmap(secondBitmap);
        this.secondBitmap = secondBitmap;
        shapeManager.setBitmap(secondBitmap, true);


    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {

        // result is always 1, so the branch always runs: the mini cover uses the raw bitmap and
        // the superclass stores the masked copy.
        int result = 1;
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(bitmap);
        if (result > 0) {

            super.setHeldBitmap(applyOverlay(bitmap));

        }
        return result;
    }

    @Override
    public void updateTimer(int time, int hour) {
        // Converts milliseconds to whole seconds, e.g. time 65500 and hour 0 give 65, so each
        // layer gets (65, 65) and the superclass receives seconds rather than milliseconds.
        int totalSecond = time / 1000;
        bitmapLayer.setSize(hour + totalSecond, totalSecond);
        textLayer.setOrigin(hour + totalSecond, totalSecond);
        glowEffect.updateTime(hour + totalSecond, totalSecond);
        super.updateTimer(totalSecond, hour);
    }

    @Override
    public void setBitmapFrame(Bitmap frame, boolean override) {
        // When override is false the frame is ignored; otherwise the mini cover uses the raw frame
        // and mainBitmap becomes the masked copy, with null staying null.
        if (override) {
            bitmapCallback.onBitmap(frame);
            mainBitmap = applyOverlay(frame);
        }
    }
}
