/*
 * Shows a list of background names as image thumbnails and reports which name was tapped. Binding
 * loads each name from the background folder of the app assets through Glide. Each row's click
 * handler looks the name up again by the holder's current adapter position before handing it to
 * the listener.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    /**
     * This is the caller's list itself, not a copy. Its elements must be Strings because clicks
     * cast them.
     */
    private ArrayList items;
    private OnBackgroundClickListener listener;
    private Context context;

    public interface OnBackgroundClickListener {
        void onBackgroundClick(String item);
    }

    public BackgroundAdapter(ArrayList list, Context cn, OnBackgroundClickListener onclick) {
        this.items = list;
        this.context = cn;
        this.listener = onclick;
    }

    public final class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(2131362369);
        }

        public final ImageView getImage() {
            return image;
        }
    }

    private void onItemClicked(BackgroundViewHolder holder, View v) {
        int p = holder.getAdapterPosition();
        this.listener.onBackgroundClick((String) this.items.get(p));
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        Glide.with(this.context).load(Uri.parse("file:///android_asset/background/" + this.items.get(holder.getAdapterPosition()))).centerCrop().override(400).into(holder.getImage());
        // A new click handler is set on every bind, replacing the one left on a recycled row view.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @Override
    public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558499, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
