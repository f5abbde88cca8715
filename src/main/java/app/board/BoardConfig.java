package app.board;

import android.graphics.Color;

import java.util.List;
import java.util.Objects;

import app.animation.AnimationParams;

/**
 * Where a board element stands and how it shows: position, size, alpha, rotation, skew and the
 * animation params that bring it in. x and y are where it is drawn now; baseX and baseY are its
 * resting place, which the entry motion (StickerMotion) moves it to. Stickers and texts extend
 * it; renderers, indicators and shapes hold one.
 */
public class BoardConfig {
    public float x, y;
    public float baseX, baseY;
    public float width, height;
    public float size, radius;
    public float left;
    public int top;
    public float centerX, centerY;
    public float offsetX, offsetY;
    public float translateX, translateY;
    public int alpha;
    public int maxAlpha;
    public int baseAlpha;
    public float zoomX = 1, zoomY = 1;
    public float scaleX = 1, scaleY = 1;
    public float scaleBoost;
    public float sizeX = 1, sizeY = 1;
    public boolean rotationEnabled;
    public float rotationX, rotationY, rotationZ;
    public float skewX, skewY;
    public int color = Color.WHITE;
    public AnimationParams animation;
    String tag;

    /**
     * x and y start where given; baseX and baseY are where the entry motion ends. alpha is the
     * starting alpha and maxAlpha the one a fade-in reaches.
     */
    public BoardConfig(float x, float baseX, float y, float baseY, int alpha, int maxAlpha, AnimationParams animation) {
        this.x = x;
        this.baseX = baseX;
        this.y = y;
        this.baseY = baseY;
        this.alpha = alpha;
        this.maxAlpha = maxAlpha;
        this.baseAlpha = alpha;
        this.animation = animation;
    }

    public BoardConfig(float x, float baseX, float y, float baseY, int alpha, int maxAlpha, float width, float height, AnimationParams animation) {
        this(x, baseX, y, baseY, alpha, maxAlpha, animation);
        this.width = width;
        this.height = height;
    }

    /**
     * A moved element rests where it was put, so the base moves with it.
     */
    public void setX(float x) {
        this.x = baseX = x;
    }

    public void setY(float y) {
        this.y = baseY = y;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Where in items the first element tagged tag stands, or -1.
     */
    public static int indexOfTag(List<? extends BoardConfig> items, String tag) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).getTag(), tag)) {
                return i;
            }
        }
        return -1;
    }
}
