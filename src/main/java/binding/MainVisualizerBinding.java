/*
 * Inflates the main_visualizer layout and gathers its views, including a nested card binding, into
 * one immutable object. inflate creates the view tree with no parent, looks up seven children in a
 * fixed order and binds the seekBarCard child through SeekBarCardBinding. It then passes
 * everything to the private constructor, and the first missing child ends the call with an
 * exception. The caller must attach getRoot() itself, since nothing here adds it to a window or
 * parent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.SeekBarCardBinding;
import calrador.photog.future.ir.visualizer.R;

/**
 * Holds the views of the v2 editor's screen (main_visualizer), whose root is the RelativeLayout
 * boardLayout. Only inflate creates instances, so every field is non-null.
 */
public final class MainVisualizerBinding {
    private final RelativeLayout rootView;

    /**
     * Same object as rootView: the layout's root fills this role, so the constructor assigns it
     * from the root instead of looking it up, and a lookup could not find it because only children
     * are searched.
     */
    public final RelativeLayout boardLayout;

    public final FrameLayout boardContainer;

    public final RelativeLayout secondaryContainer;

    /**
     * A binding object rather than a view, built from the seekBarCard child by
     * SeekBarCardBinding.bind.
     */
    public final SeekBarCardBinding seekBarCard;

    public final SwitchCompat backgroundToggle;

    public final Button resolutionButton;

    public final RecyclerView toolList;

    public final FrameLayout stageContainer;

    private MainVisualizerBinding(RelativeLayout rootView,
                                  FrameLayout boardContainer,
                                  RelativeLayout secondaryContainer,
                                  SeekBarCardBinding seekBarCard,
                                  SwitchCompat backgroundToggle,
                                  Button resolutionButton,
                                  RecyclerView toolList,
                                  FrameLayout stageContainer) {
        this.rootView = rootView;
        this.boardLayout = rootView;
        this.boardContainer = boardContainer;
        this.secondaryContainer = secondaryContainer;
        this.seekBarCard = seekBarCard;
        this.backgroundToggle = backgroundToggle;
        this.resolutionButton = resolutionButton;
        this.toolList = toolList;
        this.stageContainer = stageContainer;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    // Inflates the layout without a parent and looks up every view; a missing one fails with its
    // resource name.
    public static MainVisualizerBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout_ attributes are not turned
        // into LayoutParams, so the container that later receives getRoot() decides its size.
        View rootView = inflater.inflate(R.layout.main_visualizer, null, false);
        int id = R.id.boardContainer;
        FrameLayout boardContainer = ViewBindings.findChildViewById(rootView, id);
        if (boardContainer != null) {
            id = R.id.secondaryContainer;
            RelativeLayout secondaryContainer = ViewBindings.findChildViewById(rootView, id);
            if (secondaryContainer != null) {
                id = R.id.seekBarCard;
                View seekBarCard = ViewBindings.findChildViewById(rootView, id);
                if (seekBarCard != null) {
                    // Runs before the remaining lookups, so the card is bound even on calls that
                    // later fail on a missing view.
                    SeekBarCardBinding seekBarCardBinding = SeekBarCardBinding.bind(seekBarCard);
                    id = R.id.backgroundToggle;
                    SwitchCompat backgroundToggle = ViewBindings.findChildViewById(rootView, id);
                    if (backgroundToggle != null) {
                        id = R.id.resolutionButton;
                        Button resolutionButton = ViewBindings.findChildViewById(rootView, id);
                        if (resolutionButton != null) {
                            id = R.id.toolList;
                            RecyclerView toolList = ViewBindings.findChildViewById(rootView, id);
                            if (toolList != null) {
                                id = R.id.stageContainer;
                                FrameLayout stageContainer = ViewBindings.findChildViewById(rootView, id);
                                if (stageContainer != null) {
                                    // The cast requires the layout's root to be a RelativeLayout;
                                    // otherwise it throws ClassCastException even though every
                                    // lookup succeeded.
                                    return new MainVisualizerBinding((RelativeLayout) rootView,
                                            boardContainer,
                                            secondaryContainer,
                                            seekBarCardBinding,
                                            backgroundToggle,
                                            resolutionButton,
                                            toolList,
                                            stageContainer);
                                }
                            }
                        }
                    }
                }
            }
        }

        // id names the first lookup that came back null; for example, a layout without toolList
        // passes the five earlier checks and arrives here with id equal to R.id.toolList.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
