/*
 * Holds the tuning values that FallingBoard reads on every frame: batch size and spawn interval,
 * the vertical spawn band, the speed range, the fade rate kept in gravity, the fall angle and the
 * offsets. Both constructors load the defaults through reset, and the four-argument one then
 * overrides count, interval and extra.
 */
package app.falling;

import android.content.Context;

public class BoardConfig {
    public int spawnInterval;
    public int spawnCount;
    public int spawnExtra;
    public boolean paused;
    public boolean enabled;
    public int angleRange;
    public float gravity;
    int maxSpeed;
    int minSpeed;
    public int minY;
    public int maxY;
    public int columns;
    public int baseY;
    public int startAngle;
    public int mode;
    Context context;
    public boolean ready;
    public interface SpeedListener {
        void onSpeedChanged(float speed);
    }

    BoardConfig(Context context) {
        reset(context);
        this.context = context;
    }

    /**
     * reset leaves spawnExtra, baseY, startAngle and mode as they were, so a new config keeps them
     * at 0.
     */
    public void reset(Context context) {
        spawnInterval = 30;
        spawnCount = 3;
        columns = 5;
        paused = false;
        ready = false;
        enabled = true;
        // maxY and columns are bounds for Random.nextInt in FallingBoard and must stay above 0.
        maxY = 200;
        minY = -200;
        gravity = 0.5f;
        minSpeed = 3;
        maxSpeed = 15;
        angleRange = 270;
    }

    public BoardConfig(Context context, int spawnCount, int spawnInterval, int spawnExtra) {
        this.reset(context);
        this.enabled = true;
        this.spawnCount = spawnCount;
        this.spawnInterval = spawnInterval;
        this.spawnExtra = spawnExtra;
        this.context = context;
    }
}
