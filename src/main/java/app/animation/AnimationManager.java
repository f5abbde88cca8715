package app.animation;

import java.util.ArrayList;

import app.board.BoardConfig;
import app.sticker.StickerItem;

/**
 * Passes the beat level of the music to the stickers added to it: each level reaches the frame
 * listener of every sticker that is in its time window, while tracking is on. The boards read
 * their pulse settings from config.
 */
public class AnimationManager {
    public AnimatorConfig config = new AnimatorConfig();
    public boolean trackEnabled = true;
    final ArrayList<StickerItem> stickers = new ArrayList<>();
    int time;
    int rangeStart;

    public AnimationManager(int duration) {
        config.duration = duration;
    }

    public void add(StickerItem item) {
        stickers.add(item);
    }

    /**
     * Puts item in place of the sticker with its tag, or adds it, as a board's new cover takes
     * the old one's place.
     */
    public void replace(StickerItem item) {
        int index = BoardConfig.indexOfTag(stickers, item.getTag());
        if (index < 0) {
            stickers.add(item);
        } else {
            stickers.set(index, item);
        }
    }

    public void setProgress(int level) {
        if (!trackEnabled) {
            return;
        }
        for (StickerItem item : stickers) {
            AnimationParams animation = item.animation;
            if (item.frameListener != null && (animation == null
                    || animation.lowerEdge(rangeStart) <= time && animation.upperEdge(rangeStart) > time)) {
                item.frameListener.accept(level);
            }
        }
    }

    /**
     * time is the frame now; rangeStart the frame the rendered range begins at.
     */
    public void update(int time, int rangeStart) {
        this.time = time;
        this.rangeStart = rangeStart;
    }

    public static class AnimatorConfig {
        public int mode;
        public int type;
        public int duration;
        public int delay;
        public int interval;
        public int repeatCount;
        public int startDelay;
        public int startDuration, endDuration;
        public int shortDuration, longDuration;
        public int threshold;
        public int thresholdOne, thresholdTwo;
        public int lowThreshold, highThreshold;
        public int onLevel, offLevel;
    }
}
