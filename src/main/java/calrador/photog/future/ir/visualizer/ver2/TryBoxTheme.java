/*
 * Builds and draws a boxed music-visualizer scene whose height is derived from its width by an
 * aspect ratio chosen at construction. The constructor picks one of three ratio presets. init then
 * sizes the canvas and calls buildScene, which creates a blurred background, glow-managed bitmap
 * items (light, back box, shadow and music note), a line progress indicator, falling snow, a wave
 * renderer anchored to the back box, a text layer, and slider settings for the wave. Bitmaps that
 * arrive later through setRectMainBitmap or setHeldBitmap rebuild the top cover through
 * bitmapCallback, while updateTimer advances the timed layers and drawExtras paints them back to
 * front.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig;
import app.animation.AnimationParams;
import app.animation.AnimationManager;
import app.audio.AppPrefs;
import app.audio.BitmapEffects;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.falling.SnowFlake;
import app.effect.GlowEffect;
import app.settings.SettingItem;
import app.sticker.StickerItem;
import app.videoencoder.VisualUtils;
import app.visualizer.BlurredBitmapRenderer;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.TextItem;
import app.visualizer2.WaveRenderer;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

/**
 * Every layout ratio below is a fraction of screenWidth or boxHeight, and buildScene reads them,
 * so a preset has to be applied before init runs.
 */
public class TryBoxTheme extends BaseBoard {
    /**
     * setLayerFlags sets both to true; of the two, only waveEnabled is read in this class, where
     * it gates drawing the wave layer in drawExtras.
     */
    boolean bitmapEnabled, waveEnabled;
    /**
     * scaleToAspect multiplies a width by aspectWidth/aspectHeight, so the height comes out larger
     * than the width: with the default 5:4, a width of 1080 gives 1350.
     */
    float aspectWidth=5;
    float aspectHeight=4;
    /**
     * These are public static, so whichever instance last ran buildScene sets them for every
     * instance; boxHeight also gates all layer drawing in drawExtras while it is still 0.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float boxHeight;
    /**
     * Each preset method overwrites the same subset of these defaults and leaves
     * progressStrokeRatio, progressWidthRatio, labelRatioA and the item scales untouched.
     */
    float musicNoteY=0.6f;
    float labelRatioA=0.09f;
    float shadowRatio=0.17f;
    float boxX=0.15f;
    float boxY=0.15f;
    float shadowWidth=0.135f;
    float shadowHeight=0.73f;
    float boxWidthRatio=0.7f;
    float boxHeightRatio=0.7f;
    float coverHeightRatio=0.7f;
    float coverSpacing=1.8f;
    float particleWidthRatio=0.845f;
    float labelWidthRatio=0.088f;
    float itemScaleX=1f;
    float itemScaleY=1f;
    float progressBarRatio=0.7f;
    float progressStrokeRatio=0.215f;
    float progressWidthRatio=0.56f;
    /**
     * This is in dp: buildScene multiplies it by sizeScale and converts it to pixels for the
     * indicator.
     */
    float progressStrokeWidth=3;
    float artistHeightRatio=0.6f;
    float timerHeightRatio=0.722f;
    float titleHeightRatio=0.65f;
    float statusRatio=0.668f;
    float tagHeightRatio=0.81f;
    float tagWidthRatio=0.4842f;
    public TryBoxTheme(Context context) {
        super(context);
        // The aspect ratio is compared with == against exact float values, so only a ratio stored
        // as exactly 16f/9f or 1f selects the wide or square preset, and anything else, such as
        // 1.78f, falls back to 5:4. This runs before init, so buildScene sees the chosen ratios.
        float ar=calrador.photog.future.ir.visualizer.activity.MainVisualizer.aspectRatio;
        if(ar==16f/9f)applyWideLayout();
        else if(ar==1f)applySquareLayout();
        else applyStandardLayout();

    }

    private void addTopCover(AnimationParams boxShadowParams, Bitmap bitmap) {
        // The cover is built from the mainBitmap field rather than the bitmap parameter, so
        // mainBitmap must hold the new bitmap before the callback fires, as setRectMainBitmap
        // arranges. It reuses the back box's animation params.
        StickerItem boxCover=createBitmapItemFromBitmap(mainBitmap,boxX,boxY,boxWidthRatio,coverHeightRatio,"topCover",boxShadowParams);

        ShadowEffect se=new ShadowEffect(50,1);
        // The offset scales with the cover width: a 700-pixel-wide cover with coverSpacing 1.8
        // gets about 389, while the wide preset's spacing of 1 gives the full 700.
        se.offset=boxCover.width/coverSpacing;
        boxCover.applyState(se);
        // replaceItem is keyed by the "topCover" tag, so each incoming bitmap goes through the
        // same tag instead of add.
        glowEffect.replaceItem(boxCover,boxCover.getTag());
    }

    Typeface typeface;
    public float scaleToAspect(float w){
        // The result is truncated to an int before it is returned as a float: at 16:9, 1080
        // becomes 1920, and at 5:4, 1081 gives 1351.25, which truncates to 1351.
        return (int)(w*aspectWidth/aspectHeight) ;
    }

    /**
     * In the 16:9 preset the box is taller (boxHeightRatio 1) and sits lower (boxY 0.2), and
     * coverSpacing 1 makes the cover's shadow offset equal to its width.
     */
    public void applyWideLayout(){
        aspectWidth=16;
        aspectHeight=9;
        shadowRatio=.27f;
        labelWidthRatio=.21f;
        progressBarRatio=0.7f;
        timerHeightRatio=0.72f;
        artistHeightRatio=.65f;
        titleHeightRatio=.675f;
        statusRatio=.62f;
        tagHeightRatio=.98f;
        tagWidthRatio=.489f;
        boxX = 0.15f;
        boxY = 0.2f;
        shadowWidth = 0.195f;
        shadowHeight = 1.02f;
        boxWidthRatio = 0.7f;
        boxHeightRatio=1f;
        coverSpacing=1f;
        coverHeightRatio=.7f;
        particleWidthRatio=.758f;
        musicNoteY=0.63f;
    }
    /**
     * The 1:1 preset keeps the field defaults for the box, shadow, cover, particle and note
     * values; it differs in aspect, shadowRatio, labelWidthRatio, and the text, progress and tag
     * ratios.
     */
    public void applySquareLayout(){
        aspectWidth=1;
        aspectHeight=1;
        shadowRatio=.088f;
        labelWidthRatio=.0f;
        progressBarRatio=.73f;
        timerHeightRatio=.76f;
        artistHeightRatio=.62f;
        titleHeightRatio=.67f;
        statusRatio=.711f;
        tagHeightRatio=.98f;
        tagWidthRatio=.492f;
        boxX = 0.15f;
        boxY = 0.15f;
        boxWidthRatio = 0.7f;
        boxHeightRatio=.7f;
        coverSpacing=1.8f;
        coverHeightRatio=.7f;
        shadowWidth = 0.135f;
        shadowHeight = 0.73f;
        particleWidthRatio=.845f;
        musicNoteY=0.6f;
    }

    /**
     * اعمال تنظیمات چیدمان برای نسبت 5:4
     */
    public void applyStandardLayout() {
        // This preset is also the fallback for any aspectRatio that is not exactly 16:9 or 1:1.
        aspectWidth = 5;
        aspectHeight = 4;
        shadowRatio = 0.27f;
        labelWidthRatio = .21f;
        progressBarRatio = 0.75f;
        timerHeightRatio = 0.778f;
        artistHeightRatio = .67f;
        titleHeightRatio = .71f;
        statusRatio = .62f;
        tagHeightRatio = .98f;
        tagWidthRatio = .489f;
        boxX = 0.15f;
        boxY = 0.13f;
        shadowWidth = 0.123f;
        shadowHeight = 0.95f;
        boxWidthRatio = 0.7f;
        boxHeightRatio = .93f;
        coverSpacing = 1.2f;
        coverHeightRatio = .7f;
        particleWidthRatio = 0.87f;
        musicNoteY = 0.64f;
    }

    public void buildScene(long startTime) {
        analyzerConfig=new AnalyzerConfig(4,5,0);//گرفتن اطلاعات باند ورودی
        analyzerConfig.rawOutput=false;
        // The screen sizes go into static fields here, so building a second instance overwrites
        // the values that every other instance draws with.
        screenWidth=VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boxHeight=scaleToAspect(screenWidth);
        VisualUtils.logDebug((boxHeight/ canvasWidth) +"  nesbat");

        needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(),"typefaces/"+"Yolissa Demo.otf");

        // Every vertical position below multiplies boxHeight: a width of 1080 with the 5:4 preset
        // gives 1350, so a title at ratio 0.71 lands at y 958.
        boxHeight=(int)scaleToAspect(screenWidth);

        //__________________________________________________________________  SHAPE_MANAGER
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth*MainVisualizer.sizeScale), (int) (boxHeight*MainVisualizer.sizeScale), secondBitmap);
        // The background covers the full width and boxHeight, both scaled by sizeScale, and draws
        // secondBitmap; onPrepare resizes it with the same formula.
        shapeManager.motionEnabled=true;
        shapeManager.centered=false;
        shapeManager.blurRadius=25;

//__________________________________________________________________  GLOW_EFFECT
        glowEffect = new GlowEffect(getContext());

//__________________________________________________________________  VISUALIZER_STATE
        visualizerState = new AnimationManager(6*250);
        // The manager is built with 6*250 = 1500, and updateTimer and onZoomProgress feed it
        // later, each null-checking it first.
        visualizerState.config.mode=2;
        visualizerState.config.delay=300;
        visualizerState.config.duration=800;

//__________________________________________________________________  light_ITEM
        AnimationParams lightAnimParams = new AnimationParams((VisualizerVer1.captureInterval/1000f)*1f);
        lightAnimParams.enabled=true;
        lightAnimParams.setType(0);
        lightAnimParams.setTime(startTime);

        // The light is placed at -0.5 and -0.4 with size 2, in the same ratio units as boxX, so it
        // spans well past the box on every side; drawWithFade runs on it right after it joins
        // glowEffect.
        viewModel=createBitmapItem(R.drawable.image_light,-0.5f,-0.4f,2f,2f,"light",lightAnimParams);
        glowEffect.add(viewModel,viewModel.getTag());
        drawWithFade(viewModel);

//__________________________________________________________________  BACKBOX_ITEM
        AnimationParams rectAnimParams = new AnimationParams((VisualizerVer1.captureInterval/1000f)*0.5f);
        rectAnimParams.setType(1);
        rectAnimParams.time=startTime;
        rectAnimParams.enabled=true;
        // The back box is created with a null bitmap and takes its look from the brown
        // ShadowEffect applied next. rectAnimParams is one object shared with the shadow and the
        // top cover.
        StickerItem boxItem=createBitmapItemFromBitmap(null,boxX,boxY,boxWidthRatio,boxHeightRatio,"backBox",rectAnimParams);

        ShadowEffect se=new ShadowEffect(50,1);
        se.enabled=true;
        se.color= Color.argb(255,76,56,43);
        boxItem.applyState(se);

//__________________________________________________________________  SHADOW_ITEM
        Bitmap b2= glowEffect.render(boxItem);
        // render is called only after the shadow state has been applied, and its blurred result
        // becomes a separate backShadow item; shadowWidth and shadowHeight sit in the argument
        // slots that boxY and boxHeightRatio take for the back box.
        StickerItem shadowItem=createBitmapItemFromBitmap(BitmapEffects.addBlurShadow(b2,0),0.135f,shadowWidth,0.73f,shadowHeight,"backShadow",rectAnimParams);
        glowEffect.add(shadowItem,shadowItem.getTag());

        // The back box is added after its shadow. bitmapCallback, assigned next, stays unset until
        // buildScene runs, so setRectMainBitmap and setHeldBitmap depend on init having been
        // called.
        glowEffect.add(boxItem,boxItem.getTag());
//__________________________________________________________________  FG_ITEM
        bitmapCallback=(Bitmap bitmap)-> addTopCover(rectAnimParams, bitmap);
//__________________________________________________________________  MUSIC_NOTE_ITEM

        AnimationParams noteAnimParams = new AnimationParams((VisualizerVer1.captureInterval/1000f)*2.5f);
        noteAnimParams.setType(3);
        noteAnimParams.time=startTime;
        noteAnimParams.enabled=true;

        // The note sits at x 0.7 and the preset's musicNoteY, with boxItem as its parent.
        StickerItem musicNote=createBitmapItem(R.drawable.image_musicnote,0.7f,musicNoteY,0.1f,0.1f,"musicNote",noteAnimParams);
        musicNote.parent=boxItem;
        glowEffect.add(musicNote,musicNote.getTag());

//__________________________________________________________________  FLINE_BAR
        AnimationParams fOverlayParams = new AnimationParams((VisualizerVer1.captureInterval/1000f)*1.1f);
        fOverlayParams.setType(1);
        fOverlayParams.time=startTime;
        fOverlayParams.enabled=true;

        // For width 1080, sizeScale 1 and the 5:4 preset, w = 1350*0.75 = 1012 goes in the
        // indicator's second size slot, posX is 232 and the bar width is 604.
        int w=(int) (boxHeight*progressBarRatio*MainVisualizer.sizeScale);
        int posX=(int) (screenWidth*progressStrokeRatio*MainVisualizer.sizeScale);
        int progressbarWidth=(int)(screenWidth * progressWidthRatio*MainVisualizer.sizeScale);
        int strokeWidth=(int) VisualUtils.dpToPx(this.progressStrokeWidth * MainVisualizer.sizeScale);
        AnimationParams animParams=new AnimationParams(VisualizerVer1.captureInterval/1000);
        animParams.setType(2);
        animParams.enabled=true;
        animParams.time=startTime;

        animParams.alpha=254;
        indicator= new LineIndicator(animParams,getContext(), progressbarWidth, w);
        indicator.secondaryColor = Color.RED;
        indicator.primaryColor = Color.WHITE;
        indicator.setX(posX);
        indicator.setStrokeWidth(strokeWidth);
        indicator.enabled=false;
        ((LineIndicator)indicator).rounded=false;

        // Square caps on both paints, together with rounded set to false, keep the bar ends flat.
        Paint.Cap cap = Paint.Cap.SQUARE;
        indicator.primaryPaint.setStrokeCap(cap);
        indicator.secondaryPaint.setStrokeCap(cap);

//__________________________________________________________________  SNOWFLAKES
        AnimationParams flakeAnimParams  = new AnimationParams(1);
        flakeAnimParams.setTime(startTime);
        flakeAnimParams.setType(1);
        flakeAnimParams.enabled=true;

        SnowFlake[] flakes = SnowFlake.load(getContext(),"snow",4,15,45);

        // The board is built even though setLayerFlags turns falling off, because onZoomProgress
        // calls fallingBoard.setSpeed on each wave callback and onPrepare reloads its bitmaps.
        fallingBoard = new FallingBoard(getContext(),flakes,new BoardConfig(getContext(),8,20,5));

//__________________________________________________________________  wave
        int particleWidth =(int)(boxHeight*particleWidthRatio*MainVisualizer.sizeScale);
        int particleHeight=(int)(screenWidth*0.14*MainVisualizer.sizeScale);
        int diameter=(int)(screenWidth*0.9*MainVisualizer.sizeScale);
        AnimationParams wAnimParams  = new AnimationParams((VisualizerVer1.captureInterval/1000)*2);
        wAnimParams.enabled=true;
        wAnimParams.setType(1);
        wAnimParams.setOffset(-600);
        wAnimParams.setTime(startTime);

        // The wave reports its progress to onZoomProgress, which passes it on to visualizerState
        // and the snow speed; the wave is also given boxItem.
        bitmapLayer = new WaveRenderer(getContext(),particleWidth,particleHeight,diameter,90,wAnimParams,boxItem);
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.spread=3;
        bitmapLayer.mode=0;
        bitmapLayer.sizeFactor=0.1f;
        ((WaveRenderer) bitmapLayer).threshold=1.8f;
        //__________________________________________________________________  TEXTS
        // تکست ها

        textLayer= new RotatableTextOverlay(getContext());
        // titleWidth goes in the same slot that tw fills for the timer; the title and artist rows
        // share it and are both left-aligned.
        int titleWidth=(int) (screenWidth*0.21f*MainVisualizer.sizeScale);
        //
        AnimationParams titleAnimParams  = new AnimationParams((VisualizerVer1.captureInterval/1000f)*2.5f);
        titleAnimParams.setTime(startTime);
        titleAnimParams.setType(2);
        titleAnimParams.enabled=true;
        int ty= (int) (boxHeight*titleHeightRatio);
        TextItem ti=new TextItem(getContext(),AppPrefs.instance.getSongName(), titleWidth,ty,0, titleAnimParams);
        ti.style.textSize=(int)VisualUtils.spToPx(getContext(), 15);
        ti.style.color=Color.WHITE;
        ti.getStyle().fontName="Bebas Neue Pro Bold.otf";
        ti.getStyle().align=Paint.Align.LEFT;
        ti.setTag("music_title");
        ti.parent=boxItem;

        textLayer.addItem(ti);
//__________________________________________________________________
        AnimationParams nameAnimParams  = new AnimationParams((VisualizerVer1.captureInterval/1000)*2);
        nameAnimParams.setTime(startTime);
        nameAnimParams.setType(2);
        nameAnimParams.enabled=true;
        int h=(int) (boxHeight*artistHeightRatio*MainVisualizer.sizeScale);

        TextItem ni=new TextItem(getContext(), MainVisualizer.savedNameTwo, titleWidth,h,0, nameAnimParams);
        ni.style.textSize=(int)VisualUtils.spToPx(getContext(), 17);
        ni.style.color=Color.WHITE;
        ni.getStyle().fontName="Bebas Neue Pro Bold.otf";
        ni.parent=boxItem;
        ni.getStyle().align=Paint.Align.LEFT;
        ni.setTag("artist");
        textLayer.addItem(ni);


        showMillis=false;
        AnimationParams textAnimParams  = new AnimationParams((VisualizerVer1.captureInterval/1000));
        textAnimParams.setType(1);
        textAnimParams.enabled=true;

        textAnimParams.setTime(startTime);
        int th= (int) (boxHeight* timerHeightRatio);
        int tw=(int) (screenWidth*0.75f);
        // The timer row shows MainVisualizer.savedNameOne centered, with 75% of the screen width
        // in the position slot and the preset's timerHeightRatio.
        TextItem timerItem=new TextItem(getContext(), MainVisualizer.savedNameOne, tw,th,0,textAnimParams);

        timerItem.style.color=Color.WHITE;
        timerItem.style.textSize=(int)VisualUtils.spToPx(getContext(), 9);
        timerItem.getStyle().fontName="gothic.ttf";
        timerItem.getStyle().align=Paint.Align.CENTER;
        timerItem.setTag("timer");
        textLayer.addItem(timerItem);


//__________________________________________________________________

        int rqw=(int) (screenWidth*tagWidthRatio*MainVisualizer.sizeScale);
        AnimationParams tagAnimParams  = new AnimationParams((VisualizerVer1.captureInterval/1000)*2);
        tagAnimParams.setTime(startTime);
        tagAnimParams.setType(4);
        tagAnimParams.enabled=true;

        int rqh=(int) (boxHeight*tagHeightRatio *MainVisualizer.sizeScale);
        // The fixed tag text sits at tagHeightRatio, which every preset sets to 0.98 of boxHeight.
        TextItem rqi=new TextItem(getContext(), "Created by Visualizer", rqw,rqh,0, tagAnimParams);
        rqi.style.textSize=(int)VisualUtils.spToPx(getContext(), 14);
        rqi.style.color=Color.WHITE;
        rqi.getStyle().fontName="Bebas Neue Pro Bold.otf";
        rqi.getStyle().align=Paint.Align.CENTER;
        rqi.setTag("rjTag");

        textLayer.addItem(rqi);

        // This is called last because the settings cast bitmapLayer to WaveRenderer and read its
        // fields.
        addSettingControls();
    }

    public void addSettingControls() {
        // Each SettingItem starts from the wave's current field value and writes the slider value
        // back through its listener; the values arrive as Float, and smoothWindow is truncated to
        // an int.
        WaveRenderer wv=(WaveRenderer)bitmapLayer;
        texts.add(new SettingItem(wv.smoothWindow,"تاثیر روی اطراف",new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                wv.smoothWindow=((Float)value).intValue();
            }
        }).setMin(1).setMax(20));


        texts.add(new SettingItem(wv.threshold,"نرمی حرکت",new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                wv.threshold =((Float)value);
            }
        }).setMin(10).setMax(60).setDivider(10f));
        texts.add(new SettingItem(wv.decayRatio,"حساسیت",new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                wv.decayRatio =((Float)value);
            }
        }).setMin(10).setMax(20).setDivider(10f));

    }

    /**
     * تنظیم پرچم‌های فعال‌سازی لایه‌های گرافیکی مختلف (بکگراند، موج، برف، نوار پیشرفت)
     */
    public void setLayerFlags(){
        // init calls this before buildScene; with fallingEnabled false the snow is skipped in
        // drawExtras, though the board is still created.
        bitmapEnabled=true;
        waveEnabled=true;
        fallingEnabled=false;//برف
        indicatorEnabled=true;
    }

    @Override
    public void onZoomProgress(float ratio) {
        // The ratio is truncated, so 0.9 becomes progress 0; fallSpeed is not set in this class
        // and is applied on every call.
        if(visualizerState!=null)visualizerState.setProgress((int)(ratio));
        fallingBoard.setSpeed( fallSpeed);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        // drawOverlay runs first, and drawColor then fills the whole clip, so an opaque textColor
        // covers what it drew. The layers follow back to front: blurred background, snow, glow
        // items, indicator, wave, text, then lyrics.
        drawOverlay(canvas);
        if(boxHeight >0) {
            canvas.drawColor(textColor);

            shapeManager.draw(canvas);

            if(fallingEnabled)
                fallingBoard.draw(canvas);
            glowEffect.draw(canvas);
            if(indicatorEnabled)
                indicator.draw(canvas);
            if(waveEnabled)
                bitmapLayer.draw(canvas);
            textLayer.draw(canvas);
              if(lyrics!=null)
            lyrics.draw(canvas);


        }
    }

    @Override
    public void onPrepare() {
        // This rebuilds the background at the current sizeScale with buildScene's size formula,
        // then refreshes the flake bitmaps, stroke widths and text sizes; all of these objects
        // exist only after buildScene.
        shapeManager.resize(MainVisualizer.sizeScale,0,0, (int)(screenWidth*MainVisualizer.sizeScale), (int)(boxHeight*MainVisualizer.sizeScale),secondBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }
    @Override
    public void init(int duration) {
        // The duration argument is passed to buildScene as its startTime, which every animation
        // param is timed from; canvasHeight uses scaleToAspect, so it matches onMeasure.
        super.init(duration);
        canvasWidth=VisualUtils.getScreenWidth(getContext());
        canvasHeight=(int)scaleToAspect(canvasWidth);

        VisualUtils.logDebug(canvasWidth+" o_o "+boxHeight);
        setLayerFlags();
        buildScene(duration);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception is only logged, so the rest of that frame, including super.onDraw, is
        // skipped.
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        }
        catch (Exception ex) {
            VisualUtils.logDebug("onDraw execution");
        }
    }
@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ارتفاع از روی عرض و نسبت تصویر محاسبه می‌شود
    int mode=MeasureSpec.getMode(widthMeasureSpec);

        // The height comes from the width alone, so 1080 wide in 16:9 measures 1920 tall, and the
        // height spec reuses the width's measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height=(int)scaleToAspect(width);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }
    @Override
    public void setRectMainBitmap(Bitmap myBitmap) {
        // Both bitmap fields are set to the same bitmap before the callback, because addTopCover
        // reads mainBitmap.
        mainBitmap=myBitmap;
        secondBitmap=myBitmap;
        bitmapCallback.onBitmap(myBitmap);
        shapeManager.setBitmap(myBitmap,true);
    }
    @Override
    public int setHeldBitmap(Bitmap heldBitmap) {
        // This always returns 1; the cover is rebuilt through the callback after the base class
        // has handled the bitmap.
        super.setHeldBitmap(heldBitmap);
        bitmapCallback.onBitmap(heldBitmap);
        return 1;
    }

    @Override
    public void updateTimer(int millis, int fps) {
        // Only whole seconds are passed on: for millis 12345 and fps 30, sec is 12 and each layer
        // gets (42, 12), and super.updateTimer also receives seconds, not millis.
        int sec=millis/1000;
        bitmapLayer.setSize(sec+fps,sec);
        textLayer.setOrigin(sec+fps,sec);
        glowEffect.updateTime(sec+fps,sec);
        if(visualizerState!=null)visualizerState.update(sec+fps,sec);
        super.updateTimer(sec, fps);
    }

    /**
     * No preset is applied here, so the field defaults stay: a 5:4 aspect with the square preset's
     * box, cover and shadow ratios.
     */
    public TryBoxTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
