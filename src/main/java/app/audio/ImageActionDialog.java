/*
 * Shows a BaseDialog with the image_action_dialog layout, a mode-dependent set of buttons, an
 * optional image and an optional link button, and forwards clicks to an ImageActionListener.
 * Callers set the mode and link first and then call show(listener). show displays the dialog,
 * looks up its views, makes the mode's buttons visible and attaches the click handlers. The view
 * fields stay null until findViews has run inside show, so showImage and setButtonText work only
 * after show.
 */
package app.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.videoencoder.VisualUtils;
import calrador.photog.future.ir.visualizer.R;

public class ImageActionDialog extends BaseDialog{

    /**
     * Values 0 to 3 choose which controls show checks and makes visible; any other value adds none
     * of them.
     */
    public int mode;
    ImageActionListener listener;

    public Button firstButton;
    public Button secondButton;
    Button thirdButton;
    public Button fourthButton;
    RelativeLayout layout;
    ImageView imageView;
    Button extraButton;
    private final boolean flag = false;
    /**
     * Read by show to decide whether the extra button appears, and read again on each click of
     * that button.
     */
    String link = null;

    public ImageActionDialog(Context context) {
        super(context, R.layout.image_action_dialog);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public AlertDialog getDialog() {
        return this.dialog;
    }

    /**
     * onDefault is optional and does nothing by default; the third button gets no click handler in
     * show.
     */
    public static abstract class ImageActionListener
    {
        public abstract void onFirst();
        public abstract void onSecond();
        public void onDefault() {

        }
        public abstract void onLink(String url);
    }

    public void findViews()
    {
        firstButton = dialog.findViewById(R.id.first);
        secondButton = dialog.findViewById(R.id.second);
        thirdButton = dialog.findViewById(R.id.third);
        fourthButton = dialog.findViewById(R.id.fourth);
        layout = dialog.findViewById(R.id.layout);
        imageView = dialog.findViewById(R.id.image);
        extraButton = dialog.findViewById(R.id.extra);
    }

    public void showImage(int id)
    {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(id);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setButtonText(String text)
    {
        thirdButton.setText(text);
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * super.show must run before findViews because the views belong to the dialog it creates. This
     * method only sets views to VISIBLE and never hides them.
     */
    public void show(final ImageActionListener listener)
    {
        this.listener = listener;
        super.show();
        findViews();

        // Mode 0 shows the first button. Mode 1 shows the layout and the third and fourth buttons,
        // mode 2 adds the first button to that, and mode 3 shows the layout and the second, third
        // and fourth buttons.
        if (mode == 0) {
            firstButton.setVisibility(View.VISIBLE);
        } else if (mode == 1){
            thirdButton.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            fourthButton.setVisibility(View.VISIBLE);
            VisualUtils.logWith(false, "BUY_THEME_MODE");
        } else if (mode == 2){
            layout.setVisibility(View.VISIBLE);
            fourthButton.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.VISIBLE);
            VisualUtils.logWith(false, "BOTH_MODE");
        } else if (mode == 3) {
            layout.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            fourthButton.setVisibility(View.VISIBLE);
        }

        // Handlers are attached to every button, visible or not, and none of them closes the
        // dialog, so the listener has to call dismissDialog.
        firstButton.setOnClickListener(view -> {
            listener.onFirst();
        });

        secondButton.setOnClickListener(c -> {
            listener.onSecond();
        });

        fourthButton.setOnClickListener(v -> {
            listener.onDefault();
        });


        // The link passed is the field's value when the button is clicked. Calling setLink after
        // show changes that value but does not reveal the button.
        extraButton.setOnClickListener(v -> {
            listener.onLink(link);
        });

        if (link != null) {
            extraButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setup(int layout, boolean cancelable)
    {
        super.setup(layout, cancelable);
    }

}
