package app.wavestyle;

/**
 * How fast a wave view animates.
 */
public enum AnimationSpeed {
    SLOW,
    MEDIUM,
    FAST
}
