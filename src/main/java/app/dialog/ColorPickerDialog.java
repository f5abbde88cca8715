package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import calrador.photog.future.ir.visualizer.R;

/**
 * A dialog to pick a colour with one bar each for red, green and blue, and one for alpha when the
 * builder asks for it, above a swatch of the colour. It starts at opaque white. Moving a bar
 * reports the colour to onColorChanged; OK reports it to onColorSelected and closes the dialog.
 * The dialog opens when a listener is given to it.
 */
public class ColorPickerDialog {

    /**
     * onColorChanged follows the bars while the dialog is open, onColorSelected gets the colour
     * confirmed with OK. Both do nothing unless overridden.
     */
    public static abstract class ColorListener {
        public void onColorChanged(int color) {
        }

        public void onColorSelected(int color) {
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public interface ColorPickedListener {
        void onColorPicked(int color);
    }

    public static class Builder {
        private final Context context;
        private boolean showAlpha;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Whether the alpha bar is shown. Without it every colour picked is opaque.
         */
        public Builder setAlpha(boolean showAlpha) {
            this.showAlpha = showAlpha;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(context, showAlpha, cancelable);
        }
    }

    private final Context context;
    private final boolean showAlpha;
    private final boolean cancelable;
    private int color = Color.WHITE;

    private ColorPickerDialog(Context context, boolean showAlpha, boolean cancelable) {
        this.context = context;
        this.showAlpha = showAlpha;
        this.cancelable = cancelable;
    }

    public void setListener(ColorListener listener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
        View swatch = layout.findViewById(R.id.color_picker_swatch);
        SeekBar alphaBar = layout.findViewById(R.id.color_picker_alpha);
        SeekBar redBar = layout.findViewById(R.id.color_picker_red);
        SeekBar greenBar = layout.findViewById(R.id.color_picker_green);
        SeekBar blueBar = layout.findViewById(R.id.color_picker_blue);
        if (!showAlpha) {
            layout.findViewById(R.id.color_picker_alpha_row).setVisibility(View.GONE);
        }
        alphaBar.setProgress(Color.alpha(color));
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
        swatch.setBackgroundColor(color);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                color = Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
                swatch.setBackgroundColor(color);
                listener.onColorChanged(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        alphaBar.setOnSeekBarChangeListener(barListener);
        redBar.setOnSeekBarChangeListener(barListener);
        greenBar.setOnSeekBarChangeListener(barListener);
        blueBar.setOnSeekBarChangeListener(barListener);

        new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.color_picker_ok, (dialog, which) -> listener.onColorSelected(color))
                .setNegativeButton(R.string.color_picker_cancel, null)
                .show();
    }

    public void setColorListener(ColorPickedListener listener) {
        setListener(new ColorListener() {
            @Override
            public void onColorSelected(int color) {
                listener.onColorPicked(color);
            }
        });
    }

    public void show(OnColorSelectedListener listener) {
        setListener(new ColorListener() {
            @Override
            public void onColorSelected(int color) {
                listener.onColorSelected(color);
            }
        });
    }
}
