/*
 * Shows the mp4 files in DCIM/visu, newest first, in a two-column grid. Tapping an item opens it
 * in a VideoDialog whose close starts sharing; the share and compress actions share the file or
 * open VideoCompressor. On API 30 and above without all-files access, a dialog asks first: Yes
 * opens the system all-files access screen, and when it returns the list loads only if access is
 * now held; No leaves the list empty. fullPermissionResult carries that outcome from
 * onActivityResult and the No button.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;

import app.adapter.FileListAdapter;
import app.audio.VideoDialog;
import kotlin.jvm.functions.Function2;
import kotlin.collections.ArraysKt;
import app.io.FileIo;
import app.model.VideoFile;
import calrador.photog.future.ir.visualizer.R;

public final class FileManager extends AppCompatActivity
{
	public interface PermissionCallback
	{
		void onGranted();
		void onDenied();
	}

	private FileManager.PermissionCallback fullPermissionResult;
	private boolean permissionGranted;

	/**
	 * A missing or unreadable directory makes listFiles return null, and the result is then an
	 * empty list. Only entries whose FileIo.fileExtension equals "mp4" exactly are kept; sorting
	 * happens before filtering.
	 */
	private final ArrayList listVideos(String path) {
		ArrayList videoList = new ArrayList<VideoFile>();
		File videoDir = new File(path);
		File[] videos = videoDir.listFiles();
		if (videos != null) {
			Function2 comparator = DateComparator.INSTANCE;
			// compareFiles adapts the Function2 comparator to a Comparator by unboxing its Integer
			// result.
			ArraysKt.sortWith(videos, (first, second) -> compareFiles(comparator, first, second));
		}
		if (videos != null) {

			for (File file : videos) {
				String ext = FileIo.fileExtension(file);
				if ("mp4".equals(ext)) {
					videoList.add(new VideoFile(file));
				}
			}
		}
		return videoList;
	}

	private final void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
			(new AlertDialog.Builder(this)).setMessage("برای مشاهده فایل ها به نرم افزار دسترسی دهید").setTitle("توجه ").setPositiveButton("بله", (dialog, which) -> {
				openAppSettings(this, dialog, which);
			}).setNegativeButton("خیر", (dialog, which) -> {
				onPermissionDenied(this, dialog, which);
			}).show();
		} else {
			this.permissionGranted = true;
		}

	}

	private final void loadVideos() {
		// Videos are read from the "visu" folder under the public DCIM directory.
		File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File destinationDir = new File(moviesDir.getAbsolutePath() + "/visu");
		ArrayList videoList = this.listVideos(destinationDir.getAbsolutePath());
		FileListAdapter adapter = new FileListAdapter(this, videoList, new FileListAdapter.FileActionListener() {
			@Override
			public void onItemClick(VideoFile file) {
				final String path = file.getFile().getAbsolutePath();
				VideoDialog dialog = new VideoDialog(FileManager.this, path);
				dialog.show(new ShareCallback(FileManager.this, file), 1.0F);
			}

			@Override
			public void onShare(VideoFile file) {
				MainVisualizer.shareVideoFile(FileManager.this, "اشتراک گذاری", file.getFile().getAbsolutePath());
			}

			@Override
			public void onCompress(VideoFile file) {
				Intent intent = new Intent(FileManager.this, VideoCompressor.class);
				intent.putExtra("videoUrl", file.getFile().getAbsolutePath());
				FileManager.this.startActivity(intent);
			}
		});
		RecyclerView rv =  findViewById(R.id.files_list);
		rv.setAdapter(adapter);
		// Two spans; orientation 1 is StaggeredGridLayoutManager.VERTICAL.
		rv.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 8080 matches the request code used by openAppSettings. The list loads here only when
		// isExternalStorageManager reports access; the other branch runs an empty callback.
		if (requestCode == 8080 && Build.VERSION.SDK_INT >= 30) {
			if (Environment.isExternalStorageManager()){
				this.fullPermissionResult.onDenied();
			} else {
				this.fullPermissionResult.onGranted();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = Uri.fromParts("package", this.getPackageName(), (String)null);
		this.getIntent().setData(uri);
		this.setContentView(R.layout.activity_files);
		// Below API 30 no all-files check applies, and access counts as granted.
		this.permissionGranted = Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager() : true;
		if (this.permissionGranted) {
			this.loadVideos();
		} else {
			// Set only in this branch, which is also the only path that shows the dialog and
			// reaches onActivityResult with 8080, so the callback is not null when used.
			this.fullPermissionResult = new PermissionCallback() {
				@Override
				public void onGranted() {
				}

				@Override
				public void onDenied() {
					FileManager.this.loadVideos();
				}
			};
			this.requestStoragePermission();
		}

	}

	/**
	 * Marks access as missing and runs the callback's empty branch, so no list is loaded.
	 */
	private static final void onPermissionDenied(FileManager manager, DialogInterface dialog, int which) {
		manager.permissionGranted = false;
		manager.fullPermissionResult.onGranted();
	}

	/**
	 * Opens the system all-files access screen for this package; the outcome comes back through
	 * onActivityResult.
	 */
	private static final void openAppSettings(FileManager manager, DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
		Uri uri = Uri.fromParts("package", manager.getPackageName(), (String)null);
		intent.setData(uri);
		manager.startActivityForResult(intent, 8080);
	}

	private static final int compareFiles(Function2 comparator, Object first, Object second) {
		return ((Number)comparator.invoke(first, second)).intValue();
	}
}
