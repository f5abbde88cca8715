package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for AppIntro's AppIntroFragment (served only by JitPack, not here): a slide with a
 * title, a picture and a description on a background colour; its views are built in code.
 */
public class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_BG_COLOR = "bg_color";

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable, int backgroundColor) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_DESCRIPTION, description);
        args.putInt(ARG_DRAWABLE, imageDrawable);
        args.putInt(ARG_BG_COLOR, backgroundColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout slide = new LinearLayout(requireContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setBackgroundColor(args.getInt(ARG_BG_COLOR));
        TextView title = new TextView(requireContext());
        title.setText(args.getCharSequence(ARG_TITLE));
        title.setTextSize(24);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(requireContext());
        image.setImageResource(args.getInt(ARG_DRAWABLE));
        TextView description = new TextView(requireContext());
        description.setText(args.getCharSequence(ARG_DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);
        slide.addView(title);
        slide.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        slide.addView(description);
        return slide;
    }
}
