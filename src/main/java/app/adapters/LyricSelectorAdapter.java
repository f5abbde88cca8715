/*
 * Binds each LyricLine of the owner's list to a row and hands every tap to the Listener with the
 * line and its adapter position. The adapter never edits the lines itself. The owner changes them,
 * then calls updateItem to redraw one row. It calls highlightItem to move the colour, which
 * redraws only the old and the new row.
 */
package app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.LyricLine;

import java.util.ArrayList;
import java.util.Locale;

import calrador.photog.future.ir.visualizer.R;

/**
 * Lists the lyric lines with their stamps. A tap on a row asks to seek there; the row's buttons
 * move its stamp 50 ms back or forward or clear it, or make the first line the current one again.
 * The highlighted row is the line playing now.
 */
public class LyricSelectorAdapter extends RecyclerView.Adapter<LyricSelectorAdapter.LyricViewHolder> {

    public static class LyricViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView textView;
        Button shiftBackButton;
        Button shiftForwardButton;
        Button clearButton;
        Button firstLineButton;

        public LyricViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.lyricTime);
            textView = itemView.findViewById(R.id.lyricText);
            shiftBackButton = itemView.findViewById(R.id.btnShiftBack);
            shiftForwardButton = itemView.findViewById(R.id.btnShiftForward);
            clearButton = itemView.findViewById(R.id.btnClearTime);
            firstLineButton = itemView.findViewById(R.id.btnBackToFirstLine);
        }
    }

    /**
     * The caller's own list, kept by reference, so changes to it show only after a notify call
     * such as updateItem.
     */
    private final ArrayList<LyricLine> items;
    private final Listener listener;
    /**
     * -1 means no row is highlighted yet, so the first highlightItem has no old row to redraw.
     */
    private int highlighted = -1;

    public LyricSelectorAdapter(ArrayList<LyricLine> items, Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateItem(int index) {
        notifyItemChanged(index);
    }

    public void highlightItem(int index) {
        // A repeated index does nothing; otherwise the old row is rebound as well, so it loses the
        // colour.
        if (index != highlighted) {
            int old = highlighted;
            highlighted = index;
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(index);
        }
    }

    // "mm:ss.xx", or dashes for a line not stamped yet (time -1)
    private static String formatTime(int time) {
        if (time < 0) {
            return "--:--.--";
        }
        // Example: 83456 ms gives 83456 / 60000 = 1 minute, 83456 / 1000 % 60 = 23 seconds and 456
        // / 10 = 45 hundredths, so "01:23.45". Minutes do not wrap at 60.
        return String.format(Locale.ENGLISH, "%02d:%02d.%02d", time / 60000, time / 1000 % 60, time % 1000 / 10);
    }

    @Override
    public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lyric_line, parent, false);
        return new LyricViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LyricViewHolder holder, int position) {
        LyricLine line = items.get(position);
        holder.timeView.setText(formatTime(line.getTime()));
        holder.textView.setText(line.getText());
        // The colour is chosen at bind time, which is why highlightItem has to rebind both rows.
        holder.itemView.setBackgroundColor(position == highlighted ? Color.parseColor("#FFE082") : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens rather than captured at bind, so a row
            // that has moved since binding reports where it stands now.
            int pos = holder.getAbsoluteAdapterPosition();
            listener.onSeekTo(items.get(pos), pos);
        });
        holder.shiftBackButton.setOnClickListener(v -> {
            int pos = holder.getAbsoluteAdapterPosition();
            listener.onShiftBack(items.get(pos), pos);
        });
        holder.shiftForwardButton.setOnClickListener(v -> {
            int pos = holder.getAbsoluteAdapterPosition();
            listener.onShiftForward(items.get(pos), pos);
        });
        holder.clearButton.setOnClickListener(v -> {
            int pos = holder.getAbsoluteAdapterPosition();
            listener.onClear(items.get(pos), pos);
        });
        // This button passes no line, so it acts the same on every row.
        holder.firstLineButton.setOnClickListener(v -> listener.onReset());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Listener {
        void onSeekTo(LyricLine item, int position);

        void onShiftForward(LyricLine item, int position);

        void onShiftBack(LyricLine item, int position);

        void onClear(LyricLine item, int position);

        void onReset();
    }
}
