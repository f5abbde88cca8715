/*
 * Turns a list of LyricLine objects into LRC text and writes it into the lrc/TempLrc folder of the
 * app data directory. Each kept line becomes "[mm:ss.xx] text", placed after a header. save writes
 * final.lrc and drops unstamped lines. saveTemp writes temp.lrc, keeps every line and adds the
 * musicFileAddress header, which is chosen from the file name. Any existing file is deleted before
 * it is rewritten.
 */
package app.lyrics;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.metadata.LrcMetadata;

import app.model.LyricLine;

import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

import app.videoencoder.FileStore;
import app.videoencoder.VisualUtils;

public final class LrcWriter {
    private final Context context;
    private final LrcMetadata metadata;

    public LrcWriter(Context context, LrcMetadata metadata) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        this.context = context;
        this.metadata = metadata;
    }

    /**
     * Splits the time with MainVisualizer's helpers and zero-pads each part to at least two
     * digits, so 5 minutes 7 seconds becomes "05:07".
     */
    private final String formatTime(int totalMillis) {
        int min = MainVisualizer.extractMinutes(totalMillis);
        int sec = MainVisualizer.extractSeconds(totalMillis);
        int ms = MainVisualizer.extractMillis(totalMillis);
        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
        Locale locale = Locale.ENGLISH;
        String ms2 = String.format(locale, "%02d", Arrays.copyOf(new Object[]{ms < 0 ? ms : ms / 10}, 1));
        Intrinsics.checkNotNullExpressionValue(ms2, "format(locale, format, *args)");
        // LRC counts hundredths of a second: 345 ms becomes "34" and 50 ms "05". An unstamped
        // line (-1) stays "-1", which LyricParser reads back as -1.
        if (ms2.length() > 2) {
            ms2 = ms2.substring(0, 2);
            Intrinsics.checkNotNullExpressionValue(ms2, "this as java.lang.String…ing(startIndex, endIndex)");
        }
        // Minutes are not cut, so 100 minutes or more print three digits.
        String min2 = String.format(locale, "%02d", Arrays.copyOf(new Object[]{min}, 1));
        Intrinsics.checkNotNullExpressionValue(min2, "format(locale, format, *args)");
        String sec2 = String.format(locale, "%02d", Arrays.copyOf(new Object[]{sec}, 1));
        Intrinsics.checkNotNullExpressionValue(sec2, "format(locale, format, *args)");
        return min2 + ":" + sec2 + "." + ms2;
    }

    // Lines with time -1 are left out when skipDefault is set.
    private final void writeLrc(String address, List list, File file, boolean skipDefault) {
        String path = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(path, "file.absolutePath");
        // The case-sensitive test on the path chooses the header. Only temp.lrc carries the
        // address; for final.lrc the address argument goes unused.
        String sb = String.valueOf(StringsKt.contains(path, "temp.lrc", false) ? "[musicFileAddress:" + address + "] \n" : "") + "[by:VisualizerFarsi] \n" + "[ve:5.00] \n";
        Iterator it = list.iterator();
        while (it.hasNext()) {
            LyricLine lyric = (LyricLine) it.next();
            if (lyric.getTime() != -1 || !skipDefault) {
                String time = formatTime(lyric.getTime());
                String text = lyric.getText();
                sb = sb + "[" + time + "] " + text + "\n";
            }
        }
        // The old file is removed first, so what is written replaces it rather than being
        // appended.
        if (file.exists()) {
            file.delete();
        }
        VisualUtils.logDebug(file.getAbsolutePath());
        FileStore.companion.writeText(file, sb);
    }

    public final void save(String address, List lineList) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(lineList, "list");
        // getLrcDir creates the folder if it is missing, so the write has somewhere to go.
        File outFile = new File(LyricParser.INSTANCE.getLrcDir(this.context, "TempLrc"), "final.lrc");
        writeLrc(address, lineList, outFile, true);
    }

    public final void saveTemp(String address, List lineList) {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(lineList, "list");
        File outFile = new File(LyricParser.INSTANCE.getLrcDir(this.context, "TempLrc"), "temp.lrc");
        writeLrc(address, lineList, outFile, false);
    }
}
