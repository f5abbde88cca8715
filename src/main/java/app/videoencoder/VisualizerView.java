/*
 * Turns raw audio byte arrays into visualizer frames, handing all drawing to an Effect chosen from
 * the style name at construction. Frames arrive two ways: updateWave or setDatas store the bytes
 * and invalidate, so onDraw renders them on screen, while renderToBitmap draws one frame onto a
 * copy of the background and returns it. The background and cover must be set first and are
 * rescaled to squares sized from the screen width. frameCount counts rendered frames and is zeroed
 * by reset and applyProps; the static ready flag is shared by all instances.
 */
package app.videoencoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.view.View;

import app.visualizer.render.Effect;
import app.visualizer.render.LyricsEffect;
import app.visualizer.render.RotatingEffect;
import app.visualizer.render.TwinRotorEffect;
import app.theme.ThemeStyle;

public abstract class VisualizerView extends View {
    /**
     * Static, so one flag is shared across instances; the constructor and reset set it back to
     * true.
     */
    public static boolean ready =true;
    public Paint titlePaint;
    public Paint subtitlePaint;
    public Bitmap cover;
    public Bitmap spareBitmap;
    public Bitmap overlayBitmap;
    Bitmap background;
    int screenWidth;
    public String styleName;
    /**
     * Stays null for style names other than the three checked in the constructor; applyProps,
     * setTg, setprop and reset skip it when null, while onDraw and renderToBitmap call it
     * directly.
     */
    public Effect renderer;
    public boolean enabled=false;
    public int frameCount=0;
    int dataSize;
    protected byte[] waveData =null;
    public VisualizerView(Context context, String styleName) {
        super(context);
        ready =true;
        this.styleName = styleName;
        screenWidth = VisualUtils.getScreenWidth(getContext());
        // Style names are matched exactly and case-sensitively.
        if (styleName.equals("tape_main")) {
            renderer = new TwinRotorEffect(screenWidth, getContext(), titlePaint, this);
        } else if (styleName.equals("line_tape")) {
            renderer = new LyricsEffect(screenWidth, getContext(), titlePaint, this);
        } else if (styleName.equals("lineWave_circle")) {
            VisualUtils.logDebug(styleName);
            renderer = new RotatingEffect(screenWidth, getContext(), titlePaint, this);
        }
        VisualUtils.logDebug(styleName);
    }

    // Draws one frame of the given audio data over a copy of the background.
    public Bitmap renderToBitmap(byte[] b,int size,String name)  {
            // A non-null name counts the frame; the background must already be set, and each call
            // draws on a fresh mutable copy, so the stored background stays untouched.
            if(name!=null){
                frameCount++;
            }
            Bitmap bitmap =background.copy(Bitmap.Config.ARGB_8888,true);
            Canvas canvas = new Canvas(bitmap);
            // Applies the view's own scale and position so the frame matches the view's on-screen
            // transform.
            canvas.scale(getScaleX(), getScaleY());
            canvas.translate(getX(), getY());
            renderer.draw(canvas, b, size);
        return bitmap;
    }

    /**
     * Unlike setTg and setprop, this also restarts the frame count before applying colors.
     */
    public void applyProps(ThemeStyle style) {
        if(renderer!=null){
            frameCount=0;
            renderer.applyColors(style);

        }
    }
    public void drawOverlay(byte []datas,Canvas canvas,int audioPos,int alphaInc,int size){

    }
    public void reset() {
        if(renderer!=null){
            renderer.reset();
        }
        ready =true;
        frameCount=0;
    }

    /**
     * invalidate schedules onDraw, which renders these bytes with this size.
     */
    public void updateWave(byte[] bytes, int size) {
        this.waveData = bytes;
        dataSize = size;
        invalidate();
    }

    /**
     * initPaints must have run first, since both paints are created only there.
     */
    public void hideTexts() {
        titlePaint.setAlpha(0);
        subtitlePaint.setAlpha(0);
    }

    public void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(50);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new Paint();
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setTextSize(40);
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void attachPlayer(MediaPlayer player, Visualizer visualizer) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveData != null) {
            // Counts each on-screen frame; nothing is drawn until wave data has arrived.
            frameCount++;
            renderer.draw(canvas, waveData, dataSize);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBlurrybg(Bitmap cc) {
        this.background = cc;
        // Stretched to a screen-width square, e.g. 1080x1080 on a 1080-pixel-wide screen, whatever
        // its ratio.
        background = VisualUtils.scaleToSize(background, VisualUtils.getScreenWidth(getContext()), VisualUtils.getScreenWidth(getContext()));

    }
    public void setCover(Bitmap coverT) {

        cover = coverT;
        // Cover is squared to 40 percent of screen width, e.g. 432x432 at 1080 pixels.
        int w = (int) (screenWidth * 0.4f);
        int h = (int) (screenWidth * 0.4f);
        cover = VisualUtils.scaleToSize(cover, w, h);
    }

    /**
     * Unlike updateWave, dataSize is left as it was, so onDraw uses the size from the last
     * updateWave call.
     */
    public void setDatas(byte[] bytes) {
        this.waveData = bytes;
        invalidate();
    }
    public void setTg(ThemeStyle tg) {
        if (renderer != null) {
            renderer.applyColors(tg);
        }
    }

    public ThemeStyle getTg() {
        return  getTg();
    }
    public void setbackground(Bitmap cc) {
        this.background = cc;
        // Same square rescale as setBlurrybg.
        background = VisualUtils.scaleToSize(background, VisualUtils.getScreenWidth(getContext()), VisualUtils.getScreenWidth(getContext()));
        VisualUtils.logDebug("background start setting" + VisualUtils.getScreenWidth(getContext()));
    }

    public    void setprop(ThemeStyle tg) {
        if (renderer != null) {
            renderer.applyColors(tg);
        }
    }


    public  float getscale2() {
        return 1;
    }

    public void setScale2(float prev_scale) {
    }
}
