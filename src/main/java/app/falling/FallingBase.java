package app.falling;

/**
 * Base of the falling-particle layers. mode is the one of the layer's BoardConfig.
 */
public abstract class FallingBase {
    public int mode;
}
