/*
 * Draws a 16:9 music-visualizer frame around the current cover art. The frame is a blurred
 * background, falling snow, shadowed stickers, a peak-line waveform, a line indicator,
 * title/timer/artist text and optional lyrics. init sets the canvas size, turns on the layer flags
 * and calls initLayers, which builds every layer. initLayers also sets bitmapCallback so that each
 * new cover passed to setRectMainBitmap or setHeldBitmap is masked into a half circle and a mini
 * cover. updateTimer reduces its first argument to whole seconds and passes the time on to the
 * animated layers. drawExtras paints the layers back to front on every onDraw.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.animation.AnimationManager;
import app.visualizer.BlurredBitmapRenderer;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.audio.BitmapEffects;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.falling.SnowFlake;
import app.sticker.StickerItem;
import app.visualizer.text.TextItem;
import app.animation.AnimationParams;
import app.videoencoder.VisualUtils;
import app.visualizer2.PeakLineRenderer;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class RoundCoverBoard extends BaseBoard {
    boolean extraLayerEnabled, waveformEnabled, snowEnabled;
    public static float screenWidth;
    public static float screenHeight;
    /**
     * Static, so every instance shares one value, and the last initLayers to run sets it for all
     * of them. It stays 0 until initLayers runs, and drawExtras skips its layers while it is 0.
     */
    public static float scaledHeight;
    Typeface typeface;

    public RoundCoverBoard(Context context) {
        super(context);
    }

    /**
     * Runs on every new cover bitmap. Both items use fixed keys, so each call puts under the same
     * two keys in glowEffect.
     */
    private void addCoverLayers(AnimationParams animationParams, AnimationParams miniAnimationParams, Bitmap bitmap){

        // The source is cut through half_circle_mask; blendWithResource returns null without
        // decoding anything if the bitmap is null.
        Bitmap roundTopHalfMask = blendWithResource(bitmap, R.drawable.half_circle_mask);
        StickerItem roundTopHalfLayer = createBitmapItemFromBitmap(roundTopHalfMask, 0.25f, 0.11f, 0.5f, 0.5f, "roundTopHalfCircleCover", animationParams);
        roundTopHalfLayer.applyState(new ShadowEffect(0,3));
        glowEffect.replaceItem(roundTopHalfLayer,roundTopHalfLayer.getTag());

        StickerItem miniCoverLayer = createBitmapItemFromBitmap(bitmap, 0.539f, 0.526f, 0.203f, 0.203f, "mini_cover",miniAnimationParams);
        // initLayers creates these params without enabling them, so the mini cover's animation is
        // switched on only once the first cover arrives.
        miniAnimationParams.enabled = true;
        miniCoverLayer.applyState(new ShadowEffect((int)VisualUtils.dpToPx(30),7));
        glowEffect.replaceItem(miniCoverLayer,miniCoverLayer.getTag());

    }
    /**
     * Decodes the mask resource again on every call, then masks the source with
     * BitmapEffects.applyMask. A null source skips both steps and yields null.
     */
    public Bitmap blendWithResource(Bitmap sourceBitmap, int resourceId) {

        if(sourceBitmap !=null) {
            BitmapEffects b = new BitmapEffects();
            // Decode the mask bitmap from resources
            Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), resourceId);

            // Apply mask
            return b.applyMask(sourceBitmap, resourceBitmap);
        }else{
            return null;
        }
    }

    /**
     * The result is cast to int before it is returned as a float, so the 9:16 height is truncated:
     * a width of 1080 gives 607.5, which becomes 607.
     */
    public float aspectHeight(float width){
        return (int)((float) 9.f*width /16.f);
    }



    /**
     * Ignores w and returns textScale unchanged, so textSize(1080, 11) is 11, which callers then
     * convert from sp to px.
     */
    public float textSize(int w,float textScale){
        return textScale;
    }

    public void initLayers(long totalMillis) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(1,6,0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        scaledHeight = aspectHeight(screenWidth);
        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        scaledHeight = (int) aspectHeight(screenWidth);
        float sizeScale = MainVisualizer.sizeScale;

        // The blurred background covers the full scaled frame, screenWidth by scaledHeight times
        // sizeScale; onPrepare later resizes it with the same formula.
        shapeManager = new BlurredBitmapRenderer(getContext(),0,0, (int)(screenWidth *sizeScale), (int) (scaledHeight*sizeScale), secondBitmap);
        ((BlurredBitmapRenderer)shapeManager).setPrimaryEnabled(true);
        ((BlurredBitmapRenderer)shapeManager).primaryLayer.setColor(Color.argb(40, 0, 0, 0));

        glowEffect = new GlowEffect(getContext());
        AnimationParams animationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 0.9f);
        animationParams.setType(3);
        // The animation distance is 15% of the scaled width, for example 162 px when the width is
        // 1080 and sizeScale is 1.
        animationParams.setDistance((int) (screenWidth * 0.15f * sizeScale));
        animationParams.startTime = totalMillis;
        animationParams.enabled = true;
        StickerItem roundRectLayer = new StickerItem(getContext(), (int) (screenWidth * 0.5f * sizeScale), (int) (screenWidth * 0.22f * sizeScale), (int) (screenWidth * 0.25f * sizeScale), (int) (scaledHeight * 0.51f * sizeScale), 0, animationParams);
        ShadowEffect shadowEffect = new ShadowEffect((int) VisualUtils.dpToPx(30), 8, Color.argb(0xFF, 0, 0, 0));
        roundRectLayer.setState(shadowEffect);
        // A fixed 180 px that is not multiplied by sizeScale, unlike the sticker's own size and
        // position.
        roundRectLayer.offsetY = 180;
        shadowEffect.enabled = true;
        glowEffect.add(roundRectLayer,"bottomWhiteRectangle");

        AnimationParams coverParams = new AnimationParams(VisualizerVer1.captureInterval/1000*0.9f);
        coverParams.setType(5);
        coverParams.startTime = totalMillis;
        coverParams.enabled = true;
        // sizeScale is applied before the dp conversion, so the stroke is 4 dp at scale 1 and 2 dp
        // at scale 0.5.
        int strokeWidth = (int) VisualUtils.dpToPx(sizeScale*4);
        // The float cast keeps the fractional seconds, so an interval of 2500 ms gives 2.5 here.
        AnimationParams tempParam = new AnimationParams((float) VisualizerVer1.captureInterval/1000*1f);
        tempParam.setType(2);
        tempParam.enabled = true;
        tempParam.startTime = totalMillis;
        tempParam.alpha = 254;
        indicator = new LineIndicator( tempParam, getContext(), (int) (screenWidth*sizeScale*0.18), (int) (scaledHeight *sizeScale* 0.7f));
        indicator.setPrimaryColor(Color.parseColor("#A8FFFFFF"));
        indicator.setSecondaryColor(0xFFFFFFFF);
        indicator.setX((int) (screenWidth*sizeScale*0.26f));
        ((LineIndicator)indicator).setEnabled(false);
        indicator.setStrokeWidth(strokeWidth);

        AnimationParams c = new AnimationParams(1);
        c.setStartTime(totalMillis);
        c.setType(1);
        c.enabled = true;

        // This is left disabled here on purpose; addCoverLayers enables it when the first cover
        // arrives.
        AnimationParams miniAnimParams = new AnimationParams((float)VisualizerVer1.captureInterval/1000*1f);
        miniAnimParams.setStartTime(totalMillis);
        miniAnimParams.setType(5);


        SnowFlake[] bmps = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), bmps, new BoardConfig(getContext(), 8, 20,5));

        AnimationParams lightAnimParams =new AnimationParams(0f);
        lightAnimParams.enabled = true;
        lightAnimParams.setType(0);
        lightAnimParams.setStartTime(totalMillis);
        viewModel = createBitmapItem(R.drawable.shiny, -0.5f, -0.9f, 2f, 2f, "light", lightAnimParams);
        glowEffect.add(viewModel,viewModel.getTag());
        // A 1500 ms animator with 800 ms start and end phases. drawWithFade ties the light sticker
        // to it, onZoomProgress sets its progress and updateTimer advances it.
        visualizerState = new AnimationManager(1500);
        AnimationManager.AnimatorConfig animatorConfig = visualizerState.config;
        animatorConfig.mode = 1;
        animatorConfig.endDuration = 800;
        animatorConfig.startDuration = 800;
        drawWithFade(viewModel);

        AnimationParams waveParams = new AnimationParams((float)VisualizerVer1.captureInterval/1000*1.5f);
        waveParams.enabled = true;
        waveParams.setType(5);
        waveParams.setStartTime(totalMillis);
        bitmapLayer = new PeakLineRenderer(getContext(), (int)(scaledHeight * 0.5f*sizeScale),(int) (screenWidth*sizeScale* 0.25f), (int) (screenWidth*sizeScale* 0.5f),80,waveParams);
        // Sends the waveform's progress to onZoomProgress, which drives visualizerState and the
        // snow speed.
        bitmapLayer.setListener(progress -> {
            onZoomProgress(progress);
        });
        ((PeakLineRenderer)bitmapLayer).updateStrokeWidth();
        ((PeakLineRenderer)bitmapLayer).showBaseline = false;
        bitmapLayer.spread = 10;
        bitmapLayer.mode = 1;


        bitmapLayer.sizeFactor = 0.2f;
        ((PeakLineRenderer) bitmapLayer).mirrored4 = false;


        // The lambda captures coverParams and miniAnimParams, so every later cover reuses these
        // same two param objects.
        this.bitmapCallback = bitmap -> addCoverLayers(coverParams, miniAnimParams, bitmap);

        // The heart durations grow by five capture intervals each (4, 9, 14, 19), and their x
        // positions step by 0.03 (0.31 to 0.40). This staggers when each heart's animation cycle
        // ends.
        animationParams = new AnimationParams((float) VisualizerVer1.captureInterval / 1000 * 4f);
        animationParams.setStartTime(totalMillis);
        animationParams.speed = 0.1f;
        animationParams.enabled = true;
        animationParams.setType(5);
        StickerItem heart1 = createBitmapItem(R.drawable.heart, 0.31f, 0.80f, 0.025f, 0.025f, "heart1", animationParams);

        animationParams = new AnimationParams((float) VisualizerVer1.captureInterval / 1000 * 9f);
        animationParams.setStartTime(totalMillis);
        animationParams.speed = 0.1f;
        animationParams.enabled = true;
        animationParams.setType(5);
        StickerItem heart2 = createBitmapItem(R.drawable.heart, 0.34f, 0.80f, 0.025f, 0.025f, "heart2", animationParams);//heart2

        animationParams = new AnimationParams((float) VisualizerVer1.captureInterval / 1000 * 14f);
        animationParams.setStartTime(totalMillis);
        animationParams.speed = 0.1f;
        animationParams.enabled = true;
        animationParams.setType(5);
        StickerItem heart3 = createBitmapItem(R.drawable.heart, 0.36999997f, 0.80f, 0.025f, 0.025f, "heart3", animationParams);//heart3

        animationParams = new AnimationParams((float) VisualizerVer1.captureInterval / 1000 * 19f);
        animationParams.setStartTime(totalMillis);
        animationParams.speed = 0.1f;
        animationParams.enabled = true;
        animationParams.setType(5);
        StickerItem heart4 = createBitmapItem(R.drawable.heart, 0.4f, 0.80f, 0.025f, 0.025f, "heart4", animationParams);
        //heart4

        animationParams = new AnimationParams((float) VisualizerVer1.captureInterval / 1000 * 24f);
        animationParams.setStartTime(totalMillis);
        animationParams.speed = 0.1f;
        animationParams.enabled = true;
        animationParams.setType(5);

        // The hearts are added without an explicit key, unlike the other glowEffect items.
        glowEffect.add(heart1);
        glowEffect.add(heart2);
        glowEffect.add(heart3);
        glowEffect.add(heart4);


        textLayer = new RotatableTextOverlay(getContext());
        // canvasWidth is set to the screen width in init before initLayers runs, so the title and
        // artist share this left edge.
        int x = (int) (canvasWidth *0.26f*sizeScale);
        // The int cast keeps only whole seconds: an interval of 2500 ms gives 2 * 3 = 6.
        animationParams = new AnimationParams((int)(VisualizerVer1.captureInterval/1000)*3);
        animationParams.setStartTime(totalMillis);
        animationParams.setType(1);
        animationParams.enabled = true;
        TextItem musicName = new TextItem(getContext(), MainVisualizer.savedNameOne, x, (int) (scaledHeight * 0.59f), 0, animationParams);
        musicName.style.textSize = (int) VisualUtils.spToPx(getContext(), 16);
        musicName.style.color = Color.WHITE;
        musicName.style.align = Paint.Align.LEFT;
        musicName.style.fontName = "Thrive Xmas.ttf";
        musicName.style.typeface = Typeface.createFromAsset(getContext().getAssets(),"typefaces/Thrive Xmas.ttf");
        musicName.setTag("music_title");
        textLayer.addItem(musicName);
        animationParams = new AnimationParams((int)(VisualizerVer1.captureInterval/1000)*3);
        animationParams.setType(1);
        animationParams.enabled = true;
        animationParams.setStartTime(totalMillis);
        // Unlike the title and artist, the timer's x is not scaled by sizeScale and is
        // centre-aligned, at 49% of the screen width.
        TextItem songTimer = new TextItem(getContext(), MainVisualizer.savedNameOne, (int) (screenWidth*0.49f), (int) (scaledHeight * 0.715f), 0,animationParams);
        songTimer.style.color = Color.WHITE;
        songTimer.style.textSize = (int) VisualUtils.spToPx(getContext(),textSize((int) screenWidth,11));
        songTimer.style.align = Paint.Align.CENTER;
        songTimer.setTag("timer");
        textLayer.addItem(songTimer);

        // Add artist text item (smaller size)
        animationParams = new AnimationParams((int)(VisualizerVer1.captureInterval/1000)*3);
        animationParams.setStartTime(totalMillis);
        animationParams.setType(2);
        animationParams.enabled = true;
        TextItem musicArtist = new TextItem(getContext(), MainVisualizer.savedNameTwo, x, (int) (scaledHeight * 0.64f), 0, animationParams);
        musicArtist.style.textSize = (int) VisualUtils.spToPx(getContext(), 10);
        musicArtist.style.color = Color.WHITE;
        musicArtist.style.align = Paint.Align.LEFT;
        musicArtist.style.fontName = "Neirizi.ttf";
        musicArtist.style.typeface = Typeface.createFromAsset(getContext().getAssets(),"typefaces/Neirizi.ttf");
        musicArtist.setTag("artist");

        textLayer.addItem(musicArtist);

    }

    /**
     * init calls this before initLayers, so every flag drawExtras reads is already true on the
     * first frame.
     */
    public void enableLayers(){
        extraLayerEnabled = true;
        waveformEnabled = true;
        snowEnabled = true;
        indicatorEnabled = true;

    }

    @Override
    public void onZoomProgress(float progress) {
        // The waveform progress is cast to int before it reaches the animator.
        if(visualizerState!=null){
            visualizerState.setProgress((int) progress);
        }
        // The snow speed is set only for progress above 800; at 800 or below it keeps whatever
        // speed it had.
        if(progress>800){
            fallingBoard.setSpeed(fallSpeed);
        }

    }



    @Override
    public void drawExtras(Canvas canvas) {

        // Runs before the size check, so the overlay is drawn even while scaledHeight is still 0.
        drawOverlay(canvas);

        if(scaledHeight>0) {

            // Filling with textColor first replaces the previous frame. The later calls paint back
            // to front: background, snow, stickers, waveform, indicator, text, then lyrics on top.
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if(snowEnabled) {
                fallingBoard.draw(canvas);
            }

            glowEffect.draw(canvas);

            if(waveformEnabled)bitmapLayer.draw(canvas);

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
        // Dereferences layers that initLayers creates, so it needs init to have run first; it
        // rebuilds sizes from the current sizeScale.
        shapeManager.resize(sizeScale,0, 0,(int) (screenWidth*sizeScale),(int) (scaledHeight*sizeScale), secondBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }


    @Override
    public void init(int w) {
        super.init(w);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        // The canvas height is derived from the width at 9:16, for example 1080 wide gives 607
        // high.
        canvasHeight = (int) aspectHeight(canvasWidth);
        VisualUtils.logDebug(canvasWidth+" o_o "+scaledHeight);
        enableLayers();
        // w is passed as totalMillis and becomes the start time of every animation built in
        // initLayers.
        initLayers(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Any exception during drawing is only logged, so the rest of that frame, including
        // super.onDraw, is skipped instead of crashing the view.
        try {

            drawExtras(canvas);

            super.onDraw(canvas);

        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 9/16 of the offered width and reuses the width spec's mode.
        int desiredHeight = (int)aspectHeight(MeasureSpec.getSize(widthMeasureSpec));
        int heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        // Calls the callback assigned in initLayers first, adding the masked and mini cover
        // stickers. It then points both mainBitmap and secondBitmap at the new bitmap and gives it
        // to the background.
        bitmapCallback.onBitmap(bitmap);
        mainBitmap = secondBitmap = bitmap;
        shapeManager.setBitmap(bitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap){
        VisualUtils.logDebug("cover set");
        bitmapCallback.onBitmap(bitmap);
        super.setHeldBitmap(bitmap);

        // Always returns 1, whatever bitmap is passed.
        return 1;
    }

    @Override
    public void updateTimer(int w, int totalMillis) {
        // Integer division gives whole seconds: w = 2500 gives t = 2, and each layer then receives
        // totalMillis + 2.
        int t = w/1000;
        if(visualizerState!=null){
            visualizerState.update(totalMillis+t,t);
        }
        bitmapLayer.setSize(t+totalMillis,t);
        textLayer.setOrigin(totalMillis+t, t);
        glowEffect.updateTime(totalMillis+t, t);
        super.updateTimer(t,totalMillis);
    }
}
