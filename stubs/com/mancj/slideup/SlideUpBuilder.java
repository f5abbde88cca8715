package com.mancj.slideup;

import android.view.View;

/**
 * Stand-in for SlideUp-Android's SlideUpBuilder (served only by JitPack, not here): builds a
 * {@link SlideUp} for a view, by default hidden, sliding at the bottom edge.
 */
public class SlideUpBuilder {
    private final View sliderView;
    private SlideUp.State startState = SlideUp.State.HIDDEN;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    /** The edge the view slides in from: the app asks only for Gravity.BOTTOM. */
    public SlideUpBuilder withGravity(int gravity) {
        return this;
    }

    public SlideUp build() {
        return new SlideUp(sliderView, startState);
    }
}
