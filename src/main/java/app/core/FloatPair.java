package app.core;

/**
 * Two floats, as a start and an end.
 */
public final class FloatPair {
    private final float first;
    private final float second;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }

    public Number first() {
        return first;
    }

    public Number second() {
        return second;
    }
}
