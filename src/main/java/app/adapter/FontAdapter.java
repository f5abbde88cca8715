/*
 * Lists fonts by name so the user can pick one, passing a Typeface to a FontSelectListener. Each
 * row shows a sample text and the font's file name with .ttf or .otf removed. Fonts of type 0 are
 * loaded from the assets folder "typefaces/" and applied to both texts; a row of any other type
 * reports a null typeface when tapped. setListener must be called before any row is tapped.
 */
package app.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.text.StringsKt;

import java.util.ArrayList;

import app.model.FontItem;
import calrador.photog.future.ir.visualizer.R;
import kotlin.jvm.internal.Intrinsics;

public final class FontAdapter extends RecyclerView.Adapter {

    private final ArrayList<FontItem> fonts;

    /**
     * Set only through setListener and null until then. A tap while it is still null throws from
     * the not-null check in onFontClick.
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
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.font_sampletx);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.font_sampletx)");
            this.sampleText = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.fonttx2);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.fonttx2)");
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
        Intrinsics.checkNotNullParameter(fArray, "FontMembers");
        this.fonts = fArray;
    }

    /**
     * Passes the typeface captured at bind time, which is null for any font whose type is not 0.
     */
    private static final void onFontClick(FontAdapter this$0, Typeface finalTypeface, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        FontSelectListener fontSelectListener = this$0.listener;
        Intrinsics.checkNotNull(fontSelectListener);
        fontSelectListener.onTypefaceSelected(finalTypeface);
    }

    public void bindFont(FontViewHolder fontViewHolder, int position) {
        Intrinsics.checkNotNullParameter(fontViewHolder, "holder");
        // Takes the item from getAdapterPosition at bind time; the position argument is not used.
        Object obj = this.fonts.get(fontViewHolder.getAdapterPosition());
        Intrinsics.checkNotNullExpressionValue(obj, "FontMembers[holder.adapterPosition]");
        FontItem fontItem = (FontItem) obj;
        Typeface finalTypeface = null;
        // Only type 0 fonts are loaded from the bundled assets
        if (this.fonts.get(fontViewHolder.getAdapterPosition()).type == 0) {
            // Builds a new Typeface from the asset file on every bind. The path is "typefaces/"
            // plus the stored file name, so "Sample.ttf" loads "typefaces/Sample.ttf".
            Typeface createFromAsset = Typeface.createFromAsset(fontViewHolder.itemView.getContext().getAssets(), "typefaces/" + fontItem.fontName);
            fontViewHolder.getSampleText().setTypeface(createFromAsset);
            fontViewHolder.getNameText().setTypeface(createFromAsset);
            finalTypeface = createFromAsset;
        }
        TextView nameText = fontViewHolder.getNameText();
        String str = fontItem.fontName;
        Intrinsics.checkNotNullExpressionValue(str, "f.fontName");
        // Removes ".ttf" and then ".otf" wherever they appear, matching case exactly, so
        // "Sample.ttf" is shown as "Sample".
        nameText.setText(StringsKt.replace(StringsKt.replace(str, ".ttf", "", false), ".otf", "", false));
        // Copied into a final local so the anonymous listener can capture it.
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
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_view, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf…font_view, parent, false)");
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
