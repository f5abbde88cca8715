package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import o8.n_2;

import z8.k_2;

/**
 * Adapter for a fixed list of flare drawables. Selecting a row reports the drawable resource id,
 * not the row position.
 */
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
            k_2.f(view, "view");
            View findViewById = view.findViewById(R.id.item_flare_selector_preview);
            k_2.e(findViewById, "view.findViewById(R.id.i…m_flare_selector_preview)");
            this.thumbnail = (ImageView) findViewById;
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }
    }

    public FlareAdapter(FlareSelectListener event) {
        k_2.f(event, "event");
        this.listener = event;
        // The list is fixed when the adapter is built. The first entry is R.drawable.none, so
        // choosing position 0 reports that id.
        this.flares = n_2.e(Integer.valueOf(R.drawable.none), Integer.valueOf(R.drawable.flare1), Integer.valueOf(R.drawable.flare2), Integer.valueOf(R.drawable.flare3), Integer.valueOf(R.drawable.flare4));
    }

    /**
     * The id is looked up when the click happens, from the holder's current absolute position, so
     * it follows the row even if the row moved after binding.
     */
    private static final void onFlareClick(FlareAdapter this$0, FlareViewHolder holder, View v) {
        k_2.f(this$0, "this$0");
        k_2.f(holder, "$holder");
        FlareSelectListener flareSelectListener = this$0.listener;
        Object obj = this$0.flares.get(holder.getAbsoluteAdapterPosition());
        k_2.e(obj, "flareArray[holder.absoluteAdapterPosition]");
        flareSelectListener.onFlareSelected(((Number) obj).intValue());
    }

    public void bindFlare(FlareViewHolder flareViewHolder, int position) {
        k_2.f(flareViewHolder, "holder");
        Picasso.get().load(flares.get(flareViewHolder.getAbsoluteAdapterPosition()).intValue()).f(200, 200).into(flareViewHolder.getThumbnail());
        // The whole row is clickable. Its listener is replaced on each bind because holders are
        // recycled.
        flareViewHolder.itemView.setOnClickListener((view) -> onFlareClick(this, flareViewHolder, view));
    }

    @Override
    public FlareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        k_2.f(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flare_selector, parent, false);
        k_2.e(inflate, "from(parent.context).inf…_selector, parent, false)");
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
