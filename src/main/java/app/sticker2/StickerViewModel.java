package app.sticker2;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Random;

import app.model.StickerItem;

import n8.g_2;
import n8.h_2;

import o8.n_2;

import app.callback.p_2;

import z8.k_2;

/**
 * Holds a sticker list and a list of background names. The sticker list is re-sorted by name after
 * every add or remove.
 */
public final class StickerViewModel extends AndroidViewModel {
    private final Application application;
    private final g_2 stickers;
    private final MutableLiveData stickerList;

    public StickerViewModel(Application application) {
        super(application);
        k_2.f(application, "app");
        this.application = application;
        this.stickers = h_2.a(BackgroundNames.INSTANCE);
        this.stickerList = new MutableLiveData();
    }

    private final void sortStickers(ArrayList arrayList) {
        final p_2 comparator = StickerNameComparator.INSTANCE;
        n_2.o(arrayList, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                return StickerViewModel.sortStickers$lambda$0(comparator, first, second);
            }
        });
    }

    private static final int sortStickers$lambda$0(p_2 comparator, Object first, Object second) {
        k_2.f(comparator, "$tmp0");
        // invoke returns an Object; StickerNameComparator yields an Integer, which is unboxed
        // here.
        return ((Number) comparator.invoke(first, second)).intValue();
    }

    public final void addSticker(StickerItem sticker) {
        k_2.f(sticker, "stickerItem");
        // The list object is changed in place and then handed back to stickerList. When it comes
        // back null, the item is dropped and null is passed on.
        ArrayList arrayList = (ArrayList) this.stickerList.e();
        if (arrayList != null) {
            arrayList.add(sticker);
        }
        if (arrayList != null) {
            sortStickers(arrayList);
        }
        this.stickerList.k(arrayList);
    }

    public final ArrayList getStickers() {
        return (ArrayList) this.stickers.getValue();
    }

    public final MutableLiveData getStickerList() {
        return this.stickerList;
    }

    /**
     * Each call picks one of five resource ids with equal chance, using a fresh Random.
     */
    public final Bitmap randomBackground() {
        int[] ids = {2131230911, 2131230912, 2131230913, 2131230914, 2131230915};
        Random random = new Random();
        return BitmapFactory.decodeResource(this.application.getResources(), ids[random.nextInt(ids.length)]);
    }

    public final void clearStickers() {
        // A new list is used, so a list read before this call is left untouched.
        this.stickerList.k(new ArrayList());
    }

    public final void removeSticker(StickerItem sticker) {
        k_2.f(sticker, "stickerItem");
        ArrayList arrayList = (ArrayList) this.stickerList.e();
        if (arrayList != null) {
            arrayList.remove(sticker);
        }
        if (arrayList != null) {
            sortStickers(arrayList);
        }
        this.stickerList.k(arrayList);
    }
}
