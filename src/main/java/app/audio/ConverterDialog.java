/*
 * Converts one audio file with FFmpeg inside a dialog. The constructor prepares the builder and a
 * MediaPlayer, which is used only for the source's duration, and sets "mp3" as the default format.
 * show2 must run next: it shows the dialog, binds the views, fills the spinner and either converts
 * right away or waits for the button. convertToMp3 copies the source into the app files folder and
 * starts FFmpeg in the background. Statistics callbacks move the progress bar, and the completion
 * callback is passed to the UI thread, which on success deletes the copy, reports the output path
 * and dismisses the dialog.
 */
package app.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.Statistics;

import java.io.File;
import java.io.IOException;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.VisualizerVer1;
import app.videoencoder.VisualUtils;

public class ConverterDialog {
    Context context;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    Spinner spinner;

    ProgressBar progressBar;
    Button convertButton;
    Button cancelButton;
    ConvertCallback callback;
    private String sourcePath;

    /**
     * It is created in showDialog and released in dismissDialog. Both updateProgress and
     * dismissDialog take the lock on this object, so progress is never read from a released
     * player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Used as the output file extension, so it must be something FFmpeg can infer a format from.
     */
    String format;

    public ConverterDialog(Context context, String sourcePath) {
        this.context = context;
        this.sourcePath = sourcePath;

        showDialog(R.layout.layout_dialog_converter, false);
    }

    public void convertToMp3(String input, File output) {

        // a copy with a plain alphanumeric extension is handed to FFmpeg
        String tempInput = context.getFilesDir().getAbsolutePath() + File.separator + "temp" + input.substring(input.lastIndexOf(".")).replaceAll("[^A-Za-z0-9.]", "");

        // The source path must contain a dot. Its extension, with everything except letters,
        // digits and dots removed, names the copy. For example "/music/a b.M4A" becomes
        // files/temp.M4A.
        if (new File(tempInput).exists()) {
            new File(tempInput).delete();
        }

        try {
            // A failed copy is only printed. FFmpeg still runs on whatever is at tempInput.
            VisualUtils.copyFile(new File(input), new File(tempInput));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The progress is a percentage of the source duration, so the maximum is 100.
        progressBar.setMax(100);
        File cacheFile = new File(tempInput);
        if (output.exists())
            output.delete();

        // The log callback is global to FFmpegKit, so every log line from any session goes to
        // logFfmpegFailure.
        FFmpegKitConfig.enableLogCallback(session -> {
            logFfmpegFailure(session);
        });

        cacheFile.getAbsolutePath();
        output.getAbsolutePath();

        final String finalTempInput = tempInput;

        // -ac 2 forces stereo and -b:a 192k sets the audio bitrate. FFmpeg picks the container
        // from the output extension, for example temp_converted_music.wav.
        FFmpegKit.executeAsync("-i " + cacheFile.getAbsolutePath() + " -ac 2 -b:a 192k " + output.getAbsolutePath(),
                session -> {
                    postConversionResult(output, finalTempInput, session);
                });

        // This handler is also global and is registered after the session starts, so statistics
        // that arrive earlier do not move the bar.
        FFmpegKitConfig.enableStatisticsCallback(statistics -> updateProgress(statistics));
    }

    /**
     * FFmpeg calls back on its own thread, and the views can only be touched on the UI thread. The
     * context must therefore be an Activity, or the cast throws.
     */
    private void postConversionResult(final File output, final String tempInput, final FFmpegSession session) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                onConversionFinished(session, output, tempInput);
            }
        });
    }

    private void onConversionFinished(FFmpegSession session, File output, String tempInput) {
        // On failure the result is only logged. The convert button and spinner stay disabled and
        // the dialog stays open.
        if (session.getReturnCode().isValueSuccess()) {
            VisualUtils.logDebug("return code success " + session.getReturnCode());
            convertButton.setEnabled(true);

            Toast.makeText(context, "با موفقیت ساخته شد", Toast.LENGTH_LONG).show();

            // The copy goes first: for an mp3 source it is files/temp.mp3, where the callback
            // puts the converted song for the editor.
            if (new File(tempInput).exists()) {
                new File(tempInput).delete();
            }

            // callback is the one given to show2, and success is always reported as true here.
            callback.onDone(true, output.getAbsolutePath());

            dismissDialog();

            new VisualizerVer1.MediaScanner(context, output);
        } else {
            VisualUtils.logDebug("return code failed " + session.getReturnCode());
        }
    }

    private void updateProgress(final Statistics statistics) {
        float time;
        synchronized (this) {
            if (mediaPlayer == null)
                return;
            // statistics.getTime() and getDuration() are both in milliseconds. For example, 50000
            // of 200000 gives 25. Once the dialog is dismissed the player is null and updates
            // stop.
            time = (float) statistics.getTime() / mediaPlayer.getDuration() * 100;
        }

        progressBar.setProgress((int) time);
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    private void onConvertClick(View view) {
        // Disabling the controls keeps a second conversion from starting while one is running and
        // freezes the format that was chosen.
        convertButton.setEnabled(false);
        spinner.setEnabled(false);

        // The file name depends only on the format, so an earlier result in the same format is
        // deleted and overwritten.
        File output = new File(context.getFilesDir().getAbsoluteFile() + "/" + "temp_converted_music." + format);
        VisualUtils.logDebug(output.getAbsolutePath());

        if (output.exists())
            output.delete();

        convertToMp3(sourcePath, output);
    }

    public abstract static class ConvertCallback {
        public abstract void onDone(boolean success, String outputFile);
    }

    /**
     * FFmpegKit.cancel() with no arguments cancels every running session, not just this dialog's.
     * Errors from it are ignored so the player is still released.
     */
    public void dismissDialog() {
        dialog.dismiss();
        try {
            FFmpegKit.cancel();
        } catch (Exception ignored) {

        }
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Only prepares the builder and does not show anything. The flag is passed straight to
     * setCancelable, and format is reset to the default.
     */
    public void showDialog(int layoutId, boolean isCancelableOnTouchOutside) {
        LayoutInflater inflater = LayoutInflater.from(context);

        dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setView(inflater.inflate(layoutId, null));
        dialogBuilder.setCancelable(isCancelableOnTouchOutside);

        mediaPlayer = VisualUtils.createMediaPlayer(sourcePath);
        format = "mp3";
    }

    public void show2(ConvertCallback callback, boolean start) {
        // The callback must be set before any conversion finishes, because onConversionFinished
        // calls it without a null check.
        this.callback = callback;
        dialog = dialogBuilder.show();

        spinner = dialog.findViewById(R.id.spinnerFormats);
        progressBar = dialog.findViewById(R.id.progressBarFFmpeg);
        convertButton = dialog.findViewById(R.id.convertBtn);
        cancelButton = dialog.findViewById(R.id.cancelBtnDialogConverter);

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item);

        stringArrayAdapter.add("mp3");
        stringArrayAdapter.add("aac");
        stringArrayAdapter.add("opus");
        stringArrayAdapter.add("wav");

        spinner.setAdapter(stringArrayAdapter);
        spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The displayed text is used as the extension, so the four spinner entries double
                // as FFmpeg output formats.
                format = ((TextView) view).getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });

        // With start set, the conversion uses the format held at that moment, which is "mp3"
        // unless it was changed earlier, because the spinner's selection callback has not run yet.
        if (start) {
            convertButton.setEnabled(false);
            spinner.setEnabled(false);

            File output = new File(context.getFilesDir().getAbsoluteFile() + "/" + "temp_converted_music." + format);
            VisualUtils.logDebug(output.getAbsolutePath());

            if (output.exists())
                output.delete();

            convertToMp3(sourcePath, output);
        }
        convertButton.setOnClickListener(view -> onConvertClick(view));

        cancelButton.setOnClickListener(view -> onCancelClick(view));
    }

    /**
     * Called for every FFmpeg log message, so lines that report no failure also appear under this
     * prefix.
     */
    private static void logFfmpegFailure(Log session) {
        VisualUtils.logDebug("return code failed " + session.getMessage());
    }
}
