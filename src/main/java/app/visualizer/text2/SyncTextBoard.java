/*
 * Shows timed lyric lines one at a time in a clipped box. During the last 1000 time units before a
 * line starts, a dim, smaller preview of it eases toward a quarter of the box height. The current
 * line sits centered at full opacity, and a finished line falls away downward out of the box. Each
 * line's vertical offset is kept in line.positionX and is eased only on frames where update saw
 * the position move, so motion stops when the same position repeats. Lines far ahead of their
 * start are parked above the box and marked active again.
 */
package app.visualizer.text2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.audio.ScriptDetector;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

import app.model.FontItem;

import app.lyrics.LyricsLayer;

import lyrics.LyricsService;

import app.settings.SettingItem;

public class SyncTextBoard extends LyricsLayer
{
    /**
     * Text size of the current and ending lines; loadSizes sets it from 25dp.
     */
    public int titleSize = 0;
    /**
     * Text size of the preview line; loadSizes sets it from 15dp.
     */
    public int bodySize = 0;
    /**
     * Added to every line's start and end before comparison. It is set from the sync setting, in
     * the range -2000 to 7000.
     */
    public int syncOffset = 0;
    public int lineWidth;
    /**
     * Set by update when the position differs from the previous call. Every positionX easing step
     * in render depends on it.
     */
    boolean reverse = false;
    int lastPosition;

    public SyncTextBoard(Context context, String lyrics, int width, int height)
    {
        super(context,  null);
        loadSizes();
        syncOffset = 0;
        textPaint.setTypeface(MainVisualizer.fontList.get(2).getTypeface(getContext()));


        this.lines = new LyricsService.LrcParser().parse(lyrics);

        // The box side is the shorter dimension. For example, 720x1280 gives width 720 and
        // itemHeight 216, centered horizontally and one third down the canvas.
        int finialWidth = (int) (Math.min(width, height) * 1.00f);

        this.lineWidth = finialWidth;

        itemHeight = (int) (finialWidth * 0.3f);
        itemWidth = finialWidth;
        offsetX = (BaseBoard.canvasWidth - itemWidth) / 2;
        offsetY = BaseBoard.canvasHeight / 3 - itemHeight / 2;

        buildSettings();
    }

    private void setWidth(Object value)
    {
        // Truncates the Float from the width setting and keeps the wrap width equal to the box
        // width.
        int width = ((Float) value).intValue();

        this.lineWidth = itemWidth = width;

    }

    @Override
    public void render(Canvas canvas) {
        super.render(canvas);

        // Scaling wraps the whole render and is undone at its end.
        if (MainVisualizer.sizeScale != 1)
        {
            canvas.save();
            canvas.scale(MainVisualizer.sizeScale, MainVisualizer.sizeScale);
        }

        drawBackground(canvas);

        // Parking y 50dp above the box top, so parked lines start outside the clip.
        int aboveViewY = (int) (VisualUtils.dpToPx(-50f));

        // Converts elapsed into the line time unit. For example, elapsed 10 with captureInterval
        // 250 gives 10 / 0.25 * 1000 = 40000.
        int thisPosition = (int) (elapsed / (VisualizerVer1.captureInterval / 1000f) * 1000);

        for (int i = 0; i < this.lines.size(); i++)
        {
            LyricsService.LrcParser.LyricLine line = this.lines.get(i);
            String lineText2 = line.text;

            if (ScriptDetector.containsArabic(lineText2))
            {
                ScriptDetector.containsLatin(lineText2);
            }

            // More than 2100 units before its start, a line is parked above the box and
            // reactivated, so a later finish can slide it out again. Between 2100 and 1000 units
            // before its start, the line is neither drawn nor moved.
            if (thisPosition < line.startTime + syncOffset - 2100)
            {
                line.positionX = aboveViewY;
                line.setActive(true);
            }

            // preview of the line during the last 1000 ms before it starts
            if (thisPosition >= line.startTime + syncOffset - 1000 && thisPosition < line.startTime + syncOffset)
            {
                // START: clipping
                canvas.save();
                // Clip is the background rectangle, so a line entering from above appears only
                // once it crosses the box top.
                canvas.clipRect(getX(), getY(), getX() + itemWidth, getY() + itemHeight);
                // END: clipping

                textPaint.setAlpha(60);
                textPaint.setTextSize(bodySize);

                Layout sl;
                sl = new StaticLayout(lineText2, new TextPaint(this.textPaint), this.lineWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);

                // Preview target centers the layout on the box's quarter height. For example,
                // itemHeight 324 and layout height 60 give 81 - 30 = 51.
                int myStartY = (int) (itemHeight / 4f) - sl.getHeight() / 2;

                // Closes a quarter of the remaining gap on each moving frame. For example,
                // positionX -160 heading toward 40 moves to -110.
                if (reverse)
                    line.positionX += (myStartY - line.positionX) / 4f;

                // Translated after easing, so the preview draws at this frame's position.
                canvas.translate(getX() + line.positionY, getY() + line.positionX);
                sl.draw(canvas);

                canvas.restore();  // clipping
            }


            // current line
            if (thisPosition >= line.startTime + syncOffset && thisPosition < line.endTime + syncOffset)
            {
                // Alpha is set before the layout is built, because the layout takes its own copy
                // of the paint.
                textPaint.setAlpha(255);

                // START: clipping
                canvas.save();
                canvas.clipRect(getX(), getY(), getX() + itemWidth, getY() + itemHeight);
                // END: clipping

                textPaint.setTextSize(titleSize);

                // Translated before the easing step below, so the current line draws at the
                // previous frame's position and the move shows on the next frame.
                canvas.translate(getX() + line.positionY, getY() + line.positionX);

                Layout sl;
                sl = new StaticLayout(lineText2, new TextPaint(this.textPaint), this.lineWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);

                // Center target. For example, itemHeight 324 and layout height 60 give 162 - 30 =
                // 132.
                int myStayingY = (int) (itemHeight / 2f - sl.getHeight() / 2);  // staying at center


                if (reverse)
                    line.positionX += (myStayingY - line.positionX) / 4f;

                sl.draw(canvas);

                canvas.restore();  // clipping
            }
            // after the line has ended
            else if (thisPosition >= line.endTime + syncOffset)
            {
                // Only active lines are drawn after their end. A line becomes active again only
                // once the position is more than 2100 before its start.
                if (line.isActive())
                {
                    // START: clipping
                    canvas.save();
                    canvas.clipRect(getX(), getY(), getX() + itemWidth, getY() + itemHeight);
                    // END: clipping

                    Layout sl;
                    // The ending line keeps the alpha and size of the current line.
                    textPaint.setAlpha(255);
                    textPaint.setTextSize(titleSize);
                    sl = new StaticLayout(lineText2, new TextPaint(this.textPaint), this.lineWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);

                    int eCenterY = (int) (itemHeight / 2f - sl.getHeight() / 2);  // center Y
                    canvas.translate(getX() + line.positionY, getY() + line.positionX);
                    if (reverse) {
                        VisualUtils.logDebug("" + Math.abs(eCenterY - line.positionX + 1));
                        // The falling step grows with the distance past center. Starting at
                        // center, the gap goes 2, 4, 10, 28, 82, roughly tripling on each moving
                        // frame.
                        line.positionX += Math.abs(eCenterY - line.positionX + 1) * 2;
                    }
                    sl.draw(canvas);

                    // Once 100 px below the box bottom, the line stops drawing and is parked above
                    // the box.
                    if (line.positionX > itemHeight + 100)
                    {
                        line.setActive(false);
                        line.positionX = aboveViewY;
                    }

                    canvas.restore();  // clipping
                }
            }
        }

        if (MainVisualizer.sizeScale != 1f)
            canvas.restore();
    }

    @Override
    public void update(int position, int length)
    {
        super.update(position, length);

        if (lastPosition != position)
        {
            // A repeated position leaves reverse false, which freezes every line's vertical easing
            // for that frame.
            reverse = true;
        }
        else
            reverse = false;


        lastPosition = position;
    }

    public void drawBackground(Canvas canvas)
    {
        // Same rectangle as the clips, so the text stays inside the background.
        canvas.drawRect(getX(), getY(), getX() + itemWidth, getY() + itemHeight, this.backgroundPaint);
    }

    public int getX()
    {
        // Adds the shared BaseBoard touch offset to the stored offset.
        return (int) (offsetX + BaseBoard.touchX);
    }

    public int getY()
    {
        return (int) (offsetY + BaseBoard.touchY);
    }

    public void loadSizes()
    {
        // Both sizes are converted from dp and truncated to whole pixels.
        titleSize = (int) VisualUtils.dpToPx(25f);

        bodySize = (int) VisualUtils.dpToPx(15f);
    }

    public void buildSettings()
    {
        // Each setting is seeded with the current field value, and its listener truncates the
        // incoming Float and writes it back. Width goes through setWidth so the wrap width
        // follows.
        settingItems.add(new SettingItem<Integer>(itemWidth, "عرض ایتم" , (value) -> setWidth(value)).setMin(1).setMax(2000));
        settingItems.add(new SettingItem<Integer>(itemHeight, "طول ایتم" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                itemHeight = v;
            }
        }).setMin(1).setMax(2000));

        settingItems.add(new SettingItem<Integer>(offsetX, "X" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                offsetX = v;
            }
        }).setMin(0).setMax((int) (BaseBoard.canvasWidth * 1.2)));

        // The upper limit is 1.2 times the canvas height, so the box can be pushed partly off the
        // bottom.
        settingItems.add(new SettingItem<Integer>(offsetY, "Y" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                offsetY = v;
            }
        }).setMin(0).setMax((int) (BaseBoard.canvasHeight * 1.2)));

        settingItems.add(new SettingItem<Integer>(titleSize, "اندازه متن اصلی" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                titleSize = v;
            }
        }).setMin(1).setMax(200));

        settingItems.add(new SettingItem<Integer>(bodySize, "اندازه متن بعدی" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                bodySize = v;
            }
        }).setMin(1).setMax(200));

        settingItems.add(new SettingItem<SettingItem.ColorItem>(new SettingItem.ColorItem(), "رنگ پس زمینه" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {

                SettingItem.ColorItem c = (SettingItem.ColorItem) value;

                backgroundPaint.setColor(c.color);
            }
        }).setMin(1).setMax(200));


        settingItems.add(new SettingItem<SettingItem.ColorItem>(new SettingItem.ColorItem(), "رنگ همه متن ها" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {

                SettingItem.ColorItem c = (SettingItem.ColorItem) value;

                textPaint.setColor(c.color);
            }
        }).setMin(1).setMax(200));

        settingItems.add(new SettingItem<FontItem>(new FontItem(0, "Davat.ttf", 0), "فونت اصلی" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {

                FontItem f = (FontItem) value;

                // Loads the chosen font from assets under typefaces/ and applies it to both
                // paints.
                backgroundPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),  "typefaces/" + f.fontName ));
                textPaint.setTypeface(backgroundPaint.getTypeface());
            }
        }).setMin(1).setMax(200));

        // Lets all line times shift from -2000 to 7000 units. Positive values delay every line.
        settingItems.add(new SettingItem<Integer>(syncOffset, "sync" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {

                int v = ((Float) value).intValue() ;

                syncOffset = v;
            }
        }).setMin(-2000).setMax(7000));
    }
}
