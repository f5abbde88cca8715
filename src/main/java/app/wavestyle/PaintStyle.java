package app.wavestyle;

/**
 * How a wave view paints its wave: filled, or as an outline.
 */
public enum PaintStyle {
    OUTLINE,
    FILL
}
