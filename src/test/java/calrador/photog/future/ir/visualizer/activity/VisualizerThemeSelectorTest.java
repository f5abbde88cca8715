/*
 * Robolectric tests for the VisualizerThemeSelector activity, started with the song extras the
 * song picker sends or with a VIEW intent on a content URI. start launches it and idles, and row
 * forces a layout so a RecyclerView row can be read or clicked. click finds a theme's index in the
 * ThemeCatalog list, clicks that row, and returns the activity started, or null when a dialog
 * opened instead. Free themes must open MainVisualizer or VisualizerVer1 with the right extras,
 * while ad and store themes open the purchase dialog; only tests that add WatchedAd or
 * PaidPurchase through @Config complete the ad or the purchase. Adivery's static listener list is
 * emptied around every test.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultRegistry;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.audio.AppPrefs;
import app.billing.PurchaseStore;
import app.billing.callback.PurchaseFlowCallbacks;
import app.billing.client.BillingClientWrapper;
import app.billing.entity.PurchaseData;
import app.billing.request.PurchaseRequest;
import app.core.UnitResult;
import app.model.ShopItem;
import app.videoencoder.ThemeCatalog;
import calrador.photog.future.ir.visualizer.R;
import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryListener;
import kotlin.jvm.functions.Function1;
import testsupport.Media;
import testsupport.Views;

/** The theme picker, started as the song picker starts it. */
@RunWith(RobolectricTestRunner.class)
public class VisualizerThemeSelectorTest {
    /**
     * The Robolectric application, used to build intents and to reach its files and cache
     * directories.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Generated songs are written here on the shadowed external storage.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");

    /**
     * The list is static, so it outlives each activity; clearing it both before and after leaves
     * it empty whichever test ran last.
     */
    @Before
    @After
    public void resetStandIns() {
        // the ad stand-in keeps the listeners of earlier activities, which WatchedAd would call
        ((List<?>) ReflectionHelpers.getStaticField(Adivery.class, "LISTENERS")).clear();
    }

    /** The ad SDK as it is when an ad is at hand: a prepared rewarded ad loads, a shown one is watched to the end. */
    @Implements(Adivery.class)
    public static class WatchedAd {
        /**
         * Posts to the main looper instead of calling at once, so listeners hear the event only
         * when the test idles. The list is read when the task runs, so a listener added in between
         * is included too.
         */
        private static void toListeners(Consumer<AdiveryListener> event) {
            new Handler(Looper.getMainLooper()).post(() ->
                    ReflectionHelpers.<List<AdiveryListener>>getStaticField(Adivery.class, "LISTENERS").forEach(event));
        }

        @Implementation
        protected static void prepareRewardedAd(Context context, String placementId) {
            // Reports a load for the same placement id that was requested.
            toListeners(l -> l.onRewardedAdLoaded(placementId));
        }

        @Implementation
        protected static void showAd(String placementId) {
            toListeners(l -> l.onRewardedAdClosed(placementId, true));
        }
    }

    /** The store's billing client when the user pays: every purchase completes, with token1. */
    @Implements(BillingClientWrapper.class)
    public static class PaidPurchase {
        @Implementation
        protected void purchase(ActivityResultRegistry registry, PurchaseRequest request, Function1<PurchaseFlowCallbacks, UnitResult> callback) {
            // The callback is invoked synchronously, inside purchase. Its handlers report success
            // for the requested product with "token1" and "order1"; flowFailed keeps nothing, so
            // its failure function is never called.
            callback.invoke(new PurchaseFlowCallbacks() {
                @Override
                public void purchaseSucceed(Function1<PurchaseData, UnitResult> succeed) {
                    // Success is posted, so it reaches the app after purchase returns and only
                    // once the test idles.
                    new Handler(Looper.getMainLooper()).post(() -> succeed.invoke(new PurchaseData(request.getProductId(), "token1", "order1")));
                }

                @Override
                public void flowFailed(Function1<Throwable, UnitResult> failed) {
                }
            });
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VisualizerThemeSelector start(File song) {
        // addressmu, titlemu and artistmu are the extras the editors later receive. setup takes
        // the activity through create, start and resume, and idle runs the work it posted, such as
        // copying the song to temp.mp3.
        Intent i = new Intent(app, VisualizerThemeSelector.class).putExtra("addressmu", song.getAbsolutePath())
                .putExtra("titlemu", "Tone").putExtra("artistmu", "Band");
        VisualizerThemeSelector a = Robolectric.buildActivity(VisualizerThemeSelector.class, i).setup().get();
        idle();
        return a;
    }

    private VisualizerThemeSelector start() {
        return start(Media.song(music, "tone.mp3", 2, 440, true, "Tone", "Band"));
    }

    /** The laid-out row of the listed theme at pos. */
    private static View row(VisualizerThemeSelector a, int pos) {
        RecyclerView rv = a.findViewById(R.id.themes_rv);
        // Scrolls, then measures and lays out at a fixed 1080 by 1920 so the holder for pos is
        // bound; findViewHolderForAdapterPosition returns null for rows not laid out.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Clicks the first theme of the whole list with this editor key; returns the activity it started. */
    private Intent click(VisualizerThemeSelector a, String typedg) {
        // The index comes from the full catalog, so it matches the adapter only while the full
        // list is shown in catalog order. A key absent from the catalog runs off the end and
        // throws IndexOutOfBoundsException.
        List<ShopItem> all = new ThemeCatalog().buildThemes(app);
        int pos = 0;
        while (!all.get(pos).type.equals(typedg)) {
            pos++;
        }
        row(a, pos).performClick();
        idle();
        // Null when the click opened a dialog rather than an activity.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The cast gives access to the button for a DialogInterface constant such as BUTTON_POSITIVE;
     * idling then runs what the click handler posted.
     */
    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    @Test
    public void eachCategoryButtonListsItsThemesWithFreeAdAndPaidBadges() {
        VisualizerThemeSelector a = start();
        RecyclerView rv = a.findViewById(R.id.themes_rv);
        // The adapter starts with every catalog theme.
        int all = new ThemeCatalog().buildThemes(app).size();
        assertEquals(all, rv.getAdapter().getItemCount());
        int[] buttons = {R.id.select1, R.id.select2, R.id.select3, R.id.select4};
        for (int n = 1; n <= 4; n++) {
            // Buttons select1 to select4 map to categories 1 to 4 of filterThemes. Each must list
            // fewer themes than the whole catalog, with that category's first theme on top.
            a.findViewById(buttons[n - 1]).performClick();
            idle();
            List<ShopItem> expected = new ThemeCatalog().filterThemes(app, n);
            assertEquals(expected.size(), rv.getAdapter().getItemCount());
            assertTrue(expected.size() < all);
            assertEquals(expected.get(0).title, ((TextView) row(a, 0).findViewById(R.id.song_title)).getText().toString());
        }
        // select55 brings back the full list.
        a.findViewById(R.id.select55).performClick();
        idle();
        assertEquals(all, rv.getAdapter().getItemCount());

        // the first three themes: one with no mark, one sold in the store, one an ad also unlocks
        TextView free = row(a, 0).findViewById(R.id.badge);
        TextView paid = row(a, 1).findViewById(R.id.badge);
        TextView ad = row(a, 2).findViewById(R.id.badge);
        assertEquals(View.GONE, free.getVisibility());
        // The badge texts are compared exactly as the adapter sets them; the free theme's badge is
        // hidden rather than empty.
        assertEquals("غیررایگان\uD83D\uDCB2", paid.getText().toString());
        assertEquals(View.VISIBLE, paid.getVisibility());
        assertEquals("رایگان با تبلیغات", ad.getText().toString());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void aFreeThemeOpensItsEditorWithTheSongCopied() throws Exception {
        File song = Media.song(music, "tone.mp3", 2, 440, true, "Tone", "Band");
        VisualizerThemeSelector a = start(song);
        // Starting already copies the song byte for byte to temp.mp3 in the files directory.
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(app.getFilesDir(), "temp.mp3").toPath()));

        Intent v2 = click(a, "hopeBoard169");
        assertEquals(MainVisualizer.class.getName(), v2.getComponent().getClassName());
        assertEquals("hopeBoard169", v2.getStringExtra("typedg"));
        assertEquals("hdRatio", v2.getStringExtra("userRatio"));
        // Defaults of -1 make a missing encodeType or verType fail rather than read as zero.
        assertEquals(0, v2.getIntExtra("encodeType", -1));
        assertEquals(2, v2.getIntExtra("verType", -1));
        assertEquals(song.getAbsolutePath(), v2.getStringExtra("addressmu"));

        Intent v1 = click(a, "redview");
        assertEquals(VisualizerVer1.class.getName(), v1.getComponent().getClassName());
        assertEquals("redview", v1.getStringExtra("typedg"));
        assertEquals("squareRatio", v1.getStringExtra("userRatio"));
        // The v1 editor also gets the theme object as a serializable extra.
        assertNotNull(v1.getSerializableExtra("obj"));
    }

    @Test
    public void aSongOpenedFromAnotherAppIsCopiedWithItsTagsAndOpensAFreeV2Theme() throws Exception {
        File song = Media.song(music, "tone.mp3", 2, 440, true, "Tone", "Band");
        Uri uri = Uri.parse("content://com.example.files/song/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(song));
        // This is the path the activity should copy the shared stream to. The tags are registered
        // under it before launch because ShadowMediaMetadataRetriever answers only for registered
        // paths.
        File copy = new File(app.getCacheDir(), "abc.mp3");
        // the device's retriever reads the copy's tags
        ShadowMediaMetadataRetriever.addMetadata(copy.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(copy.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        Intent view = new Intent(Intent.ACTION_VIEW, uri, app, VisualizerThemeSelector.class);
        VisualizerThemeSelector a = Robolectric.buildActivity(VisualizerThemeSelector.class, view).setup().get();
        idle();
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(app.getFilesDir(), "temp.mp3").toPath()));
        // The tags read from the copy are kept in AppPrefs.
        assertEquals("Tone", AppPrefs.instance.getSongName());
        assertEquals("Band", AppPrefs.instance.getArtistName());
        Intent v2 = click(a, "hopeBoard169");
        assertEquals(MainVisualizer.class.getName(), v2.getComponent().getClassName());
        // The editor gets the cache copy's path, not the content URI.
        assertEquals(copy.getAbsolutePath(), v2.getStringExtra("addressmu"));
    }

    @Test
    public void aThemeOfSeveralSizesOffersEachInTheFourFiveDialog() {
        VisualizerThemeSelector a = start();
        ShopItem item = new ShopItem("sizes", R.drawable.theme_cover_karma, "DiskWIthBackBeat", 5);
        // All four size flags are set, so the dialog offers all four buttons.
        item.showFiveFour = item.showStory = item.showSquare = item.showHd = true;
        int[] buttons = {R.id.fourBTN, R.id.btfour, R.id.btThree, R.id.btsix};
        String[] ratios = {"fiveFour", "storyRatio", "squareRatio", "hdRatio"};
        // showExtraOptions runs anew each pass, so the latest dialog is a fresh one. buttons[k]
        // pairs with ratios[k]: fourBTN gives fiveFour, btfour storyRatio, btThree squareRatio and
        // btsix hdRatio.
        for (int k = 0; k < 4; k++) {
            a.showExtraOptions(item);
            ShadowDialog.getLatestDialog().findViewById(buttons[k]).performClick();
            idle();
            assertEquals(ratios[k], shadowOf(a).getNextStartedActivity().getStringExtra("userRatio"));
        }
    }

    @Test
    public void anAdThemeOpensOnlyAfterACompletedAd() {
        // Without WatchedAd no ad loads here, so the first purchase option only shows the loading
        // message and opens nothing.
        VisualizerThemeSelector a = start();
        assertNull(click(a, "DiskWIthBackBeat"));
        a.purchaseDialog.firstButton.performClick();
        idle();
        assertEquals(a.getString(R.string.ad_is_loading), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * instrumentedPackages lets Robolectric apply the shadow to classes in com.adivery.sdk, which
     * it does not shadow otherwise.
     */
    @Test
    @Config(shadows = WatchedAd.class, instrumentedPackages = "com.adivery.sdk")
    public void aCompletedAdOpensTheAdTheme() {
        VisualizerThemeSelector b = start();
        assertEquals(View.VISIBLE, b.findViewById(R.id.noti).getVisibility());
        assertNull(click(b, "DiskWIthBackBeat"));
        // showAd posts a closed event marked true; idle delivers it and the selector opens the ad
        // theme in MainVisualizer.
        b.purchaseDialog.firstButton.performClick();
        idle();
        Intent opened = shadowOf(b).getNextStartedActivity();
        assertEquals(MainVisualizer.class.getName(), opened.getComponent().getClassName());
        assertEquals("DiskWIthBackBeat", opened.getStringExtra("typedg"));
    }

    @Test
    public void aPremiumThemeOpensOnlyWhenBought() {
        String sku = "BottomGradientColorWithCircleVisualizer";
        VisualizerThemeSelector a = start();
        assertNull(click(a, sku));
        Dialog price = a.purchaseDialog.getDialog();
        // The store theme's dialog shows the third option and hides the first.
        assertEquals(View.VISIBLE, price.findViewById(R.id.third).getVisibility());
        assertEquals(View.GONE, price.findViewById(R.id.first).getVisibility());
        // fourthButton asks for confirmation. Confirming here runs the unshadowed billing client,
        // which records nothing, so the theme stays locked.
        a.purchaseDialog.fourthButton.performClick();
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new PurchaseStore(app).isPurchased(sku));
        assertNull(click(a, sku));
    }

    /**
     * With PaidPurchase, confirming completes the purchase on the next idle, and the result is
     * stored and shown.
     */
    @Test
    @Config(shadows = PaidPurchase.class, instrumentedPackages = "app.billing.client")
    public void aBoughtThemeIsStoredAndOpens() {
        String sku = "BottomGradientColorWithCircleVisualizer";
        VisualizerThemeSelector a = start();
        assertNull(click(a, sku));
        a.purchaseDialog.fourthButton.performClick();
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new PurchaseStore(app).isPurchased(sku));
        // The first stored item's third value is the purchase token.
        assertEquals("token1", new PurchaseStore(app).getItems().get(0).getThird());
        assertFalse(a.purchaseDialog.getDialog().isShowing());
        // Row 1 holds this theme; its badge text changes once it is bought.
        assertEquals("خریده شده ✔", ((TextView) row(a, 1).findViewById(R.id.badge)).getText().toString());
        Intent opened = click(a, sku);
        assertEquals(MainVisualizer.class.getName(), opened.getComponent().getClassName());
        // The bought theme opens in the square ratio.
        assertEquals("squareRatio", opened.getStringExtra("userRatio"));
    }

    @Test
    public void thePreviewButtonPlaysTheThemesPreviewVideo() {
        VisualizerThemeSelector a = start();
        click(a, "BottomGradientColorWithCircleVisualizer");
        // extra is the purchase dialog's preview button; clicking it shows a dialog whose video
        // holds the theme's preview URL.
        View preview = a.purchaseDialog.getDialog().findViewById(R.id.extra);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        idle();
        assertEquals("http://dl2.visualizer.example/apps/visualizer/themepreview/ghoghnoos.mp4",
                Views.videoUri(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** A song the extractor and player of the host can read, as the device's would. */
    private File readable(String name, boolean stereo) {
        File song = Media.song(music, name, 2, 440, stereo, "Tone", "Band");
        // Registers an audio track at 44100 Hz with the channel count probed from the file, no
        // sample data, and a 2000 ms duration for the player. The shadows only know sources
        // registered this way, and the mime is audio/mpeg even for the wav.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, Integer.parseInt(Media.probe(song, "a:0", "stream=channels"))), new byte[0]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return song;
    }

    @Test
    public void aMonoSongIsConvertedToStereo192kBeforeAnEncodeType1Theme() throws Exception {
        VisualizerThemeSelector a = start(readable("mono.mp3", false));
        // twolineHope first asks, in an alert dialog, to convert the song, so no activity starts
        // yet.
        assertNull(click(a, "twolineHope"));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent opened = null;
        // Conversion takes real time: polls up to 600 times at 100 ms, 60 s in all, idling after
        // each sleep, until an activity starts.
        for (int t = 0; t < 600 && opened == null; t++) {
            Thread.sleep(100);
            idle();
            opened = shadowOf(a).getNextStartedActivity();
        }
        File converted = new File(app.getFilesDir(), "temp_converted_music.mp3");
        assertEquals(converted.getAbsolutePath(), opened.getStringExtra("addressmu"));
        // The converted song goes to an encodeType 1 editor.
        assertEquals(1, opened.getIntExtra("encodeType", -1));
        assertEquals("2", Media.probe(converted, "a:0", "stream=channels"));
        // Kilobits by integer division: 192,000 bits per second gives 192, as would 192,999.
        assertEquals(192, Integer.parseInt(Media.probe(converted, "a:0", "stream=bit_rate")) / 1000);
        // The converted file also replaces temp.mp3 byte for byte.
        assertArrayEquals(Files.readAllBytes(converted.toPath()), Files.readAllBytes(new File(app.getFilesDir(), "temp.mp3").toPath()));
    }

    @Test
    public void decliningTheConversionAsksForAnotherTheme() {
        VisualizerThemeSelector a = start(readable("stereo.wav", true));
        assertNull(click(a, "twolineHope"));
        // Declining shows a toast and opens nothing, here for a stereo file.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("لطفا تم دیگری را انتخاب نمایید ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
