/*
 * Builds a holder of typed references to the home screen's views. inflate parses activity_home and
 * looks up each required child by id, in a fixed order. Only when every lookup succeeds does it
 * call the private constructor, so each field of a returned binding is non-null. The id variable
 * always holds the id being tried, so a failed lookup reports that exact view. Callers pass
 * getRoot to setContentView and then attach listeners to the public button fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import calrador.photog.future.ir.visualizer.R;

/**
 * Holds the home screen's entry buttons and its version label. inflate inflates activity_home and
 * binds it; getRoot returns the root to pass to setContentView.
 */
public final class ActivityHomeBinding {
    /**
     * The inflated top view, cast to ScrollView in inflate; getRoot hands back this same object.
     */
    private final ScrollView rootView;

    // audio cutter
    public final Button btnCutAudio;

    // my videos
    public final Button btnMyVideos;

    // tutorial videos
    public final Button btnTutorials;

    // make a visualizer video
    public final Button btnMakeVisualizer;

    // video compressor
    public final Button btnCompressVideo;

    // lyric generator
    public final Button btnLyricGenerator;

    // rate the app
    public final Button btnRateApp;

    // where purchases are kept
    public final Button btnPurchaseInfo;

    // why themes are paid
    public final Button btnWhyPaid;

    // Instagram
    public final Button btnInstagram;

    // Telegram
    public final Button btnTelegram;

    // version label
    public final TextView txtVersion;

    /**
     * Private, so instances come only from inflate, which checks each view here for null before
     * passing it.
     */
    private ActivityHomeBinding(ScrollView rootView,
                                Button btnCutAudio,
                                Button btnMyVideos,
                                Button btnTutorials,
                                Button btnMakeVisualizer,
                                Button btnCompressVideo,
                                Button btnLyricGenerator,
                                Button btnRateApp,
                                Button btnPurchaseInfo,
                                Button btnWhyPaid,
                                Button btnInstagram,
                                Button btnTelegram,
                                TextView txtVersion) {
        this.rootView = rootView;
        this.btnCutAudio = btnCutAudio;
        this.btnMyVideos = btnMyVideos;
        this.btnTutorials = btnTutorials;
        this.btnMakeVisualizer = btnMakeVisualizer;
        this.btnCompressVideo = btnCompressVideo;
        this.btnLyricGenerator = btnLyricGenerator;
        this.btnRateApp = btnRateApp;
        this.btnPurchaseInfo = btnPurchaseInfo;
        this.btnWhyPaid = btnWhyPaid;
        this.btnInstagram = btnInstagram;
        this.btnTelegram = btnTelegram;
        this.txtVersion = txtVersion;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    // Inflates the layout without a parent and looks up every view; a missing one fails with its
    // resource name.
    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        // Passing no parent and false for attachToRoot leaves the view detached; the caller
        // attaches it through setContentView.
        View rootView = inflater.inflate(R.layout.activity_home, null, false);
        // id is reassigned before each lookup, so after a failure it names the view that was not
        // found. For example, if btnRateApp is absent, id is still R.id.btnRateApp when control
        // reaches the throw.
        int id = R.id.btnCutAudio;
        // findChildViewById returns null when the id is not in the inflated tree. Each later
        // lookup runs only if the one before it succeeded, so the first missing view skips all the
        // rest.
        Button btnCutAudio = ViewBindings.findChildViewById(rootView, id);
        if (btnCutAudio != null) {
            id = R.id.btnMyVideos;
            Button btnMyVideos = ViewBindings.findChildViewById(rootView, id);
            if (btnMyVideos != null) {
                id = R.id.btnTutorials;
                Button btnTutorials = ViewBindings.findChildViewById(rootView, id);
                if (btnTutorials != null) {
                    id = R.id.btnMakeVisualizer;
                    Button btnMakeVisualizer = ViewBindings.findChildViewById(rootView, id);
                    if (btnMakeVisualizer != null) {
                        id = R.id.btnCompressVideo;
                        Button btnCompressVideo = ViewBindings.findChildViewById(rootView, id);
                        if (btnCompressVideo != null) {
                            id = R.id.btnLyricGenerator;
                            Button btnLyricGenerator = ViewBindings.findChildViewById(rootView, id);
                            if (btnLyricGenerator != null) {
                                id = R.id.btnRateApp;
                                Button btnRateApp = ViewBindings.findChildViewById(rootView, id);
                                if (btnRateApp != null) {
                                    id = R.id.btnPurchaseInfo;
                                    Button btnPurchaseInfo = ViewBindings.findChildViewById(rootView, id);
                                    if (btnPurchaseInfo != null) {
                                        id = R.id.btnWhyPaid;
                                        Button btnWhyPaid = ViewBindings.findChildViewById(rootView, id);
                                        if (btnWhyPaid != null) {
                                            id = R.id.btnInstagram;
                                            Button btnInstagram = ViewBindings.findChildViewById(rootView, id);
                                            if (btnInstagram != null) {
                                                id = R.id.btnTelegram;
                                                Button btnTelegram = ViewBindings.findChildViewById(rootView, id);
                                                if (btnTelegram != null) {
                                                    id = R.id.txtVersion;
                                                    TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
                                                    // The last of the twelve checks; entering its body
                                                    // means every button and the version label were
                                                    // found.
                                                    if (txtVersion != null) {
                                                        // The cast throws ClassCastException if the root
                                                        // element of activity_home is not a ScrollView.
                                                        return new ActivityHomeBinding((ScrollView) rootView,
                                                                btnCutAudio, btnMyVideos, btnTutorials, btnMakeVisualizer, btnCompressVideo, btnLyricGenerator, btnRateApp, btnPurchaseInfo, btnWhyPaid, btnInstagram, btnTelegram, txtVersion);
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

        // Reached only when some lookup returned null. getResourceName turns the numeric id into
        // its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
