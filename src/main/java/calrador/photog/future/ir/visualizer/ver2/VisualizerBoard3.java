/*
 * Builds and draws a square music-visualizer scene on an Android view: buildScene creates a
 * blurred bitmap background, glow sticker items, a dashed line indicator, a mirrored bitmap
 * renderer, falling snow and a text overlay, and drawExtras paints them back to front. Frame
 * listeners on sticker items, which are added to an AnimationManager, take an int value and use it
 * to pulse the background color's alpha and the corner radius of the cover stickers. Cover bitmaps
 * arrive through setRectMainBitmap or setHeldBitmap, and both pass them to a callback that
 * rebuilds the cover items. updateTimer converts the playback position to seconds and forwards it
 * to each layer. init must run first, because its call to buildScene creates the layers and the
 * callback that the other methods use.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.animation.AnimationManager;
import app.animation.AnimationParams;
import app.effect.GlowEffect;
import app.effect.ShadowEffect;
import app.falling.BoardConfig;
import app.falling.FallingBoard;
import app.falling.SnowFlake;
import app.sticker.StickerItem;
import app.visualizer.BlurredBitmapRenderer;
import app.visualizer.shapes.LineIndicator;
import app.visualizer.text.RotatableTextOverlay;
import app.visualizer.text.TextItem;
import app.visualizer2.MirrorRenderer;
import app.audio.AppPrefs;
import app.videoencoder.VisualUtils;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class VisualizerBoard3 extends BaseBoard {
    /**
     * Set by resetFlags on every init; snowEnabled starts false, so the falling snow layer is
     * built but not drawn unless something turns it on.
     */
    boolean visualizerReady, drawMain, animated, snowEnabled;
    float scrollOffset = 0.0f;

    Typeface typeface;

    /**
     * Source of the shared corner radius that animateRadius copies to the cover items; onMessage
     * also toggles its shadow, so it must exist before those run.
     */
    StickerItem roundSquare;

    public VisualizerBoard3(Context context) {
        super(context);
    }


    /**
     * Runs once per frame for the item given to drawWithFade. alphaArr is a one-element array so
     * the value persists between frames; r, g and b are the color channels captured when the
     * listener was set.
     */
    private
    void animateAlpha(StickerItem item, int[] alphaArr, int originalAlpha, int r, int g, int b, int value) {


        int mode = visualizerState.config.mode;

        // mode 1: fade the background color, mode 2: fade the item itself
        if(mode == 1){

            // In mode 1 the item itself is hidden and only the renderer's primary color carries
            // the pulse.
            item.alpha = 0;

            if(value > visualizerState.config.lowThreshold){

                // Alpha rises linearly with value, 70 steps per 1600 units; with originalAlpha 0
                // and value 800, the result is 0 + 0.5 * 70 = 35.
                alphaArr[0] = originalAlpha + (int) ((value / (float)1600) * 70);
                ((BlurredBitmapRenderer)shapeManager).setPrimaryColor(Color.argb(alphaArr[0], r, g, b));

                // Once the computed alpha passes 255 the color is set again at full opacity,
                // overriding the call just above.
                if(alphaArr[0] > 255){

                    ((BlurredBitmapRenderer)shapeManager).setPrimaryColor(Color.argb(255, r, g, b));
                }

            }

            else {
                // Same as alphaArr[0] > 4, so the decay stops once the stored alpha falls to 4 or
                // below.
                if( alphaArr[0] + originalAlpha > originalAlpha + 4 ){

                    // Shrinks by 10% per quiet frame with the int cast truncating: 35 becomes
                    // (int)(35 - 3.5) = 31, then 27, then 24.
                    alphaArr[0] -= alphaArr[0] * 0.1f;
                    ((BlurredBitmapRenderer)shapeManager).setPrimaryColor(Color.argb(Math.min(alphaArr[0], 255), r, g, b));

                }

            }

        }

        else if(mode == 2){

            if(value > visualizerState.config.highThreshold){

                // Scales to 255 at value 1800; value 900 gives (int)(0.5 * 255) = 127.
                item.alpha = (int) ((value / (float)1800) * 255);

                if(item.alpha > 255){

                    item.alpha = 255 ;
                }

            }

            else {

                if(item.alpha > 0){

                    // Decays 10% per frame, truncated: 127 becomes 114.
                    item.alpha -= item.alpha * 0.1;

                }

            }

        }

    }



    /**
     * Driven by roundSquare's frame listener set in bitmapCallback, so the three cover items and
     * the mirror renderer always end up sharing roundSquare's radius.
     */
    private
    void animateRadius(StickerItem i0, StickerItem i1, StickerItem i2, int value) {

        // While value stays above 600 the radius climbs by 0.005 per frame until it reaches 0.02,
        // then steps down by 0.002 and back up, hovering around 0.02.
        if(value > 600){
            if(roundSquare.radius < 0.02){
                roundSquare.radius += 0.005f;
            }
            else
                roundSquare.radius -= 0.002f;

        } else if(roundSquare.radius > 0){

            // On quieter frames the radius shrinks by 0.5% of itself each frame, so it approaches
            // zero without reaching it.
            roundSquare.radius -= roundSquare.radius * 0.005f;

        }

        // Copied after the update so every item draws with the same corner this frame.
        i0.radius = roundSquare.radius;
        i1.radius = roundSquare.radius;
        i2.radius = roundSquare.radius;
        bitmapLayer.config.radius = roundSquare.radius;

    }




    /**
     * Restores the default drawing flags; called from init before the scene is rebuilt.
     */
    public void resetFlags() {

        visualizerReady = true;
        movableState = true;
        movableSupported = true;
        drawMain = true;
        animated = true;

        snowEnabled = false;
        lineEnabled = true;

    }



    /**
     * Maps a width to the board height at a 1:1 ratio, truncating to a whole number: 1080.7
     * returns 1080.0. onMeasure and buildScene both use it, which keeps the board square.
     */
    public
    float scaleValue(float width){

        return (int)(width * 1.0f / 1.0f);

    }

    /**
     * Static, so every instance shares them; buildScene overwrites them each time it runs.
     */
    public static float screenWidth = 0;
    public static float screenHeight = 0;
    public static float boardHeight = 0;


    @Override
    public
    void init(int songProgress) {

        super.init(songProgress);

        // Width and height both become the screen width, giving a square canvas.
        canvasHeight = (int) scaleValue(canvasWidth = VisualUtils.getScreenWidth(getContext()));

        // boardHeight is logged before buildScene updates it, so it shows the value left by any
        // earlier build, or 0.
        VisualUtils.logDebug(canvasWidth + " o_o " + boardHeight);

        resetFlags();
        buildScene(songProgress);

    }


    public
    void buildScene(long songProgress) {

        analyzerConfig = new MusicVisualizer.AnalyzerConfig(2, 4, 0);
        analyzerConfig.rawOutput = false;

        screenWidth = VisualUtils.getScreenWidth(getContext());
        screenHeight = VisualUtils.getScreenHeight(getContext());
        boardHeight = scaleValue(screenWidth);
        needsRedraw = true;


        typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yolissa Demo.otf");
        boardHeight = (int) scaleValue(screenWidth);

        // animateAlpha casts shapeManager to BlurredBitmapRenderer, so this assignment must stay
        // that type.
        shapeManager = new BlurredBitmapRenderer(getContext(), 0, 0,
                (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);

        shapeManager.motionEnabled = true;
        // Fully transparent black; drawWithFade reads this color's alpha and channels as the
        // starting point for the fade.
        shapeManager.primaryLayer.setColor(Color.argb(0, 0, 0, 0));

        glowEffect = new GlowEffect(getContext());


        AnimationParams params = new AnimationParams((captureIntervalSeconds()) * 0.9f);
        params.setType(5);
        params.delay = songProgress;
        params.enabled = true;

        // Indicator box: 75% of the board height and 32% of the canvas width, both multiplied by
        // sizeScale.
        int
                mainHeight = (int) (boardHeight * 0.750f * MainVisualizer.sizeScale)
                , mainWidth = (int) ((canvasWidth * 0.320) * MainVisualizer.sizeScale)
                , strokeWidth = (int) VisualUtils.dpToPx(5.0f * MainVisualizer.sizeScale)
                ;


        AnimationParams animParams = new AnimationParams((float) ((float) VisualizerVer1.captureInterval / 1000) * 0.5f);
        animParams.setType(5);
        animParams.enabled = true;
        animParams.delay = songProgress;
        animParams.fadeAlpha = 254;
        indicator = new LineIndicator(animParams, getContext(), mainWidth, mainHeight);


        indicator.setPrimaryColor(Color.parseColor("#44423c"));
        indicator.setSecondaryColor(Color.WHITE);

        // With the x at 34% and a width of 32%, the indicator spans 34% to 66% of the width,
        // centered on the midline.
        indicator.setX((int) ((canvasWidth * 0.34f) * MainVisualizer.sizeScale));
        ((LineIndicator) indicator).setEnabled(false);
        // Round caps extend each dash by half the stroke width at both ends, so drawn dashes look
        // longer than the dash length below.
        indicator.primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        indicator.secondaryPaint.setStrokeCap(Paint.Cap.ROUND);

        // Each dash period is one tenth of mainWidth, 25% drawn and 75% gap; mainWidth 320 gives
        // dashes of 8 px and gaps of 24 px, ten periods across.
        indicator.primaryPaint.setPathEffect(new DashPathEffect(new float[]{
                (int) (mainWidth / 10.0f * 0.250f),
                (int) (mainWidth / 10.0f * 0.750f)
        }, 0.0f));

        indicator.secondaryPaint.setPathEffect(new DashPathEffect(new float[]{
                (int) (mainWidth / 10.0f * 0.250f),
                (int) (mainWidth / 10.0f * 0.750f)
        }, 0.0f));


        indicator.setStrokeWidth(strokeWidth);


        AnimationParams mirrorParams = new AnimationParams((1.0f));
        mirrorParams.setDelay(songProgress);
        mirrorParams.setType(1);
        mirrorParams.enabled = true;



        // Built and prepared even though drawExtras draws it only when snowEnabled is true.
        SnowFlake flakes[] = SnowFlake.load(getContext(), "snow", 4, 15, 45);
        fallingBoard = new FallingBoard(getContext(), flakes, new BoardConfig(getContext(), 8, 20, 5));


        AnimationParams bitmapParams = new AnimationParams(((float) VisualizerVer1.captureInterval / 1000) * 0.50f);
        bitmapParams.enabled = true;
        bitmapParams.setType(1);
        bitmapParams.setDelay(songProgress);
        bitmapLayer = new MirrorRenderer(getContext()

                , (int) ((-0.040f * boardHeight) * MainVisualizer.sizeScale)
                , (int) ((0.500 * screenWidth) * MainVisualizer.sizeScale)
                , (int) ((0.620 * screenWidth) * MainVisualizer.sizeScale)
                , 80
                , bitmapParams);


        // The mirror renderer's progress drives the AnimationManager through onZoomProgress, which
        // checks for null because visualizerState is only assigned further down.
        bitmapLayer.setListener(this::onZoomProgress);
        bitmapLayer.spread = 0;
        bitmapLayer.setZoom(0.800f);
        bitmapLayer.mirrored = true;
        bitmapLayer.sizeFactor = 0.300f;





        AnimationParams aura = new AnimationParams(0);
        aura.enabled = true;
        aura.setType(0);
        aura.setDelay(songProgress);
        StickerItem bg = createBitmapItem(2131231021, 0.050f, 0.04f, 0.90f, 0.90f, "hyphenCircleEf", aura);
        bg.effectEnabled = true;
        bg.alpha = 120;
        bg.effectScale = .30f;
        glowEffect.add(bg, bg.getTag());


        AnimationParams lightPar = new AnimationParams(0);
        lightPar.enabled = true;
        lightPar.setType(0);
        lightPar.setDelay(songProgress);
        // This item is both a glow item and, through drawWithFade, the carrier of the
        // background-color pulse.
        viewModel = createBitmapItem(2131231118, -0.5f, -0.9f, 2, 2, "light", lightPar);
        glowEffect.add(viewModel, viewModel.getTag());


        // Mode 1 selects the background-color branch of animateAlpha; lowThreshold 300 is the
        // level above which the color brightens.
        visualizerState = new AnimationManager(1500);
        visualizerState.config.mode = 1;
        visualizerState.config.lowThreshold = 300;
        visualizerState.config.highThreshold = 800;

        // Must follow the AnimationManager creation, since drawWithFade adds the item to
        // visualizerState.
        drawWithFade(viewModel);


        // Multiplied by 0.0f, so this duration is always 0; it stays disabled until bitmapCallback
        // first sets enabled.
        AnimationParams roundsquareEf = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000) * 0.0f);
        roundsquareEf.setDelay(songProgress);
        roundsquareEf.setType(0);




        AnimationParams partParams = new AnimationParams(((float) VisualizerVer1.captureInterval / 1000) * 2.8f);
        partParams.setDelay(songProgress);
        partParams.setOffset((int) (screenWidth * .100f));
        partParams.setType(2);
        partParams.enabled = true;

        AnimationParams splashParams = new AnimationParams(0);
        splashParams.setType(0);
        splashParams.delay = songProgress;
        splashParams.enabled = true;
        ShadowEffect baseShadow = new ShadowEffect((int) VisualUtils.dpToPx(50), 1, Color.parseColor("#bfb286"));
        // The only glow item whose shadow onMessage can toggle; its frame listener is replaced
        // each time a bitmap arrives.
        roundSquare = new StickerItem(getContext(), (int) ((0.610 * screenWidth) * MainVisualizer.sizeScale), (int) ((0.920f * screenWidth) * MainVisualizer.sizeScale), (int) ((0.195 * screenWidth) * MainVisualizer.sizeScale), (int) ((-0.120 * boardHeight) * MainVisualizer.sizeScale), 0, splashParams);

        roundSquare.setState(baseShadow);
        roundSquare.alpha = 255;
        roundSquare.shadow.enabled = true;
        baseShadow.enabled = true;
        glowEffect.add(roundSquare, "roundSquare");

        // Runs for every incoming cover bitmap, so all three cover items are rebuilt each time and
        // handed to replaceItem under fixed tags, unlike the one-time add calls above.
        bitmapCallback = (bitmap) -> {

            ShadowEffect state = new ShadowEffect((int) VisualUtils.dpToPx(10), 1, Color.parseColor("#ffffff"));
            StickerItem p = new StickerItem(getContext()

                    , (int) ((screenWidth * 0.45f) * MainVisualizer.sizeScale)
                    , (int) ((screenWidth * 0.45f) * MainVisualizer.sizeScale)
                    , (int) ((0.275 * screenWidth) * MainVisualizer.sizeScale)
                    , (int) ((0.265 * boardHeight) * MainVisualizer.sizeScale), 0, roundsquareEf
            );
            p.setState(state);
            p.alpha = 255;
            p.shadow.enabled = true;
            p.shadow.setStroke(true, (int) VisualUtils.dpToPx(2), Color.argb(255, 255, 255, 255));
            // The stroke listener is tied to roundSquare, linking this frame's stroke to the
            // shared shape.
            p.shadow.listener = new ShadowEffect.StrokeListener(roundSquare);
            glowEffect.replaceItem(p, "mini_bg");


            StickerItem leftCorner = createBitmapItem(2131230871, 0.24f, 0.24f, 0.52f, 0.52f, "miniCover_shadow_obj", roundsquareEf) ;
            // Enabled here rather than at creation, so the cover animations start only once a
            // bitmap has arrived.
            roundsquareEf.enabled = true;
            leftCorner.applyState(new ShadowEffect((int) VisualUtils.dpToPx(10), 1));
            glowEffect.replaceItem(leftCorner, leftCorner.getTag());


            StickerItem cover = createBitmapItemFromBitmap(bitmap, 0.28F, 0.27F, 0.44F, 0.44F, "mini_cover", roundsquareEf);
            roundsquareEf.enabled = true;
            cover.applyState(new ShadowEffect((int) VisualUtils.dpToPx(10), 1));
            glowEffect.replaceItem(cover, cover.getTag());


            // Replaces the previous listener so the radius animation targets the newly built
            // items, not the ones from the last bitmap.
            roundSquare.setFrameListener((value) -> animateRadius(cover, p, leftCorner, value));

            visualizerState.replace(roundSquare);


        };


        textLayer = new RotatableTextOverlay(getContext());

        AnimationParams animParams2 = new AnimationParams((float) ((float) VisualizerVer1.captureInterval / 1000) * 0.0f);
        animParams2.setDelay(songProgress);
        animParams2.setType(1);
        animParams2.enabled = true;
        // Centered at half the width and 98% of the board height, along the bottom edge.
        TextItem t4 = new TextItem(getContext(), "CREATED BY YOUR TEXT", (int) (canvasWidth * .50f * MainVisualizer.sizeScale), (int) (boardHeight * .980f), 0, animParams2);
        t4.style.textSize = (int) VisualUtils.spToPx(getContext(), 13);
        t4.style.color = Color.parseColor("#ffffff");
        t4.style.align = Paint.Align.CENTER;
        t4.style.fontName = "ub.ttf";
        t4.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/ub.ttf");
        t4.setVisible(true);
        t4.setTag("createdByDit");
        textLayer.addItem(t4);


        AnimationParams arParams = new AnimationParams(0);
        arParams.setDelay(songProgress);
        arParams.setType(1);
        arParams.enabled = true;

        // The four credit lines are added hidden; black labels at about 31–34% of the width
        // precede white names starting at 50%.
        TextItem t1b = createStyledTextItem("LYRIC & MUSIC : ", .34f, .19f, 13, "Bebas Neue Pro Bold.otf", "lyric&music", arParams);
        t1b.style.align = Paint.Align.LEFT;
        t1b.style.color = Color.parseColor("#000000");
        t1b.setVisible(false);
        textLayer.addItem(t1b);
        TextItem t11 = createStyledTextItem(MainVisualizer.savedNameTwo, .50f, .190f, 13, "Bebas Neue Pro Bold.otf", "lyric&music", arParams);
        t11.style.align = Paint.Align.LEFT;
        t11.style.color = Color.parseColor("#FFFFFF");
        t11.setVisible(false);
        textLayer.addItem(t11);

        TextItem t2 = createStyledTextItem("MIX & MASTERING : ", .31f, .23f, 13, "Bebas Neue Pro Bold.otf", "lyric&music", arParams);
        t2.style.align = Paint.Align.LEFT;
        t2.style.color = Color.parseColor("#000000");
        t2.setVisible(false);
        textLayer.addItem(t2);
        TextItem t21 = createStyledTextItem(MainVisualizer.savedNameTwo, .50f, .23f, 13, "Bebas Neue Pro Bold.otf", "lyric&music", arParams);
        t21.style.align = Paint.Align.LEFT;
        t21.style.color = Color.parseColor("#FFFFFF");
         t21.setVisible(false);
        textLayer.addItem(t21);


        AnimationParams arParams3 = new AnimationParams(((float) VisualizerVer1.captureInterval / 1000) * 0.5f);
        arParams3.setDelay(songProgress);
        arParams3.setType(1);
        arParams3.enabled = true;
        // Song title near the top at 7% of the board height, with the artist name below it at 15%.
        TextItem t3 = new TextItem(getContext(), AppPrefs.instance.getSongName(), (int) (canvasWidth * .50f * MainVisualizer.sizeScale), (int) (boardHeight * .070f), 0, arParams3);
        t3.style.textSize = (int) VisualUtils.spToPx(getContext(), 25);
        t3.style.color = Color.parseColor("#FDD835");
        t3.style.align = Paint.Align.CENTER;
        t3.style.fontName = "Shiffany Script.ttf";
        t3.setVisible(true);
        t3.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Shiffany Script.ttf");
        t3.setTag("music_title");
        textLayer.addItem(t3);


        AnimationParams artistPar = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000 * 0.50f));
        artistPar.setDelay(songProgress);
        artistPar.setType(2);
        artistPar.enabled = true;
        TextItem artist = new TextItem(getContext(), MainVisualizer.savedNameTwo, (int) (canvasWidth * .50f * MainVisualizer.sizeScale), (int) (boardHeight * .150f), 0, artistPar);
        artist.style.textSize = (int) VisualUtils.spToPx(getContext(), 30);
        artist.style.color = Color.WHITE;
        artist.style.align = Paint.Align.CENTER;
        artist.style.fontName = "Yanone.ttf";
        artist.style.typeface = Typeface.createFromAsset(getContext().getAssets(), "typefaces/Yanone.ttf");
        artist.setTag("artist");
        textLayer.addItem(artist);



        AnimationParams arParams5 = new AnimationParams((float) (VisualizerVer1.captureInterval / 1000) * 0.50f);
        arParams5.setType(1);
        arParams5.enabled = true;
        arParams5.setDelay(songProgress);
        // Text starts empty and is tagged "timer".
        TextItem t5 = new TextItem(getContext(), "", (int) (screenWidth * .100f), (int) (boardHeight * -0.876f), 0, arParams5);
        t5.style.color = Color.WHITE;
        t5.getStyle().fontName = "ub.ttf";
        t5.style.textSize = (int) VisualUtils.spToPx(getContext(),10);
        t5.style.align = Paint.Align.LEFT;
        t5.setTag("timer");
        textLayer.addItem(t5);



    }

    // whole seconds, as the unused beat parameters above use them
    private static float captureIntervalSeconds() {
        return VisualizerVer1.captureInterval / 1000;
    }

    /**
     * Sets up the per-frame alpha pulse for s and registers it with visualizerState, which must
     * already exist.
     */
    @Override
    public
    void drawWithFade(StickerItem s) {

        // A one-element array lets the lambda below change the alpha across frames, since a
        // captured local must be effectively final.
        final int[] alpha = {Color.alpha(shapeManager.primaryLayer.getColor())};
        int alphaInit = alpha[0];
        int r = Color.red(shapeManager.primaryLayer.getColor());
        int g = Color.green(shapeManager.primaryLayer.getColor());
        int b = Color.blue(shapeManager.primaryLayer.getColor());

        // alphaInit, r, g and b are fixed at this moment; later color changes to primaryLayer
        // don't reach the listener.
        s.setFrameListener((value) -> animateAlpha(s, alpha, alphaInit, r, g, b, value));

        visualizerState.add(s);

    }



    @Override
    public
    void onZoomProgress(float progress) {

        if(visualizerState != null){
            // The float progress is truncated to an int.
            visualizerState.setProgress((int) progress);
        }

    }

    @Override
    protected
    void onDraw(Canvas canvas) {

        // Any exception during a frame is logged and that frame's remaining drawing is skipped
        // instead of propagating out of onDraw.
        try {

            drawExtras(canvas);
            super.onDraw(canvas);

        }catch (Exception e){
            VisualUtils.logDebug("onDraw execution");
        }

    }

    @Override
    public
    void drawExtras(Canvas canvas) {


        // Drawn before the fill below, so whatever it paints is covered when the scene is drawn.
        drawOverlay(canvas);


        // boardHeight is 0 until buildScene has run in this process, so nothing of the scene is
        // drawn before then.
        if (boardHeight > 0) {

            // Each call below paints over the previous one: background fill, blurred renderer,
            // snow, glow items, mirror, line, text, then lyrics on top.
            canvas.drawColor(textColor);


            shapeManager.draw(canvas);

            if(snowEnabled)
                fallingBoard.draw(canvas);

            // draw glow effects
            glowEffect.draw(canvas);

            bitmapLayer.draw(canvas);

            if(lineEnabled)
                indicator.draw(canvas);


            textLayer.draw(canvas);

            if (lyrics != null){
                lyrics.draw(canvas);
            }


        }

    }






    @Override
    public
    void onPrepare() {
        // Uses the same bounds and bitmap as the constructor call in buildScene, so it must run
        // after buildScene.
        shapeManager.resize(MainVisualizer.sizeScale, 0, 0, (int) (screenWidth * MainVisualizer.sizeScale), (int) (boardHeight * MainVisualizer.sizeScale), secondBitmap);
        fallingBoard.prepare();
        indicator.updateStrokeWidths();
        glowEffect.prepare();
        textLayer.updateTextSize();
    }

    @Override
    protected
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec is the width's size passed through scaleValue with the width's mode:
        // width 1080 EXACTLY gives height 1080 EXACTLY.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) scaleValue(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getMode(widthMeasureSpec))
        );

    }

    @Override
    public
    void setRectMainBitmap(Bitmap rectMainBitmap) {
        // The callback runs before the fields are updated; bitmapCallback is assigned in
        // buildScene, which must have run first.
        bitmapCallback.onBitmap(rectMainBitmap);
        secondBitmap = rectMainBitmap;
        mainBitmap = rectMainBitmap;
        shapeManager.setBitmap(rectMainBitmap, true);
    }

    @Override
    public
    int setHeldBitmap(Bitmap bitmap) {
        VisualUtils.logDebug("cover set");
        // Same cover rebuild as setRectMainBitmap, then the base class stores the bitmap; always
        // returns 1.
        bitmapCallback.onBitmap(bitmap);
        super.setHeldBitmap(bitmap);
        return 1;

    }

    @Override
    public
    void onMessage(String message, boolean flag) {

        // Only "movableState" is handled; any other message is ignored.
        if(message.equals("movableState")){

            roundSquare.shadow.enabled = flag;
            movableState = flag;

        }

    }

    @Override
    public
    void updateTimer(int currentPosition, int inputOffset) {


        // to seconds
        currentPosition = currentPosition / 1000;


        // Integer division drops milliseconds, so 65432 becomes 65; each layer gets the offset
        // position first and the raw seconds second.
        bitmapLayer.setSize(currentPosition + inputOffset, currentPosition);
        textLayer.setOrigin(currentPosition + inputOffset, currentPosition);
        glowEffect.updateTime(currentPosition + inputOffset, currentPosition);

        if(visualizerState != null)

            visualizerState.update(currentPosition + inputOffset, currentPosition);

        // The base class receives the value already converted to seconds, not the original
        // milliseconds.
        super.updateTimer(currentPosition, inputOffset);

    }



}
