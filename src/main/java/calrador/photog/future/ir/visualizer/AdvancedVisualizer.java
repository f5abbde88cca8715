/*
 * A custom View whose members keep no state: the four setters ignore their arguments, getscale2
 * always returns 1, and getTg always returns null.
 */
package calrador.photog.future.ir.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import calrador.photog.future.ir.visualizer.member.TagSettings;

public class AdvancedVisualizer extends View {
    public AdvancedVisualizer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setbackground(Bitmap bitmap) {

    }

    /**
     * Callers always get a scale of 1, whatever was passed to setScale2.
     */
    public float getscale2() {
        return 1;
    }

    public TagSettings getTg() {
        return null;
    }

    public void setScale2(float scale2) {
    }

    public void setTg(TagSettings tg) {
    }

    public void setprop(TagSettings tg) {

    }
}
