package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppIntro's AppIntro (served only by JitPack, not here): shows the added slides one
 * at a time above a bar with Skip, a dot per slide and Next; on the last slide Next reads
 * Done and calls {@link #onDonePressed}, Skip calls {@link #onSkipPressed}. In wizard mode Skip
 * becomes Back, which goes to the previous slide. Its views are built in code.
 */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private boolean wizardMode;
    private boolean skipButtonEnabled = true;
    private int selectedIndicatorColor = Color.WHITE;
    private int unselectedIndicatorColor = 0x80ffffff;
    private FrameLayout container;
    private Button skipButton;
    private Button nextButton;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = new Button(this);
        skipButton.setOnClickListener(v -> onLeftButton());
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        nextButton = new Button(this);
        nextButton.setOnClickListener(v -> onRightButton());
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        root.addView(bar);
        setContentView(root);
        updateBar();
    }

    protected void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (slides.size() == 1) {
            showSlide(0);
        } else {
            updateBar();
        }
    }

    protected void setIndicatorColor(int selectedIndicatorColor, int unselectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        updateBar();
    }

    protected void setWizardMode(boolean wizardMode) {
        this.wizardMode = wizardMode;
        updateBar();
    }

    protected void setSkipButtonEnabled(boolean skipButtonEnabled) {
        this.skipButtonEnabled = skipButtonEnabled;
        updateBar();
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(current);
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commit();
        updateBar();
    }

    private void onLeftButton() {
        if (wizardMode) {
            showSlide(current - 1);
        } else {
            onSkipPressed(currentSlide());
        }
    }

    private void onRightButton() {
        if (current < slides.size() - 1) {
            showSlide(current + 1);
        } else {
            onDonePressed(currentSlide());
        }
    }

    private void updateBar() {
        if (nextButton == null) {
            return;
        }
        boolean last = current >= slides.size() - 1;
        nextButton.setText(last ? "Done" : "Next");
        skipButton.setText(wizardMode ? "Back" : "Skip");
        skipButton.setVisibility((wizardMode ? current > 0 : skipButtonEnabled && !last) ? View.VISIBLE : View.INVISIBLE);
        SpannableStringBuilder dots = new SpannableStringBuilder();
        for (int i = 0; i < slides.size(); i++) {
            dots.append("\u25cf ", new ForegroundColorSpan(i == current ? selectedIndicatorColor : unselectedIndicatorColor), 0);
        }
        indicator.setText(dots);
    }
}
