/*
 * Reads a whole file as text, or writes text to a file and replaces any existing content. readText
 * wraps the file in a reader and drains it through ReaderUtils.readText. writeText encodes the
 * text to bytes and hands them to writeBytes. Both close their stream through
 * CloseableUtils.closeFinally, so a close failure after an earlier error is attached to that error
 * as suppressed instead of replacing it.
 */
package app.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * Helpers for File text operations.
 */
abstract class FileText {

    public static final String readText(File file, Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(file, "<this>");
        Intrinsics.checkNotNullParameter(charset, "charset");
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            text = ReaderUtils.readText(reader);
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                // The original error is rethrown. The finally block closes the reader with that
                // error as cause, so any close failure ends up suppressed on it.
                CloseableUtils.closeFinally(reader, error);
            }
        }
        // Reached only when reading succeeded, so a failure while closing propagates to the
        // caller.
        CloseableUtils.closeFinally(reader, null);
        return text;
    }

    // bit 1 of the mask selects the default charset
    public static String readText$default(File file, Charset charset, int i, Object obj) throws IOException {
        // For example, a mask of 1 or 3 picks UTF-8, while 0 or 2 keeps the caller's charset,
        // which must then be non-null for readText's check.
        if ((i & 1) != 0) {
            // When bit 1 is set, the passed charset is ignored and UTF-8 is used.
            charset = Charsets.UTF_8;
        }
        return readText(file, charset);
    }

    public static final void writeBytes(File file, byte[] array) throws IOException {
        Intrinsics.checkNotNullParameter(file, "<this>");
        Intrinsics.checkNotNullParameter(array, "array");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(array);
            Unit unitResult = Unit.INSTANCE;
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                // Same pattern as readText: the write error wins and a close failure is attached
                // to it.
                CloseableUtils.closeFinally(fos, error);
            }
        }
        CloseableUtils.closeFinally(fos, null);
    }

    public static final void writeText(File file, String text, Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(file, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(charset, "charset");
        // The whole text is encoded in memory before the file is opened.
        byte[] bts = text.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bts, "this as java.lang.String).getBytes(charset)");
        writeBytes(file, bts);
    }

    // bit 2 of the mask selects the default charset
    public static void writeText$default(File file, String text, Charset charset, int i, Object obj) throws IOException {
        // For example, a mask of 2 or 6 picks UTF-8, while 1 keeps the charset passed in.
        if ((i & 2) != 0) {
            charset = Charsets.UTF_8;
        }
        writeText(file, text, charset);
    }
}
