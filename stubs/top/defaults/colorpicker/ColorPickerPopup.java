/*
 * Each show call builds a fresh popup, where the sliders write one shared hue, saturation, value
 * and alpha state that the swatch and the OK button read.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for top.defaults ColorPickerPopup (served only by JitPack, not here): a popup in the
 * middle of the window with sliders for hue, saturation, brightness and alpha, a swatch of the
 * colour and, when asked, its hex value. OK passes the colour to
 * {@link ColorPickerObserver#onColorPicked} and closes the popup, Cancel only closes it.
 * The brightness, alpha and indicator switches are always on in this app's calls.
 */
public class ColorPickerPopup {
    private final Context context;
    private final int initialColor;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showValue;

    private ColorPickerPopup(Builder builder) {
        context = builder.context;
        initialColor = builder.initialColor;
        okTitle = builder.okTitle;
        cancelTitle = builder.cancelTitle;
        showValue = builder.showValue;
    }

    public void show(View parent, ColorPickerObserver observer) {
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        int[] alpha = {Color.alpha(initialColor)};

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        View swatch = new View(context);
        TextView value = new TextView(context);
        value.setGravity(Gravity.CENTER);
        Runnable update = () -> {
            int color = Color.HSVToColor(alpha[0], hsv);
            swatch.setBackgroundColor(color);
            value.setText(String.format(Locale.ROOT, "#%08X", color));
        };
        content.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 3));
        if (showValue) {
            content.addView(value);
        }
        addSlider(content, 360, Math.round(hsv[0]), progress -> hsv[0] = progress, update);
        addSlider(content, 100, Math.round(hsv[1] * 100), progress -> hsv[1] = progress / 100f, update);
        addSlider(content, 100, Math.round(hsv[2] * 100), progress -> hsv[2] = progress / 100f, update);
        addSlider(content, 255, alpha[0], progress -> alpha[0] = progress, update);
        update.run();

        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(cancelTitle);
        cancel.setOnClickListener(v -> popup.dismiss());
        Button ok = new Button(context);
        ok.setText(okTitle);
        ok.setOnClickListener(v -> {
            observer.onColorPicked(Color.HSVToColor(alpha[0], hsv));
            popup.dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        content.addView(buttons);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private interface ProgressSetter {
        void set(int progress);
    }

    private void addSlider(LinearLayout content, int max, int progress, ProgressSetter setter, Runnable update) {
        SeekBar slider = new SeekBar(context);
        slider.setMax(max);
        slider.setProgress(progress);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                setter.set(value);
                update.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(slider);
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.MAGENTA;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        /**
         * enableBrightness, enableAlpha and showIndicator ignore their argument in this stub, so
         * the brightness and alpha sliders always appear; in the library, passing false leaves out
         * that slider or the indicator.
         */
        public Builder enableBrightness(boolean enable) {
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }
}
