/*
 * Holds ten child views found by resource id under a ConstraintLayout root. bind looks them up one
 * at a time in a fixed order. Only when all ten are present does it pass them to the private
 * constructor, after which the public final fields give callers direct access. The first missing
 * view stops the lookups, and the exception then reports that view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Final and without setters: each field is assigned once in the constructor.
 */
public final class CardFormBinding {
    /**
     * Stored by the constructor and not read by any member of this class.
     */
    private final ConstraintLayout rootView;

    public final MaterialCardView cardView;

    public final Button button;

    public final TextInputEditText inputEdit;

    public final Button positiveButton;

    public final Button negativeButton;

    public final TextView titleView;

    public final TextView subtitleView;

    public final TextInputLayout inputLayout;

    public final TextView footerView;

    public final Button actionButton;

    /**
     * Private, so instances come only from bind, which passes only non-null views.
     */
    private CardFormBinding(ConstraintLayout rootView,
                            MaterialCardView cardView,
                            Button button,
                            TextInputEditText inputEdit,
                            Button positiveButton,
                            Button negativeButton,
                            TextView titleView,
                            TextView subtitleView,
                            TextInputLayout inputLayout,
                            TextView footerView,
                            Button actionButton) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.button = button;
        this.inputEdit = inputEdit;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.inputLayout = inputLayout;
        this.footerView = footerView;
        this.actionButton = actionButton;
    }

    // Looks up every child view; a missing one fails with its resource name.
    public static CardFormBinding bind(View rootView) {
        int id = 2131361872;
        // findChildViewById returns null when no descendant carries the id; each null skips the
        // remaining lookups and falls through to the throw.
        MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
        if (cardView != null) {
            // The order of this chain decides which view is reported when several are absent: the
            // earliest one wins.
            id = 2131362002;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = 2131362378;
                TextInputEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
                if (inputEdit != null) {
                    id = 2131362544;
                    Button positiveButton = ViewBindings.findChildViewById(rootView, id);
                    if (positiveButton != null) {
                        id = 2131362671;
                        Button negativeButton = ViewBindings.findChildViewById(rootView, id);
                        if (negativeButton != null) {
                            id = 2131362741;
                            TextView titleView = ViewBindings.findChildViewById(rootView, id);
                            if (titleView != null) {
                                id = 2131362742;
                                TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                                if (subtitleView != null) {
                                    id = 2131362820;
                                    TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (inputLayout != null) {
                                        id = 2131362832;
                                        TextView footerView = ViewBindings.findChildViewById(rootView, id);
                                        if (footerView != null) {
                                            id = 2131362909;
                                            Button actionButton = ViewBindings.findChildViewById(rootView, id);
                                            if (actionButton != null) {
                                                // The root is cast without a check, so a root that
                                                // isn't a ConstraintLayout throws ClassCastException
                                                // even when every child is found.
                                                return new CardFormBinding((ConstraintLayout) rootView,
                                                        cardView,
                                                        button,
                                                        inputEdit,
                                                        positiveButton,
                                                        negativeButton,
                                                        titleView,
                                                        subtitleView,
                                                        inputLayout,
                                                        footerView,
                                                        actionButton);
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

        // Reached only after a failed lookup, with id still set to it; getResourceName throws
        // Resources.NotFoundException instead if the id isn't a known resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
