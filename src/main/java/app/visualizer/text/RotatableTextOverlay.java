/*
 * Draws each text item of the overlay onto a canvas, in list order. For one item it sets shadow
 * and alignment on the shared paint, lets StickerMotion update the item for the current origin
 * values, shifts the canvas by the item offset plus the board's touch point, and optionally
 * applies a 3D rotation and skew. Inside the item's time window it then clips to the parent box,
 * applies style and scale, and draws background, outline and fill. Each canvas save is paired with
 * a restore, so every item leaves the canvas as it found it.
 */
package app.visualizer.text;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import app.videoencoder.VisualUtils;
import app.visualizer4.StickerMotion;

import app.clip.ClipPaths;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

public class RotatableTextOverlay extends TextOverlay {
   /**
    * Passed to StickerMotion.applyMotion with each item; it starts at 1 and this class does not
    * change it.
    */
   int alignMode = 1;

   public RotatableTextOverlay(Context context) {
      super(context);
   }

   @Override
   public void draw(Canvas canvas) {
      // Later items paint over earlier ones.
      for(int i = 0; i < this.items.size(); ++i) {
         this.drawItem(canvas, (TextItem)this.items.get(i));
      }

   }

   public void drawItem(Canvas canvas, TextItem item) {
      if (item.visible) {
         // The shadow is set for every item. A zero radius and zero offsets turn it off, so one
         // item's shadow does not carry over to the next.
         if (item.shadow.isEnabled()) {
            this.paint.setShadowLayer(item.shadowRadius, item.shadowDx, item.shadowDy, item.shadow.getPaint().getColor());
         } else {
            this.paint.setShadowLayer(0.0F, 0.0F, 0.0F, item.shadow.getPaint().getColor());
         }

         if (item.style.align != this.paint.getTextAlign()) {
            this.paint.setTextAlign(item.style.align);
         }

         // Motion is applied before the canvas is transformed, so any item values it updates are
         // the ones read below.
         StickerMotion.applyMotion(item, item.animation, this.originY, this.originX, this.alignMode);
         // The matching restore at the end of the method undoes the translation and rotation, even
         // when the item falls outside its window.
         canvas.save();
         // For example, offsetX 10, touchX 5 and sizeScale 2 shift the canvas 30 px right. The
         // touch point moves every item together.
         canvas.translate((item.offsetX + BaseBoard.touchX) * MainVisualizer.sizeScale, (item.offsetY + BaseBoard.touchY) * MainVisualizer.sizeScale);
         if (item.rotated) {
            // Camera builds a 3D rotation around Y and then X, in degrees, and flattens it into a
            // 2D matrix.
            Camera camera = new Camera();
            camera.rotateY(item.rotationY);
            camera.rotateX(item.rotationX);
            Matrix matrix = new Matrix();
            camera.getMatrix(matrix);
            float centerX = (float)canvas.getWidth() / 2.0F;
            float centerY = (float)canvas.getHeight() / 2.0F;
            // The translate pair moves the rotation pivot to the canvas centre. The skew is
            // prepended last, so it acts on points before the centring shift, about the canvas
            // origin.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
            matrix.preSkew(item.skewX, item.skewY);
            canvas.concat(matrix);
         }

         // only draw while the item is inside its time window
         if (item.animation.lowerEdge(this.originY) <= (long)this.originX && item.animation.upperEdge(this.originY) > (long)this.originX) {
            if (item.parent != null) {
               // A text in a box is clipped to the box. Separate save so the clip can be undone on
               // its own; its restore has the same null check.
               canvas.save();
               canvas.clipPath(ClipPaths.getClipPath(item.parent));
            }

            // Style is reapplied for every item because the paint is shared across items.
            paint.setTypeface(item.style.typeface(context));
            paint.setTextSize(item.style.textSize * MainVisualizer.sizeScale);
            paint.setColor(item.style.color);
            paint.setTextAlign(item.style.align);

            // An opaque item keeps the alpha of its style colour, which setColor has just applied.
            if (item.alpha != 255) {
               paint.setAlpha(item.alpha);
            }

            canvas.save();

            // If measuring or scaling throws, the exception is ignored and the text is drawn
            // without this scale.
            try{
               // Scales about a pivot. Horizontally the pivot is x plus half the text width, or x
               // itself for centred text; vertically it is y plus half the text height. For
               // example, x 100, width 40 and sizeScale 2 give 220, or 200 when centred.
               if (item.mode == 0) {
                  float offsetPivotX = (float)item.x * MainVisualizer.sizeScale + (float)item.getBounds(context).width() / 2.0F;
                  float pivotX = offsetPivotX;
                  if (item.style.align == Paint.Align.CENTER) {
                     pivotX = (float)item.x * MainVisualizer.sizeScale;
                  }

                  canvas.scale(item.scaleX, item.scaleY, pivotX, ((float)item.y + (float)item.getBounds(context).height() / 2.0F) * MainVisualizer.sizeScale);
               } else {
                  float offsetPivotX = (float)item.x * MainVisualizer.sizeScale + (float)item.getBounds(context).width() / 2.0F;
                  float pivotX = offsetPivotX;
                  if (item.style.align == Paint.Align.CENTER) {
                     pivotX = (float)item.x * MainVisualizer.sizeScale;
                  }

                  canvas.scale(item.scaleX, item.scaleY, pivotX, ((float)item.y + (float)item.getBounds(context).height() / 2.0F) * MainVisualizer.sizeScale);
               }
            }catch (Exception e){}

            // Background first, then outline, then fill, so the fill sits on top. A null text
            // draws nothing.
            if (item.text != null && item.mode == 0) {

               drawBackground(item, canvas);
               drawOutline(item, canvas);

               // y is the text baseline, and both coordinates are scaled by sizeScale.
               canvas.drawText(item.text, (float)item.x * MainVisualizer.sizeScale, (float)item.y * MainVisualizer.sizeScale, this.paint);

            } else if (item.text != null) {

               drawBackground(item, canvas);
               drawOutline(item, canvas);
               canvas.drawText(item.text, (float)item.x * MainVisualizer.sizeScale, (float)item.y * MainVisualizer.sizeScale, this.paint);

            }

            canvas.restore();
            if (item.parent != null) {
               canvas.restore();
            }
         }

         canvas.restore();
      }
   }

   /**
    * Strokes the letters in the outline's colour, a tenth of the text size wide, under the fill
    * drawn next.
    */
   public void drawOutline(TextItem item, Canvas canvas) {
      if (item.outline.isEnabled()) {
         // A copy of the shared paint keeps typeface, size, alignment and shadow, and leaves the
         // shared paint in fill style. For example, size 40 at scale 1.5 gives a stroke 6 wide.
         Paint stroke = new Paint(this.paint);
         stroke.setStyle(Paint.Style.STROKE);
         stroke.setStrokeWidth(item.style.textSize * MainVisualizer.sizeScale / 10.0F);
         stroke.setColor(item.outline.getPaint().getColor());
         canvas.drawText(item.text, (float)item.x * MainVisualizer.sizeScale, (float)item.y * MainVisualizer.sizeScale, stroke);
      }
   }

   /**
    * Fills a padded box behind the text, only for centred or left-aligned text; right-aligned text
    * gets no box.
    */
   public void drawBackground(TextItem item, Canvas canvas) {
      if (item.background.isEnabled()) {
         Rect bounds = item.getBounds(this.context);
         Paint.Align align = item.style.align;
         if (align == Paint.Align.CENTER) {
            int padding = (int)(VisualUtils.dpToPx(10.0F) * MainVisualizer.sizeScale);
            // For example, x 200, width 80, padding 20, height 30, y 300 and scale 1 give left
            // 140, top 260, right 260 and bottom 320.
            canvas.drawRect(new Rect((int)(((float)item.x - (float)padding - (float)(bounds.width() / 2)) * MainVisualizer.sizeScale), (int)(((float)item.y - (float)(padding / 2) - (float)bounds.height()) * MainVisualizer.sizeScale), (int)(((float)item.x + (float)padding + (float)bounds.width() / 2.0F) * MainVisualizer.sizeScale), (int)(((float)item.y + (float)padding) * MainVisualizer.sizeScale)), item.background.getPaint());
         } else if (align == Paint.Align.LEFT) {
            int padding = (int)(VisualUtils.dpToPx(10.0F) * MainVisualizer.sizeScale);
            // Left-aligned text starts at x, so the box runs from padding before x to padding past
            // the full width.
            canvas.drawRect(new Rect((int)(((float)item.x - (float)padding) * MainVisualizer.sizeScale), (int)(((float)item.y - (float)(padding / 2) - (float)bounds.height()) * MainVisualizer.sizeScale), (int)(((float)item.x + (float)padding + (float)bounds.width()) * MainVisualizer.sizeScale), (int)(((float)item.y + (float)padding) * MainVisualizer.sizeScale)), item.background.getPaint());
         }
      }

   }

}
