/*
 * Handles the per-item actions of RecordAdapter for one TextItem at a time. Each action shows one
 * set of panels, binds that panel's controls to the item, and may move or start the player. Item
 * times live in animation.start and animation.end in board units; they become player milliseconds
 * by dividing by captureInterval / 1000f and multiplying by 1000, and the pickers convert back
 * with the inverse. Every bind replaces the previous listener, so the controls act on the item of
 * the most recent onShare or onRename call.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.divyanshu.colorseekbar.ColorSeekBar;

import app.visualizer.text.TextItem;

import app.dialog.ColorPickerDialog;

import app.videoencoder.VisualUtils;

import app.audio.NumberPickerDialog;

import app.adapter.FontAdapter;
import app.adapter.RecordAdapter;

import calrador.photog.future.ir.visualizer.R;

class TextEditorCallbacks implements RecordAdapter.RecordListener {
    MainVisualizer owner;
    RelativeLayout playbackPanel;
    RelativeLayout mainPanel;
    RelativeLayout stylePanel;
    RelativeLayout rangePanel;
    TextView startTimeLabel;
    TextView endTimeLabel;
    View rangeView;

    TextEditorCallbacks(MainVisualizer owner, RelativeLayout mainPanel, RelativeLayout playbackPanel, RelativeLayout stylePanel, RelativeLayout rangePanel, TextView startTimeLabel, TextView endTimeLabel, View rangeView) {
        this.owner = owner;
        this.mainPanel = mainPanel;
        this.playbackPanel = playbackPanel;
        this.stylePanel = stylePanel;
        this.rangePanel = rangePanel;
        this.startTimeLabel = startTimeLabel;
        this.endTimeLabel = endTimeLabel;
        this.rangeView = rangeView;
    }

    /**
     * Moves the start 8 board units later, refreshes the label in milliseconds, and seeks to 10
     * units before the new start.
     */
    private void increaseStart(TextItem item, TextView timeLabel, View clickedView) {
        item.animation.start += 8f;
        // With captureInterval / 1000f written k, a start of 100 shows as 100 / k * 1000 ms; for k
        // = 50 that is 2000 ms, and one press moves it to 108, shown as 2160 ms.
        timeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.start / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
        MainVisualizer.getPlayerController(owner).isPlaying();
        MainVisualizer.getPlayerController(owner).seekTo((int) (((item.animation.start - 10f) / (VisualizerVer1.captureInterval / 1000f)) * 1000));
    }

    /**
     * Pulls the end 8 units earlier; the seek targets 5 units before the start, not the end, so
     * the player goes back to the item's beginning.
     */
    private void decreaseEnd(TextItem item, TextView timeLabel, View clickedView) {
        item.animation.end -= 8f;
        timeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.end / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
        MainVisualizer.getPlayerController(owner).isPlaying();
        MainVisualizer.getPlayerController(owner).seekTo((int) (((item.animation.start - 5f) / (VisualizerVer1.captureInterval / 1000f)) * 1000));
    }

    /**
     * Pushes the end 8 units later and starts playback if it is stopped, then seeks to 10 units
     * before the start.
     */
    private void increaseEnd(TextItem item, TextView timeLabel, View clickedView) {
        item.animation.end += 8f;
        timeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.end / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
        if (!MainVisualizer.getPlayerController(owner).isPlaying()) {
            MainVisualizer.getPlayerController(owner).start2(false);
        }
        MainVisualizer.getPlayerController(owner).seekTo((int) (((item.animation.start - 10f) / (VisualizerVer1.captureInterval / 1000f)) * 1000));
    }

    /**
     * Builds an alpha-enabled color picker whose changes are written into item through
     * ColorChangeListener.
     */
    private void showColorDialog(TextItem item, View visibilityView) {
        ColorPickerDialog.Builder dialog = new ColorPickerDialog.Builder(owner)
                .setAlpha(true);
        dialog.build().setListener(new ColorChangeListener(this, item));
    }

    private static void applyFont(TextItem item, Typeface typeface) {
        item.style.typeface = typeface;
    }

    /**
     * Opens the text input prefilled with the current text; TextEditListener writes the confirmed
     * text and size back into item.
     */
    private void editText(TextItem item, View visibilityView) {
        owner.showTextInputDialog(item.text, owner.getString(R.string.edit_text), new TextEditListener(this, item));
    }

    private static void applyColor(TextItem item, int color) {
        item.style.color = color;
    }

    /**
     * Picker callback: the position argument is not read, and minutes, seconds and millis are
     * combined by toMillis, then scaled into board units as the inverse of the label conversion,
     * so the label shows the picked time again up to float rounding.
     */
    private static void setStartFromPicker(TextItem item, TextView timeLabel, int position, int selectedMinutes, int selectedSeconds, int selectedMillis) {
        VisualUtils.logDebug(selectedMinutes + " " + selectedSeconds + " " + selectedMillis);
        item.animation.start = MainVisualizer.toMillis(selectedMinutes, selectedSeconds, selectedMillis) * (VisualizerVer1.captureInterval / 1000f) / 1000f;
        timeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.start / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
    }

    private void pickStartTime(TextItem item, int start, TextView timeLabel, View clickedView) {
        // The item's end in milliseconds is passed as the picker's upper limit; start, fixed when
        // onShare bound this listener, supplies the minutes, seconds and millis given to show.
        int end = (int) ((item.animation.end / (VisualizerVer1.captureInterval / 1000f)) * 1000);
        new NumberPickerDialog(owner, 0,
                MainVisualizer.extractMinutes(end),
                MainVisualizer.extractSeconds(end),
                MainVisualizer.extractMillis(end)).show(
                MainVisualizer.extractMinutes(start),
                MainVisualizer.extractSeconds(start),
                MainVisualizer.extractMillis(start), (i, i1, i2, i3) -> setStartFromPicker(item,timeLabel,i,i1,i2,i3));
    }

    /**
     * Same conversion as setStartFromPicker, writing animation.end instead.
     */
    private static void setEndFromPicker(TextItem item, TextView endTimeLabel, int position, int selectedMinutes, int selectedSeconds, int selectedMillis) {
        VisualUtils.logDebug(selectedMinutes + " " + selectedSeconds + " " + selectedMillis);
        item.animation.end = MainVisualizer.toMillis(selectedMinutes, selectedSeconds, selectedMillis) * (VisualizerVer1.captureInterval / 1000f) / 1000f;
        endTimeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.end / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
    }

    /**
     * The picker's upper limit is the whole track length in milliseconds, and the values given to
     * show come from end, fixed when onShare bound the listener.
     */
    private void pickEndTime(int duration, int end, TextItem item, TextView endTimeLabel, View clickedView) {
        new NumberPickerDialog(owner, 0,
                MainVisualizer.extractMinutes(duration),
                MainVisualizer.extractSeconds(duration),
                MainVisualizer.extractMillis(duration)).show(
                MainVisualizer.extractMinutes(end),
                MainVisualizer.extractSeconds(end),
                MainVisualizer.extractMillis(end), (i, i1, i2, i3) -> setEndFromPicker(item,endTimeLabel,i,i1,i2,i3));
    }

    /**
     * Moves the start 8 units earlier, starts playback if needed, then seeks 5 units before the
     * new start.
     */
    private void decreaseStart(TextItem item, TextView timeLabel, View clickedView) {
        item.animation.start -= 8f;
        timeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.start / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
        if (!MainVisualizer.getPlayerController(owner).isPlaying()) {
            MainVisualizer.getPlayerController(owner).start2(false);
        }
        MainVisualizer.getPlayerController(owner).seekTo((int) (((item.animation.start - 5f) / (VisualizerVer1.captureInterval / 1000f)) * 1000));
    }

    /**
     * Plays the item from 5 units before its start; the seek happens before any start2 call.
     */
    @Override
    public void onPlay(TextItem item) {
        MainVisualizer.getPlayerController(owner).seekTo((int) (((item.animation.start - 5f) / (VisualizerVer1.captureInterval / 1000f)) * 1000));
        if (!MainVisualizer.getPlayerController(owner).isPlaying()) {
            MainVisualizer.getPlayerController(owner).start2(false);
        }
    }

    /**
     * Shows the range panel for item: labels and pickers get its start and end, and the four
     * buttons nudge those times in steps of 8 units.
     */
    @Override
    public void onShare(TextItem item) {
        mainPanel.setVisibility(View.VISIBLE);
        rangePanel.setVisibility(View.VISIBLE);
        playbackPanel.setVisibility(View.GONE);
        stylePanel.setVisibility(View.GONE);
        // start and end are captured here as fixed millisecond values for the picker lambdas,
        // while the labels below and the nudge buttons read the live animation fields.
        int start = (int) ((item.animation.start / (VisualizerVer1.captureInterval / 1000f)) * 1000);
        int end = (int) ((item.animation.end / (VisualizerVer1.captureInterval / 1000f)) * 1000);
        int duration = owner.durationMs;
        owner.findViewById(R.id.a_txt_magic_start_time).setOnClickListener(view -> pickStartTime(item, start, startTimeLabel, view));
        owner.findViewById(R.id.a_txt_magic_end_time).setOnClickListener(view -> pickEndTime(duration, end, item, endTimeLabel, view));
        startTimeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.start / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
        endTimeLabel.setText(MainVisualizer.formatTime((int) ((item.animation.end / (VisualizerVer1.captureInterval / 1000f)) * 1000)));
        Button decreaseStart = rangeView.findViewById(R.id.a_btn_magic_decrease_start);
        Button increaseStart = rangeView.findViewById(R.id.a_btn_magic_increase_start);
        decreaseStart.setOnClickListener(view -> decreaseStart(item, startTimeLabel, view));
        increaseStart.setOnClickListener(view -> increaseStart(item, startTimeLabel, view));

        Button decreaseEnd = rangeView.findViewById(R.id.a_btn_magic_decrease_end);
        Button increaseEnd = rangeView.findViewById(R.id.a_btn_magic_increase_end);
        decreaseEnd.setOnClickListener(view -> decreaseEnd(item, endTimeLabel, view));
        increaseEnd.setOnClickListener(view -> increaseEnd(item, endTimeLabel, view));
    }

    /**
     * Shows the style panel and binds text editing, the color seek bar, the color dialog and a
     * horizontal font list to item; a new FontAdapter over MainVisualizer.fontList is created on
     * every call.
     */
    @Override
    public void onRename(TextItem item) {
        mainPanel.setVisibility(View.VISIBLE);
        stylePanel.setVisibility(View.VISIBLE);
        owner.findViewById(R.id.a_txt_magic_edit).setOnClickListener(view -> editText(item, view));
        ColorSeekBar colorSeekBar = owner.findViewById(R.id.a_cs_magic_color);
        colorSeekBar.setOnColorChangeListener(color -> applyColor(item, color));
        owner.findViewById(R.id.a_btn_magic_select_color).setOnClickListener(view -> showColorDialog(item, view));
        RecyclerView recyclerView = rangeView.findViewById(R.id.a_rv_magic_style);
        FontAdapter fontAdapter = new FontAdapter(MainVisualizer.fontList);
        recyclerView.setAdapter(fontAdapter);
        fontAdapter.setListener(fontItem -> applyFont(item, fontItem));
        recyclerView.setLayoutManager(new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false));
        rangePanel.setVisibility(View.GONE);
        playbackPanel.setVisibility(View.GONE);
    }

    /**
     * Removes item from the board; position1 is not read.
     */
    @Override
    public void onExport(TextItem item, int position1) {
        MainVisualizer.getBoard(owner).removeText(item);
    }

    /**
     * Shows the playback panel paused 50 units after the item's start, marks item as the board's
     * selected item, and installs a ScaleListener so board zoom gestures resize that item's text.
     */
    @Override
    public void onDelete(TextItem item) {
        mainPanel.setVisibility(View.VISIBLE);
        playbackPanel.setVisibility(View.VISIBLE);
        // With k = 50 and a start of 100, the player is sent to 150 / 50 * 1000 = 3000 ms before
        // pausing.
        MainVisualizer.getPlayerController(owner).seekTo((int) (((item.animation.start + 50) / (VisualizerVer1.captureInterval / 1000f)) * 1000));
        MainVisualizer.getPlayerController(owner).pause();
        stylePanel.setVisibility(View.GONE);
        rangePanel.setVisibility(View.GONE);
        MainVisualizer.getBoard(owner).selectedItem = item;
        MainVisualizer.getBoard(owner).setSc(new ScaleListener(this, item));
    }

}
