/*
 * Draws a circular progress indicator: a full ring in the primary colour, with a secondary arc on
 * top whose sweep is setRange's share of the total range. The constructor sets the stroke widths,
 * builds the paints, centres the square horizontally and sets its y to canvasSize. On each draw,
 * StickerMotion first updates position from the timeline. The shapes are then painted only inside
 * the timing window, offset by the global touch point and scaled by MainVisualizer.sizeScale.
 */
package app.visualizer.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

import app.visualizer4.StickerMotion;

import app.board.BoardConfig;

import app.animation.AnimationParams;

public class ArcIndicator extends BaseIndicator {
    Context context;
    public float ringStartAngle;//0
    public float ringSweep;
    public int arcStartAngle;
    public int fullSweep;//360
    public boolean reversed = false;

    /**
     * initPaints must run before the stroke-cap calls below, because it creates both paints.
     * centerHorizontally needs size and boardWidth to be assigned before it runs.
     */
    public ArcIndicator(AnimationParams timeline,Context context, int size, int canvasSize){
        position = new BoardConfig(0,0,canvasSize,canvasSize,254,255,timeline);
        this.context = context;
        this.size = size;
        this.timeline = timeline;
        secondaryWidth = (int)(VisualUtils.dpToPx(2)*MainVisualizer.sizeScale);
        primaryWidth = (int)(VisualUtils.dpToPx(2)*MainVisualizer.sizeScale);
        ringStartAngle = 0;
        ringSweep = 359.99f;
        fullSweep = 360;
        // Android measures arc angles clockwise from three o'clock, so 270 starts the progress arc
        // at the top of the circle.
        arcStartAngle = 270;
        boardWidth = (int)(VisualUtils.getScreenWidth(context)*MainVisualizer.sizeScale);
        updateStep = 1;
        initPaints();
        centerHorizontally();
        setY(canvasSize);
        timeline.setOffset(-400);
        enabled = true;
        primaryColor = Color.WHITE;
        secondaryColor = Color.RED;
        primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
        reversed = false;

    }
    boolean highlighted = false;
    Paint highlightPaint;
    int highlightOffset;
    int highlightPadding;
    int updateStep;

    @Override
    public void draw(Canvas c) {
        StickerMotion.applyMotion(position, timeline,start,end,updateStep);
        primaryPaint.setAlpha(position.alpha);
        if(timeline.lowerEdge(start)<=end&&timeline.upperEdge(start)>end) {
            drawHighlight(c);
            int opacity = Color.alpha(primaryColor);
            primaryPaint.setColor(primaryColor);
            // The final opacity is the lower of the animated alpha and the colour's own alpha, so
            // a translucent colour stays translucent even when fully visible.
            primaryPaint.setAlpha(Math.min(position.alpha,opacity));
            secondaryPaint.setColor(secondaryColor);
            opacity = Color.alpha(secondaryColor);
            secondaryPaint.setAlpha(Math.min(position.alpha,opacity));
            float x = position.x+ BaseBoard.touchX;
            float y = position.y+ BaseBoard.touchY;
            RectF rect = new RectF(x*MainVisualizer.sizeScale,y*MainVisualizer.sizeScale,(x+size)*MainVisualizer.sizeScale,(y+size)*MainVisualizer.sizeScale);

            Path secPath = new Path();
            Path primPath = new Path();
            // Negating both sweeps draws the ring and the arc counter-clockwise from the same
            // start angles. The ring is drawn first, so the secondary arc paints over it.
            if(reversed) {
                secPath.arcTo(rect, arcStartAngle, -sweep, true);
                primPath.arcTo(rect, ringStartAngle, -ringSweep, true);
            } else {
                secPath.arcTo(rect, arcStartAngle, sweep, true);
                primPath.arcTo(rect, ringStartAngle, ringSweep, true);
            }
            c.drawPath(primPath,primaryPaint);
            c.drawPath(secPath, secondaryPaint);
        }
    }

    @Override
    public void setRange(int range,int animDur,int start){
        totalRange = range;
        this.start = start;
        end = start+ animDur;
        // Sweep is the duration's share of fullSweep: range 1000, animDur 250 and fullSweep 360
        // give 90 degrees.
        sweep =  ((float)animDur*fullSweep)/(float) range;
    }
    int boardWidth;

    public void centerHorizontally(){
        position.x = (boardWidth - size)/2;
    }

    public void drawHighlight(Canvas canvas){
        // Nothing in this class sets highlighted or highlightPaint. Both stay at their defaults
        // unless other code in the package assigns them.
        if(highlighted) {
            canvas.drawRect(getHighlightRect(highlightOffset),highlightPaint);
        }
    }
    public void initPaints(){
        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(MainVisualizer.featureEnabled);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setColor(Color.parseColor("#d50000"));
        primaryPaint.setStrokeWidth(primaryWidth+1);
        secondaryPaint = new Paint(primaryPaint);
        secondaryPaint.setColor(Color.WHITE);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Spans the indicator's width plus offset and padding on each side, but vertically covers only
     * offset plus padding around y. For x 100, y 500, size 300, offset 4, padding 2 and sizeScale
     * 1, it gives (94, 494, 406, 506), with each edge truncated to int.
     */
    public Rect getHighlightRect(int offset){
        float x = position.x+BaseBoard.touchX;
        float y = position.y+BaseBoard.touchY;
        return new Rect((int)((x-offset-highlightPadding)*MainVisualizer.sizeScale),
                (int)((y-offset-highlightPadding)*MainVisualizer.sizeScale),
                (int)((x+size+offset+highlightPadding)*MainVisualizer.sizeScale),
                (int)((y+offset+highlightPadding)*MainVisualizer.sizeScale));
    }


}
