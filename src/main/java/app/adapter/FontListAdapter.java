/*
 * Lists fonts for selection. Each row previews a word in that font and shows the file name without
 * its .ttf or .otf suffix. Contents arrive through updateList, which diffs the new list against
 * the current one by font name and sends only the row changes to RecyclerView. Taps go to the
 * public listener field, which must be set before any row is bound, because bindFont reads it
 * through getListener.
 */
package app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

import app.model.FontItem;
import calrador.photog.future.ir.visualizer.R;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class FontListAdapter extends RecyclerView.Adapter {
    public interface FontClickListener {
        void onItemClick(FontItem fontItem);
    }
    /**
     * Owned by the adapter. updateList clears and refills this same list and never replaces it.
     */
    private List<FontItem> fonts;

    public FontListAdapter() {
        this.fonts = new ArrayList();
    }

    // Throws when the listener has not been set yet
    public final FontClickListener getListener() {
        FontClickListener fontClickListener = this.listener;
        if (fontClickListener != null) {
            return fontClickListener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onClickListener");
        return null;
    }


    /**
     * Passes the listener to the holder at bind time, so a listener set later reaches only rows
     * bound after that.
     */
    public void bindFont(FontItemViewHolder fontItemViewHolder, int position) {
        Intrinsics.checkNotNullParameter(fontItemViewHolder, "holder");
        fontItemViewHolder.bind(fonts.get(position), getListener());
    }

    @Override
    public FontItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_selector, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context)\n   …_selector, parent, false)");
        return new FontItemViewHolder(inflate);
    }

    /**
     * Old entries are indexed by ite1 and new ones by ite2. Both checks compare only fontName, so
     * an item whose other fields changed counts as unchanged and its row is not rebound.
     */
    public static final class FontDiffCallback extends DiffUtil.Callback {
        private List<FontItem> newList;
        private List<FontItem> oldList;

        public FontDiffCallback(List<FontItem> newList2, List<FontItem> oldList2) {
            Intrinsics.checkNotNullParameter(newList2, "newList");
            Intrinsics.checkNotNullParameter(oldList2, "oldList");
            this.newList = newList2;
            this.oldList = oldList2;
        }

        @Override
        public boolean areItemsTheSame(int ite1, int ite2) {
            return Intrinsics.areEqual(newList.get(ite2).fontName, ((FontItem) oldList.get(ite1)).fontName);
        }

        @Override
        public boolean areContentsTheSame(int ite1, int ite2) {
            return Intrinsics.areEqual(newList.get(ite2).fontName, ((FontItem) oldList.get(ite1)).fontName);
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }

    public static final class FontItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView previewText;

        public FontItemViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.previewText = (TextView) itemView.findViewById(R.id.txt_item_font_preview);
            this.nameText = (TextView) itemView.findViewById(R.id.txt_item_font_name);
        }

        private static final void bind$notifyItemClick(FontClickListener onClickListener, FontItem item, View it) {
            Intrinsics.checkNotNullParameter(onClickListener, "$onClickListener");
            Intrinsics.checkNotNullParameter(item, "$item");
            onClickListener.onItemClick(item);
        }

        /**
         * Creates the Typeface from the asset on every bind. The preview shows the Persian sample
         * word when language is "fa" and "Test" otherwise, and language must not be null, since
         * equals is called on it.
         */
        public final void bind(FontItem item, FontClickListener onClickListener) {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
            View itemView = this.itemView;
            Typeface createFromAsset = Typeface.createFromAsset(itemView.getContext().getAssets(), "typefaces/" + item.fontName);
            this.previewText.setTypeface(createFromAsset);
            if (item.language.equals("fa")) {
                this.previewText.setText("نمونه");
            } else {
                this.previewText.setText("Test");
            }
            this.nameText.setText(StringsKt.replace(StringsKt.replace(item.fontName, ".ttf", "", false), ".otf", "", false));
            // Captures this item and listener, replacing any click listener left from the holder's
            // previous item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontItemViewHolder.bind$notifyItemClick(onClickListener, item, view);
                }
            });
        }
    }

    /**
     * The diff is computed before fonts is cleared, because the callback holds this same list as
     * its old list and would otherwise see it empty. For example, going from [A, B] to [B, C]
     * removes A, inserts C and keeps B. Updates are dispatched after the refill so that the binds
     * RecyclerView triggers read the new contents.
     */
    public final void updateList(List<FontItem> newList) {
        Intrinsics.checkNotNullParameter(newList, "newList");
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FontDiffCallback(CollectionsKt.toMutableList(newList), this.fonts));
        Intrinsics.checkNotNullExpressionValue(diffResult, "calculateDiff(DiffUtilCa…utableList(), this.list))");
        this.fonts.clear();
        this.fonts.addAll(newList);
        diffResult.dispatchUpdatesTo(this);
    }
    /**
     * Public and null until assigned; bindFont reads it through getListener.
     */
    public FontClickListener listener;

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFont((FontItemViewHolder) viewHolder, i);
    }
}
