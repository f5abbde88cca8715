package app.lyrics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;

import java.util.ArrayList;

import app.settings.SettingItem;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import lyrics.LyricsService;

/**
 * The lyrics of the song drawn over a board, each line in its own time window. Subclasses draw
 * the lines inside a box whose top-left is offsetX, offsetY; the box size is shared by every
 * lyrics layer.
 */
public class LyricsLayer {
    public static int itemWidth;
    public static int itemHeight;

    public int offsetX;
    public int offsetY;
    public ArrayList<LyricsService.LrcParser.LyricLine> lines = new ArrayList<>();
    /**
     * The line whose time has come; new lyrics start again at 0.
     */
    public int index;
    /**
     * Frames since the song start, as update last gave them.
     */
    public float elapsed;
    public Paint textPaint;
    public Paint backgroundPaint;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public ArrayList<SettingItem> settingItems = new ArrayList<>();
    /**
     * Server id of the lyrics shown, and the ids already shown, which a new fetch skips.
     */
    public int currentId;
    public ArrayList<Integer> excludedIds = new ArrayList<>();
    Context context;

    public LyricsLayer(Context context, String lyrics) {
        this.context = context;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.TRANSPARENT);
        if (lyrics != null) {
            setLyrics(lyrics);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setLyrics(String lyrics) {
        this.lines = new LyricsService.LrcParser().parse(lyrics);
        this.index = 0;
    }

    public void draw(Canvas canvas) {
        render(canvas);
    }

    /**
     * Moves index to the last line that has started. Subclasses draw the lines after this.
     * elapsed is in frames: with captureInterval 30000 (30 fps), frame 150 is 5000 ms.
     */
    public void render(Canvas canvas) {
        int position = (int) (elapsed / (VisualizerVer1.captureInterval / 1000f) * 1000);
        // After a seek back, the index returns to the line due then.
        while (index > 0 && lines.get(index).startTime > position) {
            index--;
        }
        while (index + 1 < lines.size() && lines.get(index + 1).startTime <= position) {
            index++;
        }
    }

    /**
     * position is the frame to show; offset is the frame the shown range starts at.
     */
    public void update(int position, int offset) {
        this.elapsed = position;
    }
}
