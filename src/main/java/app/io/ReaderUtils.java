/*
 * Copies characters from a Reader to a Writer in fixed-size chunks, and builds readText on top by
 * copying into a StringWriter. Neither method closes the reader or the writer.
 */
package app.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers for Reader/Writer interactions.
 */
public abstract class ReaderUtils {
    public static final long copyTo(Reader reader, Writer writer, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(writer, "out");
        char[] buffer = new char[bufferSize];
        long charactersCopied = 0L;
        int chars = reader.read(buffer);
        // The loop ends when read returns -1 at end of stream. The running total is a long, so
        // large inputs don't overflow an int count.
        while (chars >= 0) {
            writer.write(buffer, 0, chars);
            charactersCopied += chars;
            chars = reader.read(buffer);
        }
        return charactersCopied;
    }

    // bit 2 of the mask selects the default buffer size
    public static long copyTo$default(Reader reader, Writer writer, int bufferSize, int mask, Object obj) throws IOException {
        // For example, a mask of 2 ignores bufferSize and uses 8192, while a mask of 0 keeps the
        // value passed in.
        return copyTo(reader, writer, (mask & 2) != 0 ? 8192 : bufferSize);
    }

    public static final String readText(Reader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        StringWriter buffer = new StringWriter();
        // The 0 passed as bufferSize is ignored because mask 2 selects an 8192-char buffer.
        copyTo$default(reader, buffer, 0, 2, null);
        String string = buffer.toString();
        Intrinsics.checkNotNullExpressionValue(string, "buffer.toString()");
        return string;
    }
}
