/*
 * Shows sticker images from file paths loaded through Glide and reports taps and deletions to an
 * OnStickerClickListener. New lists arrive through updateItems, which diffs them against the
 * current items with StickerDiffCallback and dispatches only the resulting change notifications.
 * Stickers whose path contains "insertByUser" show a remove button; it deletes the file and passes
 * the sticker's index to onDelete, and taking the item out of the list is left to the listener.
 * The listener must be set before any row is bound, because getOnClickListener throws otherwise.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.Dimens;
import app.model.StickerItem;
import app.videoencoder.VisualUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import calrador.photog.future.ir.visualizer.R;

import kotlin.jvm.internal.Intrinsics;

public final class StickerAdapter extends RecyclerView.Adapter {
   /**
    * Owned by the adapter; updateItems replaces its contents in place rather than swapping the
    * reference.
    */
   private List<StickerItem> items = new ArrayList<>();

   public OnStickerClickListener listener;





   public interface OnStickerClickListener {
      void onItemClick(StickerItem stickerItem, int position);
      void onDelete(StickerItem stickerItem, int position);
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   /**
    * The listener is fetched on every bind, so a missing listener fails at bind time.
    */
   public void onBindViewHolder(StickerViewHolder holder, int position) {
      holder.bind(items.get(position), getOnClickListener(), this);
   }

   public OnStickerClickListener getOnClickListener() {
      OnStickerClickListener onStickerClickListener = this.listener;
      if (onStickerClickListener != null) {
         return onStickerClickListener;
      }

      // Fails when the listener was never set
      Intrinsics.throwUninitializedPropertyAccessException("onClickListener");
      // Not reached, because the call above always throws.
      return null;
   }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_selection, parent, false);


       return new StickerViewHolder(view);

    }


   public static final class StickerViewHolder extends RecyclerView.ViewHolder {
      private final ImageView imageView;
      private final ImageView removeButton;
      public StickerViewHolder(View itemView) {
         super(itemView);
         View findViewById = itemView.findViewById(R.id.img_item);
         this.imageView = (ImageView) findViewById;


         View findViewById2 = itemView.findViewById(R.id.remove_sticker_item);
         this.removeButton = (ImageView) findViewById2;


      }

      public final void bind(StickerItem item, OnStickerClickListener onClickListener, StickerAdapter adapter) {
         View itemView = this.itemView;
         ((RequestBuilder) Glide.with(itemView.getContext())
                 .load(item.getPath())
                 .override(Dimens.dpToPx(200))).into(this.imageView);
          // The position is read when the tap happens, so it follows the item if it has moved
          // since binding.
          this.itemView.setOnClickListener((View v) -> onItemTapped(onClickListener,item,this,v));
         VisualUtils.logDebug(item.getPath()+" ");


         // Only stickers added by the user can be removed
         if (kotlin.text.StringsKt.contains(item.getPath(),"insertByUser", false)){
            removeButton.setVisibility(View.VISIBLE);
         } else {
            removeButton.setVisibility(View.GONE);
         }

         // The file is deleted before onDelete runs, and the result of the delete is ignored.
         removeButton.setOnClickListener((View v) -> onRemoveClicked(item,adapter,onClickListener,v));

      }
   }



   public final void setOnClickListener(OnStickerClickListener onStickerClickListener) {
      this.listener = onStickerClickListener;
   }

   /**
    * The diff has to be computed before items is cleared, because items serves as the old list;
    * clearing it first would make every row look new. The new list is passed as a copy.
    */
   public final void updateItems(List<StickerItem> list) {
      DiffUtil.DiffResult calculateDiff = DiffUtil.calculateDiff(new StickerDiffCallback(CollectionsKt.toMutableList(list), items));
      items.clear();
      items.addAll(list);
      calculateDiff.dispatchUpdatesTo(this);


   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      onBindViewHolder((StickerViewHolder) holder, position);
   }



   /**
    * Items are matched by id and their contents by path, both compared with null-safe equality.
    */
   public static final class StickerDiffCallback extends DiffUtil.Callback {
      private  List<StickerItem> newList;
      private List<StickerItem>oldList;
      @Override
      public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
         return Intrinsics.areEqual(newList.get(newItemPosition).getPath(), oldList.get(oldItemPosition).getPath());
      }

      @Override
      public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
         return Intrinsics.areEqual(newList.get(newItemPosition).getId(), oldList.get(oldItemPosition).getId());
      }

      public StickerDiffCallback(List<StickerItem> newList,List<StickerItem> oldList) {
         this.newList = newList;
         this.oldList = oldList;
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

   private static final void onItemTapped(OnStickerClickListener onClickListener, StickerItem item, StickerViewHolder this$0, View view) {
      onClickListener.onItemClick(item,this$0.getAbsoluteAdapterPosition());
   }

   private static final void onRemoveClicked(StickerItem item, StickerAdapter adapter, OnStickerClickListener onClickListener, View view) {
      File file = new File(item.getPath());
      file.delete();


      // indexOf uses StickerItem equality and yields -1 if the item is no longer in the list.
      onClickListener.onDelete(item,getItems(adapter).indexOf(item));
   }

   public static final List getItems(StickerAdapter $this) {
      return $this.items;
   }
}
