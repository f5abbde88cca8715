/*
 * Screen where the user picks a song, gets or types its lyric text, and moves on to
 * LyricPlayerFragment to sync it. onViewCreated binds the view, wires the four buttons and offers
 * to resume a leftover temp.lrc. The pick button opens AudioSelectorActivity; its result fills
 * musicTitle and musicFileAddress, and setupMusic builds a MediaPlayer for that file. The sync
 * button uses title, artist, path and duration to fetch synced lyrics into the edit box. The next
 * button strips blank lines and hands the lines to LyricPlayerFragment.
 */
package app.lyric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.audio.AppPrefs;
import app.ui.binding.CardFormBinding;
import app.videoencoder.VisualUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import lyrics.LyricsService;

import app.lyrics.LyricParser;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.AudioSelectorActivity;

public final class LyricSyncFragment extends Fragment {
    private CardFormBinding binding;
    private String musicFileAddress;
    private String musicTitle;
    private MediaPlayer player;
    /**
     * Cleared by removeExtraLineSpace just before it rewrites the edit text.
     */
    private boolean isEdited = true;
    /**
     * Registered in the constructor, since an activity-result launcher has to be registered before
     * the fragment is started.
     */
    private final ActivityResultLauncher<Intent> audioLauncher;
    /**
     * Passed to fetchSyncedLyrics, and the callback appends each index that comes with a usable
     * lyric.
     */
    private ArrayList<Integer> lyricIndexes;

    public LyricSyncFragment() {
        super(R.layout.card_form);
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onAudioSelected(this, result));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResul\u2026   setupMusic()\n        }");
        this.audioLauncher = registerForActivityResult;
        this.lyricIndexes = new ArrayList<>();
    }

    /**
     * Leaving the picker without a song keeps the screen as it was; a chosen song's path is stored
     * in prefs.
     */
    private static final void onAudioSelected(final LyricSyncFragment fragment, final ActivityResult result) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        String str = null;
        Bundle extras;
        // Title comes from the titlemu extra; it stays null when the result has no intent or no
        // extras.
        fragment.musicTitle = (data == null || (extras = data.getExtras()) == null) ? null : extras.getString("titlemu");
        Intent data2 = result.getData();
        if (data2 != null && (extras = data2.getExtras()) != null) {
            str = extras.getString("addressmu");
        }
        fragment.musicFileAddress = str;
        AppPrefs.instance.setFileAddress(String.valueOf(str));
        // 0 is View.VISIBLE. Showing the sync button and enabling the next button only happens
        // once a song has been picked.
        fragment.requireBinding().negativeButton.setVisibility(0);
        fragment.requireBinding().positiveButton.setEnabled(true);
        // setupMusic reads musicFileAddress, so it has to be assigned above first.
        fragment.setupMusic();
    }

    private static final void onNewLyricClick(final LyricSyncFragment fragment, final View rootView, final View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(rootView, "$view");
        EditText input = fragment.requireBinding().inputEdit;
        Intrinsics.checkNotNullExpressionValue(input, "binding.inputEdit");
        // Blank lines are removed first, so neither the length check nor the line list counts
        // them.
        fragment.removeExtraLineSpace(input);
        Bundle args = new Bundle();
        args.putString("loadState", "newLyric");
        Editable text = fragment.requireBinding().inputEdit.getText();
        CharSequence trimmed;
        // Surrounding whitespace is trimmed before splitting, so leading or trailing newlines add
        // no empty entries; a null text fails at checkNotNull below.
        List<String> lines = (text == null || (trimmed = StringsKt.trim(text)) == null) ? null : StringsKt.lines(trimmed);
        Intrinsics.checkNotNull(lines);
        args.putStringArrayList("lyricLines", new ArrayList<>(lines));
        // The length counts the newlines that removeExtraLineSpace appends. Example: the lines
        // "ab" and "cd" become "ab\ncd\n", 6 characters, so the message dialog shows instead of
        // navigating.
        if (fragment.requireBinding().inputEdit.length() > 10) {
            // addToBackStack lets back return to this screen. The player fragment gets loadState
            // "newLyric" and the lines under lyricLines.
            fragment.getParentFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.mainContainer, LyricPlayerFragment.class, args).commit();
            return;
        }
        Context context = rootView.getContext();
        VisualUtils.showMessageDialog(context, "\u062f\u0627\u062f\u0627\u0634 \u062f\u0627\u0631\u06cc \u0686\u06a9\u0627\u0631 \u0645\u06cc\u06a9\u0646\u06cc \u062e\u062f\u0627\u06cc\u06cc \u061f \u062d\u062f \u0627\u0642\u0644 \u06cc\u06a9 \u062f\u0648 \u062e\u0637 \u0645\u062a\u0646 \u0648\u0627\u0631\u062f \u06a9\u0646 \u0628\u0639\u062f \u0628\u0632\u0646 \u0628\u0639\u062f\u06cc . \u0628\u0627 \u0627\u06cc\u0646 \u0627\u0628\u0632\u0627\u0631 \u0642\u0631\u0627\u0631\u0647 \u06cc\u06a9 \u0644\u0627\u06cc\u0631\u06cc\u06a9 \u0647\u0645\u0627\u0647\u0646\u06af \u0628\u0631\u0627\u06cc \u0645\u0648\u0632\u06cc\u06a9 \u0628\u0633\u0627\u0632\u06cc . \u0644\u0627\u06cc\u0631\u06cc\u06a9 \u0645\u06cc\u062f\u0648\u0646\u06cc \u0686\u06cc\u0647 \u061f \u0647\u0645\u0648\u0646 \u0645\u062a\u0646 \u0622\u0647\u0646\u06af\u0647");
    }

    private static final void onPickAudioClick(final LyricSyncFragment fragment, final View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        final ActivityResultLauncher<Intent> launcher = fragment.audioLauncher;
        final Intent audioIntent = new Intent(fragment.requireContext(), AudioSelectorActivity.class);
        // The extra tells the selector activity that the pick is for lyric sync.
        audioIntent.putExtra("isSelectedForLyricSync", true);
        fragment.requireBinding().negativeButton.setEnabled(true);
        launcher.launch(audioIntent);
    }

    private static final void onSyncStartClick(final LyricSyncFragment fragment, final View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The button stays disabled until the callback delivers a usable lyric, which enables it
        // again.
        fragment.requireBinding().negativeButton.setEnabled(false);
        final LyricsService.LyricsApi api = LyricsService.api;
        final Context context = fragment.getContext();
        final String title = fragment.musicTitle;
        // Title, path and player are all set only after a song is picked; pressing this earlier
        // throws NullPointerException here.
        Intrinsics.checkNotNull(title);
        final String artistName = AppPrefs.instance.getArtistName();
        final String address = fragment.musicFileAddress;
        Intrinsics.checkNotNull(address);
        final MediaPlayer player = fragment.player;
        Intrinsics.checkNotNull(player);
        // getDuration gives the track length in milliseconds from the player built by setupMusic.
        api.fetchSyncedLyrics(context, title, artistName, address, player.getDuration(), new LyricsService.LyricsCallback() {
            @Override
            public void onLyrics(final String lyrics, final int index) {
                // A null result, or one whose trimmed text is "no404", leaves the edit text,
                // button and index list unchanged.
                if (lyrics != null && !Intrinsics.areEqual(StringsKt.trim(lyrics).toString(), "no404")) {
                    getBinding(fragment).inputEdit.setText((CharSequence) lyrics);
                    getBinding(fragment).negativeButton.setEnabled(true);
                    fragment.getLyricIndexes().add(Integer.valueOf(index));
                }
            }
        }, fragment.lyricIndexes, true);
    }

    private static final void onTutorialClick(final LyricSyncFragment fragment, final View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Without a network connection the tap does nothing.
        if (VisualUtils.isNetworkConnected((AppCompatActivity) fragment.requireActivity())) {
            VisualUtils.showVideoDialog((AppCompatActivity) fragment.requireActivity(), "http://dl2.tutorials.example/apps/visualizer/tutorial/lrc-sync.mp4");
        }
    }

    /**
     * Keeps each non-empty line followed by "\n". Example: "a\n\nb" becomes "a\nb\n". A line of
     * only spaces has length above 0, so it stays.
     */
    private final void removeExtraLineSpace(final EditText editText) {
        final Editable text = editText.getText();
        Intrinsics.checkNotNullExpressionValue(text, "input.text");
        final List<String> lines = StringsKt.lines(text);
        Log.d("data5", "removeExtraLineSpace: ");
        String s = "";
        for (final String line : lines) {
            if (line.length() > 0) {
                s = s + line + "\n";
            }
        }
        this.isEdited = false;
        editText.setText((CharSequence) s);
    }

    private final void setPlayer(final MediaPlayer player) {
        this.player = player;
    }

    /**
     * musicFileAddress must be set first. Each call releases player and replaces it with a new one
     * for the current address.
     */
    private final void setupMusic() {
        // Relabels the pick button once a song is loaded.
        this.requireBinding().actionButton.setText((CharSequence) "\u062a\u063a\u06cc\u06cc\u0631 \u0645\u0648\u0632\u06cc\u06a9");
        this.requireBinding().subtitleView.setText((CharSequence) this.musicTitle);
        this.requireBinding().titleView.setText((CharSequence) this.musicFileAddress);
        // The extracted cover goes to onCoverLoaded.
        VisualUtils.extractCoverAsync(this.musicFileAddress, bitmap -> onCoverLoaded(bitmap));
        final MediaPlayer playerMaker = VisualUtils.createMediaPlayer(this.musicFileAddress);
        Intrinsics.checkNotNullExpressionValue(playerMaker, "playerMaker(musicFileAddress)");
        // The previous player is released before being replaced, so picking a second song does not
        // keep two players holding media resources.
        if (this.player != null) this.player.release();
        this.setPlayer(playerMaker);
    }

    // The cover is not shown on this screen.
    private static final void onCoverLoaded(final Bitmap bitmap) {
    }

    /**
     * Static accessor used by the anonymous lyrics callback; like requireBinding, it throws when
     * binding is null.
     */
    public static final CardFormBinding getBinding(final LyricSyncFragment fragment) {
        return fragment.requireBinding();
    }

    private final void checkTempLyric() {
        LyricParser parser = LyricParser.INSTANCE;
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // The leftover file is TempLrc/temp.lrc under the folder returned by
        // LyricParser.getLrcDir.
        final String tempPath = parser.getLrcDir(context, "TempLrc").getAbsolutePath() + File.separator + "temp.lrc";
        // The dialog appears only if that file exists. Its negative button deletes the file, its
        // positive button opens the player with loadState "tempLyric", and dismissing does
        // nothing.
        if (new File(tempPath).exists()) {
            new AlertDialog.Builder(requireContext())
                    .setMessage("\u0641\u0627\u06cc\u0644\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f\u0647 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f \u0622\u06cc\u0627 \u062a\u0645\u0627\u06cc\u0644 \u062f\u0627\u0631\u06cc\u062f \u0627\u062f\u0627\u0645\u0647 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0631\u0627 \u0627\u0646\u062c\u0627\u0645 \u062f\u0647\u06cc\u062f \u061f")
                    .setTitle("\u062a\u0648\u062c\u0647")
                    .setOnDismissListener(dialog -> onTempDialogDismissed(dialog))
                    .setNegativeButton("\u062e\u06cc\u0631 \u062d\u0630\u0641 \u0634\u0648\u062f", (dialog, which) -> deleteTempFile(tempPath, dialog, which))
                    .setPositiveButton("\u0628\u0644\u0647", (dialog, which) -> openTempLyricEditor(LyricSyncFragment.this, dialog, which))
                    .show();
        }
    }

    private static final void onTempDialogDismissed(DialogInterface d) {
    }

    private static final void deleteTempFile(String tempPath, DialogInterface d, int which) {
        new File(tempPath).delete();
    }

    private static final void openTempLyricEditor(LyricSyncFragment fragment, DialogInterface d, int which) {
        Bundle args = new Bundle();
        args.putString("loadState", "tempLyric");
        fragment.getParentFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.mainContainer, LyricPlayerFragment.class, args).commit();
    }

    /**
     * binding is set in onViewCreated; calling this earlier throws NullPointerException.
     */
    private final CardFormBinding requireBinding() {
        final CardFormBinding cardFormBinding = this.binding;
        Intrinsics.checkNotNull(cardFormBinding);
        return cardFormBinding;
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // binding is assigned before the listeners and checkTempLyric, all of which go through
        // requireBinding.
        binding = CardFormBinding.bind(view);

        requireBinding().positiveButton.setOnClickListener(v -> { onNewLyricClick(this, view, v); });
        requireBinding().actionButton.setOnClickListener(v -> { onPickAudioClick(this, v); });
        requireBinding().negativeButton.setOnClickListener(v -> { onSyncStartClick(this, v); });
        checkTempLyric();
        requireBinding().button.setOnClickListener(v -> { onTutorialClick(this, v); });
    }

    /**
     * Returns the field itself, so changes made by callers show up in the list the sync request
     * was given.
     */
    public final ArrayList getLyricIndexes() {
        return this.lyricIndexes;
    }
}
