/*
 * Composes each frame from a wide static image, two copies of a small image spinning about their
 * own centres, an elapsed-time label, the board's audio overlay, and timed title, subtitle and
 * caption text. The constructor loads and scales the images and prepares both the board's text
 * paints and this class's own paints. applyColors recolours them, and reset hides the board texts
 * so the fades restart. A single rotation counter is shared by the two spinning copies.
 */
package app.visualizer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.videoencoder.VisualUtils;
import app.videoencoder.VisualizerView;
import app.videoencoder.WaveTextAnimator;
import app.theme.ThemeStyle;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

public class TwinRotorEffect extends Effect {

    private int width;
    private Paint titlePaint;
    private Paint shadowPaint;
    private final WaveTextAnimator subtitleText;
    private final WaveTextAnimator titleText;
    private Paint bitmapPaint;
    private VisualizerView board;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    public TwinRotorEffect(int width, Context context, Paint paint, VisualizerView board) {
        super(width,context, paint, board);
        titleText = new WaveTextAnimator(width);
        subtitleText = new WaveTextAnimator(width);

        this.leftBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230884);
        this.rightBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230885);

        // Each image is scaled to a fixed share of the width: with width 1000 the wide image is
        // 800 px wide and the small one 140 px.
        leftBitmap = VisualUtils.scaleToWidth(leftBitmap, (int) (.8f * width));
        rightBitmap = VisualUtils.scaleToWidth(rightBitmap, (int) (.14f * width));
        this.board = board;
        this.width = width;
        board.initPaints();
        board.hideTexts();
        board.titlePaint.setTextSize(VisualUtils.spToPx(board.getContext(), 20));
        board.subtitlePaint.setTextSize(VisualUtils.spToPx(board.getContext(), 17));
        // This call runs after board is assigned, because initPaints reads the context through
        // board.
        initPaints();
    }

    @Override
    public void reset() {
        board.hideTexts();
        titleText.alpha = 0;
        subtitleText.alpha = 0;
        subtitleText.posY = width;
        subtitleText.counter = 0;
    }

    @Override
    public void draw(Canvas canvas, byte[] bytes, int i) {
        drawFrame(canvas, bytes, i);
    }

    @Override
    public void applyColors(ThemeStyle t) {
        bitmapPaint.setColor(t.accentColor);
        board.titlePaint.setColor(t.titleColor);
        board.subtitlePaint.setColor(t.subtitleColor);
        shadowPaint.setColor(t.shadowColor);
        reset();
    }

    private int rotation = 0;

    private void drawFrame(Canvas canvas, byte[] bytes, int frameCount) {


        canvas.drawBitmap(leftBitmap, width / 2f - leftBitmap.getWidth() / 2f, width / 5f, bitmapPaint);
        canvas.save();
        // The shared counter is bumped before each copy. It therefore advances two degrees per
        // frame, and the second copy is always one degree ahead of the first.
        rotation++;
        // The pivot is the copy's centre, computed from its width alone; with width 1000 the copy
        // sits at (230, 357.1) and turns about (300, 427.1).
        canvas.rotate(rotation, width / 2f - .27f * width + rightBitmap.getWidth() / 2f, width / 2.8f + rightBitmap.getWidth() / 2f);
        canvas.drawBitmap(rightBitmap, width / 2f - .27f * width, width / 2.8f, bitmapPaint);

        canvas.restore();
        canvas.save();
        rotation++;
        canvas.rotate(rotation, width / 2f + .13f * width + rightBitmap.getWidth() / 2f, width / 2.8f + rightBitmap.getWidth() / 2f);
        canvas.drawBitmap(rightBitmap, width / 2f + .13f * width, width / 2.8f, bitmapPaint);
        canvas.restore();
        // Elapsed time is derived from the frame count and the capture interval, then joined as
        // minutes:seconds.
        String time = VisualUtils.formatMinutes(frameCount, VisualizerVer1.captureInterval) + ":" + VisualUtils.formatSeconds(frameCount, VisualizerVer1.captureInterval);

        canvas.drawText(time, width / 2f + .005f * width, width / 2.4f, titlePaint);
        canvas.save();
        // The translation moves the overlay to (width/6, width/4.22), about (166.7, 237) for width
        // 1000, and the restore removes it before the text is drawn.
        canvas.translate(width / 6f, width / 4.22f);

        board.drawOverlay(bytes, canvas, (int) width / 12, (int) (width / 1.5f), 0);
        canvas.restore();
        if (WaveTextAnimator.isTimeReached(2, board.frameCount)) {

            if (board.titlePaint != null) {
                titleText.fadeInText(canvas, board.getTg().title, width / 2f, width / 1.3f, board.titlePaint, 1);
                if (WaveTextAnimator.isTimeReached(3, board.frameCount))
                    subtitleText.fadeInText(canvas, board.getTg().subtitle, width / 2f, width / 1.2f, board.subtitlePaint, 1);
                if (WaveTextAnimator.isInWindow(4, board.frameCount, 10))
                    subtitleText.slideText(canvas, board.getTg().caption, bitmapPaint, shadowPaint);
            }
        }
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setTextSize(VisualUtils.spToPx(board.getContext(), 12));
        bitmapPaint.setTextAlign(Paint.Align.CENTER);
        bitmapPaint.setColor(Color.BLACK);
        bitmapPaint.setStyle(Paint.Style.FILL);

        titlePaint = new Paint();
        // Paint.set copies every attribute, so titlePaint starts identical to bitmapPaint. It is
        // still a separate object, and applyColors does not recolour it.
        titlePaint.set(bitmapPaint);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setTextSize( VisualUtils.spToPx(board.getContext(),14));
    }


}
