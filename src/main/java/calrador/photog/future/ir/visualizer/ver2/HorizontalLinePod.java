/*
 * Square visualizer board that builds a layered scene and repaints it on each onDraw: a blurred
 * backdrop bitmap, a glowing play icon, a line indicator, a bar wave and three centered text
 * lines. init sets the canvas size and layer flags, then initComponents creates the layers from
 * the screen width and MainVisualizer.sizeScale. onPrepare rescales those layers,
 * setRectMainBitmap and setHeldBitmap supply the backdrop, and updateTimer passes elapsed seconds
 * to the bar wave, text and glow. screenWidth, screenHeight and scaledHeight are static, so every
 * instance sees the values written last.
 */
package calrador.photog.future.ir.visualizer.ver2;

import app.animation.AnimationParams;
import app.audio.AppPrefs;
import app.visualizer.BlurredBitmapRenderer;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.shapes.LineIndicator;
import app.sticker.StickerItem;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;
import app.visualizer2.BarWave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class HorizontalLinePod extends BaseBoard
{
    /**
     * Set by resetLayerFlags during init; drawExtras reads drawFalling, drawIndicator and
     * drawBitmapLayer to decide which optional layers to paint.
     */
    boolean drawBackground, drawBitmapLayer, drawFalling, drawIndicator;
    float speedLevel;
    /**
     * Written by initComponents and read through the class name when placing text, so they must be
     * set before any TextItem is positioned.
     */
    public static float screenWidth,screenHeight;
    public static float scaledHeight;
    Typeface typeface;

    public HorizontalLinePod(Context context)
    {
        super(context);
    }

    public HorizontalLinePod(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Requires canvasWidth to be set first, because it is read here for logging and for the bar
     * wave's size; init does this before calling in. Each layer gets its own AnimationParams, and
     * all but the play icon's use the given delay.
     */
    public void initComponents(long delay)
    {
        float sizeScale;
        analyzerConfig=new MusicVisualizer.AnalyzerConfig(3, 5, 0);
        analyzerConfig.rawOutput=false;
        analyzerConfig.scaleEnabled=true;
        screenWidth= VisualUtils.getScreenWidth(getContext());
        screenHeight= VisualUtils.getScreenHeight(getContext());
        scaledHeight=(int)scaleDp(screenWidth);
        VisualUtils.logDebug((scaledHeight / canvasWidth)+"  nesbat");
        AnimationParams title_fadingParms,playAnimation,titleAnimation,indicatorParams,barwaveParams, fallingParams, indicator_animationParams;
        TextItem title,artist;
        needsRedraw=true;
        typeface=Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        scaledHeight=(int)scaleDp(screenWidth);
        sizeScale=MainVisualizer.sizeScale;
        // The backdrop renderer covers screenWidth by scaledHeight, both multiplied by sizeScale,
        // and draws secondBitmap under a translucent black primary layer with blur radius 5.
        shapeManager=new BlurredBitmapRenderer(getContext(), 0, 0,(int)(screenWidth*sizeScale), (int)(scaledHeight*sizeScale), secondBitmap);
        shapeManager.motionEnabled=true;
        shapeManager.centered=false;
        shapeManager.blurRadius=5f;
        shapeManager.primaryLayer.setColor(Color.argb(100, 0, 0, 0));
        shapeManager.primaryLayer.setEnabled(true);
        playAnimation=new AnimationParams(VisualizerVer1.captureInterval/1000f*0.5f);
        // Unlike the other parameter sets, this delay is a fixed 1E9 rather than the delay
        // argument.
        playAnimation.delay=1E9f;
        playAnimation.enabled=true;
        glowEffect=new GlowEffect(getContext());
        StickerItem icon_play=createBitmapItem(R.drawable.playbutton_package_5, 0, .5f, 1f, .6f, "play", playAnimation);
        glowEffect.add(icon_play, "play");
        indicator_animationParams=new AnimationParams(VisualizerVer1.captureInterval/1000f*0.5f);
        indicator_animationParams.setMode(1);
        indicator_animationParams.delay=delay;
        indicator_animationParams.enabled=true;
        sizeScale=MainVisualizer.sizeScale;
        int lineThickness=(int) VisualUtils.dpToPx(sizeScale*1.5f);
        indicatorParams=new AnimationParams(VisualizerVer1.captureInterval/1000f*1f);
        indicatorParams.setMode(2);
        indicatorParams.enabled=true;
        indicatorParams.delay=delay;
        indicatorParams.alpha=254;
        // With a 1080 px screen and sizeScale 1, this passes 966 (89.5%) and then 982 (91% of
        // scaledHeight); setX below places it at 48, so it spans 48 to 1014.
        indicator=new LineIndicator(indicatorParams, getContext(), (int)(screenWidth*.895f*sizeScale), (int)(scaledHeight*.91f*sizeScale));
        indicator.setPrimaryColor(Color.WHITE);
        indicator.setSecondaryColor(Color.RED);
        indicator.setX((int)(0.045f*screenWidth*sizeScale));
        ((LineIndicator) indicator).rounded = false;
        indicator.setStrokeWidth(lineThickness);
        fallingParams=new AnimationParams(1f);
        fallingParams.setDelay(delay);
        fallingParams.setMode(1);
        fallingParams.enabled=true;
        fallingBoard=new FallingBoard(getContext(), 10);
        sizeScale=MainVisualizer.sizeScale;
        barwaveParams=new AnimationParams(VisualizerVer1.captureInterval/1000f*1f);
        barwaveParams.enabled=true;
        barwaveParams.setMode(1);
        barwaveParams.setOffsetX(-600);
        barwaveParams.setDelay(delay);
        // Sized from scaledHeight*.90, canvasWidth*.048 and screenWidth*.9, each times sizeScale;
        // at 1080 px and scale 1 that gives 972, 51 and 972.
        bitmapLayer=new BarWave(getContext(), (int)((scaledHeight*.90f)*sizeScale), (int)(canvasWidth*.048f*sizeScale), (int)(screenWidth*.9f*sizeScale), 200, barwaveParams);
        // Bar wave progress is routed to onZoomProgress, which only adjusts the falling board's
        // speed.
        bitmapLayer.setListener(p -> onZoomProgress(p));
        bitmapLayer.sizeFactor=.5f;
        ((BarWave)bitmapLayer).updateStroke();
        bitmapLayer.mirrored=false;
        textLayer=new RotatableTextOverlay(getContext());
        // Horizontal center shared by the title and artist, which are both CENTER-aligned; 540 on
        // a 1080 px screen at scale 1.
        int px=(int)(HorizontalLinePod.screenWidth*0.50f*MainVisualizer.sizeScale);
        titleAnimation =new AnimationParams(VisualizerVer1.captureInterval/1000f*2f);
        titleAnimation.setDelay(delay);
        titleAnimation.setMode(2);
        titleAnimation.enabled=true;
        // At scaledHeight 1080 this is 777, with the timer at 854 and the artist at 702 when
        // sizeScale is 1, so the artist sits above the title and the timer below it.
        int title_y_top=(int)((HorizontalLinePod.scaledHeight*.72f));
        title=new TextItem(getContext(),  AppPrefs.instance.getSongName(), px,title_y_top, 0, titleAnimation);
        title.style.textSize=(int) VisualUtils.spToPx(getContext(), 16f);
        title.style.color=Color.WHITE;
        title.getStyle().fontName="gothic.ttf";
        title.getStyle().align=Paint.Align.CENTER;
        title.setTag("music_title");
        textLayer.addItem(title);
        showMillis=false;
        AnimationParams timerParm=new AnimationParams(VisualizerVer1.captureInterval/1000f*1f);
        timerParm.setMode(1);
        timerParm.enabled=true;
        timerParm.setDelay(delay);
        int timerTop=(int)((HorizontalLinePod.scaledHeight*.791f));
        // Unlike px, this center is not multiplied by sizeScale, so it is always half the raw
        // screen width.
        int px_timer=(int)(HorizontalLinePod.screenWidth*.5f);
        TextItem timer=new TextItem(getContext(),  MainVisualizer.savedNameOne, px_timer,timerTop, 0, timerParm);
        timer.style.color=Color.WHITE;
        timer.style.textSize=(int) VisualUtils.spToPx(getContext(), 12f);
        timer.getStyle().fontName="Yolissa Demo.otf";
        timer.getStyle().align=Paint.Align.CENTER;
        timer.setTag("timer");
        textLayer.addItem(timer);
        title_fadingParms =new AnimationParams(VisualizerVer1.captureInterval/1000f*2f);
        title_fadingParms.setDelay(delay);
        title_fadingParms.setMode(2);
        title_fadingParms.enabled=true;
        int artist_top=(int)(HorizontalLinePod.scaledHeight*.650f*MainVisualizer.sizeScale);
        artist=new TextItem(getContext(),  MainVisualizer.savedNameTwo, px,artist_top, 0, title_fadingParms);
        artist.style.textSize=(int) VisualUtils.spToPx(getContext(), 25f);
        artist.style.color=Color.WHITE;
        artist.getStyle().fontName="gothic.ttf";
        artist.getStyle().align=Paint.Align.CENTER;
        artist.setTag("artist");
        textLayer.addItem(artist);
    }

    /**
     * Called from init before initComponents; the falling board is built but stays hidden unless
     * drawFalling is later set to true.
     */
    public void resetLayerFlags() {

        drawBackground = true;
        drawBitmapLayer = true;
        drawFalling = false;
        drawIndicator = true;

    }

    @Override
    public void onZoomProgress(float progress)
    {
        // The progress value is ignored; each callback reapplies the current speedLevel field.
        fallingBoard.setSpeed(speedLevel);
    }

    @Override
    public void drawExtras(Canvas canvas)
    {
        drawOverlay(canvas);

        // Nothing is painted until scaledHeight has been computed in initComponents. Later draws
        // cover earlier ones, so the fill in textColor is the bottom layer, then the backdrop, and
        // lyrics go on top.
        if (scaledHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (drawFalling) fallingBoard.draw(canvas);
            glowEffect.draw(canvas);
            if (drawIndicator) indicator.draw(canvas);
            textLayer.draw(canvas);
            if (drawBitmapLayer) bitmapLayer.draw(canvas);
            if (lyrics != null) lyrics.draw(canvas);
        }

    }

    @Override
    public void onPrepare()
    {
        // Dereferences layers created in initComponents, so it must run after init.
        float sizeScale=MainVisualizer.sizeScale;
        shapeManager.resize(sizeScale,0,0,(int)(screenWidth*sizeScale),(int)(scaledHeight*sizeScale),secondBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int time)
    {
        super.init(time);
        canvasWidth =VisualUtils.getScreenWidth(getContext());
        canvasHeight =(int)(scaleDp(canvasWidth));
        VisualUtils.logDebug((canvasWidth + " o_o " + scaledHeight));
        resetLayerFlags();
        initComponents(time);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            // Drawing the extras before super.onDraw puts whatever the base class paints on top of
            // them; any exception ends that frame's drawing and is logged instead of being thrown.
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Height is rebuilt from the width's size and mode, so a 1080 px EXACTLY width yields a
        // 1080 px EXACTLY height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) scaleDp(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap rectMainBitmap)
    {
        mainBitmap=rectMainBitmap;
        // The backdrop and main bitmap share one Bitmap object, so a later change to either
        // field's target is seen by both.
        secondBitmap=mainBitmap;
        shapeManager.setBitmap(secondBitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap)
    {
        super.setHeldBitmap(bitmap);
        // The held bitmap also becomes the backdrop; the return value is always 1.
        setRectMainBitmap(bitmap);
        return 1;
    }

    @Override
    public void updateTimer(int passed, int startPosition)
    {
        // Integer division truncates, so 2500 ms gives 2 s. The base class receives these seconds
        // rather than the raw milliseconds.
        int progress=(passed/1000);//seconds
        int currentPosition=startPosition + progress;
        bitmapLayer.setSize(currentPosition, progress);
        textLayer.setOrigin(currentPosition, progress);
        glowEffect.updateTime(currentPosition, progress);
        super.updateTimer(progress, startPosition);
    }

    // The board is square: its height equals the given width, truncated to whole pixels.
    public float scaleDp(float dp)
    {
        return (int)(dp*1.0f/1.0f);
    }
}
