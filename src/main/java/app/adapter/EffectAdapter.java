/*
 * Binds a list of SettingItem objects into three kinds of row: a seek bar for numeric values, a
 * color bar with a picker dialog for ColorItem values, and a nested font list with a two-button
 * language toggle for FontItem values. getItemViewType picks the kind from the runtime class of
 * each item's value, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends
 * the holder to one bind method. Every edit is written straight back into the SettingItem through
 * setValue, and the row's label is refreshed. The language-filtered font lists are built once from
 * MainVisualizer.fontList and cached, and a single FontListAdapter is shared by every font row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ColorPickerDialog;
import app.model.FontItem;
import app.settings.SettingItem;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;

import java.util.ArrayList;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

/**
 * Lists SettingItems. The row type depends on the class of setting.value: ColorItem gives 1 (color
 * row), FontItem gives 4 (font list with language toggle), anything else gives 0 (seek bar).
 */
public class EffectAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of SettingItem; each element is cast on use, so any other element type throws
     * ClassCastException in getItemViewType or binding.
     */
    ArrayList items;
    /**
     * Created on the first font-row bind and kept for the adapter's lifetime; onLanguageChecked
     * relies on it already existing, which holds because the toggle listener is only attached
     * after it is created.
     */
    FontListAdapter toggleAdapter;
    /**
     * Caches for filterByLang("fa") and filterByLang("en"), filled on first need and never
     * rebuilt, so later changes to MainVisualizer.fontList are not reflected.
     */
    ArrayList faList;

    ArrayList enList;

    public EffectAdapter(ArrayList items) {

        this.items = items;


    }

    public static class SeekViewHolder extends RecyclerView.ViewHolder {


        SeekBar seekBar;
        TextView valueText;


        public SeekViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.seek);
            valueText = itemView.findViewById(R.id.tv);


        }
    }

    public static class ToggleViewHolder extends RecyclerView.ViewHolder {


        SingleSelectToggleGroup toggleGroup;
        RecyclerView nestedList;


        public ToggleViewHolder(View itemView) {
            super(itemView);
            toggleGroup = itemView.findViewById(R.id.toggle);
            nestedList = itemView.findViewById(R.id.list);


        }
    }

    /**
     * Takes the red, green and blue bytes of a packed ARGB int and ignores alpha; for example
     * 0xFF3366CC gives "RGB(51, 102, 204)".
     */
    public static String formatRgb(int num) {
        int r = (num >> 16 & 0xFF);
        int g = (num >> 8 & 0xFF);
        int b = (num & 0xFF);
        return String.format("RGB(%d, %d, %d)", r, g, b);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {


        ColorSeekBar colorBar;
        TextView valueText;
        ImageView colorPreview;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorBar = itemView.findViewById(R.id.cp);
            colorPreview = itemView.findViewById(R.id.colorPreview);
            valueText = itemView.findViewById(R.id.tv);


        }
    }

    /**
     * Keeps the fonts whose language equals lang exactly (case-sensitive) and returns them in a
     * new list in their original order; an element that is not a FontItem throws
     * ClassCastException.
     */
    private ArrayList filterByLang(String lang) {
        ArrayList filtered = new ArrayList();
        for (FontItem eo : (ArrayList<FontItem>) MainVisualizer.fontList) {


            if (eo.language.equals(lang)) {
                filtered.add(eo);
            }
        }
        return filtered;
    }

    /**
     * Points the shared font adapter at the cached list for the chosen button; any other id, such
     * as the one reported when nothing is checked, leaves the shown list unchanged.
     */
    private void onLanguageChecked(SingleSelectToggleGroup group, int checkedId) {


        if (checkedId == R.id.rFa) {

            if (faList == null)
                faList = filterByLang("fa");
            toggleAdapter.updateList(faList);

        } else if (checkedId == R.id.rEn) {

            if (enList == null)

                enList = filterByLang("en");

            toggleAdapter.updateList(enList);


        }

    }

    /**
     * Both the dialog and the color bar store a fresh ColorItem rather than changing the existing
     * one, then show the title followed by the RGB text. The setting is looked up once at bind
     * time, so both listeners keep writing to that row's setting until the holder is bound again.
     */
    public void bindColorItem(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder cgh = (ColorViewHolder) holder;
        SettingItem setting = ((SettingItem) items.get(cgh.getAbsoluteAdapterPosition()));


        // At bind time only the title is shown; the RGB suffix appears after the first color
        // change.
        cgh.valueText.setText(setting.title);
        cgh.colorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ColorPickerDialog.Builder(cgh.itemView.getContext())
                        .setCancelable(true)
                        .build()
                        .show(new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int colorId) {

                                SettingItem.ColorItem ci = new SettingItem.ColorItem();
                                ci.color = colorId;
                                setting.setValue(ci);

                                cgh.valueText.setText(setting.title + " :" + formatRgb(ci.color));

                            }
                        });
            }
        });


        cgh.colorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {

                SettingItem.ColorItem ci = new SettingItem.ColorItem();

                ci.color = color;
                setting.setValue(ci);

                cgh.valueText.setText(setting.title + " :" + formatRgb(ci.color));


            }
        });


    }

    /**
     * Only the first bind creates the shared adapter, loads the "fa" list and sets the click
     * listener. That listener captures the setting of that first bound row, so font clicks from
     * any later font row are also written into that same setting.
     */
    public void bindToggleItem(ToggleViewHolder thg) {

        SettingItem setting = ((SettingItem) items.get(thg.getAbsoluteAdapterPosition()));


        if (toggleAdapter == null) {
            toggleAdapter = new FontListAdapter();


            if (faList == null)
                faList = filterByLang("fa");


            toggleAdapter.updateList(faList);


            toggleAdapter.listener = new FontListAdapter.FontClickListener() {
                @Override
                public void onItemClick(FontItem item) {

                    setting.setValue(item);
                }
            };
        }

        thg.nestedList.setAdapter(toggleAdapter);
        // The toggle's checked state is not set here, so the nested list shows whatever the shared
        // adapter last received, whichever button looks checked.
        thg.toggleGroup.setOnCheckedChangeListener((group, checkedId) -> onLanguageChecked(group, checkedId));
    }

    /**
     * The bar runs from 0 to max - min and is offset by min, while the label shows getValue() /
     * divisor. For example, with min 10, max 110 and value 60, the progress is 50 of 100, and
     * dragging to 75 stores 85.
     */
    public void bindSeekItem(RecyclerView.ViewHolder holder, int position) {

        SeekViewHolder sgh = (SeekViewHolder) holder;

        SettingItem setting = ((SettingItem) items.get(sgh.getAbsoluteAdapterPosition()));

        sgh.valueText.setText(setting.title + " :" + (setting.getValue() / setting.divisor));

        sgh.seekBar.setMax(setting.max - setting.min);

        // The cast drops any fractional part of the stored value before min is subtracted.
        sgh.seekBar.setProgress((int) setting.getValue() - setting.min);


        sgh.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are stored; setProgress during binding can also fire this
                // callback with fromUser false, and ignoring it keeps rebinding from rewriting the
                // setting.
                if (fromUser) {

                    setting.setValue(progress + setting.min);
                    sgh.valueText.setText(setting.title + " :" + (setting.getValue() / setting.divisor));


                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * These codes must match the ones in onCreateViewHolder. A null value falls through to 0,
     * because instanceof is false for null.
     */
    @Override
    public int getItemViewType(int position) {


        if (((SettingItem) items.get(position)).value instanceof SettingItem.ColorItem) {
            return 1;
        } else if (((SettingItem) items.get(position)).value instanceof FontItem) {
            return 4;
        }


        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is computed again from the item here instead of being read from the holder, so
        // the item at position must still have the type its holder was created for.
        if (getItemViewType(position) == 0) {

            bindSeekItem(holder, position);

        } else if (getItemViewType(position) == 4) {
            bindToggleItem((ToggleViewHolder) holder);
        } else {

            bindColorItem(holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {

            return new SeekViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_settings_seek, parent, false));

        } else if (viewType == 4) {

            return new ToggleViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_settings_toggle, parent, false));
        } else if (viewType == 1) {

            return new ColorViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_settings_color, parent, false));
        }

        // getItemViewType only ever yields 0, 1 or 4, so this branch is not reached through it.
        return null;
    }
}
