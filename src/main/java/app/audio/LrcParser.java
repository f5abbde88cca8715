/*
 * Reads an LRC lyrics file and turns each timed line into a TextItem for the visualizer. The
 * constructor runs the whole job: load reads the text and parseLrc extracts the timestamped lines
 * in file order. parseLrc then gives each line an animation window from its own start to the next
 * line's start, plus a horizontal offset that grows for lines packed close together, and hands
 * each item to the listener. Any failure is logged and ends the parse, so lines not yet reached
 * are never delivered.
 */
package app.audio;

import android.content.Context;
import android.graphics.Color;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;

import app.animation.AnimationParams;
import app.visualizer.text.TextItem;
import app.videoencoder.VisualUtils;

public final class LrcParser {
    private Context context;
    private String lrcText;
    private String lrcAddress;
    private LyricsListener decodeEvent;

    public interface LyricsListener {
        void onLyric(TextItem textItem);
    }

    public LrcParser(Context context, String lrcAddress, LyricsListener decodeEvent) {
        this.context = context;
        this.lrcAddress = lrcAddress;
        this.decodeEvent = decodeEvent;

        try {
            // An exception here is only logged. The listener may have received some lines or none.
            load(lrcAddress);
        } catch (Exception e) {
            VisualUtils.logDebug("error " + e.getMessage());
            e.printStackTrace();
        }
    }


    private void parseLrc(String lrcText) {
        // The first part accepts one or two digits per field, but the lookbehind only passes when
        // there are exactly two, so only tags like "[01:05.30]" match. Group 4 is the rest of that
        // line.
        Pattern pattern = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2}).(\\d{1,2})]((?<=\\[\\d{2}:\\d{2}\\.\\d{2}])(.)*)");
        Matcher matcher = pattern.matcher(lrcText);
        List<String[]> lyricTextList = new ArrayList<>();
        while (matcher.find()) {
            String[] lyricText = new String[2];
            String groupText = matcher.group(1);
            String groupText2 = matcher.group(2);
            int time = (Integer.parseInt(groupText) * 60 * 1000) + (Integer.parseInt(groupText2) * 1000);
            String groupText3 = matcher.group(3);
            // The third field is hundredths of a second: "[01:05.30]" gives 60000 + 5000 + 300
            // = 65300.
            lyricText[0] = String.valueOf(time + Integer.parseInt(groupText3) * 10);
            String groupText4 = matcher.group(4);
            lyricText[1] = StringsKt.trim((CharSequence) groupText4).toString();
            lyricTextList.add(lyricText);
        }

        VisualUtils.logDebug("len :: " + lyricTextList.size());

        // lines that start less than 500 ms after the previous one get a growing offset
        float shift = 0.1F;

        for (int i = 0; i < lyricTextList.size(); i++) {
            String[] cur = lyricTextList.get(i);

            int curTime = Integer.parseInt(cur[0]);
            // The last line is shown for 3000 ms. Any other line lasts until the next one starts,
            // unless the next starts under 500 ms later, in which case it lasts 2000 ms. For
            // example, a line at 10000 followed by one at 10300 ends at 12000.
            int nextTime = curTime + 3000;

            if (i != lyricTextList.size() - 1) {
                String[] next = lyricTextList.get(i + 1);
                nextTime = Integer.parseInt(next[0]);
                if (nextTime - curTime < 500) {
                    nextTime = curTime + 2000;
                }

                // Close lines step right by 0.05 of the screen width each: 0.1, 0.15, 0.2 and so
                // on. A gap of 500 ms or more resets the offset to 0.1. The last line keeps the
                // offset of the line before it.
                if (i > 0) {
                    String[] prev = lyricTextList.get(i - 1);
                    int prevTime = Integer.parseInt(prev[0]);
                    if (curTime - prevTime < 500) {
                        shift += 0.05F;
                    } else {
                        shift = 0.1F;
                    }
                }
            } else {
                VisualUtils.logDebug("test :: it's last one");
            }

            // The window opens 50 ms early and closes 500 ms after the end time. Milliseconds
            // become seconds scaled by captureInterval/1000, so 65300 gives 65.25 ×
            // captureInterval / 1000.
            AnimationParams animationParams = new AnimationParams((curTime - 50) * (VisualizerVer1.captureInterval / 1000f) / 1000f);
            animationParams.setEnd((nextTime + 500) * (VisualizerVer1.captureInterval / 1000f) / 1000f);
            animationParams.setMode(1);

            // y is fixed at 300, and x is the screen width times the current offset.
            TextItem textItem = new TextItem(context, String.valueOf(lyricTextList.get(i)[1]), 300, (int) (VisualUtils.getScreenWidth(context) * shift), 1, animationParams);
            textItem.style.textSize = (int) VisualUtils.spToPx(context, 15.0F);
            textItem.style.fontName = "BYekan.ttf";
            textItem.style.color = Color.WHITE;

            decodeEvent.onLyric(textItem);
        }

    }

    public void load(String lrcAddress) {
        // The whole file is read in one go. A read error is thrown to the constructor's catch.
        lrcText = VisualUtils.readFileText(lrcAddress).toString();
        parseLrc(lrcText);
    }
}
