/*
 * Lets the user pick a start and end inside one audio file, preview that range and save it as a
 * new file with FFmpeg. onCreate reads the path from the "addressmu" extra, and the player's
 * prepared callback sets the range to the whole track and builds the range picker. startMs, endMs
 * and seekTarget are shared by the nudge buttons, the picker, a 100 ms timer that pauses playback
 * at endMs, and the cut. A cut copies the source into the app's files directory and runs an FFmpeg
 * stream copy into the music directory, with a progress dialog.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.Statistics;
import com.jem.rubberpicker.RubberRangePicker;

import java.io.File;
import java.io.IOException;

import app.audio.AppPrefs;
import app.audio.TimeScaler;

import com.jem.rubberpicker.ElasticBehavior;

import calrador.photog.future.ir.visualizer.R;

import app.videoencoder.VisualUtils;

public class AudioCutter extends AppCompatActivity
{
	ImageView previewImage;
	int startMs = 0;
	/**
	 * Stays 0 until onPrepared, so before then setStartValue only accepts negative starts.
	 */
	int endMs;
	String audioPath;
	/**
	 * The file the extra names. Every cut copies it afresh, because audioPath points at the copy
	 * after the first cut.
	 */
	String sourcePath;

	MediaPlayer mediaPlayer;
	SeekBar seekBar;
	TextView startLabel;
	/**
	 * Position startPlayback seeks to. The timer overwrites it on every tick with the current
	 * position, so resuming continues where playback is, except that after endMs is reached it is
	 * reset to startMs.
	 */
	int seekTarget;
	RubberRangePicker rangePicker;
	/**
	 * Picker values after the last finished drag; onStopTrackingTouch compares the end against
	 * pickedEnd to tell an end drag from a start drag.
	 */
	int pickedStart;
	int pickedEnd;
	TextView durationLabel;
	ImageView playButton;
	TextView endlable;
	TextView nameTextView;
	TextView timeTextView;
	/**
	 * Output of the latest cut, read by onFfmpegDone for the media scan broadcast.
	 */
	File tofile;
	java.util.Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_cutter);
		loadIntentData();
		// Without the extra, no views, player or timer are set up; onDestroy relies on them
		// staying null in that case.
		if (audioPath != null)
			setupViews();
	}

	private void loadIntentData()
	{
		audioPath = getIntent().getStringExtra("addressmu");
		sourcePath = audioPath;
		VisualUtils.logDebug(audioPath);

	}

	private void setupViews()
	{
		// Set up front, so the caller gets RESULT_OK whenever this screen closes, whether or not a
		// cut was made.
		setResult(RESULT_OK);


		mediaPlayer = VisualUtils.createMediaPlayer(audioPath);

		mediaPlayer.setOnPreparedListener(mp -> {
			onPrepared(mp);
		});


		TextView teki1 = findViewById(R.id.cu_teki1);
		TextView teki2 = findViewById(R.id.cu_teki2);
		TextView teki3 = findViewById(R.id.cu_teki3);
		TextView teki4 = findViewById(R.id.cu_teki4);
		// Each nudge moves its bound by 200 ms and restarts playback so the change can be heard.
		teki1.setOnClickListener(this::onStartForward);
		teki2.setOnClickListener(this::onStartBack);
		teki3.setOnClickListener(this::onEndBack);
		teki4.setOnClickListener(this::onEndForward);


		playButton = findViewById(R.id.cu_play);
		previewImage = findViewById(R.id.cu_image);
		timeTextView = findViewById(R.id.cu_mediaTimeTextView);
		endlable = findViewById(R.id.cu_endTimeTextView);
		startLabel = findViewById(R.id.cu_startTimeTextView);

		TextView rahnama = findViewById(R.id.cu_save_rahnama);
		durationLabel = findViewById(R.id.cu_duration_text);
		seekBar = findViewById(R.id.cu_mediaSeekBar);
		seekBar.setEnabled(false);
		seekBar.setMax(mediaPlayer.getDuration());
		nameTextView = findViewById(R.id.cu_file_name);
		nameTextView.setText(AppPrefs.instance.getSongName() + " :نام");


		//-------------------------------------------------
		TextView cu_start = findViewById(R.id.cu_set_start);
		TextView cu_end = findViewById(R.id.cu_set_end);

		cu_start.setOnClickListener(this::onSetStartFromPlayer);
		cu_end.setOnClickListener(this::onSetEndFromPlayer);
		playButton.setOnClickListener(this::onTogglePlayClick);
		previewImage.setOnClickListener(this::onSeekToStart);
		rahnama.setOnClickListener(this::onCutClick);

		//-------------------------------------------------
		(timer = new java.util.Timer()).schedule(
						new java.util.TimerTask()
						{
							@Override
							public void run()
							{
								runOnUiThread(() -> {
									// Timer.cancel in onDestroy does not stop runnables already
									// posted, so late ticks are skipped here.
									if (isDestroyed()) return;
									final int progress = mediaPlayer.getCurrentPosition();
									seekTarget = progress;
									timeTextView.setText(MainVisualizer.formatShortTime(mediaPlayer.getCurrentPosition()));
									seekBar.setProgress(progress);
									// Example: range 2000–5000 ms. When the position reaches 5000,
									// playback pauses and seekTarget becomes 2000. While paused
									// the position stays at or past endMs, so each tick repeats
									// this and the next play starts from 2000.
									if (mediaPlayer.getCurrentPosition() >= endMs)
									{
										pausePlayback();
										seekTarget = startMs;//this makes seek after pick replays
									}
								});

							}
						},
						500, 100
		);
	}

	private void onPrepared(MediaPlayer mp)
	{
		startMs = 0;
		endMs = mediaPlayer.getDuration();
		setupRangePicker();

	}

	private void onStartForward(View view)
	{
		// setStartValue also sets seekTarget, so playback restarts from the new start, e.g. 1000
		// becomes 1200 if that is still below endMs.
		setStartValue(startMs + 200, false);
		startPlayback();
	}

	private void onStartBack(View view)
	{
		setStartValue(startMs - 200, false);
		startPlayback();
	}

	private void onEndBack(View view)
	{
		setEndValue(endMs - 200, false);
		// Plays from 800 ms before the current end; e.g. endMs 10000 becomes 9800 and playback
		// starts at 9000. If the new end is rejected, endMs is unchanged and the offset uses the
		// old end.
		seekTarget = endMs - 800;//this makes seek after pick replays
		startPlayback();
	}

	private void onEndForward(View view)
	{
		setEndValue(endMs + 200, false);
		seekTarget = endMs - 800;//this makes seek after pick replays
		startPlayback();
	}

	private void onSetStartFromPlayer(View view)
	{
		// Takes the player's current position as the new start, under the same start-below-end
		// rule.
		setStartValue(mediaPlayer.getCurrentPosition(), false);
	}

	private void onSetEndFromPlayer(View view)
	{
		setEndValue(mediaPlayer.getCurrentPosition(), false);
	}

	private void onTogglePlayClick(View view)
	{
		togglePlayback(mediaPlayer.isPlaying());
	}

	private void onSeekToStart(View view)
	{
		// Only moves the player. Playback does not start and seekTarget is not changed.
		mediaPlayer.seekTo(startMs);
	}

	private void onCutClick(View view)
	{
		cutAudio();
	}

	private void pausePlayback()
	{
		mediaPlayer.pause();
		playButton.setImageResource(R.drawable.ic_play_sec);
	}

	private void startPlayback()
	{
		// Seeks before starting, so every start and resume goes through seekTarget.
		mediaPlayer.seekTo(seekTarget);
		playButton.setImageResource(R.drawable.ic_pause_sec);
		mediaPlayer.start();
	}

	/**
	 * An end is accepted only when it is greater than startMs. passal is true when the value came
	 * from a picker drag; the picker is then not set again, so the value is not echoed back into
	 * it.
	 */
	private void setEndValue(int end, boolean passal)
	{
		if (startMs < end)
		{
			endMs = end;
			endlable.setText("پایان:" + MainVisualizer.formatShortTime(end));
			if (!passal)
				rangePicker.setCurrentEndValue(end);
		}
	}

	/**
	 * A start is accepted only when it is below endMs. The duration label and seekTarget follow
	 * the new start; passal works as in setEndValue.
	 */
	private void setStartValue(int start, boolean passal)
	{
		if (endMs > start)
		{
			startMs = start;
			durationLabel.setText(MainVisualizer.formatShortTime(endMs - startMs) + ":مدت");
			seekTarget = start;
			startLabel.setText("شروع:" + MainVisualizer.formatShortTime(start));
			if (!passal)
				rangePicker.setCurrentStartValue(start);
		}
	}

	/**
	 * Returns the text from the last dot, dot included, e.g. ".mp3" for "/a/song.mp3". A path with
	 * no dot makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	public String getExtension(String path)
	{

		int i = path.lastIndexOf(".");

		return path.substring(i);
	}

	private void cutAudio()
	{
		AppPrefs prefs = AppPrefs.instance;
		// The song name is cut to 10 characters and saved back into AppPrefs, so the shortened
		// name persists.
		if(prefs.getSongName().length()>10)
		{
			prefs.setSongName(prefs.getSongName().substring(0,10));
		}
		// Output name is name, underscore, formatted range length with dots and colons turned into
		// underscores, spaces then underscored, plus the extension. For example, name "My Song"
		// and a length shown as 01:23 give "My_Song_01_23.mp3".
		String outputFilePath = prefs.getSongName() + "_" + MainVisualizer.formatShortTime(endMs - startMs).replace(".", "_").replace(":", "_");

		outputFilePath = outputFilePath.replace(" ", "_") + getExtension(audioPath);


		File cutFile = new File(TimeScaler.INSTANCE.getMusicDirectory(), outputFilePath);
		tofile = cutFile;

		// If a file with that name already exists, nothing happens: no dialog, no FFmpeg run and
		// no message.
		if (!cutFile.exists())
		{
			String originalPath = sourcePath;
			String audioAequibleFile = getFilesDir().getAbsolutePath() + File.separator + "temp";
			String extension = originalPath.substring(originalPath.lastIndexOf("."));
			audioAequibleFile += extension;

			// Any earlier temp copy is removed first. A failed copy is only printed, and FFmpeg
			// still runs on that path.
			if (new File(audioAequibleFile).exists())
				new File(audioAequibleFile).delete();

			try
			{
				VisualUtils.copyFile(new File(originalPath), new File(audioAequibleFile));

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// From here audioPath names the temp copy, so later cuts take their extension from it
			// and copy from sourcePath again.
			audioPath = audioAequibleFile;

			// "-c copy" cuts without re-encoding; each argument is passed as it is, so a quote in
			// the song's name stays in the output path.
			String[] complexCommand = {"-i", audioPath, "-ss", MainVisualizer.formatShortTime(startMs), "-to", MainVisualizer.formatShortTime(endMs), "-c", "copy", cutFile.getAbsolutePath()};

			runFfmpeg(complexCommand);
		}
	}


	private void runFfmpeg(String[] complexCommand)
	{
		// Playback is paused before the cut starts.
		pausePlayback();

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays until onFfmpegDone dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.show();


		FFmpegKit.executeWithArgumentsAsync(complexCommand, session -> onFfmpegFinished(progressDialog, session));
		// The statistics callback is set on the global FFmpegKitConfig after the async run starts,
		// so each cut replaces the previous callback.
		FFmpegKitConfig.enableStatisticsCallback(statistics -> onFfmpegProgress(progressDialog, statistics));

	}

	private void onFfmpegProgress(ProgressDialog progressDialog, Statistics filestatistics)
	{

		// Percent is the reported time over the range length times 100; e.g. 5000 into a 20000 ms
		// range gives 25.
		int outSize = ( (int)((float)filestatistics.getTime()/(float)(endMs-startMs)*100));
		progressDialog.setProgress(outSize);


	}

	private void onFfmpegFinished(ProgressDialog progressDialog, FFmpegSession ffmpegSeesion)
	{
		// The completion callback is not on the main thread, so the toast and dialog work is
		// posted to the UI thread.
		runOnUiThread(()->{
			onFfmpegDone(ffmpegSeesion,progressDialog);
		});
	}

	private void onFfmpegDone(FFmpegSession session, ProgressDialog progressDialog)
	{
		if(session.getReturnCode().isValueSuccess())//SUCCESS
		{
			Toast.makeText(this, "با موفقیت ساخته شد", Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
			// The media scan broadcast makes the new file visible to media apps; it is sent only
			// on success.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tofile)));
		}
		else
		{
			progressDialog.dismiss();
			Toast.makeText(this, "خطایی در اتصال صدا رخ داد", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Called from onPrepared once the duration is known. The picker spans 0 to the duration.
	 * setEndValue with passal false also moves the picker's end handle, and pickedEnd starts equal
	 * to endMs.
	 */
	public void setupRangePicker()
	{
		rangePicker = findViewById(R.id.cu_range_picker);
		rangePicker.setMax(mediaPlayer.getDuration());
		rangePicker.setCurrentStartValue(0);
		setEndValue(mediaPlayer.getDuration(), false);
		updatePickedValues(rangePicker);
		pickedEnd = endMs;
		durationLabel.setText(MainVisualizer.formatShortTime(pickedEnd - startMs));
		rangePicker.setElasticBehavior(ElasticBehavior.RIGID);
		rangePicker.setOnRubberRangePickerChangeListener(new RubberRangePicker.OnRubberRangePickerChangeListener()
		{
			@Override
			public void onStopTrackingTouch(RubberRangePicker rangePicker, boolean isDragging)
			{
				// An end that differs from the last recorded one means the end handle was dragged.
				// Playback then starts 5 s before the new end, e.g. from 25000 for an end of
				// 30000. Otherwise it starts from the picker's start.
				int end = rangePicker.getCurrentEndValue();
				if (end != pickedEnd)
				{
					seekTarget = endMs - 5000;//this makes seek during drag for a show has a delay
					VisualUtils.logDebug("b  end triggered");
				}
				else
				{
					seekTarget = rangePicker.getCurrentStartValue();
				}
				startPlayback();
				// Records the values so the next stop can tell which handle moved.
				updatePickedValues(rangePicker);
			}

			@Override
			public void onStartTrackingTouch(RubberRangePicker rangePicker, boolean isDragging)
			{

			}

			@Override
			public void onProgressChanged(RubberRangePicker rangePicker, int startValue, int endValue, boolean isDragging)
			{
				// Only user drags are applied, and passal true keeps the values from being written
				// back into the picker.
				if (isDragging)
				{
					setStartValue(startValue, isDragging);
					setEndValue(endValue, isDragging);
				}
			}
		});

	}

	public void togglePlayback(boolean isPlaying)
	{
		if (isPlaying)
		{
			pausePlayback();
		}
		else
		{
			startPlayback();
		}
	}

	public void updatePickedValues(RubberRangePicker passedPicker)
	{
		pickedStart = passedPicker.getCurrentStartValue();
		pickedEnd = passedPicker.getCurrentEndValue();
	}

	@Override
	protected void onDestroy()
	{
		// Both stay null when the extra was missing, because setupViews never ran.
		if (timer != null)
			timer.cancel();
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}
}
