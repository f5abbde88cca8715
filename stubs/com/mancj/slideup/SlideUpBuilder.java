package com.mancj.slideup;

import android.view.Gravity;
import android.view.View;

/**
 * Stand-in for SlideUp-Android's SlideUpBuilder (served only by JitPack, not here): builds a
 * {@link SlideUp} for a view, by default hidden at the bottom edge.
 */
public class SlideUpBuilder {
    private final View sliderView;
    private SlideUp.State startState = SlideUp.State.HIDDEN;
    private int startGravity = Gravity.BOTTOM;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    /** Gravity.BOTTOM or Gravity.TOP: the edge the view slides in from. */
    public SlideUpBuilder withStartGravity(int gravity) {
        this.startGravity = gravity;
        return this;
    }

    /** The same as {@link #withStartGravity}, under the name activity/MainVisualizer calls. */
    public SlideUpBuilder withGravity(int gravity) {
        return withStartGravity(gravity);
    }

    public SlideUp build() {
        return new SlideUp(sliderView, startState, startGravity);
    }
}
