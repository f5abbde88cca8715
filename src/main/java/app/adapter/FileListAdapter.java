/*
 * Shows a list of video files as rows with a thumbnail, a size label and share and compress
 * buttons, and reports taps to the FileActionListener given at construction. RecyclerView calls
 * onCreateViewHolder to inflate item_file_manager into a FileViewHolder, then onBindViewHolder,
 * which forwards to bindFile. The adapter holds the caller's own list, so the row count and each
 * row's file come from whatever that list holds when RecyclerView asks. Each click handler looks
 * up its file by the holder's position at click time, not at bind time.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;

import app.model.VideoFile;
import app.videoencoder.FileStore;
import calrador.photog.future.ir.visualizer.R;
import kotlin.jvm.internal.Intrinsics;

public final class FileListAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The caller's list is stored as is. getItemCount reads its size on every call, so the caller
     * must notify this adapter after changing the list, or the rows will not match it.
     */
    private final ArrayList<VideoFile> files;

    /**
     * Receives every row action. The constructor checks it for null, and it is never replaced.
     */
    private final FileActionListener listener;

    public interface FileActionListener {
        void onItemClick(VideoFile fileItem);
        void onShare(VideoFile fileItem);

        void onCompress(VideoFile fileItem);
    }

    public static final class FileViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView sizeText;

        private final ImageButton shareButton;
        private final ImageButton compressButton;

        /**
         * Looks up the four child views once per inflated row so that binding does not repeat
         * findViewById. The casts assume item_file_manager declares these ids with these widget
         * types, and each Intrinsics check throws if an id is missing from the layout.
         */
        public FileViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.musicicon);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.musicicon)");
            this.thumbnail = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.tx_file_manager_video_size);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.t…_file_manager_video_size)");
            this.sizeText = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.btn_item_file_manager_share);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.b…_item_file_manager_share)");
            this.shareButton = (ImageButton) findViewById3;
            View findViewById4 = view.findViewById(R.id.btn_item_file_manager_video_compressor);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.b…manager_video_compressor)");
            this.compressButton = (ImageButton) findViewById4;
        }

        public final ImageButton getCompressButton() {
            return this.compressButton;
        }

        public final ImageButton getShareButton() {
            return this.shareButton;
        }

        public final TextView getSizeText() {
            return this.sizeText;
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }
    }

    public FileListAdapter(Context context2, ArrayList<VideoFile> fileArray, FileActionListener event) {
        Intrinsics.checkNotNullParameter(context2, "context");
        Intrinsics.checkNotNullParameter(fileArray, "fileArray");
        Intrinsics.checkNotNullParameter(event, "event");
        this.context = context2;
        this.files = fileArray;
        this.listener = event;
    }

    /**
     * Handles a tap on the thumbnail. It resolves the file from the holder's absolute adapter
     * position when the tap happens, so a row that has moved since binding still reports the file
     * it now shows.
     */
    private static final void onRowClick(FileListAdapter this$0, FileViewHolder holder, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        FileActionListener fileActionListener = this$0.listener;
        Object obj = this$0.files.get(holder.getAbsoluteAdapterPosition());
        fileActionListener.onItemClick((VideoFile) obj);
    }

    /**
     * Uses the same lookup as onRowClick but routes the file to onCompress.
     */
    private static final void onCompressClick(FileListAdapter this$0, FileViewHolder holder, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        FileActionListener fileActionListener = this$0.listener;
        Object obj = this$0.files.get(holder.getAbsoluteAdapterPosition());
        fileActionListener.onCompress((VideoFile) obj);
    }

    /**
     * Uses the same lookup as onRowClick but routes the file to onShare.
     */
    private static final void onShareClick(FileListAdapter this$0, FileViewHolder holder, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        FileActionListener fileActionListener = this$0.listener;
        Object obj = this$0.files.get(holder.getAbsoluteAdapterPosition());
        fileActionListener.onShare((VideoFile) obj);
    }

    /**
     * Reads the file by the holder's absolute adapter position and ignores the position argument.
     */
    public void bindFile(FileViewHolder fileViewHolder, int position) {
        Intrinsics.checkNotNullParameter(fileViewHolder, "holder");
        // Glide loads the video file through a file Uri, and override(700) asks for a decoded size
        // of 700 pixels instead of the full frame before the image goes into the thumbnail.
        RequestBuilder requestBuilder = ((RequestBuilder) Glide.with(this.context).load(Uri.fromFile(new File(files.get(fileViewHolder.getAbsoluteAdapterPosition()).getFile().getAbsolutePath()))).override(700));
        requestBuilder.into(fileViewHolder.getThumbnail());
        // Only the thumbnail opens the item; the rest of the row does not respond to taps.
        fileViewHolder.getThumbnail().setOnClickListener((view) -> onRowClick(this, fileViewHolder, view));

        // File.length() gives the size in bytes, or 0 when the file does not exist. FileStore
        // turns that number into the label text.
        long length = files.get(fileViewHolder.getAbsoluteAdapterPosition()).getFile().length();
        fileViewHolder.getSizeText().setText(FileStore.companion.formatSize(length));

        // Listeners are set again on every bind, replacing those left from the holder's previous
        // row when it is recycled.
        fileViewHolder.getCompressButton().setOnClickListener((view) -> onCompressClick(this, fileViewHolder, view));
        fileViewHolder.getShareButton().setOnClickListener((view) -> onShareClick(this, fileViewHolder, view));
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
        // Passing parent still lets the root's layout params apply.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_manager, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf…e_manager, parent, false)");
        return new FileViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast assumes every holder came from this adapter's onCreateViewHolder.
        bindFile((FileViewHolder) viewHolder, i);
    }
}
