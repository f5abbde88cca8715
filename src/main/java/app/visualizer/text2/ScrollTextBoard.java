/*
 * Draws timed lyric lines as a vertical list inside a clipped box, and scrolls the list so the
 * current line eases into view. Each render maps elapsed time to a position. It then fades every
 * line's alpha toward a target chosen by whether the line is upcoming, current or finished, and
 * stacks the lines top to bottom. Finally it moves scrollOffset toward the current line's y.
 * update must run between frames: it records whether the position changed, and scrolling advances
 * only on frames where it did. Setting items write sizes, offsets, colors and font into the fields
 * render reads.
 */
package app.visualizer.text2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import calrador.photog.future.ir.visualizer.ver2.BaseBoard;

import app.videoencoder.VisualUtils;

import app.model.FontItem;

import app.lyrics.LyricsLayer;

import lyrics.LyricsService;

import app.settings.SettingItem;

public class ScrollTextBoard extends LyricsLayer
{
    /**
     * Gap in pixels added below each line's layout height when lines are stacked. loadSizes sets
     * it from 20dp, truncated to whole pixels.
     */
    public float lineSpacing;
    public int titleSize = 0;
    /**
     * Added to every line's start and end time before they are compared with the playback
     * position, so a positive value makes lines light up later.
     */
    public int syncOffset = 0;
    public int lineWidth;
    public boolean reverse = false;
    /**
     * Stacked y of the line whose time window holds the current position. The scroll step eases
     * scrollOffset toward it.
     */
    public int activeY = 0;
    /**
     * Divides itemHeight to give a constant extra downward shift for every line. For example,
     * itemHeight 324 and speed 7 give about 46 px.
     */
    public float speed = 7;
    /**
     * Position from the previous update call. It starts at 0, so a first update with position 0
     * counts as unchanged.
     */
    int lastPosition;
    /**
     * Amount the whole list is pulled upward; larger values reveal later lines.
     */
    float scrollOffset = 0;
    /**
     * True when the last update saw a new position. The scroll step in render runs only while it
     * is set.
     */
    boolean stateChanged = false;

    /**
     * The box side comes from the shorter dimension. For example, 1080x1920 gives itemWidth and
     * lineWidth 1080 and itemHeight 324. offsetX centers the box on the canvas, and offsetY puts
     * its center one third of the way down. Sizes must be set before buildSettings, which seeds
     * each setting with the current field value.
     */
    public ScrollTextBoard(Context context, String lyrics, int width, int height)
    {
        super(context,  null);
        loadSizes();
        syncOffset = 0;
        reverse = false;
        textPaint.setTypeface(MainVisualizer.fontList.get(2).getTypeface(getContext()));


        this.lines = new LyricsService.LrcParser().parse(lyrics);

        int finialWidth = (int) (Math.min(width, height) * 1.00f);

        this.lineWidth = finialWidth;

        itemHeight = (int) (finialWidth * 0.3f);
        itemWidth = finialWidth;
        offsetX = (BaseBoard.canvasWidth - itemWidth) / 2;
        offsetY = BaseBoard.canvasHeight / 3 - itemHeight / 2;

        buildSettings();

        // Starts the list well below the box top so the first lines scroll in from beneath. For
        // example, height 1300 gives -1000.
        scrollOffset = -height / 1.3f;
        speed = 7;
    }

    private void setWidth(Object value)
    {
        // Setting values arrive as Float and are truncated. The text wrap width and the box width
        // change together.
        int width = ((Float) value).intValue();

        this.lineWidth = itemWidth = width;

    }

    @Override
    public void render(Canvas canvas) {
        super.render(canvas);

        // Scaling wraps everything, including the background, and is undone by the matching
        // restore at the end of render.
        if (MainVisualizer.sizeScale != 1)
        {
            canvas.save();
            canvas.scale(MainVisualizer.sizeScale, MainVisualizer.sizeScale);
        }

        drawBackground(canvas);

        // Converts elapsed into the same unit as line start and end times. For example, elapsed 3
        // with captureInterval 500 gives 3 / 0.5 * 1000 = 6000.
        int thisPosition = (int) (elapsed / (VisualizerVer1.captureInterval / 1000f) * 1000);

        canvas.save();
        int nextY = 0;
        // Set once any line's start has passed. If none has, the list is parked at -itemHeight
        // instead of eased.
        boolean moveToCurrent = false;
        for (int i = 0; i < this.lines.size(); i++)
        {
            LyricsService.LrcParser.LyricLine line = this.lines.get(i);
            String lineText2 = line.text;

            // START: clipping
            canvas.save();
            // Each line gets its own save and clip, so the translate below is undone before the
            // next line and translations never add up.
            canvas.clipRect(getX(), getY(), getX() + itemWidth, getY() + itemHeight);
            // END: clipping

            if (thisPosition < line.startTime + syncOffset)
            {
                // Upcoming line. In reverse mode it fades in toward 100 only once its drawn top is
                // within 0.8 of the box height; otherwise its alpha is reset to 0. In normal mode
                // it always eases toward 100.
                if (reverse)
                {
                    if (line.positionX + itemHeight / speed - scrollOffset < itemHeight * 0.8f)
                        animateAlpha(line, 100, 1);
                    else
                        line.setProgress(0);
                }
                else
                    animateAlpha(line, 100, 5);
            }
            // Strict comparison: a line exactly at its start time does not yet count toward
            // moveToCurrent.
            if (thisPosition > line.startTime + syncOffset)
            {
                moveToCurrent = true;
            }

            // for full opacity of text
            if (thisPosition >= line.startTime + syncOffset && thisPosition < line.endTime + syncOffset)
            {
                // nextY still holds this line's top here, because it is advanced only after the
                // layout is built.
                activeY = nextY;

                animateAlpha(line, 255, 15);
            }
            // for dim after caption has shown
            else if (thisPosition > line.endTime + syncOffset)
            {

                if (reverse)
                {
                    // Finished line in reverse mode dims by how far its drawn top sits from the
                    // box top: under 20 px it fades to 0, under 60 px it moves toward 60, and
                    // further down toward 120.
                    if ((line.positionX + itemHeight / speed) - scrollOffset < 20)
                        animateAlpha(line, 0, 5);
                    else if ((line.positionX + itemHeight / speed) - scrollOffset < 60)
                        animateAlpha(line, 60, 1);
                    else
                        animateAlpha(line, 120, 5);
                }
                else
                    animateAlpha(line, 100, 5);
            }

            // Line progress is the alpha, 0 to 255, that animateAlpha moves. Alpha and size are
            // reset for each line because textPaint is shared.
            textPaint.setAlpha((int) line.getProgress());
            textPaint.setTextSize(titleSize);
            line.positionX = nextY;  // Y of this line inside the scrolling list

            Layout sl;
            // The layout gets its own copy of textPaint, so later changes to the shared paint do
            // not alter this line.
            sl = new StaticLayout(lineText2, new TextPaint(this.textPaint), this.lineWidth, alignment, 1.0f, 0, false);

            // positionY shifts the line sideways. Vertically the line sits at its stacked y plus
            // itemHeight/speed minus scrollOffset, measured from the box top.
            canvas.translate(getX() + line.positionY, getY() + line.positionX + itemHeight / speed - scrollOffset);
            // Heights accumulate. For example, two 80 px lines with spacing 20 put the third line
            // at y 200.
            nextY = (int) (nextY + (sl.getHeight() + this.lineSpacing));
            sl.draw(canvas);

            canvas.restore();  // clipping

        }

        if (stateChanged)
        {
            if (moveToCurrent)
            {
                // Scroll step: a gap larger than the box height closes by a fifth per frame, a
                // smaller downward gap by a fiftieth, and any upward gap by a fifth. For example,
                // activeY 600, scrollOffset 100 and itemHeight 324 move by 100, then 80, then 6.4.
                if ((activeY - scrollOffset) / 50 > 0)  // down scroll
                {
                    if (activeY - scrollOffset > itemHeight)
                        scrollOffset += (activeY - scrollOffset) / 5f;
                    else
                        scrollOffset += ((activeY - scrollOffset) / 50f);
                }
                else  // up scroll
                    scrollOffset += (activeY - scrollOffset) / 5f;
            }
            else
                scrollOffset = -itemHeight;
        }


        // Restores the save taken before the loop. The scale save, if any, is restored after it,
        // keeping the pairs nested.
        canvas.restore();
        if (MainVisualizer.sizeScale != 1f)
            canvas.restore();
    }

    @Override
    public void update(int position, int length)
    {
        super.update(position, length);

        // Render scrolls only on frames where this flag is set, so the list holds still while the
        // same position repeats.
        if (lastPosition != position)
        {
            stateChanged = true;
        }
        else
            stateChanged = false;


        lastPosition = position;
    }

    public void drawBackground(Canvas canvas)
    {
        // Uses the same rectangle as each line's clip, so text never draws outside the background.
        canvas.drawRect(getX(), getY(), getX() + itemWidth, getY() + itemHeight, this.backgroundPaint);
    }

    public int getX()
    {
        // Adds the shared BaseBoard touch offset, so every board moves with it.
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

        lineSpacing = (int) VisualUtils.dpToPx(20f);
    }

    /**
     * Moves the line's progress one step toward target: above target it drops by step, and at or
     * below it rises by step. A drop below 0 lands on 1, and a rise past 255 stops at 255. For
     * example, progress 3 with step 5 gives 1.
     */
    public void animateAlpha(LyricsService.LrcParser.LyricLine line, float target, int step)
    {
        if (line.getProgress() > target)
        {
            line.setProgress(line.getProgress() - step < (float)0 ? (float) 1 : line.getProgress() - step);
        }
        else
            line.setProgress(line.getProgress() + step > (float) 255 ? (float) 255 : line.getProgress() + step);
    }

    public void buildSettings()
    {
        // Each setting starts from the current field value and writes back through its listener,
        // which receives a Float and truncates it with intValue. Width goes through setWidth so
        // the wrap width follows.
        settingItems.add(new SettingItem<Integer>(itemWidth, "عرض ایتم" , (value) -> setWidth(value)).setMin(1).setMax(2000));
        settingItems.add(new SettingItem<Integer>(itemHeight, "طول ایتم" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                itemHeight = v;
            }
        }).setMin(1).setMax(2000));

        // Offsets may go up to 1.2 times the canvas size. For example, a canvas 1080 wide allows X
        // up to 1296.
        settingItems.add(new SettingItem<Integer>(offsetX, "X" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                int v = ((Float) value).intValue();

                offsetX = v;
            }
        }).setMin(0).setMax((int) (BaseBoard.canvasWidth * 1.2)));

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

        settingItems.add(new SettingItem<Float>(lineSpacing, "فاصله بین خطوط" , new SettingItem.SettingListener() {
            @Override
            public void onChange(Object value) {
                // Truncated to a whole number even though the field is a float.
                float v = ((Float) value).intValue();

                lineSpacing = v;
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

                // The font is loaded from the app assets under typefaces/ and then shared by both
                // paints.
                backgroundPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),  "typefaces/" + f.fontName ));
                textPaint.setTypeface(backgroundPaint.getTypeface());
            }
        }).setMin(1).setMax(200));
    }
}
