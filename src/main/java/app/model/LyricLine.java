package app.model;

/**
 * One line of a lyric with its start time in milliseconds; -1 means the line is not stamped yet.
 */
public class LyricLine {
    private String text;
    private int time;

    public LyricLine(String text, int time) {
        this.text = text;
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
