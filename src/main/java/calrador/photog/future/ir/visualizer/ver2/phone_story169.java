/*
 * Lays out and draws a 9:16 portrait visualizer board. The layers are a blurred full-board
 * background, falling snow, two stickers held by a glow effect, a shaped picture, a line renderer,
 * a line indicator and three text items. init fixes the canvas size, turns every layer flag on
 * through showAll, then calls setup, which builds each layer at a position taken as a fraction of
 * the screen width or board height, times MainVisualizer.sizeScale. After that, onPrepare rebinds
 * sizes and bitmaps, the bitmap setters feed images, updateTimer pushes whole seconds to the
 * animated layers, and drawExtras paints them back to front. The static screenWidth, screenHeight
 * and boardHeight are written by setup and read by every later step.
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

import calrador.photog.future.ir.visualizer.ver2.MusicVisualizer.AnalyzerConfig;
import app.animation.AnimationParams;
import app.visualizer.BlurredBitmapRenderer;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.effect.GlowEffect;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer2.LineRenderer2;
import app.effect.ShadowEffect;
import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;
import app.falling.SnowFlake;
import app.sticker.StickerItem;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class phone_story169 extends BaseBoard {
    boolean options_s, rendererEnabled;
    float fallingSpeed;


    public static float screenWidth;
    public static float screenHeight;

    public static float boardHeight;


    // Height of a 9:16 portrait frame for the given width.
    public float ratioHeight(float width) {
        return (int) (width * 16f / 9f);
    }

    Typeface typeface;

    public BaseShape firstEffect;
    public BaseShape secondEffect;

    /**
     * Returns the second argument unchanged, so the timer text at its call site stays at 14sp
     * whatever the screen width.
     */
    public float scaledSize(int one, float two) {

        return two;
    }

    public phone_story169(Context context) {
        super(context);
    }

    public phone_story169(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Must run before onPrepare, drawExtras or updateTimer, because it creates every layer those
     * methods dereference. It also reads BaseBoard.canvasWidth, which init sets just before
     * calling it.
     */
    public void setup(long captureInterval) {

        analyzerConfig = new AnalyzerConfig(2, 3, 0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        // For a 1080 wide screen this gives 1920. boardHeight stays 0 until here, which keeps
        // drawExtras from painting the layers.
        boardHeight = ratioHeight(screenWidth);
        this.needsRedraw = true;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        boardHeight = (int) ratioHeight(screenWidth);
        // The background covers the whole scaled board, drawn from secondBitmap. With a 1080x1920
        // board and sizeScale 0.5 it is 540x960.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        glowEffect = new GlowEffect(getContext());



        // centerY comes from the width and is used as a slide offset, while centerX comes from the
        // height and is used as a top coordinate. For 1080x1920 at scale 1 they are 162 and 691.2,
        // truncated to 691.
        float centerY = screenWidth * 0.15f * MainVisualizer.sizeScale;
        float centerX = boardHeight * 0.36f * MainVisualizer.sizeScale;
        // Durations are in seconds, derived from the capture interval in milliseconds. An interval
        // of 1000 gives 2.8 seconds here.
        AnimationParams animationParamsL = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 2.8f);
        animationParamsL.setDirection(3);
        animationParamsL.setOffset((int) centerY);
        animationParamsL.startingTimer = captureInterval;
        animationParamsL.enabled = true;


        ShadowEffect shadowEffectL = new ShadowEffect((int) VisualUtils.dpToPx(50), 1, Color.argb(130, 0, 0, 0));

        shadowEffectL.setStroke(true, (int) VisualUtils.dpToPx(2), Color.WHITE);


        firstEffect = new ShapeItem(animationParamsL, (int) (0.2f * screenWidth * MainVisualizer.sizeScale), (int) centerX, (int) (screenWidth * 0.6f * MainVisualizer.sizeScale), (int) (screenWidth * 0.55f * MainVisualizer.sizeScale), shadowEffectL);


        // Reused as the top of the second shape, at 13% of the board height, about 249 for a 1920
        // board.
        centerX = boardHeight * 0.13f * MainVisualizer.sizeScale;


        float size = screenWidth * 0.65f;

        AnimationParams animationParamsR = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 2f);
        animationParamsR.setDirection(1);
        animationParamsR.startingTimer = captureInterval;
        animationParamsR.enabled = true;


        // Square picture 65% of the screen width on each side, placed at 16.5% of canvasWidth. It
        // draws mainBitmap, which setHeldBitmap and setRectMainBitmap replace later.
        secondEffect = new ShapeItem(animationParamsR, (int) (canvasWidth * 0.165f * MainVisualizer.sizeScale), (int) centerX, (int) (size * MainVisualizer.sizeScale), (int) (size * MainVisualizer.sizeScale), mainBitmap, new ShadowEffect(40, 1));



        // Indicator sits at 81.2% of the board height and starts at 55% of the canvas width. Its
        // length is 21% of that width, about 226 px for 1080.
        centerX = (float) (boardHeight * 0.812f) * MainVisualizer.sizeScale;
        int left = (int) ((float) canvasWidth * 0.55f * MainVisualizer.sizeScale);
        int lineTop = (int) centerX;
        int stroke = (int) VisualUtils.dpToPx(2 * MainVisualizer.sizeScale);
        int distance = (int) (canvasWidth * 0.21 * MainVisualizer.sizeScale);

        AnimationParams animationParamsU = new AnimationParams(VisualizerVer1.captureInterval / 1000f);
        animationParamsU.setDirection(2);
        animationParamsU.enabled = true;
        animationParamsU.startingTimer = captureInterval;

        animationParamsU.endingTimer = 254;
        indicator = new LineIndicator(animationParamsU, getContext(), left, lineTop);


        indicator.setPrimaryColor(Color.WHITE);
        indicator.setSecondaryColor(Color.parseColor("#ffa219"));
        indicator.setSize(distance);
        ((LineIndicator) indicator).rounded = true;
        indicator.setStrokeWidth(stroke);


        float playButtonSize = 1f;

        float widthScale = MainVisualizer.widthScale;

        AnimationParams animationParamsPlay = new AnimationParams(playButtonSize);
        animationParamsPlay.setStartingTimer(captureInterval);
        animationParamsPlay.setDirection(1);
        animationParamsPlay.enabled = true;
        VisualUtils.dpToPx(16);

        // Sticker box starts at 14% of the width and 8% of the height and spans 71% by 78%. It is
        // created with a null bitmap.
        int playLeft = (int) ((float) canvasWidth * 0.14 * MainVisualizer.sizeScale);
        int playTop = (int) (boardHeight * 0.08 * MainVisualizer.sizeScale);


        animationParamsPlay = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1f);
        animationParamsPlay.setStartingTimer(captureInterval);
        StickerItem stickerItem = new StickerItem(getContext(), null, playLeft, 0, playTop, 0, animationParamsPlay, (int) ((float) canvasWidth * 0.71f * MainVisualizer.sizeScale), (int) ((boardHeight) * 0.78 * MainVisualizer.sizeScale));
        stickerItem.shadow.enabled = true;
        stickerItem.shadow.radius = (int) VisualUtils.dpToPx(10);
        stickerItem.shadow.style = 1;
        stickerItem.shadow.color = Color.argb(180, 0, 0, 0);

        // Adding the sticker to glowEffect is what gets it drawn, prepared and timed, since only
        // glowEffect is called in those steps.
        glowEffect.add(stickerItem);


        AnimationParams paramsFrame = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 1);
        paramsFrame.setStartingTimer(captureInterval);
        paramsFrame.setDirection(4);
        int frameTop = (int) ((float) boardHeight * 0.03f * MainVisualizer.sizeScale);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.market_frame);
        int _w = (int) ((float) canvasWidth * 0.94f * MainVisualizer.sizeScale);
        // Keeps the frame's aspect ratio. A 500x250 source on a 1080 canvas scales to width 1015,
        // so the height is 250*1015/500 = 507.5, truncated to 507.
        int _h = (int) ((float) (bitmap1.getHeight() * _w) / bitmap1.getWidth());
        int left0 = (int) ((float) canvasWidth * 0.03F * MainVisualizer.sizeScale);
        bitmap1 = Bitmap.createScaledBitmap(bitmap1, _w, _h, true);
        StickerItem frame = new StickerItem(getContext(), bitmap1, left0, R.drawable.market_frame, frameTop, 0, paramsFrame, _w, _h);
        glowEffect.add(frame);


        SnowFlake[] icons;
        icons = SnowFlake.load(getContext(), "snow", 4, 15, 45);


        // The falling speed is not fixed here; onZoomProgress sets it whenever the line renderer's
        // listener reports a value.
        fallingBoard = new FallingBoard(getContext(), icons, new BoardConfig(getContext(), 8, 20, 5));

        centerY = (float) (boardHeight * 0.8f) * MainVisualizer.sizeScale;
        left = (int) (canvasWidth * 0.155 * MainVisualizer.sizeScale);

        int rightSide = (int) (screenWidth * 0.66 * MainVisualizer.sizeScale);
        AnimationParams AnimationParams = new AnimationParams((VisualizerVer1.captureInterval / 1000f) * 3.2f);
        AnimationParams.setDirection(1);
        AnimationParams.enabled = true;
        AnimationParams.setStartingTimer(captureInterval);
        // Baseline at 80% of the board height, running from 15.5% of the canvas width to 66% of
        // the screen width. The double cast only truncates centerY to an int.
        bitmapLayer = new LineRenderer2(getContext(), (int) ((float) (int) (centerY)), left, rightSide, 70, AnimationParams);
        // Routes the renderer's speed reports into onZoomProgress, tying the snow speed to the
        // line renderer.
        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float value) {
                onZoomProgress(value);
            }
        });
        bitmapLayer.spread = 10;
        bitmapLayer.mode = 0;
        bitmapLayer.sizeFactor = 0.3f;

        textLayer = new RotatableTextOverlay(getContext());

        int
                textLeft, textTop;
        textLeft = (int) ((float) canvasWidth * 0.5f * MainVisualizer.sizeScale);
        AnimationParams animationText = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        animationText.setStartingTimer(captureInterval);
        animationText.setDirection(4);
        animationText.enabled = true;
        // The three text items are stacked by board-height fraction: artist at 60%, title at 65%,
        // timer at 70%.
        textTop = (int) (boardHeight * 0.65f);
        TextItem textTrackName = new TextItem(getContext(), MainVisualizer.savedNameOne, textLeft, textTop, 0, animationText);
        textTrackName.style.textSize = (int) VisualUtils.spToPx(getContext(), 17);
        textTrackName.style.color = Color.WHITE;
        textTrackName.style.align = Paint.Align.CENTER;
        textTrackName.style.fontName = "carbon bl.ttf";
        textTrackName.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + textTrackName.style.fontName);
        textTrackName.setTag("music_title");
        textLayer.addItem(textTrackName);


        animationText = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        animationText.setDirection(1);
        animationText.enabled = true;
        animationText.setStartingTimer(captureInterval);
        textTop = (int) (boardHeight * 0.7f);
        int right = (int) (screenWidth * 0.5f);

        // Starts with the same text as the title item and is told apart only by its "timer" tag.
        TextItem textItem = new TextItem(getContext(), MainVisualizer.savedNameOne, right, textTop, 0, animationText);
        textItem.style.color = Color.WHITE;
        textItem.style.textSize = (int) VisualUtils.spToPx(getContext(), scaledSize((int) (screenWidth), 14));
        textItem.style.align = Paint.Align.CENTER;
        textItem.setTag("timer");
        textLayer.addItem(textItem);


        animationText = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        animationText.setStartingTimer(captureInterval);
        animationText.setDirection(2);
        animationText.enabled = true;
        textTop = (int) (boardHeight * 0.60f);

        // Uses the same centred x as the title, so both lines share one centre axis.
        TextItem textArtistName = new TextItem(getContext(), MainVisualizer.savedNameTwo, textLeft, textTop, 0, animationText);
        textArtistName.style.textSize = (int) VisualUtils.spToPx(getContext(), 15);
        textArtistName.style.color = Color.WHITE;
        textArtistName.style.align = Paint.Align.CENTER;
        textArtistName.style.fontName = "carbon bl.ttf";
        textArtistName.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + textArtistName.style.fontName);
        textArtistName.setTag("artist");
        textLayer.addItem(textArtistName);


    }

    /**
     * These flags gate the falling board, line renderer and indicator in drawExtras.
     */
    public void showAll() {
        this.options_s = true;
        this.rendererEnabled = true;
        this.fallingEnabled = true;
        this.lineEnabled = true;
    }

    // The falling board follows the speed the listener reports.
    @Override
    public void onZoomProgress(float value) {
        // Throws if called before setup has created fallingBoard.
        fallingBoard.setSpeed(value);

    }


    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        // Until setup has set boardHeight, only the overlay is drawn. After that, the layers are
        // painted in this order, so each one covers the ones before it.
        if (boardHeight > 0) {


            canvas.drawColor(textColor);

            shapeManager.draw(canvas);

            if (fallingEnabled) {
                fallingBoard.draw(canvas);
            }

            glowEffect.draw(canvas);

            secondEffect.draw(canvas);

            if (rendererEnabled) {
                bitmapLayer.draw(canvas);
            }

            if (lineEnabled) {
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

        // Rebuilds the background at the current sizeScale so a changed scale takes effect before
        // rendering. It also hands the current bitmaps back to the layers that draw them.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        secondEffect.setScaledBitmap(mainBitmap);

        fallingBoard.prepare();


        indicator.updateStrokeWidths();

        glowEffect.prepare();
        textLayer.updateTextSize();
    }


    @Override
    public void init(int canvasWidth) {

        super.init(canvasWidth);

        // The canvas width becomes the screen width whatever the argument is, and canvasHeight is
        // the 9:16 height of it. setup depends on both values.
        BaseBoard.canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) ratioHeight(BaseBoard.canvasWidth);

        VisualUtils.logDebug(BaseBoard.canvasWidth + " o_o " + boardHeight);


        // Flags are set before setup so every layer is visible from the first frame.
        showAll();


        setup(canvasWidth);
    }


    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        // prepareBitmap returns its argument, so the held bitmap is stored as given. secondEffect
        // is then pointed at whatever mainBitmap the base class now holds.
        bitmap = prepareBitmap(bitmap);

        super.setHeldBitmap(bitmap);

        secondEffect.setBitmap(mainBitmap);

        return 1;
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {

        // secondBitmap keeps the incoming bitmap for the blurred background. mainBitmap keeps the
        // prepared one for the shaped picture; as prepareBitmap stands, both are the same object.
        secondBitmap = bitmap;

        bitmap = prepareBitmap(bitmap);

        mainBitmap = bitmap;

        // The background must be rebound here, because its reference to the previous secondBitmap
        // is not updated anywhere else.
        shapeManager.setBitmap(secondBitmap, true);

        secondEffect.setBitmap(mainBitmap);
    }

    // Returns the bitmap unchanged.
    public Bitmap prepareBitmap(Bitmap bitmap) {

        return bitmap;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 9:16 of the measured width using the width's mode. A width of 720
        // measures as 1280 high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ratioHeight(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec)));
    }

    @Override
    public void updateTimer(int n, int offset) {
        // Converts milliseconds to whole seconds. 65432 gives 65, and with an offset of 2 each
        // layer receives 67 and 65. The superclass also receives seconds, not milliseconds.
        n = n / 1000;
        bitmapLayer.setSize(n + offset, n);
        textLayer.setOrigin(n + offset, n);
        glowEffect.updateTime(n + offset, n);
        secondEffect.setOffset(n + offset, n);
        super.updateTimer(n, offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Board layers are drawn before super.onDraw, so anything the superclass paints lands
            // on top of them.
            this.drawExtras(canvas);
            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }
}
