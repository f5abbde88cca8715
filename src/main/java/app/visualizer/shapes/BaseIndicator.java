/*
 * Holds the colours, stroke widths, paints, size, position and timing window shared by the arc and
 * line indicators, and leaves setRange and draw to subclasses. A subclass must create primaryPaint
 * and secondaryPaint before any width setter runs, because those setters write straight into the
 * paints.
 */
package app.visualizer.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

import app.visualizer4.BaseState;

import app.board.BoardConfig;

import app.animation.AnimationParams;

public abstract class BaseIndicator extends BaseState {
    public int primaryColor;
    public int secondaryColor;
    public float primaryWidth;
    public float secondaryWidth;
    public float size; //width
    public Paint primaryPaint;
    public Paint secondaryPaint;
    public boolean enabled;
    public BoardConfig position;
    public float dotRadius = 8;
    int offset = 0;

    BaseIndicator() {}

    public float getMinStrokeWidth(){
        return Math.min(secondaryWidth,primaryWidth);
    }

    public abstract void setRange(int range,int animDur,int start);
    public void updateStrokeWidths(){
        // Unlike the other width setters, this scales the stored widths by
        // MainVisualizer.sizeScale before applying them.
        primaryPaint.setStrokeWidth(primaryWidth * MainVisualizer.sizeScale);
        secondaryPaint.setStrokeWidth(secondaryWidth * MainVisualizer.sizeScale);
    }

    float totalRange;
    float sweep;
    int start;
    int end;
    AnimationParams timeline;

    public void setPrimaryColor(int color){
        primaryColor = color;
    }

    public void setSecondaryColor(int color){
        secondaryColor = color;
    }

    public void setStrokeWidth(float width){
        // Sets the thinner stroke to width and shifts the thicker one by the same amount, which
        // keeps the gap between them. For example, primary 4 and secondary 6 with width 10 become
        // 10 and 12. The secondary paint then gets one extra pixel.
        if(secondaryWidth!=primaryWidth) {
            if (secondaryWidth > primaryWidth) {
                secondaryWidth = secondaryWidth + (width - primaryWidth);
                primaryWidth = width;
            } else {
                primaryWidth = primaryWidth + (width - secondaryWidth);
                secondaryWidth = width;
            }
        } else {
            secondaryWidth = width;
            primaryWidth = width;
        }
        primaryPaint.setStrokeWidth(primaryWidth );
        secondaryPaint.setStrokeWidth(secondaryWidth  + (float)1);
    }
    public void setPrimaryWidth(float width){
        primaryWidth = width;
        primaryPaint.setStrokeWidth(width);
    }

    public void setSecondaryWidth(float width){
        secondaryWidth = width;
        secondaryPaint.setStrokeWidth(width);
    }

    public void setSize(float size){
        this.size = size;
    }

    public void setX(int x){
        // Assigns the base and current coordinates together, so the two agree after the call.
        position.baseX = position.x = x;
    }

    public void setY(int y){
        position.baseY = position.y = y;
    }

    public abstract void draw(Canvas c);
}
