package app.wavestyle;

/**
 * The edge of the view a wave grows from.
 */
public enum PositionGravity {
    TOP,
    BOTTOM
}
