package com.potyvideo.library;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;

/**
 * Stand-in for AndExoPlayer's AndExoPlayerView (served only by JitPack, not here): a platform
 * VideoView with play/pause controls that plays the given source as soon as it is ready.
 */
public class AndExoPlayerView extends FrameLayout {
    private final VideoView videoView;

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controller = new MediaController(context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(player -> videoView.start());
    }

    /** source is a URL or file path; the headers go with a network request. */
    public void setSource(String source, HashMap<String, String> extraHeaders) {
        videoView.setVideoURI(Uri.parse(source), extraHeaders);
    }
}
