/*
 * Binds a seek bar, a relative layout, an image view and a text view found by resource id under a
 * CardView root. bind builds the instance only when all four are present and otherwise throws with
 * the first missing id's name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import androidx.viewbinding.ViewBindings;

public final class SeekBarCardBinding {
    /**
     * Unlike the four children, the root comes straight from the caller and is not looked up.
     */
    private final CardView rootView;

    public final AppCompatSeekBar seekBar;

    public final RelativeLayout layout;

    public final ImageView imageView;

    public final TextView textView;

    private SeekBarCardBinding(CardView rootView,
                               AppCompatSeekBar seekBar,
                               RelativeLayout layout,
                               ImageView imageView,
                               TextView textView) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.layout = layout;
        this.imageView = imageView;
        this.textView = textView;
    }

    // Looks up every child view; a missing one fails with its resource name.
    public static SeekBarCardBinding bind(View rootView) {
        int id = 2131362522;
        AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
        if (seekBar != null) {
            id = 2131362600;
            RelativeLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout != null) {
                id = 2131362601;
                ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                if (imageView != null) {
                    id = 2131362860;
                    TextView textView = ViewBindings.findChildViewById(rootView, id);
                    if (textView != null) {
                        // The cast requires the root to be a CardView; any other view type throws
                        // ClassCastException.
                        return new SeekBarCardBinding((CardView) rootView,
                                seekBar,
                                layout,
                                imageView,
                                textView);
                    }
                }
            }
        }

        // id names the lookup that returned null, so the message points at the first absent child.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
