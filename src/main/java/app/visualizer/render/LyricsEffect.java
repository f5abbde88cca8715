/*
 * Draws the cover image, the timed title and artist text with a sliding caption, and then the
 * board's audio overlay on each frame. Layout offsets are converted from dp once in the
 * constructor, and two WaveTextAnimator instances carry fade and slide state between frames.
 * applyColors and reset both return the text paints to zero alpha, so the timed fade-ins start
 * over.
 */
package app.visualizer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.audio.AppPrefs;
import app.videoencoder.VisualUtils;
import app.videoencoder.VisualizerView;
import app.videoencoder.WaveTextAnimator;
import app.theme.ThemeStyle;

public class LyricsEffect extends Effect {
    private final WaveTextAnimator subtitleText;
    private final WaveTextAnimator titleText;
    float subtitleOffset = 100;
    float titleOffset = 60;
    float bitmapOffsetY = 50;
    Context context;
    private int width;
    float boardWidth = 200;
    float boardHeight = 200;

    private Paint subtitlePaint, titlePaint, shadowPaint;
    VisualizerView board;

    public LyricsEffect(int width, Context context, Paint paint, VisualizerView board) {
        super(width,context, paint, board);
        this.board = board;
        this.context = context;
        boardWidth = VisualUtils.dpToPx(90);
        boardHeight = VisualUtils.dpToPx(120);
        subtitleOffset = VisualUtils.dpToPx(50);
        titleOffset = VisualUtils.dpToPx(25);
        bitmapOffsetY = VisualUtils.dpToPx(30);
        titleText = new WaveTextAnimator(width);
        subtitleText = new WaveTextAnimator(width);
        // initPaints must run before hideText, which sets alpha on the two paints initPaints
        // creates; in the reverse order hideText would dereference null fields.
        initPaints();
        hideText();
        initShadowPaint();
        this.width = width;
    }

    @Override
    public void reset() {
        hideText();
        titleText.alpha = 0;
        subtitleText.alpha = 0;
        // Parks the subtitle animator's vertical position at the width value and zeroes its
        // counter, so the slide restarts from the same place.
        subtitleText.posY = width;
        subtitleText.counter = 0;
    }

    @Override
    public void draw(Canvas canvas, byte[] bytes, int i) {
        drawContent(canvas, bytes, i);
    }

    @Override
    public void applyColors(ThemeStyle t) {
        titlePaint.setColor(t.accentColor);
        titlePaint.setColor(t.titleColor);
        subtitlePaint.setColor(t.subtitleColor);
        shadowPaint.setColor(t.shadowColor);
        // Paint.setColor also replaces the paint's alpha with the colour's alpha, so reset runs
        // afterwards to hide the text again.
        reset();
    }

    public void drawContent(Canvas canvas, byte[] bytes, int frameCount) {
           Bitmap art = board.cover;
        if (art != null) {
            canvas.drawBitmap(art, width / 2f - art.getWidth() / 2f, bitmapOffsetY, titlePaint);
        }
        // Timing reads board.frameCount, not the frameCount argument: the title appears once time
        // 2 is reached, the artist name from time 3, and the caption only while isInWindow(4, ...,
        // 10) holds.
        if (WaveTextAnimator.isTimeReached(2, board.frameCount)) {

            if (titlePaint != null) {
                // The text is centred, so with width 1000 the title sits at x 500 with its
                // baseline at y 500 plus titleOffset.
                titleText.fadeInText(canvas, AppPrefs.instance.getSongName(), width / 2f, width / 2f + titleOffset, titlePaint, 1);
                if (WaveTextAnimator.isTimeReached(3, board.frameCount))
                    subtitleText.fadeInText(canvas, AppPrefs.instance.getArtistName(), width / 2f, width / 2f + subtitleOffset, subtitlePaint, 1);
                if (WaveTextAnimator.isInWindow(4, board.frameCount, 10))
                    subtitleText.slideText(canvas, board.getTg().caption, titlePaint, shadowPaint);
            }
        }


        // The overlay is drawn last, so it lies above the cover and text; it receives boardWidth,
        // width and width minus boardHeight as its layout values.
        board.drawOverlay(bytes, canvas, (int) boardWidth, width, width - (int) boardHeight);

    }

    public void hideText() {
        titlePaint.setAlpha(0);
        subtitlePaint.setAlpha(0);

    }

    public void initShadowPaint() {
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextSize(VisualUtils.spToPx(context, 14));
    }

    public void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(VisualUtils.spToPx(context, 25));
        titlePaint.setStyle(Paint.Style.FILL);

        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        subtitlePaint = new Paint();
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setTextSize(VisualUtils.spToPx(context, 20));
        subtitlePaint.setStyle(Paint.Style.FILL);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
    }


}
