/*
 * Builds and paints a square music-visualizer board: a blurred background made from the main
 * bitmap, the main bitmap masked into a ring, a radial renderer, a glowing play sticker, a line
 * indicator, and title, artist and time texts. init makes the canvas square, sets the visibility
 * flags and then calls initViews, which creates the layers from fractions of the screen width.
 * onPrepare later rescales those layers. updateTimer pushes the current time into the animated
 * layers, and each onDraw paints them back to front through drawExtras, while the radial
 * renderer's zoom callback sets the falling-item speed.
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
import android.view.View;

import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;

import app.visualizer.BlurredBitmapRenderer;
import app.sticker.StickerItem;
import app.falling.FallingBoard;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.audio.AppPrefs;
import app.audio.BitmapEffects;
import app.effect.GlowEffect;
import app.effect.ShadowEffect;
import app.visualizer.text.TextItem;

import java.util.Locale;

import app.visualizer2.RadialRenderer2;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.videoencoder.VisualUtils;

import app.animation.AnimationParams;

public class CircleSmoothOneSide extends BaseBoard {
    /**
     * Visibility switches set by setVisibilityFlags; showBitmapLayer and showLine gate the radial
     * layer and the line indicator in drawExtras.
     */
    boolean ready, showBitmapLayer, showLine;
    /**
     * Last value reported by the radial renderer's zoom listener, passed on to the falling board.
     */
    float speed;


    /**
     * The main bitmap cut by the ring mask; rebuilt whenever the main or held bitmap changes.
     */
    public BaseShape ringImage;

    public BaseShape frameImage;

    /**
     * Decoded once in initViews and reused by onPrepare to rescale the frame.
     */
    private Bitmap frameBitmap;

    public CircleSmoothOneSide(Context context) {
        super(context);
    }

    public CircleSmoothOneSide(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Drops the fractional part by casting to int (the factor is 1), so 719.6 becomes 719.0;
     * callers use it to make the height equal the width.
     */
    public float snapSize(float value) {
        return (int) (value * (1.0F / 1.0F));
    }

    /**
     * Static, so all instances share the last screen size read by initViews.
     */
    public static float screenWidth;
    public  static float screenHeight;

    public static float boardHeight;

   /**
    * Reads canvasWidth, so init assigns that first, and it must run before onPrepare, drawExtras
    * or updateTimer touch the layers; sizes are fractions of the screen width times
    * MainVisualizer.sizeScale.
    */
   public void initViews(long duration)
    {

        MusicVisualizer.AnalyzerConfig config = new MusicVisualizer.AnalyzerConfig(3,5,0);

        analyzerConfig = config;

        config.rawOutput = false;

        config.scaleEnabled = true;

        screenWidth = VisualUtils.getScreenWidth(getContext());

        screenHeight = VisualUtils.getScreenHeight(getContext());

        // The board is square: a 1080-pixel-wide screen gives a board height of 1080.
        boardHeight =snapSize( screenWidth);




        VisualUtils.logDebug((boardHeight / canvasWidth) + "  nesbat");

        needsRedraw = true;

        typeface = Typeface.createFromAsset(this.getContext().getAssets(),"typefaces/Yolissa Demo.otf");

        boardHeight = (int) (snapSize(screenWidth));

        // Background layer covering the whole scaled board, built from secondBitmap with blur
        // radius 25 and a translucent black layer of alpha 100 out of 255.
        this.shapeManager = new BlurredBitmapRenderer(this.getContext(), 0, 0,
                (int) (MainVisualizer.sizeScale * screenWidth),
                (int) (MainVisualizer.sizeScale * boardHeight)
                , secondBitmap);

        ((BlurredBitmapRenderer)shapeManager).motionEnabled = true;

        ((BlurredBitmapRenderer)shapeManager).centered = false;

        ((BlurredBitmapRenderer)shapeManager).blurRadius = 25;

        ((BlurredBitmapRenderer)shapeManager).primaryLayer.setColor(Color.argb(100,0,0,0));

        ((BlurredBitmapRenderer)shapeManager).primaryLayer.setEnabled(true);


        // The play sticker's duration is a fixed constant rather than the duration argument.
        AnimationParams playAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 0.5f);

        playAnimation.duration = 1000 * 1000000;

        playAnimation.enabled = true;


        glowEffect = new GlowEffect(this.getContext());

        // Placed with 9% offsets and 82% size, matching the ring, then handed to the glow effect
        // under the tag play.
        StickerItem sticker = this.createBitmapItem(R.drawable.play, 0.09f, 0.09f, 0.82f, 0.82f,
          "play", playAnimation);


       glowEffect.add(sticker, "play");

        // With a width of 1000 and a scale of 1, ox = oy = 90 and the ring is 820 square, leaving
        // 90 on each side.
        int ox = (int) (canvasWidth * 0.09f * MainVisualizer.sizeScale);

        int oy = (int) (boardHeight  * 0.09f * MainVisualizer.sizeScale);

        int width = (int)(screenWidth * 0.82f * MainVisualizer.sizeScale);

        int height = (int)(screenWidth * 0.82f * MainVisualizer.sizeScale);

        AnimationParams frameAnimation = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 0.5f);

        frameAnimation.setRepeatMode(1);

        frameAnimation.duration = duration;

        frameAnimation.enabled = true;


        ringImage = new ShapeItem(frameAnimation, ox, oy, width, height, combineBitmaps(mainBitmap,R.drawable.o_iss_active),new ShadowEffect(30,3));

        frameBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.o_iss);

        // The frame starts 2% further left and is 1% larger than the ring.
        this.frameImage = new ShapeItem(frameAnimation, (int)(0.98f *ox)
                , oy, (int)(1.01f*width),(int)(1.01f*height)
                , frameBitmap,new ShadowEffect(30,0));


        // The indicator sits at 78% of the board height.
        float y = (boardHeight * 0.78f) ;

        int stroke = (int) VisualUtils.dpToPx(MainVisualizer.sizeScale * 2.0f);

        AnimationParams animationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 1f);

        animationParams.setRepeatMode(2);

        animationParams.enabled = true;

        animationParams.duration = duration;

        animationParams.alpha = 254;

        indicator = new LineIndicator(animationParams, this.getContext(),
                (int) (0.36f * screenWidth * MainVisualizer.sizeScale), (int)(y * MainVisualizer.sizeScale));

        indicator.setPrimaryColor(Color.WHITE);

        indicator.setSecondaryColor(Color.RED);

        // The x position is applied after construction, at 32% of the scaled width.
        indicator.setX((int)(0.32f * screenWidth * MainVisualizer.sizeScale));

        ((LineIndicator) indicator).setEnabled(true);

        indicator.setStrokeWidth(stroke);

        AnimationParams children = new AnimationParams(1);

        children.setDuration(duration);

        children.setRepeatMode(1);

        children.enabled = true;






        // setVisibilityFlags hides the falling items; only onZoomProgress changes their speed.
        fallingBoard = new FallingBoard(getContext(), 10);


        // The radial renderer is centred, with y at half the board height and x at half the canvas
        // width.
        float fbitmapY = (boardHeight * 0.50f);

        float fbitmapOX = canvasWidth * 0.5f * MainVisualizer.sizeScale ;

        float ifbtmapWidth = (int) (0.415f * screenWidth * MainVisualizer.sizeScale);




        AnimationParams animationMainBitmap = new AnimationParams( VisualizerVer1.captureInterval / 1000f * 1f);
        animationMainBitmap.enabled = true;

        animationMainBitmap.setRepeatMode(1);

        animationMainBitmap.setOffset(-600);

        animationMainBitmap.setDuration(duration);




        bitmapLayer = new RadialRenderer2(this.getContext(), (int)(fbitmapY * MainVisualizer.sizeScale),(int) fbitmapOX,(int)ifbtmapWidth
                , 500, animationMainBitmap);


        ((RadialRenderer2)bitmapLayer).setListener(this::onZoomProgress);


        bitmapLayer.sizeFactor = 0.1f;

        bitmapLayer.startOffset = 265;

        ((RadialRenderer2)bitmapLayer).setZoom(3);

        bitmapLayer.reflection = 0.72f;


        bitmapLayer.mirrored = true;




        textLayer = new RotatableTextOverlay(this.getContext());

        int width3 = (int) (0.5f * screenWidth * MainVisualizer.sizeScale);

        float height3 = (0.7f * boardHeight);

        AnimationParams titleAnim = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 2f);

        titleAnim.setDuration(duration);

        titleAnim.setRepeatMode(2);

        titleAnim.enabled = true;


        // Title text comes from the song name in the app preferences, in white, centred and 16sp.
        TextItem titleItem = new TextItem(this.getContext(), AppPrefs.instance.getSongName(), width3, (int)height3, 0, titleAnim);

        titleItem.style.textSize = (int)VisualUtils.spToPx(this.getContext(), 16);

        titleItem.style.color = Color.WHITE;

        titleItem.getStyle().fontName = "gothic.ttf";

        titleItem.getStyle().align = Paint.Align.CENTER;

        titleItem.setTag("music_title");

        textLayer.addItem(titleItem);


        showMillis = false;

        AnimationParams durationAnim = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 1f);

        durationAnim.setRepeatMode(1);

        durationAnim.enabled = true;

        durationAnim.setDuration(duration);

        float height2 = (0.791f * boardHeight);
        int width2 = (int) (0.262f * screenWidth);


        // Running timer text, tagged timer, whose initial text is MainVisualizer.savedNameOne.
        TextItem durationItem = new TextItem(this.getContext(),MainVisualizer.savedNameOne, width2, (int) height2, 0, durationAnim);

        durationItem.style.color = Color.WHITE;

        durationItem.style.textSize = (int)VisualUtils.spToPx(this.getContext() , 12);

        durationItem.getStyle().fontName = "Yolissa Demo.otf";

        durationItem.getStyle().align = Paint.Align.CENTER;

        durationItem.setTag("timer");

        textLayer.addItem(durationItem);

        AnimationParams artistAnim = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 2f);

        artistAnim.setDuration(duration);

        artistAnim.setRepeatMode(2);

        artistAnim.enabled = true;


        TextItem artistItem = new TextItem(this.getContext(), MainVisualizer.savedNameTwo, width3, (int)(0.65f * boardHeight * MainVisualizer.sizeScale), 0, artistAnim);

        artistItem.style.textSize = (int)VisualUtils.spToPx(this.getContext(), 25);

        artistItem.style.color = Color.WHITE;

        artistItem.getStyle().fontName = "gothic.ttf";

        artistItem.getStyle().align = Paint.Align.CENTER;

        artistItem.setTag("artist");

        textLayer.addItem(artistItem);

        AnimationParams animationFinish = new AnimationParams(VisualizerVer1.captureInterval / 1000f * 1f);

        animationFinish.enabled = true;

        animationFinish.setRepeatMode(1);

        animationFinish.setDuration(duration);

        float land = (0.791f * boardHeight);
        int widthz = (int) (0.73f * screenWidth);


        TextItem finishItem = new TextItem(this.getContext(), MainVisualizer.savedNameOne, widthz, (int) land, 0, animationFinish);

        finishItem.style.color = Color.WHITE;

        finishItem.style.textSize = (int)VisualUtils.spToPx(this.getContext(),12);

        finishItem.getStyle().fontName = "Yolissa Demo.otf";

        finishItem.getStyle().align = Paint.Align.CENTER;

        finishItem.setTag("endTime");

        // Divides duration by captureInterval / 1000; if that quotient were 1, a duration of 185
        // gives 3 minutes and 185 % 60 = 5 seconds, shown as 03:05.
        int minutes = (int)(duration / ((VisualizerVer1.captureInterval / 1000) * 60));

        int seconds = (int)(duration / (VisualizerVer1.captureInterval / 1000) % 60);

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        finishItem.text = String.format(Locale.ENGLISH
                , "%02d" , minutes) + ":" + String.format(Locale.ENGLISH, "%02d" , seconds);

        textLayer.addItem(finishItem);

    }
    Typeface typeface;
    GlowEffect glowEffect;

    /**
     * init calls this before initViews, and drawExtras reads the flags on every frame.
     */
    public void setVisibilityFlags()
   {

       this.ready = true;

       this.showBitmapLayer = true;


       this.showFalling = false;

       this.showLine = true;

   }

   @Override
   public void onZoomProgress(float value)
   {

       speed = value;

       fallingBoard.setSpeed(speed);

   }

    @Override
    public void drawExtras(Canvas canvas) {

        this.drawOverlay(canvas);


        if(boardHeight > 0)
        {

            // Fills the whole canvas with textColor before the background layer.
            canvas.drawColor(this.textColor);

            this.shapeManager.draw(canvas);

            if(showFalling)
                fallingBoard.draw(canvas);

            ringImage.draw(canvas);

            if(showBitmapLayer)
                this.bitmapLayer.draw(canvas);

            this.glowEffect.draw(canvas);

            if(showLine)
                indicator.draw(canvas);

            textLayer.draw(canvas);

            if(lyrics != null)
                lyrics.draw(canvas);


        }

    }

    @Override
    public void onPrepare() {


        this.shapeManager.resize(MainVisualizer.sizeScale,0,0,
                (int)(MainVisualizer.sizeScale *  screenWidth),
                (int)(MainVisualizer.sizeScale *boardHeight),secondBitmap);

        // combineBitmaps returns null when mainBitmap is null, so the ring then receives null.
        ringImage.setScaledBitmap(combineBitmaps(mainBitmap,R.drawable.o_iss_active));

        frameImage.setScaledBitmap(frameBitmap);

        fallingBoard.loadBitmaps();


        indicator.updateStrokeWidths();



        glowEffect.prepare();



        textLayer.updateTextSize();

    }

    @Override
    public void init(int width) {

        super.init(width);

        BaseBoard.canvasHeight = (int) ( snapSize(canvasWidth = VisualUtils.getScreenWidth(this.getContext())));

        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);

        this.setVisibilityFlags();

        this.initViews(width);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        try
        {
            this.drawExtras(canvas);
            super.onDraw(canvas);

        }
        catch (Exception ex)
        {

         VisualUtils.logDebug("onDraw execution");

        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(widthMeasureSpec,View.MeasureSpec.makeMeasureSpec((int)snapSize(width),View.MeasureSpec.getMode(widthMeasureSpec)));


    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {
        this.mainBitmap = bitmap;

        this.secondBitmap = bitmap;

        shapeManager.setBitmap(bitmap, true);

        ringImage.setBitmap(combineBitmaps(bitmap, R.drawable.o_iss_active));

    }



    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(bitmap);
        ringImage.setBitmap(combineBitmaps(mainBitmap, R.drawable.o_iss_active));
        return 1;
    }

    @Override
    public void updateTimer(int seconds, int absoluteTime) {
        // the first argument arrives in milliseconds
        seconds /= 1000;

        this.bitmapLayer.setSize(absoluteTime + seconds,seconds);



        this.textLayer.setOrigin(absoluteTime + seconds,seconds);


        glowEffect.updateTime(absoluteTime + seconds, seconds);

        this.ringImage.setOffset(absoluteTime + seconds, seconds);

       super.updateTimer(seconds, absoluteTime);

    }


    // mainBitmap can be null
    public Bitmap combineBitmaps(Bitmap mainBitmap, int maskResourceId) {
        if (mainBitmap != null) {

            Bitmap mask = BitmapFactory.decodeResource(getResources(), maskResourceId);

            return new BitmapEffects().applyMask(mainBitmap, mask);
        }
        return null;
    }

}
