/*
 * Shows a fixed strip of five flare images and reports the drawable resource id of the tapped one
 * to a FlareSelectListener. The constructor builds the list starting with the "none" drawable, and
 * nothing changes its size or order later. Binding loads each drawable into a 200 by 200 preview
 * with Picasso and makes the whole row clickable.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import calrador.photog.future.ir.visualizer.R;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class FlareAdapter extends RecyclerView.Adapter {

    private final FlareSelectListener listener;
    private final ArrayList<Integer> flares;

    public interface FlareSelectListener {
        void onFlareSelected(int i);
    }

    public static final class FlareViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;

        public FlareViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View findViewById = view.findViewById(R.id.item_flare_selector_preview);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.i…m_flare_selector_preview)");
            this.thumbnail = (ImageView) findViewById;
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }
    }

    public FlareAdapter(FlareSelectListener event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.listener = event;
        // Position 0 holds R.drawable.none, so choosing the first row passes that id, while
        // positions 1 to 4 map to flare1 to flare4.
        this.flares = CollectionsKt.arrayListOf(Integer.valueOf(R.drawable.none), Integer.valueOf(R.drawable.flare1), Integer.valueOf(R.drawable.flare2), Integer.valueOf(R.drawable.flare3), Integer.valueOf(R.drawable.flare4));
    }

    /**
     * Reads the id at the holder's position when the tap happens and unboxes it for the listener.
     */
    private static final void onFlareClick(FlareAdapter this$0, FlareViewHolder holder, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        FlareSelectListener flareSelectListener = this$0.listener;
        Object obj = this$0.flares.get(holder.getAbsoluteAdapterPosition());
        Intrinsics.checkNotNullExpressionValue(obj, "flareArray[holder.absoluteAdapterPosition]");
        flareSelectListener.onFlareSelected(((Number) obj).intValue());
    }

    public void bindFlare(FlareViewHolder flareViewHolder, int position) {
        Intrinsics.checkNotNullParameter(flareViewHolder, "holder");
        // Reads the drawable id by the holder's absolute position, and resize(200, 200) sets the
        // decoded bitmap to that fixed size for the preview.
        Picasso.get().load(flares.get(flareViewHolder.getAbsoluteAdapterPosition()).intValue()).resize(200, 200).into(flareViewHolder.getThumbnail());
        // The listener is set on itemView, so a tap anywhere in the row selects the flare.
        flareViewHolder.itemView.setOnClickListener((view) -> onFlareClick(this, flareViewHolder, view));
    }

    @Override
    public FlareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flare_selector, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf…_selector, parent, false)");
        return new FlareViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return flares.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFlare((FlareViewHolder) viewHolder, i);
    }
}
