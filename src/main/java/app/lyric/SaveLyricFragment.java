/*
 * Saves the finished synced lyric after the user presses the button and the storage-permission
 * helper calls back. The text of final.lrc in the TempLrc folder is written beside the music file
 * under the music's base name with .lrc, and again into the InnerLrc folder. The music path
 * arrives in the fragment arguments under musicFileAddress and also seeds the suggested file name
 * shown in the input field.
 */
package app.lyric;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.audio.FileAccessPermission;
import app.lyrics.LyricParser;
import app.ui.binding.DialogInputBinding;
import app.videoencoder.FileStore;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import calrador.photog.future.ir.visualizer.R;

public final class SaveLyricFragment extends Fragment {
    private DialogInputBinding binding;
    private String musicFilePath;
    private boolean shouldSave = true;

    public SaveLyricFragment() {
        super(R.layout.dialog_input);
    }

    private final DialogInputBinding requireBinding() {
        DialogInputBinding result = this.binding;
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * musicFilePath must be non-null here. Example: "/music/song.mp3" yields "/music/song.lrc" and
     * "song.lrc" inside InnerLrc, both with the same content.
     */
    private final void saveLyricFiles() {
        LyricParser parser = LyricParser.INSTANCE;
        String tempLrcPath = parser.getLrcDir(requireContext(), "TempLrc").getAbsolutePath() + File.separator + "final.lrc";
        String lrcContent = FileStore.companion.readText(new File(tempLrcPath));

        String parent = new File(this.musicFilePath).getParent();
        // A path with no parent folder, such as a bare file name, fails this check.
        Intrinsics.checkNotNull(parent);
        String fileName = FilesKt.getNameWithoutExtension(new File(this.musicFilePath)) + ".lrc";
        FileStore.companion.writeText(new File(parent, fileName), lrcContent);

        // Keep a second copy in the InnerLrc folder
        File innerFile = new File(parser.getLrcDir(requireContext(), "InnerLrc"),
                FileIo_nameOf(this.musicFilePath) + ".lrc");
        FileStore.companion.writeText(innerFile, lrcContent);

        requireBinding().titleView.setText("\u0641\u0627\u06cc\u0644 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f");
        // -16711936 is 0xFF00FF00, opaque green, marking the save as done.
        requireBinding().titleView.setTextColor(-16711936);
        // Disabling the button keeps the same files from being written a second time.
        requireBinding().button.setEnabled(false);
    }

    private static String FileIo_nameOf(String path) {
        return FilesKt.getNameWithoutExtension(new File(path));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        binding = DialogInputBinding.bind(view);
        Bundle args = getArguments();
        musicFilePath = args != null ? args.getString("musicFileAddress") : null;

        if (musicFilePath != null) {
            // The suggested name is the music file's base name plus .lrc.
            requireBinding().inputEdit.setText(FilesKt.getNameWithoutExtension(new File(musicFilePath)) + ".lrc");
        }

        // A new FileAccessPermission is created for each tap; saving happens from its callback.
        requireBinding().button.setOnClickListener(view1 -> new FileAccessPermission(
                (AppCompatActivity) requireActivity(), true, granted -> saveLyricFiles()));
    }
}
