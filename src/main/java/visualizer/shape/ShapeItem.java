/*
 * A shape placed on an animated board, drawn either as an outline path filled or stroked with its
 * ShadowEffect style, or as a bitmap cut to that path. Both constructors build a BoardConfig at
 * the given point, take alpha from the style colour when it is not opaque, and add the item to
 * BaseBoard.sharedList. On each frame drawFrame advances the motion, checks the offsets against
 * the animation range, then draws in scaled coordinates. createPath supplies the outline for both
 * drawing and masking and stores the bounds the gradient uses.
 */
package visualizer.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import app.audio.BitmapEffects;
import app.videoencoder.VisualUtils;
import app.visualizer4.StickerMotion;
import holder.ShapeHolder;
import app.board.BoardConfig;
import app.effect.ShadowEffect;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;
import app.animation.AnimationParams;

public class ShapeItem extends BaseShape {


    public boolean outlined;
    public ShadowEffect style;
    int rotation;
    AnimationParams board;
    float rotationSpeed;
    int step;
    int shapeType;
    private RectF bounds;

    public ShapeItem(AnimationParams board, int x, int y, int width, int height, Bitmap scaledBitmap, ShadowEffect options) {
        super.params = new BoardConfig(x, x, y, y, 254, 255, board);
        step = 1;
        this.board = board;
        this.outlined = false;
        cornerRadius = (int) options.radius;
        shapeType = options.shape;
        this.width = width;
        // Width and height are set before setBitmap, because the mask path and the scaled bitmap
        // size are both built from them.
        this.height = height;

        style = options;

        setBitmap(scaledBitmap);
        paint.setColor(params.color);
        if (Color.alpha(options.color) != 255) {
            params.alpha = Color.alpha(options.color);
            params.baseAlpha = Color.alpha(options.color);
        }
        paint.setAlpha(params.alpha);
        BaseBoard.sharedList.add(new ShapeHolder(this));
    }

    public ShapeItem(AnimationParams board, int x, int y, int topRightX, int topRightY, ShadowEffect options) {
        super.params = new BoardConfig(x, x, y, y, 254, 255, board);
        step = 1;
        this.board = board;
        this.outlined = true;
        cornerRadius = (int) options.radius;
        shapeType = options.shape;
        // The two corner values are stored as width and height, so createPath treats them as a
        // size added to the start point.
        this.width = topRightX;
        this.height = topRightY;
        style = options;
        paint.setColor(params.color);
        if (Color.alpha(options.color) != 255) {
            params.alpha = Color.alpha(options.color);
            params.baseAlpha = Color.alpha(options.color);
        }
        paint.setAlpha(params.alpha);
        BaseBoard.sharedList.add(new ShapeHolder(this));
    }

    // Builds the outline for the shape type: 1 rounded rect, 2 rect, 3 circle, 4 rect with two rounded corners
    private Path createPath() {
        Path path = new Path();


        float x = params.x * MainVisualizer.sizeScale;
        float y = params.y * MainVisualizer.sizeScale;
        float x2 = width * MainVisualizer.sizeScale;
        float y2 = height * MainVisualizer.sizeScale;
        // For example, params (10, 20), size 100 by 50 and sizeScale 2 give bounds (20, 40, 220,
        // 140); bounds is kept in a field for the gradient.
        bounds = new RectF(x, y, x + x2, y + y2);

        if (shapeType == 1)
            path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
        else if (shapeType == 2)
            path.addRect(bounds, Path.Direction.CCW);


        else if (shapeType == 3) {
            // The circle uses the scaled width for both centre offsets and the radius, so in the
            // example it is centred at (120, 140) with radius 100 whatever the height.
            path.addCircle(bounds.left + x2 / 2, bounds.top + x2 / 2, x2 / 2, Path.Direction.CCW);
        } else if (shapeType == 4) {
            // Radii run top-left, top-right, bottom-right, bottom-left, so only the top-left (60)
            // and bottom-right (90) corners are rounded; any other type value leaves the path
            // empty.
            path.addRoundRect(bounds, new float[]{60, 60, 0, 0, 90, 90, 0, 0}, Path.Direction.CCW);
        }

        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, false);
    }

    @Override
    public void drawFrame(Canvas canvas, boolean movable) {
        // draw() passes false, so nothing happens while board.enabled is off unless the caller
        // asks for a movable frame.
        if (board.enabled || movable) {
            StickerMotion.applyMotion(this.params, board, offsetY, offsetX, step);
            // only drawn while the position lies inside the animation's range
            if (board.lowerEdge(offsetY) <= offsetX
                    && board.upperEdge(offsetY) > offsetX) {
                canvas.save();
                canvas.translate((params.translateX + BaseBoard.touchX) * MainVisualizer.sizeScale, (params.translateY + BaseBoard.touchY) * MainVisualizer.sizeScale);
                if (rotationSpeed > 0) {
                    // The float product is added to an int field through a compound assignment, so
                    // each step is truncated to whole degrees.
                    rotation += rotationSpeed * step;
                    canvas.save();

                }
                if (outlined) {
                    Path path = createPath();

                    // Colour, style, alpha and stroke are read from the style on every frame, so
                    // changes to the ShadowEffect show on the next draw.
                    paint.setColor(this.style.color);

                    paint.setStyle(this.style.paintStyle);

                    paint.setAlpha(this.params.alpha);
                    paint.setStrokeWidth(this.style.strokeWidth);
                    if (this.style.gradient) {
                        // The gradient runs from the style colour at the bottom of bounds to fully
                        // transparent at the top; bounds comes from the createPath call just
                        // above.
                        LinearGradient linearGradient = new LinearGradient(bounds.left, bounds.bottom, bounds.left, bounds.top, this.style.color, 0, Shader.TileMode.CLAMP);


                        paint.setShader(linearGradient);
                    }
                    if (this.style.enabled)
                        canvas.drawPath(path, this.style.shadowPaint);
                    canvas.drawPath(path, paint);

                } else if (bitmap != null) {

                    if (rotationSpeed > 0)
                        canvas.rotate(rotation, (params.x + width / 2f) * MainVisualizer.sizeScale, (params.y + height / 2f) * MainVisualizer.sizeScale);
                    paint.setAlpha(params.alpha);
                    // The bitmap is drawn at the scaled start point because prepareBitmap masks it
                    // with the path moved to the origin.
                    canvas.drawBitmap(bitmap, params.x * MainVisualizer.sizeScale, params.y * MainVisualizer.sizeScale, paint);


                }
                if (rotationSpeed > 0)
                    canvas.restore();
                if (params.scaleX != 1 || params.scaleY != 1)
                    canvas.scale(this.params.scaleX, this.params.scaleY, this.params.x + this.width / 2f, (this.params.y + this.params.height / 2f) * MainVisualizer.sizeScale);


                canvas.restore();
            }

            super.draw(canvas);
        }
    }


    @Override
    public void setBitmap(Bitmap b) {
        prepareBitmap(b, (int) (width * MainVisualizer.sizeScale), (int) (height * MainVisualizer.sizeScale));
    }

    @Override
    public void prepareBitmap(Bitmap b, int width, int height) {
        super.prepareBitmap(b, width, height);
        if (b != null)
            if (shapeType == 1 || shapeType == 2 || shapeType == 3 || shapeType == 4) {
                Path path = new Path(createPath());
                // Shifting the path to the origin aligns the mask with the scaled bitmap's
                // top-left corner; createPath uses the width and height fields, not these
                // parameters.
                path.offset(-params.x * MainVisualizer.sizeScale, -params.y * MainVisualizer.sizeScale);
                VisualUtils.logDebug(width + ":" + height);
                this.bitmap = BitmapEffects.maskWithPath(Bitmap.createScaledBitmap(b, width, height, true), path);

            } else {
                VisualUtils.logDebug("no ef" + width + " :" + height);
                this.bitmap = Bitmap.createScaledBitmap(b, width, height, true);

            }
        else this.bitmap = null;
    }

    @Override
    public void setRotation(float rotation) {
        // This stores a speed, not an angle: drawFrame adds it, times step, to the rotation on
        // every frame.
        this.rotationSpeed = rotation;
    }
}
