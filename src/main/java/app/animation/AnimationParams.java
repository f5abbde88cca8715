package app.animation;

/**
 * When a board element shows and how it comes in. Times are in frames ("units": a second is
 * captureInterval / 1000 of them). The element shows from lowerEdge to upperEdge; StickerMotion
 * brings it in with motion type (1 fade, 2 left to right, 3 down, 4 zoom, 5 and 6 slower fades,
 * 7 right to left, 8 slow down) and eases it with easeType (Easings.easeByType; 0 steps instead).
 * The boards hand on the song's length under several names (startTime, delay, offset, position,
 * timeShift, time, startingTimer), as a field or a setter, and shift it under another: the positive
 * values add up to where an open window closes, and a negative one brings the element in that much earlier.
 */
public class AnimationParams {
    public int type;
    public int easeType;
    /** Window in frames, counted from the origin; end is open by default. */
    public float start;
    public float end = Float.MAX_VALUE;
    public long duration;
    /** Where an open window closes, counted from the origin, with the positive values below added: the boards set the song's length. */
    public float startTime;
    public float delay;
    public long offset;
    public long position;
    public long timeShift;
    public long time;
    public long startingTimer;
    public int endOffset;
    /** Set on board elements: shapes draw only then, and the window counts from the start of the rendered range. */
    public boolean enabled;
    public boolean reversed;
    public boolean fadeIn;
    /** Motion state that StickerMotion reads and advances. */
    public int startX, startY;
    public int startValue;
    public float progress;
    public float step;
    public float speed = 1;
    public float scale;
    public float intensity;
    public int distance;
    public int layer;
    public int alpha = 255;
    public int maxAlpha = 255;
    public int endingTimer;
    public int fadeAlpha;
    public int opacity;
    public int angle;
    public float fadeTime;

    public AnimationParams(float start) {
        this.start = start;
    }

    /** The Kotlin boards' form: start, then the shift of the window; every caller passes 0 last. */
    public AnimationParams(float start, int shift, int unused) {
        this(start);
        setShift(shift);
    }

    /**
     * Where the window is counted from. rangeStart is where the rendered range begins; elements
     * of a board count from it, so every clip shows their entry.
     */
    private float origin(float rangeStart) {
        return enabled ? rangeStart : 0;
    }

    /** Where an open window closes: the song's length under each of the boards' names, with their positive shifts. */
    private float closing() {
        return startTime + shifts(false);
    }

    /** The positive values under the boards' names, or with ahead the negative ones, which bring the element in earlier. */
    private float shifts(boolean ahead) {
        float sum = 0;
        for (float value : new float[]{delay, position, timeShift, time, startingTimer, offset}) {
            sum += ahead ? Math.min(value, 0) : Math.max(value, 0);
        }
        return sum;
    }

    /** First frame of the window. */
    public int lowerEdge(float rangeStart) {
        return (int) (origin(rangeStart) + shifts(true) + start);
    }

    /**
     * Frame the window closes at: duration frames after its start, or else end, or else the song's
     * length that closing() adds up. A window with none of them, or a length of 0 or less, gives
     * Integer.MAX_VALUE.
     */
    public int upperEdge(float rangeStart) {
        if (duration > 0) {
            return (int) (origin(rangeStart) + start + duration + endOffset);
        }
        if (end == Float.MAX_VALUE) {
            return closing() > 0 ? (int) (origin(rangeStart) + closing() + endOffset) : Integer.MAX_VALUE;
        }
        return (int) (origin(rangeStart) + end + endOffset);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMode(int mode) {
        this.type = mode;
    }

    public void setAnimationType(int type) {
        this.type = type;
    }

    public void setRepeatMode(int mode) {
        this.type = mode;
    }

    public void setDirection(int direction) {
        this.type = direction;
    }

    public void setEasing(int type) {
        this.type = type;
    }

    public void setRepeat(int type) {
        this.type = type;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public AnimationParams setStart(float startTime) {
        this.startTime = startTime;
        return this;
    }

    public void setTime(float startTime) {
        this.startTime = startTime;
    }

    public void setPosition(float startTime) {
        this.startTime = startTime;
    }

    public void setTimeShift(float startTime) {
        this.startTime = startTime;
    }

    public void setStartingTimer(float startTime) {
        this.startTime = startTime;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setShift(int offset) {
        this.offset = offset;
    }

    public void setStartOffset(int offset) {
        this.offset = offset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFrames(long frames) {
        this.duration = frames;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    /** Where a slide starts. */
    public void setOffsetX(int startX) {
        this.startX = startX;
    }

    public void setOffsetY(int startY) {
        this.startY = startY;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setSize(int distance) {
        this.distance = distance;
    }

    public void setRange(int distance) {
        this.distance = distance;
    }

    public void setAmplitude(int distance) {
        this.distance = distance;
    }

    public void setFadeTime(float fadeTime) {
        this.fadeTime = fadeTime;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Wobble of a blurred background: the canvas is zoomed by scaleX and scaleY and the picture
     * drifts within amplitudeX and amplitudeY of its place, turning every countdown frames.
     */
    public static class BlurConfigItem extends AnimationParams {
        public float scaleX, scaleY;
        public float angleX, angleY;
        public float amplitudeX, amplitudeY;
        public int direction;
        public int countdown = 200;

        /** The largest drift that keeps the zoomed picture over the whole width and height. */
        public BlurConfigItem(float scaleX, float scaleY, int width, int height) {
            super(0);
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.amplitudeX = width * (scaleX - 1) / (2 * scaleX);
            this.amplitudeY = height * (scaleY - 1) / (2 * scaleY);
        }
    }
}
