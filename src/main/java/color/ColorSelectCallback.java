package color;

/**
 * Receives the swatch picked in a {@link palette.ThemePickerDialog}: its colour and the "#rrggbb" text it
 * was given as.
 */
public interface ColorSelectCallback {
    void onColorSelected(int color, String colorHex);
}
