/*
 * VideoDialog listener that FileManager creates for one tapped video: closing the dialog opens the
 * share flow for that video's file through MainVisualizer.shareVideoFile, and onAction does
 * nothing.
 */
package calrador.photog.future.ir.visualizer.activity;

import app.audio.VideoDialog;

import app.model.VideoFile;

public final class ShareCallback extends VideoDialog.VideoListener
{
	final FileManager manager;
	/**
	 * The file for callbacks.
	 */
	final VideoFile file;

	ShareCallback(FileManager manager, VideoFile file)
	{
		this.manager=manager;

		this.file = file;
	}

	/**
	 * Share Callback.
	 */
	@Override
	public void onClose()
	{
		MainVisualizer.shareVideoFile(manager, "اشتراک گذاری", file.getFile().getAbsolutePath());
	}

	@Override
	public void onAction()
	{

	}
}
