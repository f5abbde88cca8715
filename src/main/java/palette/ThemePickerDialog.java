/*
 * The Builder collects a title, a swatch shape, colour strings and a callback, and its show
 * creates the dialog from itself. The dialog inflates dialog_theme_picker. For each colour it adds
 * to the theme_picker_swatches grid a fixed-size view painted by a GradientDrawable with a grey
 * outline. A tap passes the parsed colour and the string it came from to the callback, then
 * dismisses the dialog.
 */
package palette;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import com.github.dhaval2404.colorpicker.model.ColorShape;

import calrador.photog.future.ir.visualizer.R;
import color.ColorSelectCallback;

/**
 * A dialog that shows a fixed set of colours as swatches, four to a row. Tapping a swatch reports
 * it to the listener and closes the dialog.
 */
public class ThemePickerDialog {

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Any shape other than CIRCLE is drawn as a rectangle.
         */
        private ColorShape colorShape = ColorShape.CIRCLE;
        /**
         * With no colours set, show opens a dialog with an empty grid.
         */
        private String[] colors = new String[0];
        /**
         * This must be set before a swatch is tapped, because the tap handler calls it without a
         * check.
         */
        private ColorSelectCallback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColorShape(ColorShape colorShape) {
            this.colorShape = colorShape;
            return this;
        }

        /**
         * Colours as Color.parseColor reads them, e.g. "#0000FF".
         */
        public Builder setColors(String[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder setColorListener(ColorSelectCallback listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            new ThemePickerDialog(this).show();
        }
    }

    private final Builder builder;

    private ThemePickerDialog(Builder builder) {
        this.builder = builder;
    }

    private void show() {
        Context context = builder.context;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_theme_picker, null);
        GridLayout grid = layout.findViewById(R.id.theme_picker_swatches);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setView(layout)
                .create();

        // This is 48 dp in pixels, truncated. At density 2.0 that is 96 px with a 16 px margin on
        // each side, so each cell takes 128 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 6;
        for (String colorHex : builder.colors) {
            // An unparseable string throws IllegalArgumentException out of show, before the dialog
            // is ever shown.
            int color = Color.parseColor(colorHex);
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(builder.colorShape == ColorShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            swatch.setStroke(1, Color.GRAY);

            View swatchView = new View(context);
            swatchView.setBackground(swatch);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatchView, params);

            // Each handler captures this iteration's colour and string, and also the dialog built
            // before the loop, so that it can dismiss it.
            swatchView.setOnClickListener(v -> {
                builder.listener.onColorSelected(color, colorHex);
                dialog.dismiss();
            });
        }
        dialog.show();
    }
}
