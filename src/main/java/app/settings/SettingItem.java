package app.settings;

/**
 * One adjustable setting of a board, as EffectAdapter lists it: a number on a seek bar, a
 * ColorItem or a font. Numbers are kept in their own units and handed to the listener as Float;
 * the seek bar runs from min to max in steps of 1 / divisor, so with divisor 100 a bar at 150
 * gives 1.5.
 */
public class SettingItem<T> {
    public String title;
    public Object value;
    public int min;
    public int max;
    public float divisor = 1.0F;
    SettingListener listener;

    public SettingItem(T value, String title, SettingListener listener) {
        // Numbers are kept as Float, the type every listener casts them to.
        this.value = value instanceof Number ? ((Number) value).floatValue() : value;
        this.title = title;
        this.listener = listener;
    }

    public SettingItem<T> setMin(int min) {
        this.min = min;
        return this;
    }

    public SettingItem<T> setMax(int max) {
        this.max = max;
        return this;
    }

    public SettingItem<T> setDivider(float divisor) {
        this.divisor = divisor;
        return this;
    }

    /**
     * The value in seek-bar steps: 1.5 with divisor 100 gives 150.
     */
    public float getValue() {
        return ((Number) value).floatValue() * divisor;
    }

    /**
     * Takes a seek-bar position and hands the listener the value it stands for.
     */
    public void setValue(int progress) {
        this.value = progress / divisor;
        listener.onChange(this.value);
    }

    public void setValue(Object value) {
        this.value = value;
        listener.onChange(value);
    }

    public interface SettingListener {
        void onChange(Object value);
    }

    public static class ColorItem {
        public int color;
    }
}
