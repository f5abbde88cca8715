/*
 * Draws a square music-visualizer frame around a centred cover. The frame is a moving blurred
 * background, snow, a shadowed cover shape, a mirrored sweep-ring waveform, an arc indicator,
 * left-aligned title/artist/timer text and optional lyrics. init sets a square canvas, enables the
 * layer flags and calls initLayers to build everything. setRectMainBitmap and setHeldBitmap push a
 * new cover straight into the cover shape, and onPrepare rescales the layers for the current
 * sizeScale. updateTimer reduces its first argument to whole seconds and passes the time to the
 * waveform, text, glow and cover layers.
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

import app.visualizer.BlurredBitmapRenderer;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.ArcIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.visualizer.text.TextItem;
import app.animation.AnimationParams;
import app.videoencoder.VisualUtils;
import app.visualizer2.SweepRingRenderer;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class circle_progress_circle extends BaseBoard {
    boolean songTimerDisabled, extraLayerEnabled, waveformEnabled, snowEnabled;
    public static float screenWidth;
    public static float screenHeight;
    /**
     * Static and shared by every instance; initLayers sets it to the screen width, since this
     * board is square.
     */
    public static float scaledHeight;
    public BaseShape coverLayer;
    public BaseShape logoLayer;
    private Bitmap logoBitmap;
    Typeface typeface;

    public circle_progress_circle(Context context) {
        super(context);
    }



    public float textSize(int w,float textScale){
        return textScale;
    }

    public void initLayers(long totalMillis) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(2,4,0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        scaledHeight = scaleToScreen(screenWidth);
        VisualUtils.logDebug(((float)scaledHeight/BaseBoard.canvasWidth)+"  nesbat");
        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        // scaleToScreen keeps the width, so a width of 1080 gives a scaledHeight of 1080.
        scaledHeight = (int) scaleToScreen(screenWidth);
        float sizeScale = MainVisualizer.sizeScale;

        // Unlike the 16:9 board, this background moves, is not centred and uses a blur radius of
        // 25.
        shapeManager = new BlurredBitmapRenderer(getContext(),0,0, (int)(screenWidth *sizeScale), (int) (scaledHeight*sizeScale), secondBitmap);
        shapeManager.motionEnabled = true;
        shapeManager.centered = false;
        shapeManager.blurRadius = 25;
        glowEffect = new GlowEffect(getContext());
        // The same params object is given to both the cover and the logo shapes.
        AnimationParams coverParams = new AnimationParams(VisualizerVer1.captureInterval/1000*0.5f);
        coverParams.setType(1);
        coverParams.startTime = totalMillis;
        coverParams.enabled = true;
        // Offsets of 0.12 and a side of 0.76 of the width sum to the full width (0.12 + 0.76 +
        // 0.12). canvasWidth equals the screen width once init has run.
        coverLayer = new ShapeItem(coverParams,(int)(canvasWidth*sizeScale*0.12f), (int) (scaledHeight *sizeScale* 0.12f), (int)(screenWidth*sizeScale*0.76f), (int) (screenWidth *sizeScale* 0.76f), mainBitmap, new ShadowEffect(30,3));
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_logo);
        // The inner int casts truncate before the nudges: at a width of 1080, x is 129 * 0.98 =
        // 126 and the width is 820 * 1.01 = 828.
        logoLayer = new ShapeItem(coverParams,(int)((int)(canvasWidth*sizeScale*0.12f)* 0.98f), (int) (scaledHeight *sizeScale* 0.12f), (int)((int)(screenWidth*sizeScale*0.76f)* 1.01f), (int) (screenWidth *sizeScale* 0.76f), logoBitmap, new ShadowEffect(30,0));

        int strokeWidth = (int) VisualUtils.dpToPx(4*sizeScale);
        int primaryWidth = (int) VisualUtils.dpToPx(2*sizeScale);
        AnimationParams indicatorParams = new AnimationParams(VisualizerVer1.captureInterval/1000);
        indicatorParams.setType(1);
        indicatorParams.enabled = true;
        indicatorParams.startTime = totalMillis;
        indicatorParams.alpha = 254;
        // Uses the same 0.76 size and 0.12 offsets as the cover shape.
        indicator = new ArcIndicator(indicatorParams, getContext(), (int) (screenWidth *sizeScale* 0.76f),  (int) (scaledHeight *sizeScale* 0.12f));
        indicator.setPrimaryColor(0xFFFFFFFF);
        indicator.setSecondaryColor(0xFFFFFFFF);
        indicator.setX((int) (canvasWidth*sizeScale*0.12f));
        indicator.setStrokeWidth(strokeWidth);
        indicator.setPrimaryWidth(primaryWidth);

        AnimationParams c = new AnimationParams(1);
        c.setStartTime(totalMillis);
        c.setType(1);
        c.enabled = true;

        SnowFlake[] bmps = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), bmps, new BoardConfig(getContext(), 8, 20,5));

        AnimationParams waveParams = new AnimationParams(VisualizerVer1.captureInterval/1000);
        waveParams.enabled = true;
        waveParams.setType(1);
        waveParams.setOffset(-600);
        waveParams.setStartTime(totalMillis);
        // Built from half the height and half the width, which is also the cover's centre (0.12 +
        // 0.76 / 2 = 0.5).
        bitmapLayer = new SweepRingRenderer(getContext(), (int)(scaledHeight * 0.5f*sizeScale),(int) (canvasWidth*sizeScale* 0.5f), (int) (screenWidth *sizeScale* 0.4f),140,waveParams);
        bitmapLayer.setListener(progress -> {
            onZoomProgress(progress);
        });
        bitmapLayer.sizeFactor = 0.1f;
        bitmapLayer.setZoom(3.4f);
        // Apply mirror effect to the waveform
        bitmapLayer.reflection = 2.5714285f;
        bitmapLayer.mirrored = true;

        // The colour is set before applyColor is called.
        bitmapLayer.colors.color = Color.parseColor("#f6ed26");
        bitmapLayer.applyColor();


        textLayer = new RotatableTextOverlay(getContext());
        // The left margin is 1% of the scaled width, for example 10 px at a width of 1080 and
        // sizeScale 1.
        int margin = (int) (screenWidth *0.01f*sizeScale);
        AnimationParams nameParams = new AnimationParams(VisualizerVer1.captureInterval/1000*2);
        nameParams.setStartTime(totalMillis);
        nameParams.setType(2);
        nameParams.enabled = true;
        TextItem musicName = new TextItem(getContext(), MainVisualizer.savedNameOne, margin, (int) (scaledHeight * 0.05f), 0, nameParams);
        musicName.style.textSize = (int) VisualUtils.spToPx(getContext(), 20);
        musicName.style.color = Color.WHITE;
        musicName.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        musicName.getStyle().align = Paint.Align.LEFT;
        musicName.setTag("music_title");
        textLayer.addItem(musicName);

        songTimerDisabled = false;
        AnimationParams timerParams = new AnimationParams(VisualizerVer1.captureInterval/1000);
        timerParams.setType(1);
        timerParams.enabled = true;
        timerParams.setStartTime(totalMillis);
        TextItem songTimer = new TextItem(getContext(), MainVisualizer.savedNameOne, margin, (int) (scaledHeight * 0.16f), 0, timerParams);
        songTimer.style.color = Color.WHITE;
        // textSize returns 18 unchanged, which spToPx then converts to pixels.
        songTimer.style.textSize =  (int) VisualUtils.spToPx(getContext(),textSize((int) screenWidth,18));
        songTimer.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        songTimer.getStyle().align = Paint.Align.LEFT;
        songTimer.setTag("timer");
        textLayer.addItem(songTimer);

        // Add artist text item (smaller size)
        AnimationParams artistParams = new AnimationParams(VisualizerVer1.captureInterval/1000*2);
        artistParams.setStartTime(totalMillis);
        artistParams.setType(2);
        artistParams.enabled = true;
        // Only the artist's y is multiplied by sizeScale. At scale 1 the lines stack as title
        // 0.05, artist 0.10 and timer 0.16 of the height.
        TextItem musicArtist = new TextItem(getContext(), MainVisualizer.savedNameTwo, margin, (int) (scaledHeight * 0.1f * sizeScale), 0, artistParams);
        musicArtist.style.textSize = (int) VisualUtils.spToPx(getContext(), 18);
        musicArtist.style.color = Color.WHITE;
        musicArtist.getStyle().fontName = "SairaExtraCondensedMedium.ttf";
        musicArtist.getStyle().align = Paint.Align.LEFT;
        musicArtist.setTag("artist");

        textLayer.addItem(musicArtist);
    }

    public void enableLayers(){
        extraLayerEnabled = true;
        waveformEnabled = true;
        snowEnabled = true;
        indicatorEnabled = true;

    }

    @Override
    public void onZoomProgress(float progress) {
        // Ignores progress and sets the snow speed to fallSpeed on every callback.
        fallingBoard.setSpeed(fallSpeed);

    }



    @Override
    public void drawExtras(Canvas canvas) {

        drawOverlay(canvas);

        // scaledHeight stays 0 until initLayers runs, so nothing below draws before then. Later
        // calls paint over earlier ones, so the ring and the arc sit on top of the cover.
        if(scaledHeight>0) {

            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if(snowEnabled)fallingBoard.draw(canvas);
            coverLayer.draw(canvas);

            if(waveformEnabled)bitmapLayer.draw(canvas);

            glowEffect.draw(canvas);
            if(indicatorEnabled)indicator.draw(canvas);

            //Texts
            textLayer.draw(canvas);
            if(lyrics!=null) {
                lyrics.draw(canvas);

            }


        }
    }

    @Override
    public void onPrepare() {
        float sizeScale = MainVisualizer.sizeScale;
        shapeManager.resize(sizeScale,0, 0,(int) (screenWidth*sizeScale),(int) (scaledHeight*sizeScale), secondBitmap);
        // Rescales the cover from the current mainBitmap and the logo from its decoded resource
        // after a size change.
        coverLayer.setScaledBitmap(mainBitmap);
        logoLayer.setScaledBitmap(logoBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }


    @Override
    public void init(int w) {
        super.init(w);

        canvasWidth = VisualUtils.getScreenWidth(getContext());
        // scaleToScreen keeps the width, so the canvas is square.
        canvasHeight = (int) scaleToScreen(canvasWidth);
        VisualUtils.logDebug(canvasWidth+" o_o "+scaledHeight);
        enableLayers();
        initLayers(w);
    }
    /**
     * Truncates to a whole number: 1080.7 gives 1080.
     */
    public float scaleToScreen(float width){
        return (int)((float) 1.f*width /1.f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Any exception while drawing is only logged, so the rest of that frame, including
        // super.onDraw, is skipped.
        try {


            drawExtras(canvas);

            super.onDraw(canvas);

        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is set equal to the offered width, which makes the view square.
        int desiredHeight = (int)scaleToScreen(MeasureSpec.getSize(widthMeasureSpec));
        int heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // Both bitmap fields, the blurred background and the cover shape all take the new bitmap.
        mainBitmap = secondBitmap = bitmap;
        shapeManager.setBitmap(bitmap, true);
        coverLayer.setBitmap(bitmap);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap){
        // The base class handles the bitmap first, then the cover shape is updated; the method
        // always returns 1.
        super.setHeldBitmap(bitmap);
        coverLayer.setBitmap(bitmap);

        return 1;
    }

    @Override
    public void updateTimer(int w, int totalMillis) {
        // Integer division gives whole seconds: w = 2500 gives t = 2.
        int t = w/1000;
        bitmapLayer.setSize(t+totalMillis,t);
        textLayer.setOrigin(totalMillis+t, t);
        glowEffect.updateTime(totalMillis+t, t);
        // The cover shape is also driven by the timer, unlike the other board's stickers.
        coverLayer.setOffset(totalMillis+t, t);
        super.updateTimer(t,totalMillis);
    }

    /**
     * The context-plus-AttributeSet form is the constructor Android uses when inflating a view
     * from layout XML.
     */
    public circle_progress_circle(Context context, AttributeSet set) {
        super(context, set);
    }

}
