/*
 * Lists ShopItem entries from ThemeCatalog, each with an image, title, status badge and dimensions
 * label. The constructor loads the full catalog, and setCategory swaps in a filtered list and
 * redraws every row. The PurchaseStore given to setPurchases is checked on each bind, so purchase
 * state only shows once a row rebinds. removeByKey and removeByKeyAt leave the list unchanged and
 * only call notifyItemChanged on rows whose sku equals the key, which forces that rebind. Taps
 * pass the item at the holder's current binding position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.billing.PurchaseStore;

import app.model.ShopItem;

import app.videoencoder.ThemeCatalog;

import calrador.photog.future.ir.visualizer.R;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ItemViewHolder> {

    private final TemplateAdapter.OnItemClickListener listener;
    Context context;
    ArrayList items = null;
    /**
     * Stays null until setPurchases is called, and while it is null, binding skips the purchase
     * check.
     */
    PurchaseStore ps;

    public void setPurchases(PurchaseStore ps) {
        this.ps = ps;
    }

    public TemplateAdapter(Context context, OnItemClickListener l) {
        this.items = new ThemeCatalog().buildThemes(context);
        this.listener = l;
        this.context = context;
    }

    public void setCategory(int newCategory) {
        // A fresh list replaces the old one, so any position may now hold a different item and the
        // whole set is redrawn.
        this.items = new ThemeCatalog().filterThemes(context, newCategory);
        notifyDataSetChanged();
    }

    // --- Click listener ---
    private void onItemClicked(ItemViewHolder holder, View v) {
        listener.onItemClick((ShopItem) items.get(holder.getBindingAdapterPosition()));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maintheme, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * A null key matches nothing, nor does an item without a sku (one the store does not sell).
     */
    public void removeByKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            ShopItem t = (ShopItem) items.get(i);
            if (t.sku != null && t.sku.equals(key)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Uses the same matching as removeByKey, and every row with the key is refreshed, so duplicate
     * skus all rebind.
     */
    public void removeByKeyAt(String key) {
        for (int i = 0; i < items.size(); i++) {
            ShopItem t = (ShopItem) items.get(i);
            if (t.sku != null && t.sku.equals(key)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Reads the item at the holder's binding position rather than the position argument, which
     * goes unused.
     */
    public void bindItem(TemplateAdapter.ItemViewHolder holder, int position) {
        Glide.with(holder.image.getContext())
                .load(((ShopItem) items.get(holder.getBindingAdapterPosition())).imageRes)
                .override(500, 500)
                .into(holder.image);

        ShopItem item = (ShopItem) items.get(holder.getBindingAdapterPosition());

        // بیشفرض: نمایش "رایگان با تبلیغات"
        holder.badge.setText("رایگان با تبلیغات");
        // Text and colour are reset here on every bind because holders are recycled and would
        // otherwise keep the previous item's badge.
        holder.badge.setBackgroundColor(
                Color.parseColor("#E8FF6F00") // نارنجی
        );

        // Neither flag set hides the badge. Premium with freeWithTag and without rewardAdRequired turns
        // green. Premium without rewardAdRequired or freeWithTag turns red. Every other combination
        // keeps the orange default.
        if (item.rewardAdRequired || item.premium) {
            holder.badge.setVisibility(View.VISIBLE);

            if (item.premium && item.freeWithTag) {
                holder.badge.setVisibility(View.VISIBLE);

                if (item.premium && !item.rewardAdRequired) {
                    holder.badge.setText("رایگان با تگ");
                    holder.badge.setBackgroundColor(
                            Color.parseColor("#FF4CAF50")
                    );
                }

            } else if (item.premium && !item.rewardAdRequired) {
                holder.badge.setText("غیررایگان\uD83D\uDCB2");
                holder.badge.setBackgroundColor(
                        Color.parseColor("#FFD60707")
                );

            }

        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // A purchased item overrides any other badge
        if (ps != null && ps.isPurchased(((ShopItem) items.get(holder.getBindingAdapterPosition())).sku)) {
            holder.badge.setText("خریده شده ✔");
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setBackgroundColor(Color.parseColor("#E8048C00")); // سبز
            ((ShopItem) items.get(holder.getBindingAdapterPosition())).hidden = true;
        }

        // Reset to white on each bind because the fallback branch below turns it yellow, which a
        // recycled holder would otherwise carry over.
        holder.dimensionsLabel.setTextColor(Color.WHITE);

        String dimensionsText;
        // Codes 1 to 4 each pick a fixed label, and any other value, zero or negative included,
        // falls to the last branch with yellow text.
        if (item.aspectRatio == 2) {
            dimensionsText = "ابعاد 16 در 9 افقی";
        } else if (item.aspectRatio == 1) {
            dimensionsText = "ابعاد 1 در 1";
        } else if (item.aspectRatio == 4) {
            dimensionsText = "ابعاد 5 در 4";
        } else if (item.aspectRatio == 3) {
            dimensionsText = "ابعاد 16 در 9 عمودی";
        }else {
            dimensionsText = "ابعاد مختلف";
            holder.dimensionsLabel.setTextColor(Color.YELLOW);
        }
        holder.dimensionsLabel.setText(dimensionsText);
        holder.title.setText(((ShopItem) items.get(holder.getBindingAdapterPosition())).title);
        // Set again on each bind, and the handler looks the item up when tapped, not when bound.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // --- ViewHolder ---
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView dimensionsLabel;
        TextView badge;


        /**
         * Views are looked up once here and reused for every item the holder later shows.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.song_image);
            title = itemView.findViewById(R.id.song_title);
            dimensionsLabel = itemView.findViewById(R.id.dimensions_label);
            badge = itemView.findViewById(R.id.badge);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ShopItem item);
    }
}
