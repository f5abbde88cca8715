/*
 * A singleton that parses LRC text into LyricLine objects, looks up the value of a header tag, and
 * finds or creates the lrc storage folders under the app data directory. parseLyrics turns each
 * stamped line into milliseconds plus trimmed text, and LrcWriter relies on it to read its own
 * output back.
 */
package app.lyrics;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.LyricLine;

public final class LyricParser {
    public static final LyricParser INSTANCE = new LyricParser();

    private LyricParser() {
    }

    private final File ensureDir(String path) {
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        return new File(path);
    }

    public final File getLrcDir(Context context, String subFolder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(subFolder, "subFolderName");
        // File.separator followed by "/lrc/" gives a doubled slash, which java.io.File collapses
        // on Android.
        return ensureDir(context.getDataDir().getAbsolutePath() + File.separator + "/lrc/" + subFolder);
    }

    public final List<LyricLine> parseLyrics(String lyricText) {
        Intrinsics.checkNotNullParameter(lyricText, "lyricText");
        // The lookbehind requires the bracket to be exactly "[xx:xx.xx]", so "[1:23.45]" and
        // header tags such as "[ve:5.00]" do not match. Group 4 runs to the end of the line,
        // because "." does not cross a newline.
        Matcher matcher = Pattern.compile("\\[(\\S{1,2}):(\\S{1,2}).(\\S{1,2})]((?<=\\[\\S{2}:\\S{2}\\.\\S{2}])(.)*)").matcher(lyricText);
        ArrayList list = new ArrayList();
        while (matcher.find()) {
            String min = matcher.group(1);
            Intrinsics.checkNotNull(min);
            // A non-numeric field in a matched stamp makes parseInt throw NumberFormatException
            // and ends the whole parse.
            int minutes = 60000 * Integer.parseInt(min);
            String sec = matcher.group(2);
            Intrinsics.checkNotNull(sec);
            int seconds = minutes + (Integer.parseInt(sec) * 1000);
            String ms = matcher.group(3);
            Intrinsics.checkNotNull(ms);
            // "[01:23.45]" gives 60000 + 23000 + 450 = 83450; the third field is hundredths.
            // LrcWriter writes an unstamped line as "[00:00.-1]", which stays -1.
            int totalMs = ms.startsWith("-") ? -1 : seconds + Integer.parseInt(ms) * 10;
            String content = matcher.group(4);
            Intrinsics.checkNotNullExpressionValue(content, "textMatcher.group(4)");
            String trimmed = StringsKt.trim((CharSequence) content).toString();
            if (trimmed == null) {
                trimmed = "";
            }
            list.add(new LyricLine(trimmed, totalMs));
        }
        return list;
    }

    /**
     * Returns the text between "[tag:" and the next "]". For example, the musicFileAddress tag
     * gives back the address that saveTemp wrote. The tag is put into the regex as it is, so regex
     * symbols in it change the pattern. If nothing matches, group(1) throws IllegalStateException.
     */
    public final String findTagValue(String tag, String lyricText) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(lyricText, "lyricText");
        Matcher matcher = Pattern.compile("(?<=\\[" + tag + ":)(.*?)(?=\\])").matcher(lyricText);
        matcher.find();
        return matcher.group(1);
    }
}
