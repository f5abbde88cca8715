/*
 * Abstract base exposing a private level through a read-only getter.
 */
package app.visualizer4;

public abstract class BaseState {
    private int level;

    public final int getLevel() {
        return this.level;
    }
}
