/*
 * Abstract base for drawable board shapes, holding a paint, a BoardConfig, a size, offsets and an
 * optional bitmap. The constructor prepares the paint, with anti-aliasing set from
 * MainVisualizer.featureEnabled. setScaledBitmap multiplies the stored size by
 * MainVisualizer.sizeScale and passes it to prepareBitmap, which does nothing here, so subclasses
 * supply the bitmap handling.
 */
package visualizer.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.visualizer4.BaseState;
import app.board.BoardConfig;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

public abstract class BaseShape extends BaseState {


    public Paint paint;
    public BoardConfig params;
    int cornerRadius = 20;
    int width, height, offsetX, offsetY;
    public Bitmap bitmap = null;

    public BaseShape() {
        super();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(MainVisualizer.featureEnabled);

        paint.setTextSize(50);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        paint.setStrokeWidth(5);

    }

    public void draw(Canvas canvas) {

    }

    public void setScaledBitmap(Bitmap bitmap) {
        prepareBitmap(bitmap, (int) (width * MainVisualizer.sizeScale), (int) (height * MainVisualizer.sizeScale));
    }


    public abstract void drawFrame(Canvas canvas, boolean selected);

    public void prepareBitmap(Bitmap bitmap, int width, int height) {
    }

    public abstract void setBitmap(Bitmap b);

    /**
     * The offsets are stored for subclasses to use while drawing; nothing in this class reads
     * them.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public abstract void setRotation(float v);
}
