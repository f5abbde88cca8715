package app.sticker2;

import app.model.StickerItem;

import app.callback.p_2;

import z8.l_2;

/**
 * Orders items by name, ignoring case. A null item or a null name makes
 * String.CASE_INSENSITIVE_ORDER throw NullPointerException.
 */
final class StickerNameComparator extends l_2 implements p_2 {
    public static final StickerNameComparator INSTANCE = new StickerNameComparator();

    StickerNameComparator() {
        super(2);
    }

    public final Integer invoke(StickerItem stickerItem, StickerItem stickerItem2) {
        return Integer.valueOf(String.CASE_INSENSITIVE_ORDER.compare(stickerItem != null ? stickerItem.getName() : null, stickerItem2 != null ? stickerItem2.getName() : null));
    }

    /**
     * Untyped entry point; an argument that is not a StickerItem throws ClassCastException.
     */
    @Override
    public Object invoke(Object first, Object second) {
        return invoke((StickerItem) first, (StickerItem) second);
    }
}
