package app.audio;

import java.util.regex.Pattern;

public abstract class ScriptDetector {

    /**
     * True if any character falls in these blocks, so mixed text counts. Persian letters sit in
     * the U+0600 block. The pattern is compiled on every call.
     */
    public static boolean containsArabic(String string)
    {
        String unicodeBlocksRegex = "[\\u0600-\\u06FF" +        // Arabic
                "\\u0750-\\u077F" +        // Arabic Supplement
                "\\uFB50-\\uFDFF" +        // Arabic Presentation Forms A
                "\\uFE70-\\uFEFF" + "]";     // Arabic Presentation Forms B
        return Pattern.compile(unicodeBlocksRegex).matcher(string).find();
    }


    /**
     * Only ASCII letters count. Accented letters such as "é" do not.
     */
    public static boolean containsLatin(String string)
    {
        String unicodeBlocksRegex = "[a-zA-Z]"; // match latin characters
        return Pattern.compile(unicodeBlocksRegex).matcher(string).find();
    }

}
