/*
 * Animates sprites falling across a Canvas. Each draw call decays the speed boost, spawns a batch
 * of FallingItems when needed, then draws each item and updates it in place. An item is dropped
 * once it leaves the y range or fades out. The shared config object and the static
 * MainVisualizer.timeScale, which init sets, drive spawn placement, fade, shrink and decay.
 * loadBitmaps must run before draw, because spawning and drawing index into bitmaps by sprite
 * position.
 */
package app.falling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import app.falling.SnowFlake;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

public class FallingBoard extends FallingBase {
    public Context context;
    BoardConfig config;
    Bitmap[] bitmaps;
    Paint paint;
    int frameCounter;
    ArrayList items;
    public boolean needsSpawn;
    public SnowFlake[] sprites;
    public int size = 0;
    float speed = 0;


    /**
     * The config is stored by reference, so later changes to it take effect on the next draw.
     */
    public FallingBoard(Context context, SnowFlake[] sprites, BoardConfig config) {
        this.init(context, config);
        this.items = new ArrayList();
        this.sprites = sprites;
        this.loadBitmaps();
    }

    /**
     * Builds a default config and two sprites at the given size, so bitmapIndex is 0 or 1.
     */
    public FallingBoard(Context context, int size) {
        this.init(context, new BoardConfig(context));
        this.size = size;
        this.items = new ArrayList();
        this.sprites = new SnowFlake[2];
        this.sprites[0] = new SnowFlake(context, R.drawable.flower, size);
        this.sprites[1] = new SnowFlake(context, R.drawable.rain, size);
        this.loadBitmaps();
    }

    /**
     * Splits the canvas width into count slots and places one item in the first half of each. For
     * example, width 1000 and count 3 give slots of 333, so the second item's x lies in 333..498.
     * count must be above 0, and the width must be at least 2 * count, or nextInt gets a bound of
     * 0 and throws.
     */
    private void spawnItems(int count, Canvas canvas) {
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            int bitmapIndex = random.nextInt(bitmaps.length);
            int sizeSpawn = canvas.getWidth() / count;
            int startPoint = random.nextInt(sizeSpawn / 2);
            float x = (i * sizeSpawn + startPoint);
            // With the defaults, y lies in -200..-1 minus the bitmap height, so items start above
            // the top edge.
            float y = config.minY + random.nextInt(config.maxY) - bitmaps[bitmapIndex].getHeight();
            // With the defaults this gives 3 + (0..14), so 3..17. The value is passed as the
            // item's size argument.
            int speed = config.minSpeed + random.nextInt(config.maxSpeed);
            float rndSpawnExtra = random.nextInt(config.columns) + 1;
            rndSpawnExtra *= MainVisualizer.timeScale;
            // originX ends up as (1..columns) * timeScale + spawnExtra. moveItem uses it as the
            // vertical step and fadeItem as the alpha floor.
            float originX = rndSpawnExtra + config.spawnExtra;
            if (!config.enabled) {
                x -= startPoint;
                // With spawning disabled, x goes back to the slot start and the swing amplitude
                // becomes startAngle instead of the random offset.
                startPoint = config.startAngle;
            }
            // The random offset doubles as the swing amplitude, and alpha starts in 200..253.
            FallingItem item = new FallingItem(speed, originX, x, y, startPoint, 200 + (random.nextInt(54)));
            item.baseX = x;
            item.bitmapIndex = bitmapIndex;
            items.add(item);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void moveItem(FallingItem item) {
        if (item.size > 5) {
            item.size -= (MainVisualizer.timeScale * 0.1F);
        }
        item.updateSwing();
        // With angleRange 270 the sine is -1, so y grows by originX + speed each frame and the
        // item moves down the screen.
        item.y -= (item.originX + speed) * Math.sin(Math.toRadians(config.angleRange));
        // cos(0) is 1, so x swings around baseX by amplitude * sin(phase).
        item.x = (float) (item.baseX + item.amplitude * (float) Math.sin(item.phase) * Math.cos(Math.toRadians(0)));
    }


    public void applyWind(FallingItem item) {
        item.swing += (20 * Math.sin(item.phase) / 100);
    }

    public void fadeItem(FallingItem item) {
        // Fading stops once alpha reaches originX + 2. The alpha < 5 removal in draw can therefore
        // fire only while that floor is below 5; other items leave through the y limit.
        if (item.alpha > item.originX + 2) {
            item.alpha -= (config.gravity * MainVisualizer.timeScale);
        }
    }


    public void draw(Canvas canvas) {
        // A boost above 1 loses 30% * timeScale each frame. With timeScale 1, 10 becomes 7 and
        // then 4.9. A boost of 1 or less snaps to 0.
        if (speed > 0) {
            if (speed > 1) {
                speed -= (0.3f * speed) * MainVisualizer.timeScale;
            } else {
                speed = 0;
            }
        }
        // init sets this flag, so the first frame after init or prepare spawns a batch at once.
        if (needsSpawn) {
            needsSpawn = false;
            spawnItems(config.spawnCount, canvas);
        }
        // The counter must pass spawnInterval before a batch spawns. With 30 that takes 31
        // increments, so a batch comes every 32 frames.
        if (frameCounter > config.spawnInterval) {
            spawnItems(config.spawnCount, canvas);
            frameCounter = 0;
        } else {
            frameCounter++;
        }
        Iterator<FallingItem> itr = items.iterator();
        while (itr.hasNext()) {
            FallingItem item = itr.next();
            // The one Paint is shared, so its alpha is set again for each item before drawing.
            paint.setAlpha(item.alpha);
            Bitmap bitmap = bitmaps[item.bitmapIndex];
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, (BaseBoard.touchX + config.baseY + item.x) * MainVisualizer.sizeScale, (BaseBoard.touchY + item.y) * MainVisualizer.sizeScale, paint);
            } else {
                VisualUtils.logDebug(item.bitmapIndex + "there is no bitmap for falling " + bitmaps.length);
            }
            // Each item is drawn first and then updated, so the next frame shows the new position.
            item.updatePhase();
            fadeItem(item);
            applyWind(item);
            moveItem(item);
            if (item.y > 1500 || item.y < -1500) {
                itr.remove();
            } else {
                if (item.alpha < 5) {
                    itr.remove();
                }
            }
        }
    }

    public BoardConfig getConfig() {
        return config;
    }


    public void init(Context context, BoardConfig config) {
        this.config = config;
        this.context = context;
        this.mode = config.mode;
        needsSpawn = true;
        // timeScale is static and is recomputed on every init, which also affects any other user
        // of MainVisualizer.timeScale.
        MainVisualizer.timeScale = (60000.0F / VisualizerVer1.captureInterval);
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }

    /**
     * Starts the fall again from the first batch, with the sprites' bitmaps made anew.
     */
    public void prepare() {
        init(context, config);
        items.clear();
        frameCounter = 0;
        loadBitmaps();
    }

    /**
     * Fills one bitmap per sprite in the same order, so an item's bitmapIndex names its sprite.
     */
    public void loadBitmaps() {
        bitmaps = new Bitmap[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            bitmaps[i] = sprites[i].getBitmap();
        }
    }
}
