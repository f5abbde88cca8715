/*
 * Shared state for drawing a list of text items. It holds one paint set up at construction, the
 * item list, the context used to style and measure items, and an origin pair that subclasses read
 * to decide visibility and motion. Items are appended and indexed, and their text can be replaced
 * by searching their tags.
 */
package app.visualizer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

public abstract class TextOverlay {
   Context context;

   int originX;
   int originY;
   Paint paint;
   /**
    * getItems returns this same list, so changes made through it affect what is drawn.
    */
   java.util.ArrayList items;

   public abstract void draw(Canvas canvas);

   public TextOverlay(Context context) {
      this.initPaint();
      this.items = new ArrayList();
      this.context = context;
   }

   private void initPaint() {
      this.paint = new Paint();
      this.paint.setAntiAlias(MainVisualizer.featureEnabled);
      this.paint.setTextSize(25.0F);
      this.paint.setStyle(Paint.Style.FILL);
      // -1 is opaque white as an ARGB int.
      this.paint.setColor(-1);
   }

   public int addItem(TextItem item) {
      this.items.add(item);
      // Index of the new item, for example 0 for the first.
      return this.items.size() - 1;
   }

   public ArrayList getItems() {
      return this.items;
   }

   public void updateTextSize() {
      // Base size 25 scaled, for example 50 at scale 2. Subclasses set each item's own size when
      // drawing.
      this.paint.setTextSize(25.0F * MainVisualizer.sizeScale);
   }

   public void setOrigin(int x, int y) {
      this.originX = x;
      this.originY = y;
   }

   /**
    * Replaces the text of only the first item whose tag contains query, skipping items with no
    * tag. Returns false when nothing matched.
    */
   public boolean replaceTextContaining(String query, String replacement) {
      if (this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            if (((TextItem)this.items.get(i)).getTag() != null && ((TextItem)this.items.get(i)).getTag().contains(query)) {
               ((TextItem)this.items.get(i)).text = replacement;
               return true;
            }
         }
      }

      return false;
   }
}
