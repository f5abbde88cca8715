/*
 * Shows TextItem records as rows with a title, a duration and several panels, and sends play,
 * share, rename, delete and export actions to a RecordListener. Each bind resets the row's panels
 * to hidden and rewires every button for the bound item, because holders are reused between items.
 * Renaming happens inside the row: the edit panel shows the current text, and saving writes it
 * straight into the TextItem and rebinds that row. The list belongs to the caller, which must
 * notify this adapter after changing it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.visualizer.text.TextItem;

import calrador.photog.future.ir.visualizer.R;

public class RecordAdapter extends RecyclerView.Adapter {

    public interface RecordListener {
        void onPlay(TextItem t);

        void onShare(TextItem t);

        void onRename(TextItem t);

        void onExport(TextItem t, int position);

        void onDelete(TextItem t);
    }

    /**
     * The caller's list, stored as is. Edits made when saving change its items in place.
     */
    ArrayList<TextItem> records;

    Context context;

    /**
     * Not checked for null; every action handler calls it directly.
     */
    RecordListener listener;

    public RecordAdapter(ArrayList<TextItem> arrayList, Context context2, RecordListener eventListener) {
        this.records = arrayList;
        this.context = context2;
        this.listener = eventListener;
    }

    // Formats a time in milliseconds as mm:ss
    public static String formatDuration(int i) {
        // Minutes wrap at 60 and there is no hours field. For example, 125000 ms gives 2 and 5,
        // shown as "02:05", and 3,660,000 ms (61 minutes) is shown as "01:00".
        int i2 = (i / 60000) % 60;
        int i3 = (i / 1000) % 60;
        int i4 = i % 1000;
        Locale locale = Locale.ENGLISH;
        return String.format(locale, "%02d", Integer.valueOf(i2)) + ":" + String.format(locale, "%02d", Integer.valueOf(i3));
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {
        View actionPanel;
        View closeMenuButton;
        View closePanelButton;
        View deleteButton;
        View editButton;
        View editPanel;
        TextView durationText;
        View exportButton;
        View menuButton;
        EditText nameEdit;
        View openPanelButton;
        View playButton;
        View saveButton;
        View shareButton;
        TextView titleText;

        /**
         * Finds each view once per inflated row. An id missing from item_rec leaves its field
         * null, and binding then throws when it uses that field.
         */
        public RecordViewHolder(View view) {
            super(view);
            this.editButton = view.findViewById(R.id.edit_btn);
            this.editPanel = view.findViewById(R.id.edit_panel);
            this.titleText = (TextView) view.findViewById(R.id.title_txt);
            this.playButton = view.findViewById(R.id.btn_play);
            this.shareButton = view.findViewById(R.id.btn_share);
            this.deleteButton = view.findViewById(R.id.btn_delete);
            this.durationText = (TextView) view.findViewById(R.id.duration_txt);
            this.exportButton = view.findViewById(R.id.btn_export);
            this.menuButton = view.findViewById(R.id.btn_options);
            this.closeMenuButton = view.findViewById(R.id.btn_close_menu);
            this.openPanelButton = view.findViewById(R.id.options_panel_open);
            this.actionPanel = view.findViewById(R.id.action_panel);
            this.nameEdit = (EditText) view.findViewById(R.id.rec_item_edit);
            this.closePanelButton = view.findViewById(R.id.btn_close_panel);
            this.saveButton = view.findViewById(R.id.btn_save);
        }
    }

    private void onPlayClick(TextItem t, View v) {
        this.listener.onPlay(t);
    }

    private void onShareClick(TextItem t, View v) {
        this.listener.onShare(t);
    }

    private void onRenameClick(TextItem t, View v) {
        this.listener.onRename(t);
    }

    private void onDeleteClick(TextItem t, View v) {
        this.listener.onDelete(t);
    }

    /**
     * Reveals the export button and hides the tapped view, which is the menu button this handler
     * is attached to.
     */
    private static void showMoreMenu(RecordViewHolder holder, View v) {
        holder.exportButton.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
    }

    /**
     * Opens the edit panel filled with the item's current text. Nothing changes until the save
     * button is pressed.
     */
    private static void showRenameField(RecordViewHolder holder, TextItem t, View v) {
        holder.editPanel.setVisibility(View.VISIBLE);
        holder.nameEdit.setText(t.text);
    }

    public void bindRecord(final RecordAdapter.RecordViewHolder holder, int i) {
        // Takes the item from getAdapterPosition at bind time. The handlers capture it, so taps
        // act on this item even if positions shift before the next bind.
        final TextItem item = this.records.get(holder.getAdapterPosition());
        holder.titleText.setText(item.text);
        holder.itemView.setOnClickListener((view) -> onPlayClick(item, view));
        holder.playButton.setOnClickListener((view)  -> onShareClick(item, view));
        holder.deleteButton.setOnClickListener((view) -> onRenameClick(item, view));
        holder.shareButton.setOnClickListener((view) -> onDeleteClick(item, view));
        holder.menuButton.setOnClickListener((view) -> showMoreMenu(holder, view));
        // Resets every panel so that a recycled holder never shows another item's open panel or
        // export button.
        holder.actionPanel.setVisibility(View.GONE);
        holder.editPanel.setVisibility(View.GONE);
        holder.exportButton.setVisibility(View.GONE);
        holder.menuButton.setVisibility(View.VISIBLE);
        // The value in ms is the window length / 50 * 1000. For example, a length of 150 gives 3.0,
        // then 3000 ms, shown as "00:03".
        holder.durationText.setText(formatDuration((int) ((((item.animation.upperEdge(0) - item.animation.lowerEdge(0)) / 50.0f) * 1000.0f))));
        holder.closeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.actionPanel.setVisibility(View.GONE);
            }
        });
        holder.closePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.editPanel.setVisibility(View.GONE);
            }
        });
        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes the shared TextItem in place, so the caller's list sees the new name.
                // notifyItemChanged then rebinds the row, which closes the edit panel and shows
                // the new title.
                item.text = holder.nameEdit.getText().toString();
                RecordAdapter.this.notifyItemChanged(holder.getAbsoluteAdapterPosition());
            }
        });
        holder.editButton.setOnClickListener((view) -> showRenameField(holder, item, view));
        holder.openPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.actionPanel.setVisibility(View.VISIBLE);
            }
        });
        holder.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position at tap time. notifyDataSetChanged then rebinds every row,
                // which hides any panel left open.
                RecordAdapter.this.listener.onExport(item, holder.getAdapterPosition());
                RecordAdapter.this.notifyDataSetChanged();
            }
        });
        // This overrides the VISIBLE set above. The theme's own texts (kind 0) never show the menu
        // button after binding.
        if (item.kind == 0) {
            holder.menuButton.setVisibility(View.GONE);
        } else {
            holder.menuButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecordAdapter.RecordViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rec, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRecord((RecordAdapter.RecordViewHolder) viewHolder, i);
    }
}
