/*
 * Lets the user pick a local video, shows its preview and size, and re-encodes it with FFmpeg at a
 * 5M video bitrate into DCIM/visu. From API 30, all-files access is needed first. onCreate either
 * builds the screen directly or stores a permission callback and asks for access; the settings
 * screen result then returns through onActivityResult under 8080. A picked video returns under
 * requestCode and fills videoPath, which the compress button needs. Compression runs
 * asynchronously, and its completion is posted to the UI thread to update sizes, show a result
 * dialog and register the file with the media scanner.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.Date;

import app.audio.VideoDialog;

import calrador.photog.future.ir.visualizer.R;

import app.videoencoder.FileStore;
import app.videoencoder.VisualUtils;

/**
 * فشرده سازی کمک گیرنده
 */
public final class VideoCompressor extends AppCompatActivity {
    /**
     * Set by the access check in onCreate and by the request flow; false after the user declines.
     */
    private boolean hasStoragePermission;
    private TextView compressedSizeText;
    private TextView uncompressedSizeText;
    private Button compressButton;
    private Button selectButton;
    private ImageView previewImage;
    /**
     * Created in onCreate only when access is missing. The deny button and the 8080 result both
     * call it, so it must exist before requestStoragePermission runs.
     */
    private FileManager.PermissionCallback fullPermissionResult;
    /**
     * Stays null until showVideo runs; while it is null, the compress button does nothing.
     */
    private String videoPath;
    /**
     * Request code for the video picker, kept apart from 8080, which the all-files access screen
     * uses.
     */
    private final int requestCode = 3654;
    
    public VideoCompressor() {
    }
    
    /**
     * شروع فشرده سازی ویدیوی انتخاب شده
     */
    private static void onCompressClick(VideoCompressor compressor, View v) {
        String str = compressor.videoPath;
        if (str != null) {
            compressor.compressVideo(str);
        }
    }
    
    /**
     * Opens the system screen where the user grants all-files access to this package. The outcome
     * arrives in onActivityResult under 8080.
     */
    private static void onGrantAccessClick(VideoCompressor compressor, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.fromParts("package", compressor.getPackageName(), null));
        compressor.startActivityForResult(intent, 8080);
    }
    
    private static void onDenyAccessClick(VideoCompressor compressor, DialogInterface dialogInterface, int i) {
        compressor.hasStoragePermission = false;
        compressor.fullPermissionResult.onDenied();
    }
    
    /**
     * پس از پایان فشرده سازی، نتیجه در رشته رابط کاربری نمایش داده می شود
     */
    private static void onCompressComplete(VideoCompressor compressor, ProgressDialog progressDialog, File file, FFmpegSession session) {
        // Views, dialogs and toasts must be touched on the main thread, so this handling is posted
        // there instead of running inside the FFmpeg callback.
        compressor.runOnUiThread(() -> showCompressResult(session, progressDialog, compressor, file));
    }
    
    private static void showCompressResult(FFmpegSession session, ProgressDialog progressDialog, VideoCompressor compressor, File file) {
        VisualUtils.logDebug("return code finishhhhhhhh " + session.getReturnCode());
        // On success, the progress dialog closes, the output size is shown, a dialog offers
        // sharing through CompressionCallback, and the file is passed to the media scanner. Any
        // other return code only closes the dialog and shows an error toast.
        if (session.getReturnCode().isValueSuccess()) {
            progressDialog.dismiss();
            Toast.makeText(compressor, "با موفقیت ساخته شد", 1).show();
            compressor.compressedSizeText.setText(FileStore.companion.formatSize(file.length()));
            new VideoDialog(compressor, file.getAbsolutePath()).show(new CompressionCallback(compressor, file, progressDialog), 1.0F);
            new VisualizerVer1.MediaScanner(compressor, file);
        } else {
            progressDialog.dismiss();
            Toast.makeText(compressor, "خطایی در اتصال صدا رخ داد", 1).show();
        }
    }
    
    private void requestStoragePermission() {
        // Below API 30, or once access is held, the flag is set without asking. Otherwise a yes/no
        // dialog routes to the grant or deny handler.
        if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
            new AlertDialog.Builder(this).setMessage("برای مشاهده فایل ها به نرم افزار دسترسی دهید").setTitle("توجه ").setPositiveButton("بله", (dialog, which) -> onGrantAccessClick(this, dialog, which)).setNegativeButton("خیر", (dialog, which) -> onDenyAccessClick(this, dialog, which)).show();
        } else {
            this.hasStoragePermission = true;
        }
    }
    
    private void initVideoSelection() {
        // Views are bound first because showVideo writes to the preview and size views, and
        // selectButton is read just below.
        this.bindViews();
        // A caller can preselect a video by passing its path under "videoUrl", skipping the
        // picker.
        if (this.getIntent().getExtras() != null) {
            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            String str = bundle.getString("videoUrl");
            this.showVideo(str);
        }
        Button button = this.selectButton;
        button.setOnClickListener(view -> onSelectClick(this, view));
    }
    
    /**
     * برای انتخاب از نوع ویدیویی باز شدن قالب کمک گیر فایل
     */
    private static void onSelectClick(VideoCompressor compressor, View v) {
        // The result comes back in onActivityResult under requestCode 3654.
        compressor.startActivityForResult(Intent.createChooser(compressor.createPickerIntent("video/*"), "Select Video"), compressor.requestCode);
    }
    
    private void showVideo(String url) {
        ((RequestBuilder) Glide.with(this).load(Uri.fromFile(new File(url))).override(700)).into(this.previewImage);
        // Keeps the path for the compress button, then shows the source file size.
        this.videoPath = url;
        TextView textView = this.uncompressedSizeText;
        FileStore fileStore = FileStore.companion;
        textView.setText(fileStore.formatSize(new File(url).length()));
        // Makes the size info block visible; 0 is View.VISIBLE.
        this.findViewById(R.id.ll_compressed_video_info).setVisibility(0);
    }
    
    public static final void onPermissionGranted(VideoCompressor compressor) {
        compressor.initVideoSelection();
    }
    
    private void compressVideo(String url) {
        // Output is named svisu_ plus the current time in milliseconds, so each run writes a new
        // file.
        File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "visu");
        File file2 = new File(file.getPath() + File.separator + "svisu_" + new Date().getTime() + ".mp4");
        // ffmpeg makes no folders: DCIM/visu is missing until the first export.
        file.mkdirs();
        file2.getAbsolutePath();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("در حال فشرده سازی");
        // Not cancelable, so the dialog stays until the completion handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // -b:v 5M requests a 5 Mbit/s video bitrate. The call returns at once, and the lambda
        // receives the finished session.
        FFmpegKit.executeWithArgumentsAsync(new String[] { "-i", url, "-b:v", "5M", file2.getAbsolutePath() }, session -> onCompressComplete(this, progressDialog, file2, session));
    }
    
    private Intent createPickerIntent(String type) {
        Intent intent = new Intent("android.intent.action.PICK");
        // Limits the pick to content stored on the device.
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.setType(type);
        Intent object = Intent.createChooser(intent, "انتخاب ویدیو");
        return object;
    }
    
    private void bindViews() {
        View v = this.findViewById(R.id.text_video_uncompressed_video_size);
        this.uncompressedSizeText = (TextView) v;
        v = this.findViewById(R.id.text_video_compressor_compressed_video_size);
        this.compressedSizeText = (TextView) v;
        v = this.findViewById(R.id.btn_video_compressor_start_compress);
        this.compressButton = (Button) v;
        v = this.findViewById(R.id.img_video_compressor_video_preview);
        this.previewImage = (ImageView) v;
        v = this.findViewById(R.id.btn_video_compressor_select_video);
        this.selectButton = (Button) v;
        Button button = this.compressButton;
        button.setOnClickListener(view -> onCompressClick(this, view));
    }
    
    /**
     * تعریف و تنظیم مجدد پس از باز شدن صفحه تماس گیرنده
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        // Access is read again from Environment rather than from resultCode, and the result is
        // reported to the stored callback.
        if (requestCode == 8080 && Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                FileManager.PermissionCallback permissionCallback = this.fullPermissionResult;
                permissionCallback.onGranted();
            }
            else {
                FileManager.PermissionCallback permissionCallback = this.fullPermissionResult;
                permissionCallback.onDenied();
            }
        }
        // -1 is RESULT_OK, so a cancelled pick does nothing.
        if (requestCode == this.requestCode && resultCode == -1) {
            Uri uri = data != null ? data.getData() : null;
            // The file path is read from the _data column of the returned URI. If the column is
            // absent, the cursor is empty or the path is null, no video is shown.
            String[] projection = new String[] { "_data" };
            if (uri != null) {
                cursor = this.getContentResolver().query(uri, projection, null, null, null);
            }
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex("_data");
                    if (column >= 0 && cursor.moveToFirst()) {
                        String mediaPath = cursor.getString(column);
                        if (mediaPath != null) {
                            this.showVideo(mediaPath);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading it throws.
                    cursor.close();
                }
            }
        }
    }
    
    /**
     * شروع صفحه
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_compressor);
        boolean granted = true;
        // Below API 30, access is treated as already held.
        if (Build.VERSION.SDK_INT >= 30) {
            granted = Environment.isExternalStorageManager();
        }
        this.hasStoragePermission = granted;
        if (granted) {
            this.initVideoSelection();
        }
        else {
            // Granting calls initVideoSelection; denying leaves the views unbound.
            this.fullPermissionResult = new FileManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    onPermissionGranted(VideoCompressor.this);
                }
                
                @Override
                public void onDenied() {
                }
            };
            this.requestStoragePermission();
        }
    }
}
