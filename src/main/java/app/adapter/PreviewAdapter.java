/*
 * Shows preview thumbnails from each PreviewItem's resource id and reports the tapped item to a
 * PreviewClickListener. The list starts empty and changes only through updateList, which diffs the
 * new items against the current ones and dispatches the row changes. A listener must be set before
 * rows are bound, because bindItem reads it through getListener. Glide loads each item's resource
 * id into a ShapeableImageView.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

import app.model.PreviewItem;
import calrador.photog.future.ir.visualizer.R;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewAdapter extends RecyclerView.Adapter {

    /**
     * Holds the same list object for the adapter's whole life; updateList refills it in place.
     */
    private List<PreviewItem> items;

    public interface PreviewClickListener {
        void onItemClick(PreviewItem item);
    }

    public static final class PreviewViewHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView thumbnail;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.thumbnail = (ShapeableImageView) itemView.findViewById(R.id.item_preview_thumbnail);
        }

        private static final void bind$notifyItemClick(PreviewClickListener onClickListener, PreviewItem item, View v) {
            Intrinsics.checkNotNullParameter(onClickListener, "$onClickListener");
            Intrinsics.checkNotNullParameter(item, "$item");
            onClickListener.onItemClick(item);
        }

        /**
         * Sets the click listener before starting the image load. It replaces any listener left
         * from the holder's previous item.
         */
        public final void bind(PreviewItem item, PreviewClickListener onClickListener) {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
            View itemView = this.itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    PreviewViewHolder.bind$notifyItemClick(onClickListener, item, view);
                }
            });
            // Glide loads the resource id into the thumbnail, and the request follows the
            // lifecycle of the row's context.
            Glide.with(itemView.getContext()).load(item.resourceId()).into(this.thumbnail);
        }
    }

    public PreviewAdapter() {
        this.items = new ArrayList();
    }

    // Throws when the listener has not been set yet
    public final PreviewClickListener getListener() {
        PreviewClickListener previewClickListener = this.listener;
        if (previewClickListener != null) {
            return previewClickListener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onClickListener");
        return null;
    }


    /**
     * Binds by the position argument that RecyclerView passes.
     */
    public void bindItem(PreviewViewHolder previewViewHolder, int position) {
        Intrinsics.checkNotNullParameter(previewViewHolder, "holder");
        previewViewHolder.bind(items.get(position), getListener());
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context)\n   …e_preview, parent, false)");
        return new PreviewViewHolder(inflate);
    }

    /**
     * Old entries are indexed by ite1 and new ones by ite2. areItemsTheSame compares resource ids with
     * ==, and areContentsTheSame compares names.
     */
    public static final class PreviewDiffCallback extends DiffUtil.Callback {
        /**
         * These are raw List types, and each element is cast to PreviewItem when read, so a list
         * holding any other type fails with a ClassCastException during the diff.
         */
        private List newList;
        private List oldList;

        public PreviewDiffCallback(List newList2, List oldList2) {
            Intrinsics.checkNotNullParameter(newList2, "newList");
            Intrinsics.checkNotNullParameter(oldList2, "oldList");
            this.newList = newList2;
            this.oldList = oldList2;
        }
        @Override
        public boolean areItemsTheSame(int ite1, int ite2) {
            // With equal ids, the name check then decides whether the row is rebound: a renamed
            // item stays in place and is rebound. An item with a different id counts as a removal
            // plus an insertion.
            return ((PreviewItem) this.newList.get(ite2)).resourceId() == ((PreviewItem) this.oldList.get(ite1)).resourceId();
        }
        @Override
        public boolean areContentsTheSame(int ite1, int ite2) {
            return Intrinsics.areEqual(((PreviewItem) this.newList.get(ite2)).name(), ((PreviewItem) this.oldList.get(ite1)).name());
        }
        @Override
        public int getNewListSize() {
            return this.newList.size();
        }
        @Override
        public int getOldListSize() {
            return this.oldList.size();
        }
    }

    public final void setListener(PreviewClickListener previewClickListener) {
        // Rejects null here, but a direct write to the public field skips this check.
        Intrinsics.checkNotNullParameter(previewClickListener, "<set-?>");
        this.listener = previewClickListener;
    }

    /**
     * The diff is computed before items is cleared, because the callback's old list is this same
     * object. Dispatching after the refill lets the follow-up binds read the new items.
     */
    public final void updateList(List<PreviewItem> newList) {
        Intrinsics.checkNotNullParameter(newList, "newList");
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PreviewDiffCallback(CollectionsKt.toMutableList(newList), this.items));
        Intrinsics.checkNotNullExpressionValue(diffResult, "calculateDiff(DiffUtilCa…utableList(), this.list))");
        this.items.clear();
        this.items.addAll(newList);
        diffResult.dispatchUpdatesTo(this);
    }

    public PreviewClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((PreviewViewHolder) viewHolder, i);
    }
}
