package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.ItemInfo;

/**
 * The purchases the store has reported, kept in the preferences file "purchases" so that the theme
 * list can mark bought themes before the store answers again. One entry per product id, holding
 * the other two strings of its ItemInfo.
 */
public class PurchaseStore {
    private final SharedPreferences prefs;

    public PurchaseStore(Context context) {
        prefs = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    /**
     * first is the product id; a second purchase of the same product replaces the first.
     */
    public void addItem(ItemInfo item) {
        String value = new JSONArray().put(item.getSecond()).put(item.getThird()).toString();
        prefs.edit().putString(item.getFirst(), value).apply();
    }

    public List<ItemInfo> getItems() {
        List<ItemInfo> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONArray value = new JSONArray((String) entry.getValue());
                items.add(new ItemInfo(entry.getKey(), value.getString(0), value.getString(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public boolean isPurchased(String productId) {
        return prefs.contains(productId);
    }
}
