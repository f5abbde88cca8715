/*
 * Draws a horizontal progress bar with three parts: a primary line across the full size, a
 * secondary line whose length is the duration's share of size, and, when enabled, a dot at the end
 * of that secondary line. The constructor sets the stroke widths, builds the paints, centres the
 * bar and sets its y to canvasSize. Each draw first lets StickerMotion move position, then paints
 * only inside the timing window, offset by the global touch point and scaled by
 * MainVisualizer.sizeScale. startHighlight turns on an outlined frame that is drawn behind the
 * bar.
 */
package app.visualizer.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

import app.visualizer4.StickerMotion;

import app.board.BoardConfig;

import app.animation.AnimationParams;

public class LineIndicator extends BaseIndicator {
    Context context;

    /**
     * draw reads timing from position.animation; the inherited timeline field is never set here.
     */
    public LineIndicator(AnimationParams timeline, Context context, int size, int canvasSize){
        position = new BoardConfig(0,0,canvasSize,canvasSize,254,255,timeline);
        this.context = context;
        this.size = size;
        secondaryWidth = (int)(VisualUtils.dpToPx(2)*MainVisualizer.sizeScale);
        primaryWidth = (int)(VisualUtils.dpToPx(2)*MainVisualizer.sizeScale);
        // boardWidth must be set before centerHorizontally, which centres the bar within this
        // scaled screen width.
        boardWidth = (int)(VisualUtils.getScreenWidth(context)*MainVisualizer.sizeScale);
        updateStep = 1;

        initPaints();
        centerHorizontally();
        setY(canvasSize);

        enabled = true;
        primaryColor = Color.WHITE;
        secondaryColor = Color.RED;
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);

    }
    boolean highlighted = false;
    Paint highlightPaint;
    int highlightOffset;
    int highlightPadding;
    int updateStep;

    @Override
    public void draw(Canvas c) {
        StickerMotion.applyMotion(position, position.animation,start,end,updateStep);

        if(position.animation.lowerEdge(start)<=end&&position.animation.upperEdge(start)>end) {
            drawHighlight(c);
            int opacity = Color.alpha(primaryColor);
            primaryPaint.setColor(primaryColor);
            primaryPaint.setAlpha(Math.min(position.alpha,opacity));
            float x = position.x+BaseBoard.touchX;
            float y = position.y+BaseBoard.touchY;
            // Canvas.drawLine ignores the paint style, so the default fill style still draws a
            // stroke of the paint's width. The track is drawn before the progress line, so the
            // progress line sits on top.
            c.drawLine(x*MainVisualizer.sizeScale, y*MainVisualizer.sizeScale,(x+size)*MainVisualizer.sizeScale, y*MainVisualizer.sizeScale, primaryPaint);
            secondaryPaint.setColor(secondaryColor);
            secondaryPaint.setAlpha(position.alpha);
            opacity = Color.alpha(secondaryColor);
            secondaryPaint.setAlpha(Math.min(position.alpha,opacity));
            c.drawLine(x*MainVisualizer.sizeScale, y*MainVisualizer.sizeScale,(x+sweep)*MainVisualizer.sizeScale, y*MainVisualizer.sizeScale, secondaryPaint);

            if(enabled){
                // The dot uses secondaryPaint, whose default fill style gives a solid circle of
                // radius dotRadius at the end of the progress line.
                c.drawCircle((position.x+ BaseBoard.touchX+ sweep)*MainVisualizer.sizeScale, (position.y+ BaseBoard.touchY)*MainVisualizer.sizeScale,dotRadius*MainVisualizer.sizeScale,secondaryPaint);
            }
        }
    }

    @Override
    public void setRange(int range,int animDur,int start){
        totalRange = range;
        this.start = start;
        end = start+animDur;
        // Sweep is a length in the same units as size: size 300, range 1000 and animDur 250 give
        // 75.
        sweep =  (animDur*size)/(float)range;
    }
    int boardWidth;

    public void centerHorizontally(){
        position.x = (boardWidth - size)/2;
    }

    public void drawHighlight(Canvas canvas){
        if(highlighted) {
            // Rounded corners use a radius of 20 canvas pixels, which is not scaled by sizeScale.
            if(rounded) {
                canvas.drawRoundRect(getHighlightRect(highlightOffset), 20, 20, highlightPaint);
            } else {
                canvas.drawRect(getHighlightRect(highlightOffset), highlightPaint);
            }
        }
    }
    public void initPaints(){
        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(MainVisualizer.featureEnabled);
        primaryPaint.setColor(Color.parseColor("#d50000"));
        // Only primaryPaint is given this width directly. secondaryPaint copies it, extra pixel
        // included.
        primaryPaint.setStrokeWidth(secondaryWidth+1);
        secondaryPaint = new Paint(primaryPaint);
        secondaryPaint.setColor(Color.WHITE);
    }

    /**
     * For x 100, y 500, size 300, offset 4, padding 2 and sizeScale 1, this gives (94, 494, 406,
     * 506). Each edge is cast to int before the RectF is built.
     */
    public RectF getHighlightRect(int offset){
        float x = position.x+BaseBoard.touchX;
        float y = position.y+BaseBoard.touchY;
        return new RectF((int)((x-offset-highlightPadding)*MainVisualizer.sizeScale),
                (int)((y-offset-highlightPadding)*MainVisualizer.sizeScale),
                (int)((x+size+offset+highlightPadding)*MainVisualizer.sizeScale),
                (int)((y+offset+highlightPadding)*MainVisualizer.sizeScale));
    }

    public void highlight(int i){
        // Uses 1 dp of padding and a fixed grey, with i as the offset.
        startHighlight(i,1,Color.parseColor("#868688"));
    }

    public boolean rounded = false;
    /**
     * highlightPadding serves both as the extra margin in getHighlightRect and as the frame's
     * stroke width, truncated to whole pixels. The paint is created here, so drawHighlight has one
     * once this has run.
     */
    public void startHighlight(int offset,float padding,int color){
        highlighted = true;
        highlightOffset = offset;
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(MainVisualizer.featureEnabled);
        highlightPaint.setColor(color);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPadding = (int) VisualUtils.dpToPx(padding);
        highlightPaint.setStrokeWidth(highlightPadding);
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }
}
