/*
 * Keeps a LiveData list of sticker items and re-sorts it by name, ignoring case, after each add or
 * remove before setting it again, so observers get the ordered list. The LiveData starts with no
 * value; add and remove only change a list already set, such as the empty one clearStickers puts
 * in. The same object also hands out a lazily built list of background file names and a random
 * bitmap decoded from one of five resource ids.
 */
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

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class StickerViewModel extends AndroidViewModel {
    private final Application application;
    /**
     * Evaluated on the first getStickers call through BackgroundNames, after which the same list
     * is returned.
     */
    private final Lazy stickers;
    private final MutableLiveData stickerList;

    public StickerViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "app");
        this.application = application;
        this.stickers = LazyKt.lazy(BackgroundNames.INSTANCE);
        this.stickerList = new MutableLiveData();
    }

    /**
     * Sorts in place by adapting the Function2 comparator to java.util.Comparator, which needs its
     * Integer result unboxed to an int.
     */
    private final void sortStickers(ArrayList arrayList) {
        final Function2 comparator = StickerNameComparator.INSTANCE;
        CollectionsKt.sortWith(arrayList, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                return StickerViewModel.sortStickers$lambda$0(comparator, first, second);
            }
        });
    }

    private static final int sortStickers$lambda$0(Function2 comparator, Object first, Object second) {
        Intrinsics.checkNotNullParameter(comparator, "$tmp0");
        return ((Number) comparator.invoke(first, second)).intValue();
    }

    public final void addSticker(StickerItem sticker) {
        Intrinsics.checkNotNullParameter(sticker, "stickerItem");
        // If no list has been set yet, nothing is added or sorted, yet setValue below still runs
        // with null.
        ArrayList arrayList = (ArrayList) this.stickerList.getValue();
        if (arrayList != null) {
            arrayList.add(sticker);
        }
        if (arrayList != null) {
            sortStickers(arrayList);
        }
        // Setting the same, mutated list again is what notifies observers of the change.
        this.stickerList.setValue(arrayList);
    }

    public final ArrayList getStickers() {
        return (ArrayList) this.stickers.getValue();
    }

    public final MutableLiveData getStickerList() {
        return this.stickerList;
    }

    /**
     * A new Random on each call picks each of the five ids with equal chance.
     */
    public final Bitmap randomBackground() {
        int[] ids = {2131230911, 2131230912, 2131230913, 2131230914, 2131230915};
        Random random = new Random();
        return BitmapFactory.decodeResource(this.application.getResources(), ids[random.nextInt(ids.length)]);
    }

    public final void clearStickers() {
        this.stickerList.setValue(new ArrayList());
    }

    public final void removeSticker(StickerItem sticker) {
        Intrinsics.checkNotNullParameter(sticker, "stickerItem");
        ArrayList arrayList = (ArrayList) this.stickerList.getValue();
        if (arrayList != null) {
            arrayList.remove(sticker);
        }
        if (arrayList != null) {
            sortStickers(arrayList);
        }
        this.stickerList.setValue(arrayList);
    }
}
