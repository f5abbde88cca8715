/*
 * Supplies, as a no-argument Kotlin function, a new mutable list of ten background image file
 * names; StickerViewModel hands its singleton to lazy, so each view model builds the list once.
 */
package app.sticker2;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class BackgroundNames extends Lambda implements Function0 {
    public static final BackgroundNames INSTANCE = new BackgroundNames();

    BackgroundNames() {
        super(0);
    }

    @Override
    public final ArrayList invoke() {
        return CollectionsKt.arrayListOf(new String[]{"brown1.jpg", "bg.png", "bird.jpg", "banafsh.jpg", "fog.jpg", "glass.jpg", "crack.jpg", "gradient.jpg", "gradient2.png", "blue_gradient.png"});
    }
}
