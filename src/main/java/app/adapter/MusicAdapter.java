/*
 * Shows a searchable list of music files with a cover, title, artist, duration, selection mark and
 * source badge, and forwards play and select taps to an OnItemActionListener. Two lists are kept:
 * allItems is the full set and items is what is visible. A search filters allItems on a worker
 * thread and swaps the result into items on the UI thread, and lastSearch is used to drop results
 * that have gone stale. One path at a time can be selected; it is held in selectedPath and
 * compared with each row's address on bind. The overflow menu opens either a details dialog or a
 * delete flow that checks file access, asks for confirmation, deletes the file, requests a media
 * scan and removes the row.
 */
package app.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.CoverCache;
import app.audio.FileAccessPermission;
import app.model.MusicFile;
import app.videoencoder.VisualUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import calrador.photog.future.ir.visualizer.R;

public class MusicAdapter extends RecyclerView.Adapter {
    /**
     * Full unfiltered list, held by reference to the caller's list, so removeItem also removes
     * from the caller's list.
     */
    private ArrayList allItems;
    /**
     * Visible subset, always a separate list so that filtering never changes allItems.
     */
    private final ArrayList items;
    public AppCompatActivity activity;
    private final OnItemActionListener listener;
    /**
     * Address of the selected file; it is reset to empty when the selected row is tapped again.
     */
    String selectedPath;
    /**
     * Lowercased latest query, compared in filterItems so that an older search finishing late
     * cannot overwrite newer results.
     */
    private String lastSearch = "";


   public boolean clickLocked=false;
    public MusicAdapter(ArrayList items, AppCompatActivity activity, OnItemActionListener listener) {
        this.allItems = items;
        this.items = new ArrayList();
        this.items.addAll(items);

        this.activity = activity;
        this.listener = listener;
        selectedPath = "";
        playing = false;
    }


    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView selectButton;
        TextView subtitleView;
        ImageView moreButton;
        TextView durationView;
        ImageView badgeIcon;
        TextView badgeText;
        RelativeLayout badgeLayout;
        ImageView coverView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.btnMore);
            titleView = itemView.findViewById(R.id.tvTitle);
            selectButton = itemView.findViewById(R.id.btnSelect);
            subtitleView = itemView.findViewById(R.id.tvSubTitle);
            durationView = itemView.findViewById(R.id.tvDuration);
            badgeIcon = itemView.findViewById(R.id.appImg);
            badgeLayout = itemView.findViewById(R.id.appLayout);
            badgeText = itemView.findViewById(R.id.tvAppName);
            coverView = itemView.findViewById(R.id.coverImg);
        }
    }

    boolean playing = false;

    /**
     * Removes by object identity and equality from both lists; index is used only for the
     * notification, so it must be the item's current position in items.
     */
    public void removeItem(MusicFile item, int index) {
        items.remove(item);
        allItems.remove(item);
        notifyItemRemoved(index);
    }

    public void bindItem(MusicViewHolder holder, int position) {
        // The item is read at the holder's current adapter position, not at the position argument.
        MusicFile item = (MusicFile) items.get(holder.getAdapterPosition());

        // The cover is expected under the app's files directory in tempCover, with the file name
        // CoverCache derives from the music address; Glide loads it from there.
        String fPath=activity.getFilesDir().getAbsolutePath()+"/tempCover/"+ CoverCache.Companion.toFileName(item.musicAddress);

        Glide.with(activity)
                .load(fPath)

                .into(holder.coverView);


        String musicName = item.musicName;
        String artist = item.musicArtist;

        holder.titleView.setText(musicName);
        holder.subtitleView.setText(artist);

        // The duration is treated as milliseconds: minutes come from integer division, seconds
        // from float division, and the last field is (duration / 60) % 10 truncated. For example,
        // 125000 gives 2, 5 and 3, shown as "2:5:3" without zero padding.
        float duration = item.duration;
        int minute = item.duration / 1000 / 60;
        int second = (int) ((duration / 1000) % 60);
        int mSec = (int) ((duration / 60) % 10);

        String normalDur = minute + ":" + second + ":" + mSec;
        holder.durationView.setText(normalDur);


        // This null check uses the position argument, while the lines inside read the holder's
        // adapter position.
        if (items.get(position) != null) {
            if (selectedPath.equals(((MusicFile) items.get(holder.getAdapterPosition())).musicAddress)) {
                holder.selectButton.setImageResource(R.drawable.ic_done);
                VisualUtils.logDebug(selectedPath + " ok :" + ((MusicFile) items.get(holder.getAdapterPosition())).musicAddress);
            } else {
                holder.selectButton.setImageResource(R.drawable.ic_selection_off);
            }


            holder.itemView.setOnClickListener(vv -> {
                playItem(holder,vv);

            });
            holder.selectButton.setOnClickListener(vv -> {
                toggleSelection(holder,vv);
            });


            // Shows the source app of the file, guessed from its path
            if (((MusicFile) items.get(holder.getAdapterPosition())).musicAddress.toLowerCase().contains("telegram")) {
                holder.badgeLayout.setVisibility(View.VISIBLE);
                holder.badgeIcon.setImageResource(R.drawable.ic_telegram);
                holder.badgeText.setText("تلگرام");

            } else if (((MusicFile) items.get(holder.getAdapterPosition())).musicAddress.toLowerCase().contains("whatsapp")) {
                holder.badgeLayout.setVisibility(View.VISIBLE);
                holder.badgeIcon.setImageResource(R.drawable.ic_whatsapp);
                holder.badgeText.setText("واتس اپ");

            } else if (((MusicFile) items.get(holder.getAdapterPosition())).musicAddress.toLowerCase().contains("pod cast saz")||((MusicFile) items.get(holder.getAdapterPosition())).musicAddress.toLowerCase().contains("voice recorder")) {
                holder.badgeLayout.setVisibility(View.VISIBLE);
                holder.badgeIcon.setImageResource(R.drawable.ic_graphic_equalizer);
                holder.badgeText.setText("پادکست");

            }else{

                // Holders are recycled, so hiding the badge here keeps a row from showing the
                // previous row's badge; the checks run in order, and the first substring that
                // matches the lowercased address wins.
                holder.badgeLayout.setVisibility(View.GONE);
            }


        }

        // The menu receives the item read at bind time, not at tap time.
        holder.moreButton.setOnClickListener(v -> {

            showPopupMenu(holder,item,v);

        });

    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        clickLocked=false;
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(itemView);
    }

    /**
     * An empty query restores the full list at once on the calling thread; any other query starts
     * a new thread. lastSearch is updated before that thread starts, so results from earlier
     * threads are discarded on arrival.
     */
    public void setSearchQuery(String key) {
        String search = key.toLowerCase();
        lastSearch = search;
        if (search.length() == 0) {
            items.clear();
            items.addAll(allItems);
            notifyDataSetChanged();
        } else {
            new Thread(() -> filterItems(search)).start();
        }
    }

    // Runs on a worker thread; the list is refreshed on the UI thread afterwards
    private void filterItems(String search) {
        ArrayList<MusicFile> found = new ArrayList<>();
        // Iterates over a copy of allItems. An item matches when any of the six lowercased fields
        // contains the query, and a null field throws NullPointerException on this worker thread.
        for (MusicFile item : new ArrayList<MusicFile>((ArrayList<MusicFile>) allItems)) {
            if (item.musicName.toLowerCase().contains(search) ||
                    item.musicArtist.toLowerCase().contains(search) ||
                    item.musicAddress.toLowerCase().contains(search) ||
                    item.composer.toLowerCase().contains(search) ||
                    item.album.toLowerCase().contains(search) ||
                    item.genre.toLowerCase().contains(search)) {
                found.add(item);
            }
        }
        activity.runOnUiThread(() -> {
            // A newer query changed lastSearch while this search ran, so this result is dropped.
            if (!search.equals(lastSearch)) {
                return;
            }
            items.clear();
            items.addAll(found);
            notifyChanged();
        });
    }

    /**
     * lastSearch is left unchanged, so a filter still running for it will later replace items with
     * matches from the previous list.
     */
    public void setItems(ArrayList newItems) {
        this.allItems = newItems;
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MusicAdapter.MusicViewHolder) holder, position);
    }

    /**
     * Tapping the selected row deselects it: the listener receives the old path before it is
     * cleared, and only this row's icon changes. Selecting a new row stores its path, notifies the
     * listener, and then refreshes the whole list so the previously selected row loses its check.
     */
    private void toggleSelection(MusicViewHolder holder, View v){
        if (selectedPath.equals(((MusicFile) items.get(holder.getAdapterPosition())).musicAddress)) {
            listener.onSelect(selectedPath);

            selectedPath = "";
            holder.selectButton.setImageResource(R.drawable.ic_selection_off);
        } else {

            selectedPath = ((MusicFile) items.get(holder.getAdapterPosition())).musicAddress;
            listener.onSelect(selectedPath);
            holder.selectButton.setImageResource(R.drawable.ic_done);
            notifyChanged();
        }
    }
    /**
     * Passes the address, name and artist of the item at the holder's current position.
     */
    private void playItem(MusicViewHolder holder, View v){


        listener.onPlay(
                ((MusicFile) items.get(holder.getAdapterPosition())).musicAddress,
                ((MusicFile) items.get(holder.getAdapterPosition())).musicName,
                ((MusicFile) items.get(holder.getAdapterPosition())).musicArtist
        );

    }
    /**
     * Builds two menu entries in code, one for details and one for deletion; both handlers return
     * false.
     */
    private void showPopupMenu(MusicViewHolder holder, MusicFile musicFile, View v) {

        PopupMenu popup = new PopupMenu(activity, v);

        MenuItem item1 = popup.getMenu().add("جزئیات");

        popup.getMenu().add("حذف موزیک")
                .setOnMenuItemClickListener(item -> requestDelete(holder, musicFile, item));
        item1.setOnMenuItemClickListener(item -> showDetailsDialog(holder, item));
        popup.show();

    }

    /**
     * The text view is looked up after show(), once the dialog content is in place. It shows the
     * file address of the holder's current item.
     */
    private boolean showDetailsDialog(MusicViewHolder holder, MenuItem item) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(View.inflate(activity, R.layout.dialog_details, null))
                .create();
        dialog.show();
        TextView detailsView = dialog.findViewById(R.id.tvInfo);
        detailsView.setText(((MusicFile) items.get(holder.getAbsoluteAdapterPosition())).musicAddress);
        return false;
    }
    /**
     * The permission helper reports its result through the callback, and confirmDelete acts on
     * that result.
     */
    private boolean requestDelete(MusicViewHolder holder, MusicFile musicFile, MenuItem item) {
        new FileAccessPermission(activity, true, hasPermission -> confirmDelete(holder, musicFile, hasPermission));
        return false;
    }

    /**
     * Without permission nothing further happens and no message is shown.
     */
    private void confirmDelete(MusicViewHolder holder, MusicFile musicFile, boolean hasPermission) {
        if (hasPermission) {
            new AlertDialog.Builder(activity)
                    .setTitle("آیا مطمئن هستید که میخواهید موزیک را حذف کنید؟")
                    .setPositiveButton(activity.getString(R.string.yes), (d, w) -> deleteFile(holder, musicFile, d, w))
                    .setNegativeButton(activity.getString(R.string.no), null)
                    .show();
        }
    }

    /**
     * The scan broadcast and the row removal run whether or not the delete succeeded; only the
     * snackbar depends on success.
     */
    private void deleteFile(MusicViewHolder holder, MusicFile musicFile, DialogInterface d, int which) {
        File file = new File(musicFile.musicAddress);
        boolean success = file.delete();
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        removeItem(musicFile, holder.getAbsoluteAdapterPosition());
        if (success) {
            VisualUtils.showSnackbar(holder.itemView, "با موفقیت حذف شد");
        }
    }

    private void notifyChanged() {
        notifyDataSetChanged();
    }


    /**
     * onSelect receives the new path when a row is selected and the old path when it is
     * deselected.
     */
    public interface OnItemActionListener {
        void onSelect(String item);
        void onPlay(String item,String title,String artist);
    }
}
