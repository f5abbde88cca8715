/*
 * Binds five child views of a ConstraintLayout root, found by resource id, to public final fields.
 * bind checks them in a fixed order and builds the instance only when every one is present;
 * otherwise it throws with the name of the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class DialogInputBinding {
    /**
     * Stored by the constructor and not read anywhere in this class.
     */
    private final ConstraintLayout rootView;

    public final Button button;

    public final TextInputLayout inputLayout;

    public final TextView titleView;

    public final TextView messageView;

    public final TextInputEditText inputEdit;

    /**
     * Private, so bind is the only way in and no field is ever null.
     */
    private DialogInputBinding(ConstraintLayout rootView,
                               Button button,
                               TextInputLayout inputLayout,
                               TextView titleView,
                               TextView messageView,
                               TextInputEditText inputEdit) {
        this.rootView = rootView;
        this.button = button;
        this.inputLayout = inputLayout;
        this.titleView = titleView;
        this.messageView = messageView;
        this.inputEdit = inputEdit;
    }

    // Looks up every child view; a missing one fails with its resource name.
    public static DialogInputBinding bind(View rootView) {
        // Lookups run button, input layout, title, message, then edit text; when several are
        // absent, the earliest one is reported.
        int id = 2131362001;
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            id = 2131362821;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout != null) {
                id = 2131362829;
                TextView titleView = ViewBindings.findChildViewById(rootView, id);
                if (titleView != null) {
                    id = 2131362830;
                    TextView messageView = ViewBindings.findChildViewById(rootView, id);
                    if (messageView != null) {
                        id = 2131362905;
                        TextInputEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
                        if (inputEdit != null) {
                            // An unchecked cast: a root of another type fails with
                            // ClassCastException after all five views are found.
                            return new DialogInputBinding((ConstraintLayout) rootView,
                                    button,
                                    inputLayout,
                                    titleView,
                                    messageView,
                                    inputEdit);
                        }
                    }
                }
            }
        }

        // Only reached after a lookup returns null, with id still set to that lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
