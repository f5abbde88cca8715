/*
 * Builds and draws a music visualizer board whose height is 5/4 of its width. init sizes the
 * canvas and sets the draw flags, then calls initLayout, which creates the layers and installs
 * bitmapCallback. The layers are a blurred background, a snowfall, a circular spectrum renderer, a
 * glow layer holding the cover sticker, a progress line and a text overlay. Bitmaps from
 * setRectMainBitmap and setHeldBitmap go through bitmapCallback to showMiniCover, and
 * setRectMainBitmap's bitmap also becomes the blurred background. drawExtras paints the layers
 * back to front, updateTimer feeds them elapsed seconds, and onPrepare rescales them, so all three
 * depend on initLayout having run.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import app.sticker.StickerItem;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.visualizer2.CircleRenderer;

import app.visualizer.BlurredBitmapRenderer;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;

import app.effect.GlowEffect;
import app.effect.ShadowEffect;

import app.audio.AppPrefs;

import app.animation.AnimationParams;

import app.videoencoder.VisualUtils;

import app.falling.SnowFlake;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

//  snow cover
public class SnowCoverBoard extends BaseBoard {
    boolean boardVisible, rendererEnabled;
    /**
     * Speed handed to fallingBoard on each zoom-progress callback, independent of the progress
     * value that callback receives.
     */
    float speed;

    /**
     * Static, so one copy is shared by every SnowCoverBoard and each initLayout overwrites it for
     * all instances; boardHeight stays 0 until the first initLayout, which makes drawExtras skip
     * every layer.
     */
    public static float screenWidth ;
    public static float screenHeight;
    public static float boardHeight;
    Typeface titleFont;

    float offset = 0;
    public SnowCoverBoard(Context context) {
        super(context);
    }




    /**
     * Each new cover's 0.3 × 0.3 sticker replaces the previous one in glowEffect. It also enables
     * the shared animation params, which initLayout leaves disabled until the first bitmap arrives.
     */
    private void showMiniCover(AnimationParams coverAnimation, Bitmap bitmap) {
        StickerItem item =
                createBitmapItemFromBitmap(
                        bitmap,
                        0.1f,
                        0.41f,
                        0.3f,
                        0.3f,
                        "mini_cover", coverAnimation);
        coverAnimation.enabled = true;

        item.applyState(new ShadowEffect((int)
                VisualUtils.dpToPx(30),3));
        glowEffect.replaceItem(item, item.getTag());
    }



    // height of a 4:5 board for the given width
    public float heightFromWidth(float originalWidth) {
        // Multiplies by 5/4 in float and truncates, e.g. width 1080 gives 1350 and width 1081
        // gives 1351 (1351.25 truncated).
        int wideHeight = (int) (originalWidth *  5f / 4f);
        return wideHeight;
    }

    /**
     * Returns value unchanged and ignores offset, so the timer text built in initLayout is 8 sp
     * whatever the screen width.
     */
    public float sizeFor(int offset, float value) {
        return value;
    }

    public void initLayout(long duration) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1, 6, 0);
        analyzerConfig.rawOutput = false;

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());

        // Height comes from the screen width only, never the screen height, e.g. a 1080-wide
        // screen gives a 1350-high board.
        boardHeight = heightFromWidth(screenWidth);
        needsRedraw = true;

        titleFont = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        int calculatedHeight = (int) heightFromWidth(screenWidth);
        boardHeight = calculatedHeight;
        // The background is sized at screen width by boardHeight, both scaled by sizeScale, and
        // starts from whatever secondBitmap holds at this point; setRectMainBitmap later swaps in
        // the real bitmap.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        ((BlurredBitmapRenderer) shapeManager).motionEnabled = true;
        shapeManager.primaryLayer.setColor(Color.argb(40, 0, 0, 0));
        glowEffect = new GlowEffect(getContext());


        AnimationParams coverAnimation = new AnimationParams((VisualizerVer1.captureInterval / 1000) * 0.9f);
        coverAnimation.setType(5);
        coverAnimation.startTime = duration;
        coverAnimation.enabled = true;


        // The line spans 70% of canvasWidth starting at 15%, both scaled by sizeScale, so it is
        // centred with equal 15% margins; canvasWidth must already be set, which init does before
        // calling this method.
        float lineY = boardHeight * 0.84f * MainVisualizer.sizeScale;
        double lineWidth = canvasWidth * 0.7;
        int lineX = (int) (canvasWidth * 0.15f * MainVisualizer.sizeScale);
        // Stroke is 3 dp multiplied by sizeScale before conversion to pixels.
        int lineHeight = (int) VisualUtils.dpToPx(3 * MainVisualizer.sizeScale);

        AnimationParams lineAnimation = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1);
        lineAnimation.setType(2);
        lineAnimation.enabled = true;
        lineAnimation.startTime = duration;
        lineAnimation.alpha = 254;


        indicator = new LineIndicator(lineAnimation, getContext(), (int) (lineWidth * MainVisualizer.sizeScale), (int) (lineY));
        indicator.setPrimaryColor(Color.parseColor("#A8FFFFFF"));
        indicator.setSecondaryColor(Color.WHITE);
        indicator.setX(lineX);
        ((LineIndicator) indicator).rounded = true;
        indicator.setStrokeWidth(lineHeight);


        AnimationParams coverAnimationParams = new AnimationParams(1);
        coverAnimationParams.setStartTime(duration);
        coverAnimationParams.setType(1);
        coverAnimationParams.enabled = true;


        AnimationParams coverAnimationParamsL = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1);
        coverAnimationParamsL.setStartTime(duration);
        coverAnimationParamsL.setType(1);

        int snowAmount = 4;
        SnowFlake[] snows = SnowFlake.load(getContext(), "snow", snowAmount, 15, 45);
        BoardConfig config = new BoardConfig(getContext(), 8, 20, 5);
        // The snowfall is built, but drawExtras draws it only while fallingEnabled is true, and
        // applyPlaybackState sets that to false.
        fallingBoard = new FallingBoard(getContext(), snows, config);


        // The circle renderer's top is 53% of boardHeight, and its left and size are 10% and 30%
        // of screen width; all three are scaled by sizeScale, the top when the renderer is
        // constructed.
        float bitmapLayerTop = boardHeight * 0.53f;
        int bitmapLayerLeft = (int) (screenWidth * 0.1 * MainVisualizer.sizeScale);
        int bitmapLayerSize = (int) (screenWidth * 0.3 * MainVisualizer.sizeScale);


        AnimationParams bitmapAnimParams = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1.5f);
        bitmapAnimParams.enabled = true;
        bitmapAnimParams.setType(5);
        bitmapAnimParams.setStartTime(duration);


        bitmapLayer = new CircleRenderer(getContext(),
                (int) (bitmapLayerTop * MainVisualizer.sizeScale),
                (int) (bitmapLayerLeft), (int) (bitmapLayerSize), 80, bitmapAnimParams);
        ((CircleRenderer) bitmapLayer).setListener(this::onZoomProgress);


        ((CircleRenderer) bitmapLayer).updateStrokeWidth();
        bitmapLayer.spread = (3);
        bitmapLayer.mode = (1);
        bitmapLayer.sizeFactor = 0.2f;
        ((CircleRenderer) bitmapLayer).showRight = (false);

        // setRectMainBitmap and setHeldBitmap both call this, so each new bitmap becomes a new
        // mini cover animated with coverAnimationParamsL.
        bitmapCallback =

                x -> showMiniCover(coverAnimationParamsL, x);

        textLayer =
                new RotatableTextOverlay(getContext());


        // The title is read from AppPrefs only here, so a later song change shows only after
        // initLayout runs again.
        String title = AppPrefs.instance.getSongName();
        // The title sits at 78% of boardHeight without sizeScale, below the artist line at 73%; at
        // 12 sp and translucent it is smaller and dimmer than the 20 sp white artist name.
        int titleL = (int) (canvasWidth * 0.146f * MainVisualizer.sizeScale);
        int titleT = (int) (boardHeight * 0.78f);
        AnimationParams params = new AnimationParams(VisualizerVer1.captureInterval / (1000) * 3f);
        params.setStartTime(duration);
        params.setType(1);
        params.enabled = (true);
        TextItem titleItem = new TextItem(getContext(), title, titleL, titleT, 0, params);
        titleItem.style.textSize = (int) (VisualUtils.spToPx(getContext(), 12));
        titleItem.style.color = (Color.parseColor("#99FFFFFF"));
        titleItem.style.align = Align.LEFT;
        titleItem.style.fontName = "gothic.ttf";
        titleItem.style.typeface = (Typeface.createFromAsset(getContext().getAssets(), "typefaces/gothic.ttf"));
        titleItem.setTag("music_title");
        textLayer.addItem(titleItem);


        int artistL = (int) (canvasWidth * 0.139f * MainVisualizer.sizeScale);
        AnimationParams paramsL = new AnimationParams(VisualizerVer1.captureInterval / (1000) * 3f);
        paramsL.setStartTime(duration);
        paramsL.setType(2);
        paramsL.enabled = (true);
        TextItem artistItem = new TextItem(getContext(), MainVisualizer.savedNameTwo, artistL, (int) (boardHeight * 0.73f), 0, paramsL);
        artistItem.style.textSize = (int) (VisualUtils.spToPx(getContext(), 20));
        artistItem.style.color = (Color.WHITE);
        artistItem.style.align = Align.LEFT;
        artistItem.style.fontName = "gothic.ttf";
        artistItem.style.typeface = (Typeface.createFromAsset(getContext().getAssets(), "typefaces/gothic.ttf"));
        artistItem.setTag("artist");
        textLayer.addItem(artistItem);


        AnimationParams timerAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3f);
        timerAnimation.setType(1);
        timerAnimation.enabled = (true);
        timerAnimation.setStartTime(duration);


        // l is the vertical and w the horizontal position: the centred timer text is anchored at
        // 90% of screen width and 84.6% of boardHeight, about level with the progress line.
        int l = (int) (boardHeight * 0.846f);
        int w = (int) (screenWidth * 0.9f);
        TextItem timerItem = new TextItem(getContext(), MainVisualizer.savedNameOne, w, l, 0, timerAnimation);
        timerItem.style.color = (Color.WHITE);
        timerItem.style.textSize = ((int) (VisualUtils.spToPx(getContext(),
                sizeFor((int) screenWidth, 8))));
        timerItem.style.align = Align.CENTER;
        timerItem.setTag("timer");
        textLayer.addItem(timerItem);


    }


    /**
     * With fallingEnabled false no snow is drawn, and with indicatorEnabled true the progress line
     * is drawn; init calls this before initLayout.
     */
    public void applyPlaybackState() {
        boardVisible = true;
        rendererEnabled = true;
        fallingEnabled = false;
        indicatorEnabled = true;
    }

    @Override
    public void onZoomProgress(float v) {
        // The progress value v is ignored, and the speed field is applied again on each callback
        // from the circle renderer.
        fallingBoard.setSpeed(speed);
    }

    @Override
    public void drawExtras(Canvas canvas) {

        // Each later layer paints over earlier ones: the textColor fill, then the blurred
        // background, optional snow, circle spectrum, the glow layer with the mini cover, optional
        // line, text and lyrics.
        drawOverlay(canvas);
        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (fallingEnabled) {
                fallingBoard.draw(canvas);

            }

            bitmapLayer.draw(canvas);

            glowEffect.draw(canvas);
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
        // Rebuilds the background at the current sizeScale from the current secondBitmap, then
        // lets each other layer recompute its sizes; every one of these layers comes from
        // initLayout.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale),
                secondBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }


    @Override
    public void init(int positionMs) {

        // canvasWidth and canvasHeight are set after super.init and before initLayout, because
        // initLayout reads canvasWidth for the line, title and artist positions.
        super.init(positionMs);


        canvasWidth = VisualUtils.getScreenWidth(getContext());
        int canvasHeight = (int) heightFromWidth(canvasWidth);
        this.canvasHeight = canvasHeight;
        // The boardHeight logged here is still the previous value (0 on the first init), since
        // initLayout runs below.
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);

        applyPlaybackState();
        initLayout(positionMs);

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
        // The height spec is ignored: height is forced to 5/4 of the width size with the width's
        // mode, e.g. EXACTLY 1080 becomes EXACTLY 1350.
        super.onMeasure(wms, MeasureSpec.makeMeasureSpec((int) heightFromWidth(MeasureSpec.getSize(wms)), MeasureSpec.getMode(wms)));
    }

    @Override
    public void setRectMainBitmap(Bitmap secondBitmap) {
        // The callback builds the mini cover from the new bitmap first; the same bitmap then
        // becomes secondBitmap, mainBitmap and the blurred background.
        bitmapCallback.onBitmap(secondBitmap);
        this.secondBitmap = secondBitmap;
        this.mainBitmap = secondBitmap;
        shapeManager.setBitmap(secondBitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        // Always returns 1; the mini cover is updated before the superclass stores the bitmap.
        int result = 1;
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(bitmap);
        super.setHeldBitmap(bitmap);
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
}
