/*
 * Square visualizer board with a bar renderer, a line indicator, two shadowed ShapeItem panels, a
 * falling-icon layer and two text lines over a blurred backdrop. init resets state, fixes the
 * square canvas size and boardWidth, creates the text overlay, then calls initComponents, which
 * derives every position from boardWidth and MainVisualizer.sizeScale. onPrepare rescales the
 * layers, the bitmap setters feed leftMeter and the backdrop, and updateTimer advances the bar
 * renderer, text and both panels by elapsed seconds. boardWidth is static and so shared by all
 * instances.
 */
package calrador.photog.future.ir.visualizer.ver2;

import app.animation.AnimationParams;
import app.visualizer.BlurredBitmapRenderer;
import app.effect.ShadowEffect;
import app.falling.FallingBoard;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.shapes.LineIndicator;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;
import app.visualizer2.BarRenderer3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class MainBoard extends BaseBoard
{
    boolean drawBackground, drawBitmapLayer, drawFalling, drawIndicator;
    float speedLevel;
    Bitmap iconBitmap;
    public BaseShape leftMeter,rightMeter;
    public static float boardWidth;
    boolean paused, timerReady;
    Typeface typeface;

    public MainBoard(Context context)
    {
        super(context);
    }

    public MainBoard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Target of the bar renderer's listener, forwarding its value to onZoomProgress.
     */
    private void onScrollPosition(float value)
    {
        onZoomProgress(value);
    }

    // The board is square: its height equals the given width, truncated to whole pixels.
    public float scaleDp(float dp)
    {
        return (int)(dp*1.0f/1.0f);
    }

    /**
     * Reads boardWidth before reassigning it, so it depends on init having set boardWidth first;
     * it also adds to textLayer, which init creates beforehand.
     */
    public void initComponents(long delay)
    {
        int barwaveWidth, barwavePosX, barwindicatorWidth;
        int barwaveTop, meterLeft, meterHeight;
        int iconHeight;
        float sizeScale;
        AnimationParams indicatorParms, metersParms, fliperParm, barwaveParm, titleAnimation, timerParms;
        TextItem title_item, timer;
        typeface=Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        sizeScale=MainVisualizer.sizeScale;
        shapeManager=new BlurredBitmapRenderer(getContext(), 0, 0,(int)(boardWidth*sizeScale), (int)(canvasHeight*sizeScale), secondBitmap);
        boardWidth =VisualUtils.getScreenWidth(getContext());
        VisualUtils.getScreenHeight(getContext());
        float dpBoardWidth=scaleDp(boardWidth);
        sizeScale=MainVisualizer.sizeScale;
        //line wave
        barwaveWidth= (int)((dpBoardWidth*sizeScale - (dpBoardWidth*.07)*sizeScale));
        // Centers the 90%-wide indicator: (1080 - 972) / 2 = 54.
        barwavePosX= (int)(((boardWidth*sizeScale)-(int)(boardWidth*.9f*sizeScale))/2f);
        barwindicatorWidth= (int)(boardWidth*.9f*sizeScale);
        meterLeft=(int)(.07f*boardWidth*sizeScale);
        barwaveTop=(int)(dpBoardWidth*.15f*sizeScale);
        // Half the board width times sizeScale: 540 at 1080 px, used as the panel size and as the
        // vertical gap before the text.
        meterHeight=(int)(sizeScale*(boardWidth-(boardWidth*.5f)));
        // The value passed to the indicator is the bar length plus 4 dp.
        int curTop=(int)(barwaveWidth+VisualUtils.dpToPx(4*sizeScale));
        int lineThickness=(int)VisualUtils.dpToPx(MainVisualizer.sizeScale*1f);
        indicatorParms =new AnimationParams(VisualizerVer1.captureInterval /1000);
        indicatorParms.setMode(2);
        indicatorParms.enabled=true;
        indicatorParms.delay=delay;
        indicatorParms.alpha=254;
        indicator=new LineIndicator(indicatorParms, getContext(), barwindicatorWidth, curTop);
        indicator.setX(barwavePosX);
        indicator.setStrokeWidth(lineThickness);
        metersParms=new AnimationParams(1f);
        metersParms.setMode(2);
        metersParms.delay=delay;
        metersParms.enabled=true;
        // Placed at x 75 and 157 for a 1080 px board, 540 by 550 in size, drawing mainBitmap with
        // a shadow.
        leftMeter=new ShapeItem(metersParms, meterLeft, barwaveTop-5, meterHeight, meterHeight+10, mainBitmap, new ShadowEffect(20, 1));
        barwaveParm=new AnimationParams(1f);
        barwaveParm.enabled=true;
        barwaveParm.setMode(3);
        // Both offsets are minus 1.2 times the indicator width: -1166 for a 972 px width.
        barwaveParm.setOffsetX((int)(-1f*(barwindicatorWidth *1.2)));
        barwaveParm.setOffsetY((int)(-1f*(barwindicatorWidth *1.2)));
        barwaveParm.setDelay(delay);
        bitmapLayer=new BarRenderer3(getContext(), barwaveWidth, barwavePosX, barwindicatorWidth, 80, barwaveParm);
        bitmapLayer.setListener((p) -> onScrollPosition(p));
        iconHeight= (int)VisualUtils.dpToPx(5);
        fallingBoard=new FallingBoard(getContext(), (int)(iconHeight*MainVisualizer.sizeScale));
        int music_title_top;
        float textSize_title;
        titleAnimation =new AnimationParams(VisualizerVer1.captureInterval /1000*2f);
        titleAnimation.setDelay(delay);
        titleAnimation.setMode(2);
        titleAnimation.enabled=true;
        textSize_title= VisualUtils.dpToPx(MainVisualizer.sizeScale*33);
        // Title sits one panel height plus the 33 dp text size below barwaveTop; the timer's 52 dp
        // offset puts it lower at sizeScale 1.
        music_title_top=(int)(barwaveTop+textSize_title+(meterHeight));
        title_item=new TextItem(getContext(),  MainVisualizer.savedNameOne, 50,music_title_top, 0,titleAnimation);
        title_item.style.color=Color.WHITE;
        title_item.setTag("music_title");
        textLayer.addItem(title_item);
        timerParms=new AnimationParams(VisualizerVer1.captureInterval /1000);
        timerParms.setMode(1);
        timerParms.enabled=true;
        timerParms.setDelay(delay);
        timer=new TextItem(getContext(),  "00:00", 50,(int)(barwaveTop+ VisualUtils.dpToPx(52)+(meterHeight)), 0, timerParms);
        timer.style.color=Color.WHITE;
        timer.style.textSize=VisualUtils.dpToPx(12);
        timer.setTag("timer");
        textLayer.addItem(timer);
        // init clears this flag before calling in, so it is true only once the text items exist.
        timerReady=true;
        iconBitmap= BitmapFactory.decodeResource(getContext().getResources(), R.drawable.music_equalizer);
        fliperParm=new AnimationParams(0f);
        fliperParm.setOffsetX(meterLeft+(int)(meterLeft *.02f));
        fliperParm.setFadeTime(VisualizerVer1.captureInterval /1000);
        // Ends 200 earlier than the other layers, and goes negative when delay is below 200.
        fliperParm.setDelay(delay-200);
        fliperParm.setMode(2);
        fliperParm.enabled=true;
        // Drawn at meterLeft plus half the panel size (345 at 1080 px), square, using the
        // equalizer icon and tilted 2 degrees.
        rightMeter=new ShapeItem(fliperParm,meterLeft+(int)((meterHeight)/2f), barwaveTop, meterHeight, meterHeight, iconBitmap, new ShadowEffect(20, 0));
        rightMeter.setRotation(2f);
    }

    public void enableLayers() {

        drawBackground = true;
        drawBitmapLayer = true;
        drawFalling = true;
        drawIndicator = true;

    }
    @Override
    public void onZoomProgress(float value)
    {
        // Truncation means values from 4.0 up to just under 5 apply the speed, while 3.99 does
        // not.
        if((int)value==4)
        fallingBoard.setSpeed(speedLevel);
    }

    @Override
    public void drawExtras(Canvas canvas)
    {
        // Layers are painted bottom to top. The bars, both panels and text are always drawn,
        // whereas the falling board, the indicator and lyrics depend on flags or null.
        drawOverlay(canvas);
        shapeManager.draw(canvas);
        bitmapLayer.draw(canvas);
        if (drawFalling) fallingBoard.draw(canvas);
        rightMeter.draw(canvas);
        leftMeter.draw(canvas);
        textLayer.draw(canvas);
        if (drawIndicator) indicator.draw(canvas);
        if (lyrics != null) lyrics.draw(canvas);
        
    }

    @Override
    public void onPrepare()
    {
        float sizeScale=MainVisualizer.sizeScale;
        // Must run after initComponents, since it dereferences the panels and the other layers
        // built there.
        shapeManager.resize(sizeScale,0,0,(int)(boardWidth*sizeScale),(int)(canvasHeight*sizeScale),secondBitmap);
        leftMeter.setScaledBitmap(mainBitmap);
        rightMeter.setScaledBitmap(iconBitmap);
        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();
        textLayer.updateTextSize();
    }

    @Override
    public void init(int time)
    {
        super.init(time);
        paused=false;
        timerReady=false;
        canvasWidth =VisualUtils.getScreenWidth(getContext());
        // Immediately overwritten by the next line, which also sets boardWidth so that
        // initComponents can read it.
        canvasHeight =(int)(scaleDp(canvasWidth));
        canvasHeight =(int)(scaleDp(boardWidth = VisualUtils.getScreenWidth(getContext())));
        needsRedraw =true;
        enableLayers();
        // Created here rather than in initComponents because initComponents adds the title and
        // timer to it.
        textLayer=new RotatableTextOverlay(getContext());
        initComponents(time);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try {
            drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Forces a square measure: the height takes the width's size and mode.
        heightMeasureSpec=MeasureSpec.makeMeasureSpec((int)scaleDp(MeasureSpec.getSize(widthMeasureSpec)),MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap rectMainBitmap)
    {
        mainBitmap=rectMainBitmap;
        secondBitmap=mainBitmap;
        // leftMeter and the backdrop share the same Bitmap as mainBitmap and secondBitmap.
        leftMeter.setBitmap(secondBitmap);
        shapeManager.setBitmap(secondBitmap, true);
    }

    @Override
    public int setHeldBitmap(Bitmap bitmap)
    {
        super.setHeldBitmap(bitmap);
        // Only leftMeter gets the held bitmap here; the backdrop is not updated. The return value
        // is always 1.
        leftMeter.setBitmap(bitmap);
        return 1;
    }

    @Override
    public void updateTimer(int passed, int startPosition) {
        // Whole seconds by integer division, e.g. 1999 ms gives 1; the base class receives
        // seconds.
        int progress=(passed/1000);//seconds
        int currentPosition=startPosition + progress;
        bitmapLayer.setSize(currentPosition, progress);
        textLayer.setOrigin(currentPosition, progress);
        leftMeter.setOffset(currentPosition, progress);
        rightMeter.setOffset(currentPosition, progress);
        super.updateTimer(progress, startPosition);
    }
}
