/*
 * Splits a file's last path segment at its last dot. fileExtension returns the part after it, or
 * "" when there is no dot. baseName returns the part before it, or the whole name when there is no
 * dot.
 */
package app.io;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Helpers for File names and extensions.
 */
abstract class FileNames {
    public static String fileExtension(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "name");
        return StringsKt.substringAfterLast(name, '.', "");
    }

    public static String baseName(File file) {
        Intrinsics.checkNotNullParameter(file, "<this>");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "name");
        // For example, archive.tar.gz gives baseName archive.tar and extension gz.
        return StringsKt.substringBeforeLast(name, ".", name);
    }
}
