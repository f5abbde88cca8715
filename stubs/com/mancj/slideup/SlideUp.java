package com.mancj.slideup;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for SlideUp-Android's SlideUp (served only by JitPack, not here): slides a view in from
 * the bottom edge and out again. With gestures on, dragging the view down by
 * more than a quarter of its height hides it; a shorter drag slides it back.
 */
public class SlideUp {
    public enum State {
        HIDDEN,
        SHOWED
    }

    private static final long DURATION_MS = 300;

    private final View sliderView;
    private boolean gesturesEnabled = true;
    private float touchStartY;

    SlideUp(View sliderView, State startState) {
        this.sliderView = sliderView;
        sliderView.setVisibility(startState == State.SHOWED ? View.VISIBLE : View.GONE);
        sliderView.setOnTouchListener((v, event) -> onTouch(event));
    }

    public void show() {
        sliderView.animate().cancel();
        if (sliderView.getVisibility() != View.VISIBLE) {
            sliderView.setTranslationY(offScreenDistance());
            sliderView.setVisibility(View.VISIBLE);
        }
        sliderView.animate().translationY(0).setDuration(DURATION_MS);
    }

    public void hide() {
        sliderView.animate().cancel();
        sliderView.animate().translationY(offScreenDistance()).setDuration(DURATION_MS)
                .withEndAction(() -> sliderView.setVisibility(View.GONE));
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /** Before the first layout the height is 0: the view is then moved by the screen's height. */
    private float offScreenDistance() {
        int height = sliderView.getHeight();
        return height > 0 ? height : sliderView.getResources().getDisplayMetrics().heightPixels;
    }

    private boolean onTouch(MotionEvent event) {
        if (!gesturesEnabled) {
            return false;
        }
        float moved = event.getRawY() - touchStartY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                sliderView.setTranslationY(Math.max(0, moved));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved > sliderView.getHeight() / 4f) {
                    hide();
                } else {
                    show();
                }
                return true;
            default:
                return false;
        }
    }
}
