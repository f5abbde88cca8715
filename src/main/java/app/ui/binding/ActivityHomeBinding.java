package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import calrador.photog.future.ir.visualizer.R;

/**
 * Holds the home screen's entry buttons and its version label. c inflates activity_home and
 * binds it; b returns the root to pass to setContentView.
 */
public final class ActivityHomeBinding {
    private final ScrollView rootView;

    // audio cutter
    public final Button b;

    // my videos
    public final Button c;

    // tutorial videos
    public final Button e;

    // make a visualizer video
    public final Button f;

    // video compressor
    public final Button g;

    // lyric generator
    public final Button h;

    // rate the app
    public final Button i;

    // where purchases are kept
    public final Button j;

    // why themes are paid
    public final Button k;

    // Instagram
    public final Button p;

    // Telegram
    public final Button r;

    // version label
    public final TextView u;

    private ActivityHomeBinding(ScrollView rootView,
                                Button b,
                                Button c,
                                Button e,
                                Button f,
                                Button g,
                                Button h,
                                Button i,
                                Button j,
                                Button k,
                                Button p,
                                Button r,
                                TextView u) {
        this.rootView = rootView;
        this.b = b;
        this.c = c;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.p = p;
        this.r = r;
        this.u = u;
    }

    public ScrollView b() {
        return rootView;
    }

    // Inflates the layout without a parent and looks up every view; a missing one fails with its
    // resource name.
    public static ActivityHomeBinding c(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_home, null, false);
        int id = R.id.btnCutAudio;
        Button b = ViewBindings.findChildViewById(rootView, id);
        if (b != null) {
            id = R.id.btnMyVideos;
            Button c = ViewBindings.findChildViewById(rootView, id);
            if (c != null) {
                id = R.id.btnTutorials;
                Button e = ViewBindings.findChildViewById(rootView, id);
                if (e != null) {
                    id = R.id.btnMakeVisualizer;
                    Button f = ViewBindings.findChildViewById(rootView, id);
                    if (f != null) {
                        id = R.id.btnCompressVideo;
                        Button g = ViewBindings.findChildViewById(rootView, id);
                        if (g != null) {
                            id = R.id.btnLyricGenerator;
                            Button h = ViewBindings.findChildViewById(rootView, id);
                            if (h != null) {
                                id = R.id.btnRateApp;
                                Button i = ViewBindings.findChildViewById(rootView, id);
                                if (i != null) {
                                    id = R.id.btnPurchaseInfo;
                                    Button j = ViewBindings.findChildViewById(rootView, id);
                                    if (j != null) {
                                        id = R.id.btnWhyPaid;
                                        Button k = ViewBindings.findChildViewById(rootView, id);
                                        if (k != null) {
                                            id = R.id.btnInstagram;
                                            Button p = ViewBindings.findChildViewById(rootView, id);
                                            if (p != null) {
                                                id = R.id.btnTelegram;
                                                Button r = ViewBindings.findChildViewById(rootView, id);
                                                if (r != null) {
                                                    id = R.id.txtVersion;
                                                    TextView u = ViewBindings.findChildViewById(rootView, id);
                                                    if (u != null) {
                                                        return new ActivityHomeBinding((ScrollView) rootView,
                                                                b, c, e, f, g, h, i, j, k, p, r, u);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
