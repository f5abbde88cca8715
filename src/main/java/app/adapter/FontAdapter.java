package app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import g9.f_2;

import java.util.ArrayList;

import app.model.FontItem;
import z8.k_2;

/**
 * Lists the fonts in the given list. A tap passes that row's typeface to the listener set through
 * setListener.
 */
public final class FontAdapter extends RecyclerView.Adapter {

    private final ArrayList<FontItem> fonts;

    /**
     * Null until setListener is called. The click handler uses it with no null fallback, so it has
     * to be set before any row can be tapped.
     */
    private FontSelectListener listener;

    public interface FontSelectListener {
        void onTypefaceSelected(Typeface typeface);
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView sampleText;
        private TextView nameText;

        public FontViewHolder(View itemView) {
            super(itemView);
            k_2.f(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.font_sampletx);
            k_2.e(findViewById, "itemView.findViewById(R.id.font_sampletx)");
            this.sampleText = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.fonttx2);
            k_2.e(findViewById2, "itemView.findViewById(R.id.fonttx2)");
            this.nameText = (TextView) findViewById2;
        }

        public final TextView getSampleText() {
            return this.sampleText;
        }

        public final TextView getNameText() {
            return this.nameText;
        }
    }

    public FontAdapter(ArrayList<FontItem> fArray) {
        k_2.f(fArray, "FontMembers");
        this.fonts = fArray;
    }

    private static final void onFontClick(FontAdapter this$0, Typeface finalTypeface, View v) {
        k_2.f(this$0, "this$0");
        FontSelectListener fontSelectListener = this$0.listener;
        k_2.c(fontSelectListener);
        fontSelectListener.onTypefaceSelected(finalTypeface);
    }

    public void bindFont(FontViewHolder fontViewHolder, int position) {
        k_2.f(fontViewHolder, "holder");
        // Uses the holder's current adapter position. The position argument is ignored.
        Object obj = this.fonts.get(fontViewHolder.getAdapterPosition());
        k_2.e(obj, "FontMembers[holder.adapterPosition]");
        FontItem fontItem = (FontItem) obj;
        // Stays null for fonts whose type is not 0, so tapping such a row passes null to the
        // listener.
        Typeface finalTypeface = null;
        // Only type 0 fonts are loaded from the bundled assets
        if (this.fonts.get(fontViewHolder.getAdapterPosition()).type == 0) {
            // A new Typeface is created from the asset file on every bind. The named file must
            // exist under typefaces/ in the assets, or createFromAsset throws.
            Typeface createFromAsset = Typeface.createFromAsset(fontViewHolder.itemView.getContext().getAssets(), "typefaces/" + fontItem.fontName);
            fontViewHolder.getSampleText().setTypeface(createFromAsset);
            fontViewHolder.getNameText().setTypeface(createFromAsset);
            finalTypeface = createFromAsset;
        }
        TextView nameText = fontViewHolder.getNameText();
        String str = fontItem.fontName;
        k_2.e(str, "f.fontName");
        nameText.setText(f_2.r(f_2.r(str, ".ttf", "", false, 4, null), ".otf", "", false, 4, null));
        // Copied to a final local so the anonymous click listener can capture it.
        final Typeface clickTypeface = finalTypeface;
        fontViewHolder.itemView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontAdapter.onFontClick(FontAdapter.this, clickTypeface, view);
            }
        }));
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        k_2.f(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_view, parent, false);
        k_2.e(inflate, "from(parent.context).inf…font_view, parent, false)");
        return new FontViewHolder(inflate);
    }
    public final void setListener(FontSelectListener fontSelectListener) {
        this.listener = fontSelectListener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFont((FontViewHolder) viewHolder, i);
    }
}
