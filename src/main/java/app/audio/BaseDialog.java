/*
 * Wraps an AlertDialog.Builder that carries an inflated layout. show() builds and displays the
 * dialog and keeps it in dialog. The constructor always starts out non-cancelable, and
 * setCancelable only affects the next show().
 */
package app.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

public abstract class BaseDialog {
    Context context;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    public LayoutInflater inflater;
    boolean cancelable = false;

    public BaseDialog(Context context, int layoutId) {
        this.context = context;
        setup(layoutId, false);
    }
    public void setup(int layoutId, boolean cancelable) {
        inflater = LayoutInflater.from(context);
        builder = new AlertDialog.Builder(context);

        // Calling setup again replaces the builder, so any earlier cancelable setting and view are
        // lost.
        builder.setView(inflater.inflate(layoutId, null));
        this.cancelable = cancelable;
        builder.setCancelable(cancelable);
    }
    public void setCancelable(boolean cancelable) {
        if (builder != null) {
            builder.setCancelable(cancelable);
            this.cancelable = cancelable;
        }
    }
    public void show() {
        dialog = builder.show();
    }
}
