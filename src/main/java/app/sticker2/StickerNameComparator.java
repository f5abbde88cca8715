/*
 * Orders sticker items by name, ignoring case, as a two-argument Kotlin function that returns a
 * boxed Integer; the Object overload casts both arguments so callers holding only Function2 can
 * use it.
 */
package app.sticker2;

import app.model.StickerItem;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class StickerNameComparator extends Lambda implements Function2 {
    public static final StickerNameComparator INSTANCE = new StickerNameComparator();

    StickerNameComparator() {
        super(2);
    }

    public final Integer invoke(StickerItem stickerItem, StickerItem stickerItem2) {
        return Integer.valueOf(String.CASE_INSENSITIVE_ORDER.compare(stickerItem != null ? stickerItem.getName() : null, stickerItem2 != null ? stickerItem2.getName() : null));
    }

    @Override
    public Object invoke(Object first, Object second) {
        return invoke((StickerItem) first, (StickerItem) second);
    }
}
