/*
 * Supplies label-and-value pairs to an Android spinner, showing each label in the platform's
 * simple spinner layout for the closed view and in the simple drop-down layout for the open list.
 * Item ids are simply positions, and getValue gives back the number tied to a label.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference; changes to it show only after notifyDataSetChanged is called.
     */
    private final List<SpinnerItem> items;


    public SpinnerAdapter(Context context, List<SpinnerItem> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so each call inflates a new view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                android.R.layout.simple_spinner_item,
                parent,
                false);

        TextView tv = view.findViewById(android.R.id.text1);
        tv.setText(items.get(position).label);
        return view;
    }

    /**
     * Same approach as getView, but with the platform's drop-down row layout.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(
                        android.R.layout.simple_spinner_dropdown_item,
                        parent,
                        false);

        TextView tv = view.findViewById(android.R.id.text1);
        tv.setText(items.get(position).label);
        return view;
    }

    /**
     * The label is what the spinner displays; the value is what callers read back through
     * getValue.
     */
    public static class SpinnerItem {


        public SpinnerItem(String label, int value) {
            this.label = label;
            this.value = value;
        }
        String label;
        int value;


        public int getValue() {
            return value;
        }
    }
}
