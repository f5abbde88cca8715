package app.sticker2;

import java.util.ArrayList;

import o8.n_2;

import app.callback.a_2;

import z8.l_2;

/**
 * invoke takes no arguments and returns these ten file names, in this order.
 */
final class BackgroundNames extends l_2 implements a_2 {
    public static final BackgroundNames INSTANCE = new BackgroundNames();

    BackgroundNames() {
        super(0);
    }

    @Override
    public final ArrayList invoke() {
        return n_2.e(new String[]{"brown1.jpg", "bg.png", "bird.jpg", "banafsh.jpg", "fog.jpg", "glass.jpg", "crack.jpg", "gradient.jpg", "gradient2.png", "blue_gradient.png"});
    }
}
