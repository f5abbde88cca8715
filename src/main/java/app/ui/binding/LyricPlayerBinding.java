/*
 * Gathers the lyric player page's thirteen views into one object, so callers reach them through
 * final fields instead of repeated lookups. bind searches the given root's children for twelve
 * resource ids in a fixed order and stops at the first id with no match. When every id matches,
 * bind passes the root and the twelve views to the private constructor. The root must already be
 * inflated and must be a LinearLayout, because bind casts it. A binding never changes after it is
 * built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import calrador.photog.future.ir.visualizer.R;

/**
 * Holds the views of the lyric player page (lyric_player) whose root is a LinearLayout. Only bind
 * creates instances, so every field is non-null.
 */
public final class LyricPlayerBinding {
    /**
     * The view handed to bind, cast to LinearLayout; the twelve public fields are all descendants
     * found under it.
     */
    private final LinearLayout rootView;

    public final Button saveButton;

    public final Button forwardButton;

    public final Button rewindButton;

    public final Button nextLineButton;

    /**
     * Unlike the four Buttons this is an ImageButton; bind's assignment casts to the declared
     * type, so the layout must use that class here.
     */
    public final ImageButton playButton;

    public final SeekBar seekBar;

    public final TextView nextLyricText;

    public final TextView currentLyricText;

    public final RecyclerView lyricList;

    public final LinearLayout playerLayout;

    public final TextView titleText;

    public final ImageView coverImage;

    /**
     * Only stores its arguments; bind has already checked each child for null, so no check is
     * repeated here.
     */
    private LyricPlayerBinding(LinearLayout rootView,
                               Button saveButton,
                               Button forwardButton,
                               Button rewindButton,
                               Button nextLineButton,
                               ImageButton playButton,
                               SeekBar seekBar,
                               TextView nextLyricText,
                               TextView currentLyricText,
                               RecyclerView lyricList,
                               LinearLayout playerLayout,
                               TextView titleText,
                               ImageView coverImage) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.forwardButton = forwardButton;
        this.rewindButton = rewindButton;
        this.nextLineButton = nextLineButton;
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.nextLyricText = nextLyricText;
        this.currentLyricText = currentLyricText;
        this.lyricList = lyricList;
        this.playerLayout = playerLayout;
        this.titleText = titleText;
        this.coverImage = coverImage;
    }

    // Looks up every child view; a missing one fails with its resource name.
    public static LyricPlayerBinding bind(View rootView) {
        // id always holds the id of the lookup in progress, and the throw at the end reads it, so
        // each step must set id before its findChildViewById call for the error to name the right
        // view.
        int id = R.id.saveButton;
        // findChildViewById searches the root's children, not the root itself, and returns null
        // when nothing has the id; the result is cast to the declared type on assignment, so a
        // view of another class fails with ClassCastException instead of reaching the null check.
        Button saveButton = ViewBindings.findChildViewById(rootView, id);
        if (saveButton != null) {
            id = R.id.forwardButton;
            Button forwardButton = ViewBindings.findChildViewById(rootView, id);
            if (forwardButton != null) {
                id = R.id.rewindButton;
                Button rewindButton = ViewBindings.findChildViewById(rootView, id);
                if (rewindButton != null) {
                    id = R.id.nextLineButton;
                    Button nextLineButton = ViewBindings.findChildViewById(rootView, id);
                    if (nextLineButton != null) {
                        id = R.id.playButton;
                        ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
                        if (playButton != null) {
                            id = R.id.seekBar;
                            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
                            if (seekBar != null) {
                                id = R.id.nextLyricText;
                                TextView nextLyricText = ViewBindings.findChildViewById(rootView, id);
                                if (nextLyricText != null) {
                                    id = R.id.currentLyricText;
                                    TextView currentLyricText = ViewBindings.findChildViewById(rootView, id);
                                    if (currentLyricText != null) {
                                        id = R.id.lyricList;
                                        RecyclerView lyricList = ViewBindings.findChildViewById(rootView, id);
                                        if (lyricList != null) {
                                            id = R.id.playerLayout;
                                            LinearLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (playerLayout != null) {
                                                id = R.id.titleText;
                                                TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                if (titleText != null) {
                                                    id = R.id.coverImage;
                                                    ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
                                                    if (coverImage != null) {
                                                        // Reached only when all twelve lookups found a view;
                                                        // the cast still throws ClassCastException if the
                                                        // root is not a LinearLayout, which none of the null
                                                        // checks guard.
                                                        return new LyricPlayerBinding((LinearLayout) rootView,
                                                                saveButton,
                                                                forwardButton,
                                                                rewindButton,
                                                                nextLineButton,
                                                                playButton,
                                                                seekBar,
                                                                nextLyricText,
                                                                currentLyricText,
                                                                lyricList,
                                                                playerLayout,
                                                                titleText,
                                                                coverImage);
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

        // Reached after the first failing lookup; because the ifs nest, later ids are never tried,
        // so one call reports only one missing view even if several are absent. Example: a layout
        // with everything up to titleText but not titleText arrives here with id equal to
        // R.id.titleText, and the message ends with that id's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
