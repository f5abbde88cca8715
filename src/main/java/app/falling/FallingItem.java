/*
 * Holds the mutable state of one falling sprite, which FallingBoard changes every frame. phase and
 * swing advance by fixed steps through updatePhase and updateSwing.
 */
package app.falling;

 class FallingItem {
    float amplitude;
    float swing;
    float phase; // Phase for sinusoidal motion
    float originX;
    /**
     * FallingBoard passes the spawn speed here, and moveItem shrinks it.
     */
    int size;
    float x;
    float y;
    float baseX;
    int bitmapIndex;
    int alpha;

    public FallingItem(int size, float originX, float x, float y, int amplitude, int alpha) {
        this.size = size;
        this.originX = originX;
        this.x = x;
        this.y = y;
        this.amplitude = amplitude;
        this.phase = 0;
        this.alpha = alpha;
    }
      public void updateSwing() {
        if (swing == 360) {
            swing = 0;
        }
        swing += 0.1f;
    }
    public void updatePhase() {
        if (phase == 360) {
            phase = 0;
        }
        phase += 0.04f;
    }
}
