/*
 * Shows a video from a file path in a dialog with close and action buttons. The constructor builds
 * a non-cancelable builder, and show creates the dialog, starts playback and attaches the
 * handlers. Tapping the video toggles pause and play, and once the player is prepared a ratio
 * above 1 adds 35 dp side margins.
 */
package app.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.videoencoder.VisualUtils;
import calrador.photog.future.ir.visualizer.R;

public class VideoDialog {

    AlertDialog.Builder builder;
    Context context;
    AlertDialog dialog;
    VideoView videoView;
    Button closeButton;
    Button actionButton;
    VideoListener listener;
    private String videoPath;

    public VideoDialog(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
        createDialog(R.layout.video_dialog, false);
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public static abstract class VideoListener
    {
        public abstract void onClose();
        public abstract void onAction();
    }

    /**
     * With cancelable false, back presses and outside touches do not close the dialog, so closing
     * depends on the listener or the action button.
     */
    public void createDialog(int layout , boolean cancelable)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        builder = new AlertDialog.Builder(context);
        builder.setView(inflater.inflate(layout, null));
        builder.setCancelable(cancelable);
    }

    public void show(VideoListener listener, float ratio)
    {
        this.listener = listener;
        dialog = builder.show();
        closeButton = dialog.findViewById(R.id.close);
        actionButton = dialog.findViewById(R.id.action);
        videoView = dialog.findViewById(R.id.videoView);
        videoView.setVideoPath(videoPath);
        videoView.start();
        videoView.setOnPreparedListener(mediaPlayer -> adjustVideoMargins(ratio, mediaPlayer));
        videoView.setOnClickListener(view -> togglePlayback(view));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only notifies the listener; it does not dismiss, so onClose
                // must call dismiss.
                listener.onClose();
            }
        });

        actionButton.setOnClickListener(view -> onActionClick(listener, view));
    }

    /**
     * Casts the layout params to RelativeLayout.LayoutParams, so the VideoView must sit in a
     * RelativeLayout. Ratios of 1 or less leave the layout unchanged.
     */
    private void adjustVideoMargins(float ratio, MediaPlayer mediaPlayer) {
        if (ratio > 1.0f) {
            VisualUtils.logDebug(videoView.getHeight() + " " + videoView.getWidth());
            ViewGroup.MarginLayoutParams lp =  (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            lp.setMargins((int) VisualUtils.dpToPx(35), 0, (int) VisualUtils.dpToPx(35), 0);
            videoView.setLayoutParams(lp);
        }
    }

    private void togglePlayback(View view) {
        if (videoView.isPlaying() ) {
            videoView.pause();
        } else videoView.start();
    }

    /**
     * Dismisses before calling onAction, so the listener runs with the dialog already closed.
     */
    private void onActionClick(VideoListener listener, View view) {
        dismiss();
        listener.onAction();
    }
}
