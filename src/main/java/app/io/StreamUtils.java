/*
 * Copies bytes from an InputStream to an OutputStream in fixed-size chunks, and builds readBytes
 * on top by copying into a ByteArrayOutputStream. Neither method closes either stream.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers for input streams.
 */
public abstract class StreamUtils {
    public static final long copyTo(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "<this>");
        Intrinsics.checkNotNullParameter(outputStream, "out");
        byte[] buffer = new byte[bufferSize];
        long bytesCopied = 0L;
        int bytes = inputStream.read(buffer);
        // Copying stops only when read returns -1. The total is kept as a long, so streams over 2
        // GB still count correctly.
        while (bytes >= 0) {
            outputStream.write(buffer, 0, bytes);
            bytesCopied += bytes;
            bytes = inputStream.read(buffer);
        }
        return bytesCopied;
    }

    // bit 2 of the mask selects the default buffer size
    public static long copyTo$default(InputStream inputStream, OutputStream outputStream, int bufferSize, int mask, Object obj) throws IOException {
        // With bit 2 set, the buffer is 8192 bytes whatever bufferSize says.
        return copyTo(inputStream, outputStream, (mask & 2) != 0 ? 8192 : bufferSize);
    }

    public static final byte[] readBytes(InputStream inputStream) throws IOException {
        Intrinsics.checkNotNullParameter(inputStream, "<this>");
        // Initial capacity is the larger of 8192 and available(). For example, available 20000
        // gives a 20000-byte buffer, and the buffer still grows if the stream holds more.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        copyTo$default(inputStream, buffer, 0, 2, null);
        byte[] bytes = buffer.toByteArray();
        Intrinsics.checkNotNullExpressionValue(bytes, "buffer.toByteArray()");
        return bytes;
    }
}
