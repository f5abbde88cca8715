/*
 * Holds the shared state of a visualizer editor board and builds its sticker, text and lyrics
 * items. Fractional positions and sizes are turned into pixels through the static canvas size and
 * MainVisualizer.sizeScale. Text and sticker lists go to textManager while it holds any scene
 * texts, and to textLayer or glowEffect otherwise. updateTimer refreshes the timer label and the
 * lyrics each frame, captureFrame produces frame bitmaps, and onTouchEvent drags whichever element
 * is selected. init must run before the text, sticker, touch and capture methods, because it
 * creates textManager, glowEffect and scaleDetector.
 */
package calrador.photog.future.ir.visualizer.ver2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import app.visualizer.BaseVisualizerRenderer;
import app.visualizer.BlurredBitmapRenderer;

import app.animation.AnimationManager;

import app.sticker.StickerItem;

import app.board.BoardConfig;
import app.effect.ShadowEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.effect.GlowEffect;
import app.falling.FallingBoard;
import app.marker.CenterMarker;
import app.visualizer2.BaseRenderer;
import app.visualizer.shapes.BaseIndicator;
import app.visualizer.text.TextOverlay;
import app.visualizer.text.TextItem;
import app.settings.SettingItem;
import app.audio.CacheManager;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import lyrics.LyricsService;
import app.lyrics.LyricsLayer;
import app.visualizer.text2.ScrollTextBoard;
import app.visualizer.text2.SyncTextBoard;
import app.videoencoder.VisualUtils;
import app.animation.AnimationParams;
import app.visualizer4.SceneManager;
import app.animation.MotionController;
import app.model.PreviewItem;

/**
 * A drawing board whose static fields (canvas size, touch point, frame count, playing flag) are
 * shared by every instance. textManager, glowEffect and scaleDetector are created only in init,
 * so the text, sticker, touch and capture methods need init to have run first.
 */
public class BaseBoard extends View {
    public static ArrayList sharedList = new ArrayList<>();
    /**
     * Static, so every board sees one flag: init sets it false, and the first captureFrame after
     * init sets it true.
     */
    public static boolean isPlaying = false;
    public String lyricsText;
    public float scale = 1f;
    public boolean showTimer;
    public boolean dirty;
    public boolean paused;

    public ArrayList<SettingItem> texts = new ArrayList<>();

    public int textColor;
    /**
     * Blank frame template, allocated once after each init by captureFrame; later captures build
     * on it instead of sizing a new canvas.
     */
    Bitmap cachedBitmap;

    public BaseRenderer selectedRenderer;
    public BaseRenderer overlayLayer;
    public BaseRenderer bitmapLayer;

    public boolean debugEnabled = false;
    public AnimationManager visualizerState;

    public FallingBoard fallingBoard;
    public CenterMarker centerMarker;
    public LyricsLayer lyrics;
    public StickerItem viewModel;
    public BoardConfig selectedItem;
    public MusicVisualizer.AnalyzerConfig analyzerConfig;
    public TextOverlay textLayer;
    public boolean loaded;
    public BaseVisualizerRenderer shapeManager;
    public Bitmap mainBitmap;
    public Bitmap secondBitmap;
    public BaseIndicator indicator;
    /**
     * Duration given to the fade-out lyrics animation; only the single-argument constructor sets
     * it, so boards inflated from XML keep 0.
     */
    long lyricDuration;
    public boolean showMillis;
    public GlowEffect glowEffect;
    public SceneManager textManager;
    /**
     * Static and shared by all boards; every create method multiplies its fractional l and w by
     * this, and most multiply h by it too.
     */
    public static int canvasWidth;

    public static int canvasHeight;

    /**
     * Set by init and cleared by captureFrame once cachedBitmap exists, so onPrepare and the
     * allocation run once per init.
     */
    boolean needsRedraw;


    /**
     * Static point moved by drags only when nothing is selected and interactive is false.
     */
    public static float touchY;

    public static float touchX;

    /**
     * Set through setSc; the scale callbacks built in init call it without a null check, so setSc
     * must come before any pinch on a selected element.
     */
    ZoomListener zoomListener;
    BitmapCallback bitmapCallback;
    ScaleGestureDetector scaleDetector;

    /**
     * Gap between the dragged element and the raw touch at ACTION_DOWN, added back on each
     * ACTION_MOVE so the element keeps the spot where it was grabbed.
     */
    float dragOffsetX;
    float dragOffsetY;
    int frameRate = 15;

    /**
     * When false and nothing is selected, drags move the shared touchX/touchY instead of an
     * element.
     */
    public boolean interactive = true;

    // Editor switches the activity keeps on the board (particle, time and background sheets).
    public boolean movableSupported;
    public boolean movableState;
    public boolean textVisible;
    public boolean syncLyricsMode;
    public boolean underlineEnabled;
    public boolean showText;
    public boolean darkBackground;
    public boolean backgroundVisible = true;
    // Particle, line, indicator and centre-marker switches most boards read.
    public boolean showFalling, fallingEnabled, lineEnabled, indicatorEnabled, showCenterMarker;
    public float fallSpeed;
    /** The border the editor may restyle; no board sets one, so it stays null. */
    public app.board.BorderOptions options;


    public interface ZoomListener {
        void onScale(float scaleFactor);
        void onScaleEnd();
    }


    int durationMs = 1500;

    public BaseIndicator selectedIndicator;
    public boolean dragging = false;

    public boolean touchActive = false;
    public boolean locked;



    /**
     * Static frame index, seeded by init with the caller's current frame.
     */
    public static int frameCount;

    // Mode 1 pulses the renderer colour's alpha, mode 2 the sticker's own alpha.
    private void applyFade(StickerItem s, int[] originalAlpha, int a, int r, int g, int b, int alphaValue){
        // Mode 1 also zeroes the sticker's own alpha, so only the tinted renderer shows, and it
        // casts shapeManager to BlurredBitmapRenderer, which must then be its real type.
        if (visualizerState.config.mode==1) {

            s.alpha = 0;

            if (alphaValue > visualizerState.config.thresholdOne) {
                // Boost grows with level: with a = 100 and alphaValue 800, the stored alpha
                // becomes 100 + 800/1600*70 = 135.
                originalAlpha[0] = a + (int) ((((float) alphaValue / 1600) * 70));

                ((BlurredBitmapRenderer) shapeManager).setPrimaryColor(Color.argb(originalAlpha[0], r, g, b));

                // The colour was already set with the unclamped value; a result above 255 is
                // overwritten with full opacity.
                if (originalAlpha[0] > 255) {
                    ((BlurredBitmapRenderer) shapeManager).setPrimaryColor(Color.argb(255, r, g, b));
                }
            } else if (originalAlpha[0] + a > a + 4) {
                // originalAlpha[0] + a > a + 4 reduces to originalAlpha[0] > 4; each quiet frame
                // removes 10% with truncation (100, 90, 81 …) until the stored alpha falls to 4 or
                // below.
                originalAlpha[0] = (int) (originalAlpha[0] - originalAlpha[0] * 0.10f);
                ((BlurredBitmapRenderer) shapeManager).setPrimaryColor(Color.argb(Math.min(originalAlpha[0], 255), r, g, b));
            }

        } else if (visualizerState.config.mode==2) {

            // Mode 2 leaves the renderer colour alone and maps the level straight onto the
            // sticker's alpha.
            if (alphaValue > visualizerState.config.thresholdTwo) {
                // For example alphaValue 900 gives 900/1800*255 = 127; any level above 1800 would
                // exceed 255 and is clamped next.
                s.alpha = (int) (((float) alphaValue / 1800) * 255);

                if (s.alpha > 255) s.alpha = 255;
            } else if (s.alpha > 0) {
                // Truncating decay reaches 0: at 1 the result is (int) 0.9 = 0, and the branch
                // then stops.
                s.alpha = (int) (s.alpha - s.alpha * 0.10);
            }
        }

    }
    /**
     * Captures the renderer's current colour once, installs a per-frame listener that runs
     * applyFade with each reported level, then registers the sticker with visualizerState.
     */
    public void drawWithFade(StickerItem s){

        // A disabled primary layer is treated as fully transparent, so the fade starts from alpha
        // 0.
        int color = shapeManager.primaryLayer.getColor();
        if (!shapeManager.primaryLayer.isEnabled()) {
            color = Color.TRANSPARENT;
        }

        // A one-element array lets the listener lambda keep and change the faded alpha between
        // frames, since captured locals must stay effectively final.
        final int[] originalAlpha = {Color.alpha(color)};

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        // a, r, g and b stay fixed at their values from this call; only originalAlpha changes
        // across frames.
        s.setFrameListener(alphaValue -> applyFade(s, originalAlpha, a, r, g, b, alphaValue));
        visualizerState.add(s);
    }

    /**
     * The target list depends on whether textManager holds any scene texts; removeText, getAllText
     * and getBitmapProp use the same test, so an item added here is found there.
     */
    public void addText(TextItem logo){
        if(textManager.getSceneTexts().size()>0){
            textManager.getTextList().add(logo);
            textManager.refresh();
        }else {
            textLayer.getItems().add(logo);
        }

    }

    /**
     * Runs on the worker thread started by createBitmapItemFromBitmap.
     */
    private void saveBitmap(Bitmap bitmap, String key) {
        CacheManager.saveNamedBitmap(getContext(), bitmap, key);
    }

    interface BitmapCallback {
        void onBitmap(Bitmap bmp);
    }
    /**
     * Only stores the bitmap as mainBitmap; the return value is always 0.
     */
    public int setHeldBitmap(Bitmap bmp){
        this.mainBitmap = bmp;

        return 0;
    }

    public void onMessage(String msg,boolean show){

    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap; returns null when
     * the resource yields no drawable.
     */
    public static Bitmap createBitmapFromResource(Context context, int resourceId) {
        Bitmap bitmap = null;

        Resources resources = context.getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources,resourceId, null);
        Canvas canvas = new Canvas();

        if (drawable != null) {
            // Bitmap.createBitmap throws for a width or height of 0 or less, so a drawable that
            // reports no intrinsic size (-1) cannot pass through here.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );

            // Set the bitmap for the canvas
            canvas.setBitmap(bitmap);

            // Draw the drawable onto the canvas
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Motion paths are drawn only while debugEnabled is set.
     */
    public void drawOverlay(Canvas canvas){
        if (debugEnabled){
            MotionController.INSTANCE.draw(canvas);
        }
    }

    /**
     * Resets the shared statics and creates textManager, glowEffect and the scale detector;
     * calling it again replaces those objects and forces the next capture to re-prepare.
     */
    public void init(int currentFrame) {
        needsRedraw = true;
        scale = 1.0f;
        frameCount=currentFrame;

        isPlaying = false;
        textManager = new SceneManager(getContext());

        glowEffect = new GlowEffect(getContext());
        touchY = 0;
        touchX = 0;
        VisualUtils.logDebug("first");
        showMillis = false;
        showTimer = true;
        // The pinch factor is forwarded to zoomListener; the board never applies it to scale
        // itself.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomListener.onScale(detector.getScaleFactor());
                VisualUtils.logDebug("daddy "+detector.getScaleFactor());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true here is what makes ScaleGestureDetector deliver the onScale and
                // onScaleEnd calls that follow.
                VisualUtils.logDebug( detector.getScaleFactor()+" begin");
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zoomListener.onScaleEnd();
            }

        });
    }


    public MusicVisualizer.AnalyzerConfig getLibGenJLayerProp() {
        return analyzerConfig;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Same placement maths as createBitmapItem, but the image comes from CacheManager and a
     * ShadowEffect of the given colour is applied; h is also scaled by canvas width.
     */
    public StickerItem createTintedBitmap(float l, float t, float w, float h, String name, AnimationParams animationParams,int color){
        StickerItem bitmapItem = new StickerItem(getContext(), null, (int) (l * canvasWidth * MainVisualizer.sizeScale),
                CacheManager.saveTempBitmap(getContext(),null) , (int) (t * canvasHeight *MainVisualizer.sizeScale), 0, animationParams, (int) (w * canvasWidth *MainVisualizer.sizeScale),  (int) (h * canvasWidth *MainVisualizer.sizeScale));
        bitmapItem.setTag(name);
        ShadowEffect glow = new ShadowEffect(50,1);
        glow.enabled = true;
        glow.color = color;
        bitmapItem.applyState(glow);
        return bitmapItem;
    }

    // region createBitmapItem
    public StickerItem createBitmapItem(int bitmapId, float l, float t, float w, float h, String name, AnimationParams animationParams) {
        // Width and height both use canvasWidth, so w and h are fractions of the same edge: w = h
        // = 0.2 on a 1080-wide canvas at sizeScale 1 gives 216 x 216 px.
        int ww = (int) (w * canvasWidth * MainVisualizer.sizeScale);
        int hh = (int) (h * canvasWidth *MainVisualizer.sizeScale);
        // A bitmapId of 0 builds the sticker with no bitmap.
        Bitmap bitmap = bitmapId != 0 ? VisualUtils.scaleToSize(createBitmapFromResource(getContext(), bitmapId), ww, hh) : null;
        StickerItem bitmapItem = new StickerItem(getContext(), bitmap, (int) (l * canvasWidth*MainVisualizer.sizeScale), bitmapId, (int) (t * canvasHeight*MainVisualizer.sizeScale), 0, animationParams, ww, hh);
        bitmapItem.setTag(name);
        return bitmapItem;
    }

    public void removeText(TextItem text){
        if(textManager.getSceneTexts().size()>0){
            textManager.getTextList().remove(text);
            textManager.refresh();
        }else {
            textLayer.getItems().remove(text);
        }
    }

    public StickerItem copyBitmapItem(StickerItem b,int bitmapId){
        // Copies the source item's pixel geometry, animation and tag as they stand; the resource
        // is decoded again at that size instead of reusing b's bitmap.
        Bitmap bitmap = bitmapId!=0?VisualUtils.scaleToSize(createBitmapFromResource(getContext(), bitmapId), (int) b.width, (int) b.height):null;
        StickerItem newB = new StickerItem(getContext(),bitmap,(int)b.left,bitmapId,(int) b.top,0, b.animation,(int) b.width,(int) b.height);
        newB.setTag(b.getTag());
        return newB;
    }

    /**
     * The height follows the file's own aspect ratio rather than an h fraction; a file
     * BitmapFactory cannot decode returns null, and raw.getHeight then throws.
     */
    public StickerItem createBitmapItemFromFile(String filePath, String name, float l, float t, float w, float h,
                                                AnimationParams animationParams) {
        int ww = (int) (w * canvasWidth * MainVisualizer.sizeScale);
        Bitmap raw = BitmapFactory.decodeFile(filePath);
        // Example: canvas 1080, w 0.5, sizeScale 1 gives ww 540; an 800 x 600 image then gets hh =
        // 600*540/800 = 405.
        int hh = (int) ((float) (raw.getHeight() * ww) / raw.getWidth());
        Bitmap bmp = VisualUtils.scaleToSize(raw, ww, hh);
        int top = (int) (t * canvasHeight * MainVisualizer.sizeScale);
        int left = (int) (l * canvasWidth * MainVisualizer.sizeScale);
        VisualUtils.logDebug("data6 " + name + " " + left + " " + top + " " + canvasHeight + "  " + canvasWidth);
        StickerItem item = new StickerItem(
                getContext(), bmp,
                left,
                filePath,
                top,
                0, animationParams,
                ww, hh);
        item.setTag(name);
        return item;
    }

    public StickerItem createBitmapItemFromBitmap(Bitmap raw, float l, float t, float w, float h,
                                                  String name, AnimationParams animationParams) {

        // As in createBitmapItem, both sides scale by canvasWidth.
        int ww = (int) (w * canvasWidth * MainVisualizer.sizeScale);
        int hh = (int) (h * canvasWidth * MainVisualizer.sizeScale);

        Bitmap cachedBmp = raw != null ? VisualUtils.scaleToSize(raw, ww, hh) : null;

        VisualUtils.logDebug("step 6");
        // The same key is used for the path given to the item and for the background save.
        String baseKey = CacheManager.timestamp();
        File file = new File(this.getContext().getCacheDir(), "bitmaps/" + baseKey + "ca.png");

        String filePath = null;
        if (raw != null) {
            filePath = file.getAbsolutePath();
        }
        // The save runs on a new thread, so the method returns, and the item holds its path,
        // before the write has finished.
        new Thread(() -> saveBitmap(raw, baseKey)).start();

        VisualUtils.logDebug("step 7");

        int top = (int) (t * canvasHeight * MainVisualizer.sizeScale);
        int left = (int) (l * canvasWidth * MainVisualizer.sizeScale);
        VisualUtils.logDebug("data6 " + name + " " + left + " " + top + " " + canvasHeight + "  " + canvasWidth);

        // 'filePath' is only set when a source bitmap was given
        StickerItem item = new StickerItem(getContext(), cachedBmp, left, filePath, top, 0, animationParams, ww, hh);
        item.setTag(name);
        return item;
    }

    // endregion

    public void setupLyrics(String lyrics){

        // Replaces any earlier lyrics layer with a synced board over the whole canvas.
        this.lyrics = new SyncTextBoard(getContext(),lyrics, canvasWidth,canvasHeight);


    }

    /**
     * Unlike left, top is not multiplied by sizeScale here; type is a Typeface style such as
     * Typeface.BOLD, applied on top of the asset font.
     */
    public TextItem createTextItem(String text, float l, float t, int color, int size, AnimationParams animationParams, String name, String fontFile, Paint.Align align,int type) {
        TextItem item = new TextItem(getContext(), text, (int) (l * canvasWidth * MainVisualizer.sizeScale), (int) (t * canvasHeight), 0, animationParams);
        item.style.textSize = (int) VisualUtils.spToPx(getContext(), size);
        item.style.color = color;
        item.style.align = align;
        item.style.fontName = fontFile;
       // The font is loaded from assets under typefaces/, so fontFile must name a file there or
       // createFromAsset fails.
       Typeface typeface = Typeface.createFromAsset(this.getContext().getAssets(), "typefaces/" + item.style.fontName);
        item.style.typeface = Typeface.create(typeface, type);
        item.setTag(name);
        return item;
    }
    // region createStyledTextItem
    public TextItem createStyledTextItem(String text, float l, float t, int textSize, String fontFile, String name, AnimationParams animationParams) {
        // Text is white and centred; only the font name is stored, with no typeface loaded here.
        TextItem item = new TextItem(this.getContext(), text, (int) (l * canvasWidth * MainVisualizer.sizeScale), (int) (t * canvasHeight* MainVisualizer.sizeScale), 0, animationParams);
        item.style.textSize = (int) VisualUtils.spToPx(this.getContext(), textSize);
       item.style.color = Color.parseColor("#ffffff");
        item.style.align = Paint.Align.CENTER;
        item.style.fontName = fontFile;
        item.setVisible(true);
        item.setTag(name);
        return item;
    }
    // endregion

    public ArrayList<TextItem> getAllText(){
        // Returns whichever list addText is currently filling.
        if(textManager.getSceneTexts().size()>0){
            return textManager.getSceneTexts();
        }else {
            return textLayer.getItems();
        }
    }
    public ArrayList<StickerItem> getBitmapProp(){
        if(textManager.getSceneTexts().size()>0){
            return textManager.getSceneBitmaps();
        }else {
            return glowEffect.getBitmaps();
        }
    }

    /**
     * Only the two named styles change the layer; any other name keeps the current lyrics.
     */
    public void setupLyrics(PreviewItem styleConfig){
        if(styleConfig.name().equals("LyricsCastFadeOut")){
            AnimationParams animationParams =  new AnimationParams((VisualizerVer1.captureInterval * 0.5f) / 1000);
            animationParams.setDuration(lyricDuration);
            animationParams.setRepeat(1);
            animationParams.reversed=true;

            // Fade-out style: a scrolling board placed from canvas fractions, e.g. on 1080 x 1920
            // offsetX 162, offsetY 1536 and lineWidth 756.
            ScrollTextBoard board = new ScrollTextBoard(getContext(), lyricsText, canvasWidth,canvasHeight);
            this.lyrics = board;
            board.offsetX = (int) (0.15F*canvasWidth);
            board.offsetY = (int) (0.8F*canvasHeight);
            board.lineWidth = (int) (0.7F*canvasWidth);
            // LyricsLayer box sizes are static, so this setting is shared by every lyrics layer.
            LyricsLayer.itemWidth =  (int) (0.7f*canvasWidth);

            LyricsLayer.itemHeight = (int) (0.1f*canvasHeight);

            board.titleSize = (int) VisualUtils.dpToPx(12);
            // Half-transparent black strip behind the lyric lines.
            board.backgroundPaint.setColor(Color.argb(120,0,0,0));

            // The font is chosen from the language detected in the lyrics text.
            if(LyricsService.detectLanguage(lyricsText).equals("Farsi")){
                board.textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "typefaces/Neirizi.ttf"));
            }else {
                board.textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "typefaces/gothic.ttf"));
            }

            // aspect ratios 16:9, 9:16 and 1:1
            if(MainVisualizer.aspectRatio== 1.7777778F){
                // Reached only when aspectRatio equals the float literal exactly; ratios matching
                // none of the three keep the defaults above. The wide frame moves text up to 60%
                // height and widens it to 80%.
                this.lyrics.offsetY = (int) (0.6f*canvasHeight);
                this.lyrics.offsetX = (int) (0.1f*canvasWidth);
                LyricsLayer.itemHeight = (int) (0.3f*canvasHeight);
                board.lineWidth = (int) (0.8f*canvasWidth);
                LyricsLayer.itemWidth =  (int) (0.8f*canvasWidth);

                board.titleSize = (int) VisualUtils.dpToPx(18);
            }
            else if(MainVisualizer.aspectRatio== 0.5625F){
                // Tall frames only push the text lower and shrink the title.
                this.lyrics.offsetY=  (int) (0.89F*canvasHeight);

                board.titleSize = (int) VisualUtils.dpToPx(8);
            }
            else if(MainVisualizer.aspectRatio== 1.0F){
                this.lyrics.offsetY = (int) (0.735F*canvasHeight);
                this.lyrics.offsetX = (int) (0.15F*canvasWidth);
                LyricsLayer.itemHeight = (int) (0.25F*canvasHeight);
            }
        }else  if(styleConfig.name().equals("SimpleLyricsGoUp")) {
            this.lyrics = new SyncTextBoard(getContext(), lyricsText, canvasWidth,canvasHeight);
        }
    }

    /**
     * Used for layout inflation; it neither resets MotionController nor sets lyricDuration.
     */
    public BaseBoard(Context context,AttributeSet attrs) {
        super(context,attrs);
        textColor = Color.BLACK;
        lyricsText="";

    }
    /**
     * Resets the shared MotionController, so creating a board clears motion state held for other
     * boards.
     */
    public BaseBoard(Context context) {
        super(context);
        lyricsText="";

        textColor = Color.BLACK;
        MotionController.INSTANCE.reset();
        lyricDuration = 100_000_000L;
    }


    /**
     * time is counted in captureInterval/1000 ticks per second: with captureInterval 30000 and
     * time 1875, minutes = 1875/1800 = 1 and seconds = 62 % 60 = 2, so the label reads 01:02, or
     * 01:02.50 when showMillis is set.
     */
    public void updateTimer(int offset,int time){
        if (showTimer){

            // captureInterval/1000 is integer division when captureInterval is an int, so an
            // interval below 1000 would make this divide by zero.
            int minutes = time / ((VisualizerVer1.captureInterval / 1000) * 60);
            int seconds = (time / (VisualizerVer1.captureInterval / 1000)) % 60;

            if (textLayer!=null) {
                // Text items whose content contains timer are rewritten; textLayer may be null, so
                // it is checked.
                textLayer.replaceTextContaining("timer", String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds) +
                        (showMillis?"."+(int)(((((float) time /(VisualizerVer1.captureInterval/1000f))%60)-seconds)*100):""));
            }

            // Both targets can be updated on the same call; this one needs init to have created
            // textManager.
            if(textManager.getSceneTexts().size()>0){
                textManager.setLabel("timer", String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds) +
                        (showMillis?"."+(int)(((((float) time /(VisualizerVer1.captureInterval/1000f))%60)-seconds)*100):""));
            }
        }

        // Lyrics advance even when the timer is hidden, and receive the absolute position
        // offset+time along with the offset.
        if(lyrics!=null){
            lyrics.update(offset+time,offset);
        }

    }

    /**
     * isLeft is ignored; the bitmap goes to setRectMainBitmap, which does nothing in this class.
     */
    public void setBitmapFrame(Bitmap bmp,boolean isLeft){
        setRectMainBitmap(bmp);
    }

    public void setRectMainBitmap(Bitmap mainBitmap){

    }

    public void setSc(ZoomListener sc){
        this.zoomListener = sc;
    }

    public void onZoomProgress(float p){

    }

    /**
     * Hook called by captureFrame once per init, before the frame template is allocated.
     */
    public void onPrepare() {



    };

    /**
     * Hook called on every capture with a canvas over the returned bitmap.
     */
    protected void drawExtras(Canvas canvas) {

    };

    /**
     * The first call after init prepares the board; every call returns a bitmap built from the
     * cached template after drawExtras has drawn on it.
     */
    public Bitmap captureFrame(int i) {
        // sizeScale is static, so switching it to widthScale here also changes the pixel sizes of
        // items created afterwards by any board.
        MainVisualizer.sizeScale = MainVisualizer.widthScale;

        // Blur is made synchronous before the first frame, so frames are not captured while a blur
        // is still running.
        if (needsRedraw) {
            shapeManager.asyncBlur = false;
            onPrepare();
            isPlaying = true;

            cachedBitmap = Bitmap.createBitmap(VisualUtils.roundToResolution(canvasWidth* MainVisualizer.sizeScale),
                    VisualUtils.roundToResolution(canvasHeight* MainVisualizer.sizeScale), Bitmap.Config.ARGB_8888);

            needsRedraw = false;
        }

        Bitmap bitmap = Bitmap.createBitmap(cachedBitmap);
        Canvas canvas = new Canvas(bitmap);

        drawExtras(canvas);


        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first non-null target is dragged, in this order: selectedItem, selectedRenderer,
        // selectedIndicator, then the shared touch point when interactive is false.
        if(selectedItem!=null) {
            // Let the scale detector handle the event first
            scaleDetector.onTouchEvent(event);
            // Raw screen coordinates are used throughout, so the offset stays valid while the
            // element moves under the finger.
            float x = event.getRawX();
            float y = event.getRawY();

            // Only this branch ignores multi-finger events, so pinching a selected item scales it
            // without also dragging it.
            if (event.getPointerCount() < 2) {

                // Handle drag
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // Example: item at x 200 and touch at raw x 500 give offset -300; moving
                        // the finger to 560 puts the item at 260.
                        dragOffsetX = selectedItem.x - event.getRawX();
                        dragOffsetY = selectedItem.y - event.getRawY();
                        VisualUtils.logDebug("x a position " + (selectedItem.x + selectedItem.width) / canvasWidth + " ");
                        VisualUtils.logDebug("y a position" + (selectedItem.y + selectedItem.height) / canvasHeight + " ");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        selectedItem.setX(x + dragOffsetX);
                        selectedItem.setY(y + dragOffsetY);
                        break;
                }
            }
        }else if(selectedRenderer!=null){
        // Let the scale detector handle the event first
        scaleDetector.onTouchEvent(event);

        // Moves the renderer's config position; a pinch still goes to the scale detector first.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragOffsetX =  selectedRenderer.config.x - event.getRawX();
                dragOffsetY =  selectedRenderer.config.y - event.getRawY();
                VisualUtils.logDebug("x "+(selectedRenderer.config.x/canvasWidth)+" ");
                VisualUtils.logDebug("y "+(selectedRenderer.config.y/canvasHeight)+" ");
                break;
            case MotionEvent.ACTION_MOVE:
                // Update visualizer position
                selectedRenderer.config.setX(event.getRawX() + dragOffsetX);
                selectedRenderer.config.setY(event.getRawY() + dragOffsetY);
                break;
        }
    }
        else if(selectedIndicator!=null){
            // Let the scale detector handle the event first
            scaleDetector.onTouchEvent(event);

            // Indicator positions are ints, so the dragged coordinates are truncated.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    dragOffsetX = selectedIndicator.position.x-event.getRawX() ;
                    dragOffsetY = selectedIndicator.position.y-event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:

                        // Update indicator position
                    selectedIndicator.setX((int)(event.getRawX() + dragOffsetX));
                    selectedIndicator.setY((int)(event.getRawY() + dragOffsetY));
                    VisualUtils.logDebug("selectedNaviBase X:"+selectedIndicator.position.x+" "+(selectedIndicator.position.x/canvasWidth));
                    VisualUtils.logDebug("selectedNaviBase Y:"+selectedIndicator.position.y+" "+(selectedIndicator.position.y/canvasHeight));

                    break;
            }
        }else if(!interactive){
            // Handle drag
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                // No scale detector runs in this branch; dragging moves the static touch point
                // that every board shares.
                case MotionEvent.ACTION_DOWN:
                    VisualUtils.logDebug(touchX/canvasWidth+" ");
                    VisualUtils.logDebug(touchY/canvasHeight+" ");

                    dragOffsetX = touchX - event.getRawX();
                    dragOffsetY = touchY - event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:

                    touchX = event.getRawX() + dragOffsetX;
                    touchY = event.getRawY() + dragOffsetY;
                    break;
            }
        }

        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
