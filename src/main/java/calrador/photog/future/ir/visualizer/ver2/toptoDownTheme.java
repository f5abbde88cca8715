/*
 * Draws a square visualizer board with these layers: a blurred cover background, falling snow, a
 * stroked header shape, a footer shape holding the cover masked by wrapper_kk, a wrapper_ds
 * sticker, a bar renderer and three centred text items. init sets the canvas size and layer flags,
 * then initLayers builds every layer, and onPrepare re-applies MainVisualizer.sizeScale to them.
 * setRectMainBitmap sends the raw cover to the background and the masked cover to the footer, and
 * setHeldBitmap refreshes the footer too. updateTimer converts milliseconds to whole seconds for
 * the bars, text, header, footer and stickers.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.animation.AnimationParams;

import app.visualizer.BlurredBitmapRenderer;

import app.audio.AppPrefs;

import app.falling.BoardConfig;
import app.falling.FallingBoard;

import app.falling.SnowFlake;

import app.effect.GlowEffect;

import app.visualizer.shapes.LineIndicator;

import app.visualizer.text.RotatableTextOverlay;

import app.visualizer2.BarRenderer;
import app.visualizer2.BaseRenderer;

import app.effect.ShadowEffect;

import visualizer.shape.BaseShape;
import visualizer.shape.ShapeItem;

import app.sticker.StickerItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.visualizer.text.TextItem;

import app.videoencoder.VisualUtils;

public class toptoDownTheme extends BaseBoard {
    boolean layersEnabled;

    public static float screenWidth;
    public static float screenHeight;
    /**
     * These are static, so all instances share the size last set by initLayers. drawExtras skips
     * every layer while boardHeight is zero.
     */
    public static float boardHeight;
    Typeface typeface;

    /**
     * Built with the shadow and white stroke but no bitmap. drawExtras draws it before the footer,
     * and updateTimer moves it.
     */
    public BaseShape headerLayer;
    /**
     * Shows the masked cover. setRectMainBitmap, setHeldBitmap and onPrepare hand it the current
     * mainBitmap.
     */
    public BaseShape footerLayer;


    public toptoDownTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public toptoDownTheme(Context context) {
        super(context);
    }


    /**
     * Cuts main to the shape of pattern. pattern is scaled to main's size, and a mutable ARGB_8888
     * copy of main is drawn onto it with SRC_IN, which keeps the cover's colours only where the
     * pattern has alpha. The scaled pattern bitmap is returned and main is not drawn into.
     */
    public Bitmap maskBitmap(Bitmap main, Bitmap pattern) {

        Bitmap inout = main.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap result = VisualUtils.scaleToSize(pattern, inout.getWidth(), inout.getHeight());
        //Create new bitmap - the same size as the original one
        Canvas tempCanvas = new Canvas(result);
        //Create new paint
        Paint maskedPaint = new Paint();
        maskedPaint.setAntiAlias(MainVisualizer.featureEnabled); //set Anti-alias
        maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        tempCanvas.drawBitmap(inout, 0, 0, maskedPaint); //draw the original bitmap

        return result;
    }


    /**
     * Returns the width with its fraction dropped (1080.6 gives 1080.0), so boardHeight and the
     * measured height equal the width.
     */
    public float scaleToBoard(float width) {
        return (int) ((width * 3) / 3);
    }

    /**
     * Ignores width and returns size as given.
     */
    public float adjustSize(int width, float size) {

        return size;

    }

    /**
     * Builds every layer from the screen width and sizeScale. Positions are fractions of
     * screenWidth or boardHeight, which are equal here.
     */
    public void initLayers(long start) {
        analyzerConfig = new MusicVisualizer.AnalyzerConfig(3, 4, 0);
        analyzerConfig.rawOutput = false;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boardHeight = scaleToBoard(screenWidth);
        needsRedraw = true;

        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");

        boardHeight = (int) scaleToBoard(screenWidth);

        shapeManager = new
                BlurredBitmapRenderer(getContext(), 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        glowEffect = new GlowEffect(getContext());



        AnimationParams animationParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 2.8f);
        animationParams.setType(3);
        animationParams.setSize((int) (0.15f * screenWidth * MainVisualizer.sizeScale));
        animationParams.startTime = start;
        animationParams.enabled = true;

        ShadowEffect effect = new ShadowEffect((int) VisualUtils.dpToPx(50f), 1, Color.argb(130, 0, 0, 0));
        effect.setStroke(true, (int) VisualUtils.dpToPx(2f), Color.WHITE);
        // With screenWidth 1080 and sizeScale 1, the header gets 216, 388, 648 and 594.
        headerLayer = new ShapeItem(animationParams, (int) (0.2f * screenWidth * MainVisualizer.sizeScale), (int) (0.36f * boardHeight * MainVisualizer.sizeScale), (int) (0.6f * screenWidth * MainVisualizer.sizeScale), (int) (0.55f * screenWidth * MainVisualizer.sizeScale), effect);
        VisualUtils.logDebug("test ok "+screenWidth);

        // At 1080 and scale 1 these are 189, 140 and 702, and the footer's last size argument is
        // also 702.
        int footerX = (int) (0.175f * screenWidth * MainVisualizer.sizeScale);
        int footerY = (int) (0.13f * boardHeight * MainVisualizer.sizeScale);
        int footerWidth = (int) (0.65f * screenWidth * MainVisualizer.sizeScale);

        AnimationParams footerParams = new AnimationParams(2.0f);
        footerParams.setType(3);
        footerParams.startTime = start;
        footerParams.enabled = true;

        // Uses whatever mainBitmap holds at this point; the masked cover arrives later through the
        // bitmap setters or onPrepare.
        footerLayer = new ShapeItem(footerParams, footerX, footerY, footerWidth, (int) (0.65f * screenWidth * MainVisualizer.sizeScale), mainBitmap, new ShadowEffect(40, 1));
        VisualUtils.logDebug("test ok "+screenWidth+" " + MainVisualizer.sizeScale + " "+ footerX);

        float indicatorWidth = screenWidth * 0.785f;

        int indicatorX = (int) ((0.22500f * boardHeight) * MainVisualizer.sizeScale);
        int baseline = (int) (0.550f * (screenWidth) * MainVisualizer.sizeScale);
        int strokeWidth = (int) VisualUtils.dpToPx(4 * MainVisualizer.sizeScale);
        AnimationParams params = new AnimationParams(VisualizerVer1.captureInterval / 1000);
        params.setType(2);
        params.enabled = true;
        params.startTime = start;
        params.alpha = 254;
        indicator = new LineIndicator(params, getContext(), baseline, (int) (MainVisualizer.sizeScale * indicatorWidth));
        indicator.setPrimaryColor(Color.GRAY);
        indicator.setSecondaryColor(Color.BLUE);
        indicator.setX(indicatorX);
        ((LineIndicator) indicator).setEnabled(false);
        indicator.setStrokeWidth(strokeWidth);
        int height = (int) (MainVisualizer.widthScale * 100);

        AnimationParams fallingParams = new AnimationParams(1.0f);
        fallingParams.setStartTime(start);
        fallingParams.setType(1);
        fallingParams.enabled = true;

        VisualUtils.dpToPx(16f);

        AnimationParams itemParams = new AnimationParams(VisualizerVer1.captureInterval/(float) 1000 * 1f);
        itemParams.setStartTime(start);
        itemParams.setType(4);

        // With boardHeight 1080 the sticker sits at y 561, inside the footer's area.
        int stickerY = (int) (0.520f * boardHeight * MainVisualizer.sizeScale);
        Bitmap wrapper = BitmapFactory.decodeResource(getResources(), R.drawable.wrapper_ds);
        // keep the wrapper's aspect ratio at the footer's width
        int stickerHeight = (int) ((float) (wrapper.getHeight() * footerWidth) / wrapper.getWidth());
        // For example, a 600x300 wrapper with footerWidth 702 is scaled to 702x351.
        Bitmap scaledWrapper = Bitmap.createScaledBitmap(wrapper, footerWidth, stickerHeight, true);
        StickerItem item = new StickerItem(getContext(),
                scaledWrapper,
                footerX,
                R.drawable.wrapper_ds,
                stickerY,
                0,
                itemParams,
                footerWidth,
                stickerHeight
        );

        // The wrapper sticker lives in glowEffect, which drawExtras draws after the footer, so it
        // overlays the footer's cover.
        glowEffect.add(item);


        SnowFlake[] flakes  = SnowFlake.load(getContext(), "snow", 4, 15, 45);

        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));


        AnimationParams barParams = new AnimationParams(VisualizerVer1.captureInterval/(float) 1000 * 3.2f);
        barParams.enabled = true;
        barParams.setType(1);
        barParams.setStartTime(start);
        // At 1080 and scale 1, the bars get 658, 189 and 314. 189 matches footerX, and 314 is the
        // 702-pixel footer width divided by 2.23 and truncated.
        bitmapLayer = new BarRenderer(getContext(), (int) (boardHeight * 0.61f * MainVisualizer.sizeScale), (int) (int) ((0.175 * screenWidth) * MainVisualizer.sizeScale), (int) ((int) ((0.65 * screenWidth )* MainVisualizer.sizeScale) / 2.23f), 100,
                barParams);

        bitmapLayer.setListener(new BoardConfig.SpeedListener() {
            @Override
            public void onSpeedChanged(float newSpeed) {
                onZoomProgress(newSpeed);
            }
        });
        bitmapLayer.mirrored = false;
        bitmapLayer.sizeFactor = 0.4f;
        textLayer = new RotatableTextOverlay(getContext());

        // Half the canvas width, so with CENTER alignment the title and artist sit on the
        // horizontal middle. init sets canvasWidth before calling initLayers so this value is
        // ready.
        int margin = (int) (canvasWidth * 0.5f * MainVisualizer.sizeScale);


        AnimationParams textParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        textParams.setStartTime(start);
        textParams.setType(4);
        textParams.enabled = true;
        TextItem item2 = new TextItem(getContext(),
                AppPrefs.instance.getSongName(),
                margin,
                (int) (0.700f * screenWidth),
                0,
                textParams
        );
        item2.style.textSize = (int) VisualUtils.spToPx(getContext(), 14);
        item2.style.color = Color.WHITE;
        item2.style.align = Paint.Align.CENTER;
        item2.style.fontName = "carbon bl.ttf";
        item2.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + item2.style.fontName);
        item2.setTag("music_title");
        textLayer.addItem(item2);


        AnimationParams nameParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        nameParams.setType(1);
        nameParams.enabled = true;
        nameParams.setStartTime(start);
        TextItem name = new TextItem(getContext(),
                MainVisualizer.savedNameOne,
                (int) (0.5f * screenWidth),
                (int) (0.810f * screenWidth),
                0,
                nameParams
        );
        name.style.color = Color.WHITE;
        name.style.textSize = (int) VisualUtils.spToPx(getContext(), adjustSize((int) screenWidth, 11f));
        name.style.align = Paint.Align.CENTER;
        name.setTag("timer");
        textLayer.addItem(name);

        AnimationParams artistParams = new AnimationParams(VisualizerVer1.captureInterval / 1000 * 3);
        artistParams.setStartTime(start);
        artistParams.setType(2);
        artistParams.enabled = true;
        TextItem artist = new TextItem(getContext(),
                MainVisualizer.savedNameTwo,
                margin,
                (int) (0.760f * screenWidth),
                0,
                artistParams
        );
        artist.style.textSize = (int) VisualUtils.spToPx(getContext(), 12);
        artist.style.color = Color.WHITE;
        artist.style.align = Paint.Align.CENTER;
        artist.style.fontName = "carbon bl.ttf";
        artist.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/" + artist.style.fontName);
        artist.setTag("artist");
        textLayer.addItem(artist);
    }

    public void enableLayers() {
        layersEnabled = true;
        lineEnabled = true;
        fallingEnabled = true;
        indicatorEnabled = true;
    }

    @Override
    public void onZoomProgress(float progress) {
        fallingBoard.setSpeed(progress);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        drawOverlay(canvas);
        if (boardHeight > 0) {
            canvas.drawColor(textColor);
            shapeManager.draw(canvas);
            if (fallingEnabled) {
                fallingBoard.draw(canvas);
            }
            headerLayer.draw(canvas);
            footerLayer.draw(canvas);

            glowEffect.draw(canvas);
            if (lineEnabled) {
                bitmapLayer.draw(canvas);
            }

            textLayer.draw(canvas);
            if (lyrics != null) {
                lyrics.draw(canvas);
            }

        }
    }

    @Override
    public void onPrepare() {
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);


        footerLayer.setScaledBitmap(mainBitmap);

        fallingBoard.loadBitmaps();
        indicator.updateStrokeWidths();

        glowEffect.prepare();

        textLayer.updateTextSize();
    }

    @Override
    public void init(int start) {
        super.init(start);
        canvasWidth = VisualUtils.getScreenWidth(getContext());
        canvasHeight = (int) scaleToBoard(canvasWidth);
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);
        enableLayers();
        initLayers(start);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            drawExtras(canvas);

            super.onDraw(canvas);
        } catch (Exception e) {
            VisualUtils.logDebug("onDraw execution");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) scaleToBoard(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec));


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setRectMainBitmap(Bitmap bitmap) {

        secondBitmap = bitmap;
        mainBitmap = withOverlay(bitmap);
        shapeManager.setBitmap(secondBitmap, true);
        footerLayer.setBitmap(mainBitmap);

    }

    @Override
    public int setHeldBitmap(Bitmap bitmap) {
        super.setHeldBitmap(withOverlay(bitmap));
        footerLayer.setBitmap(mainBitmap);
        return 1;

    }

    /**
     * Decodes wrapper_kk on each call and masks the cover with it through maskBitmap; a null cover
     * gives null.
     */
    public Bitmap withOverlay(Bitmap bitmap) {
        if (bitmap != null) {
            return maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.wrapper_kk));
        }
        return null;
    }

    @Override
    public void updateTimer(int progress, int startTime) {
        BaseRenderer anchor = bitmapLayer;
        int elapsed = progress / 1000;
        int adjusted = startTime + elapsed;
        anchor.setSize(adjusted, elapsed);
        textLayer.setOrigin(adjusted, elapsed);
        headerLayer.setOffset(adjusted, elapsed);
        glowEffect.updateTime(adjusted, elapsed);
        footerLayer.setOffset(adjusted, elapsed);
        super.updateTimer(elapsed, startTime);
    }


}
