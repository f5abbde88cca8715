/*
 * Activity that lists visualizer themes and sends the chosen theme, together with the incoming
 * audio, to one of two visualizer activities. onCreate resolves the audio path into extras and
 * makes a temp copy. It also unpacks the sticker assets, connects billing and binds the theme
 * adapter, whose category five radio buttons switch. A theme click either opens an ad or purchase
 * dialog, or goes to showExtraOptions, which chooses a ratio and calls openVisualizer. An Adivery
 * listener, added once, records ad readiness and runs adCallback after a fully watched ad.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.adapter.TemplateAdapter;
import app.io.StreamUtils;
import assets.AssetUnzipper;
import app.audio.AppPrefs;
import app.audio.ConverterDialog;
import app.audio.DialogUtils;
import app.audio.ImageActionDialog;
import app.billing.BillingManager;
import app.billing.PurchaseStore;
import app.model.ItemInfo;
import app.model.PurchaseItem;
import app.model.ResourceInfo;
import calrador.photog.future.ir.visualizer.R;
import app.model.ShopItem;
import app.videoencoder.VisualUtils;

public class VisualizerThemeSelector extends AppCompatActivity {
    /**
     * Placement id used by every Adivery prepare and show call in this activity.
     */
    private final String adUnitId = "YOUR_ADIVERY_PLACEMENT_ID";
    /**
     * Set after a rewarded ad is watched to the end, so that the next ad-gated theme skips its
     * dialog. openVisualizer clears it, so one reward opens one theme.
     */
    public boolean rewardGranted = false;
    /**
     * Holds the string the ad listener receives on load, and is "null" before that.
     * checkAccessAndOpen treats "null" as still loading, "error" as unsupported and any other
     * value as ready to show.
     */
    String adState = "null";
    /**
     * Set when checkAccessAndOpen finds no connected network.
     */
    boolean noNetwork = false;
    private String lastMessage = null;
    /**
     * Dialog for the most recently clicked locked theme; each click replaces it.
     */
    ImageActionDialog purchaseDialog;
    /**
     * Guards prepareRewardedAd, so that the ad is requested and the global listener is added at
     * most once per activity instance.
     */
    boolean adRequested = false;
    /**
     * Callback from the latest showRewardAd call; the ad listener runs it when an ad closes after
     * a full view.
     */
    RewardCallback adCallback;
    boolean adLoaded = false;
    BillingManager billingClient;
    TrackSelectionListener trackListener;
    /**
     * Audio details handed to the visualizer. They are either built from an ACTION_VIEW uri or
     * taken from the launching intent. Every visualizer intent copies them, so they must be set
     * before any theme opens.
     */
    Bundle extras;
    private TemplateAdapter adapter;

    /**
     * The shown code calls onResult only with true, from the ad-closed listener.
     */
    interface RewardCallback {
        void onResult(boolean success);
    }

    public VisualizerThemeSelector() {
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_selector);
        // The VPN check is only a hint, so any exception from reading the network interfaces is
        // swallowed and startup continues.
        try {
            if (isVpnUsing()){
                DialogUtils.showInfo(this,"بهتر است اگر vpn روشن دارید آن را خاموش نمایید","توجه");
            }
        }catch (Exception ignored){

        }
        // Must run before the next line, which reads the audio path from extras. requireNonNull
        // throws if no "addressmu" path was supplied.
        handleIncomingIntent(getIntent());
        copyToTempFile(Objects.requireNonNull(extras.getString("addressmu")));
        // Unzips the bundled sticker archive into the files directory, then copies the unzipped
        // result into a stickers folder there.
        AssetUnzipper.INSTANCE.unzipFromAssets(getResources(), "pngs/availibleon.zip", getFilesDir().getAbsolutePath());
        AssetUnzipper.INSTANCE.copyDirectory(new File(getFilesDir().getAbsoluteFile() + "/availibleon.zip"), new File(getFilesDir().getAbsolutePath() + "/stickers/"));

        // This one store instance is shared by the billing callback, the adapter and the
        // theme-click handler.
        PurchaseStore store = new PurchaseStore(this);
        for (ItemInfo iteminfo : store.getItems()
        ) {
            VisualUtils.logDebug(iteminfo.getFirst()+" "+iteminfo.getSecond());

        }
        billingClient = new BillingManager(getActivityResultRegistry(), this);
        // Once billing connects, existing purchases are queried and saved, and each purchased
        // product is removed from the theme list.
        billingClient.setCallback(new BillingManager.ResultCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                billingClient.queryWhenReady(list -> this.saveItems(store, list));

            }

            private void saveItems(PurchaseStore store, List<PurchaseItem> pl) {

                for (PurchaseItem p : pl
                ) {
                    store.addItem(new ItemInfo(p.getProductId(), p.getTitle(), p.getPurchaseToken()));
                    // The adapter is assigned later in onCreate and may still be null here. In
                    // that case only the store is updated.
                    if ((adapter != null))
                        try {
                            adapter.removeByKey(p.getProductId());
                        } catch (Exception ignore) {

                        }
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                DialogUtils.showInfo(VisualizerThemeSelector.this,error.getLocalizedMessage()+"","خطا در اتصال به مارکت");
            }
        });
        // An initialization failure is ignored. The list still appears, but without the purchase
        // query.
        try {
            billingClient.initialize();
        } catch (Exception ignore) {

        }
        RadioButton filter55 = findViewById(R.id.select55);
        RadioButton filter3 = findViewById(R.id.select3);
        RadioButton filter2 = findViewById(R.id.select2);
        RadioButton filter4 = findViewById(R.id.select4);
        RadioButton filter1 = findViewById(R.id.select1);
        RecyclerView rv = findViewById(R.id.themes_rv);
        // Clicks go to onThemeClicked with the shared store.
        adapter = new TemplateAdapter(this, item -> onThemeClicked(store, item));
        trackListener = this::onTrackSelected;
        adapter.setPurchases(store);
        rv.setAdapter(adapter);
        // Category 55 is shown at first. Each radio button switches the adapter to its own
        // category (55, 3, 2, 1 or 4) when it becomes checked, and uncheck events are ignored.
        adapter.setCategory(55);
        // Two columns that scroll vertically.
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        filter3.setOnCheckedChangeListener((buttonView, isChecked) -> onFilter3Checked(buttonView, isChecked));
        filter55.setOnCheckedChangeListener((buttonView, isChecked) -> onFilter55Checked(buttonView, isChecked));
        filter2.setOnCheckedChangeListener((buttonView, isChecked) -> onFilter2Checked(buttonView, isChecked));
        filter1.setOnCheckedChangeListener((buttonView, isChecked) -> onFilter1Checked(buttonView, isChecked));
        filter4.setOnCheckedChangeListener((buttonView, isChecked) -> onFilter4Checked(buttonView, isChecked));

    }

    // Themes that need a reward ad or a purchase open a dialog first; all others open directly
    private void onThemeClicked(PurchaseStore store, ShopItem item) {
        // A dialog is needed only when the theme is not hidden and is either premium or needs an
        // ad. For the ad case, no reward may be pending and HomePageActivity.DEFAULT_SPAN_COUNT
        // must be at least 1. For example, an ad-only theme clicked right after a completed ad
        // goes straight to showExtraOptions.
        if (((!rewardGranted && (item.rewardAdRequired) && (HomePageActivity.DEFAULT_SPAN_COUNT >= 1)) || item.premium) && !item.hidden) {

            // Themes that need only an ad get a dialog handled by ThemeDialogCallback.
            if ((item.rewardAdRequired) && !item.premium) {
                purchaseDialog = new ImageActionDialog(this);
                purchaseDialog.setCancelable(true);
                purchaseDialog.setLink(item.getLink());
                purchaseDialog.show(new ThemeDialogCallback(this, item));

            } else if (item.premium) {
                purchaseDialog = new ImageActionDialog(this);
                purchaseDialog.setCancelable(true);
                purchaseDialog.setLink(item.getLink());
                // Mode 2 is used when the premium theme also accepts an ad, mode 3 when it is
                // freeWithTag, and mode 1 otherwise.
                if (item.rewardAdRequired) {
                    purchaseDialog.setMode(2);

                } else if (item.freeWithTag) {
                    purchaseDialog.setMode(3);
                } else {
                    purchaseDialog.setMode(1);
                }
                purchaseDialog.show(new ThemePurchaseDialogCallback(this, item, store));
                purchaseDialog.showImage(item.imageRes);
                // The ResourceInfo returned for the sku is shown as the dialog's button text by
                // showPurchaseResult.
                billingClient.tryPurchase(item.sku, info -> {
                    showPurchaseResult(info);
                });
                // For a premium theme that also accepts an ad, the fourth button gets new text and
                // bt3 is hidden.
                if (item.rewardAdRequired){
                    purchaseDialog.fourthButton.setText("خرید این تم");
                    purchaseDialog.getDialog().findViewById(R.id.bt3).setVisibility(View.GONE);
                }
            }
        } else {
            showExtraOptions(item);

        }
    }

    /**
     * Runs through trackListener with a purchased sku. It removes that theme from the list and
     * closes the purchase dialog if one exists, ignoring any failure to dismiss it.
     */
    private void onTrackSelected(String sku) {
        adapter.removeByKeyAt(sku);
        if (purchaseDialog!=null) try {
            purchaseDialog.dismissDialog();
        }catch (Exception ignore){

        }
    }

    private void showPurchaseResult(ResourceInfo info) {
        purchaseDialog.setButtonText(info.getLabel());
        VisualUtils.logDebug(info.getThumbnailUrl());
    }
    private void onFilter3Checked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            adapter.setCategory(3);
        }}
    private void onFilter55Checked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            adapter.setCategory(55);
        }}
    private void onFilter2Checked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            adapter.setCategory(2);
        }}
    private void onFilter1Checked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            adapter.setCategory(1);
        }}
    private void onFilter4Checked(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            adapter.setCategory(4);
        }}

    /**
     * Converts the current audio with a ConverterDialog. CopyAudioCallback then starts the
     * already-filled visualizer intent using the converted path.
     */
    private void startAudioDownload(Intent i, DialogInterface dialog, int which) {
        ConverterDialog d = new ConverterDialog(this, extras.getString("addressmu"));
        d.show2(new CopyAudioCallback(this, d, i), true);
    }

    /**
     * Shown when the user declines conversion; the visualizer is not started.
     */
    private void showPickAnotherToast(DialogInterface dialog, int which) {
        Toast.makeText(this, "" +
                "لطفا تم دیگری را انتخاب نمایید ", Toast.LENGTH_LONG).show();
    }

    /**
     * Each ratio button from showExtraOptions opens the visualizer with its own ratio key.
     */
    private void onSquareRatioClick(ShopItem item, View v) {
        openVisualizer(item, "squareRatio");
    }

    private void onHdRatioClick(ShopItem item, View v) {
        openVisualizer(item, "hdRatio");
    }

    private void onFiveFourClick(ShopItem item, View v) {
        openVisualizer(item, "fiveFour");
    }

    private void onStoryRatioClick(ShopItem item, View v) {
        openVisualizer(item, "storyRatio");
    }


    /**
     * The temp name is "temp" plus the source extension; for example, /music/song.mp3 becomes
     * <filesDir>/temp.mp3. Any existing temp file is deleted first. A path without a dot makes
     * substring throw. Copy errors are printed, not rethrown.
     */
    void copyToTempFile(String audio) {
        String audioTempPath = getFilesDir().getAbsolutePath() + File.separator + "temp" + audio.substring(audio.lastIndexOf("."));
        if ((new File(audioTempPath).exists())) {
            //noinspection ResultOfMethodCallIgnored
            new File(audioTempPath).delete();
        }
        try {
            VisualUtils.copyFile(new File(audio), new File(audioTempPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is stored either way, but the ad is shown only once loaded. Before that,
     * nothing appears and the callback is not run.
     */
    private void showRewardAd(final ShopItem item, RewardCallback result) {
        adCallback = result;
        if (adLoaded) {
            Adivery.showAd(adUnitId);
        }
    }


    /**
     * For ACTION_VIEW, the data uri is copied to cache as abc.mp3, and extras are built around
     * that path with fixed title and artist values. Any artist and title found in the file go into
     * AppPrefs. Every other launch takes getIntent()'s extras rather than the argument's.
     */
    public void handleIncomingIntent(Intent intent) {
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                extras = new Bundle();
                copyUriToCache(Objects.requireNonNull(intent.getData()));
                extras.putString("addressmu", new File(getCacheDir(), "abc.mp3").getAbsolutePath());
                extras.putString("titlemu", "Test");
                extras.putString("artistmu", "Test");
                // A failure to read metadata is ignored, and the extras already built stay in
                // place.
                try {
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(new File(getCacheDir(), "abc.mp3").getAbsolutePath());
                    if (metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) {
                        AppPrefs.instance.setArtistName(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    }
                    if (metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) != null) {
                        AppPrefs.instance.setSongName(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                    }
                    metaRetriever.release();
                    VisualUtils.logDebug(intent.getData().toString());
                } catch (Exception ignored) {
                }

            } else {
                extras = getIntent().getExtras();
            }
        } else {
            extras = getIntent().getExtras();
        }
    }

    /**
     * Reports a VPN when any interface that is up is named tun0. If the interface list cannot be
     * read, the list stays empty and the result is false.
     */
    public boolean isVpnUsing() {
        ArrayList<String> networkList = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            Log.d("vpnError", "isVpnUsing Network List didn't received");
        }

        return networkList.contains("tun0");
    }

    /**
     * When offline, it sets noNetwork and shows a message. When online, an "error" state shows
     * that ads are unsupported, a "null" state shows that the ad is loading and requests one, and
     * any other state shows the rewarded ad and then the ratio options after a full view.
     */
    public void checkAccessAndOpen(ShopItem item) {
        if (isNetworkConnected()) {
            if (adState.equals("error") || adState.equals("null")) {
                if (adState.equals("error"))
                    new AlertDialog.Builder(this).setMessage(R.string.ads_not_supported).show();
                else if (adState.equals("null")) {

                    new AlertDialog.Builder(this).setMessage(R.string.ad_is_loading).show();
                    prepareRewardedAd();
                }
            } else {
                showRewardAd(item, success -> {
                    if (success) {
                        showExtraOptions(item);
                    }
                });
            }
        } else {
            noNetwork = true;
            new AlertDialog.Builder(this).setMessage(R.string.ad_no_network).show();
        }
    }

    /**
     * Clears rewardGranted so that a later ad-gated theme needs a new ad. verType 0 opens
     * VisualizerVer1 with the item's aspect ratio; any other verType opens MainVisualizer with
     * verType and encodeType. Both receive all extras plus the object id, type and user ratio.
     */
    public void openVisualizer(ShopItem item, String userRatio) {
        rewardGranted = false;
        if (item.verType == 0) {
            Intent i = new Intent(VisualizerThemeSelector.this, VisualizerVer1.class);
            AppPrefs.instance.setThemePremium(item.premium);
            i.putExtras(extras);
            i.putExtra("obj", item.objectId);
            i.putExtra("typedg", item.type);
            i.putExtra("ratio", item.aspectRatio);
            i.putExtra("userRatio", userRatio);
            startActivity(i);

        } else {
            Intent i = new Intent(VisualizerThemeSelector.this, MainVisualizer.class);
            AppPrefs.instance.setThemePremium(item.premium);
            i.putExtras(extras);
            i.putExtra("obj", item.objectId);
            i.putExtra("typedg", item.type);
            i.putExtra("verType", item.verType);
            i.putExtra("encodeType", item.encodeType);
            i.putExtra("userRatio", userRatio);
            // encodeType 1 requires a stereo mp3. The first track's channel count is read, and
            // unless the path contains ".mp3" and the count is 2, conversion is offered. For
            // example, a mono mp3 (1 channel) gets the dialog, while a stereo .mp3 starts
            // directly.
            if (item.encodeType == 1) {
                MediaExtractor ex = new MediaExtractor();
                int channelCount = 0;
                try {
                    ex.setDataSource(extras.getString("addressmu"));
                    channelCount = ex.getTrackFormat(0).getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    if (!((extras.getString("addressmu").toLowerCase().contains(".mp3")) && (channelCount == 2))) {
                        new AlertDialog.Builder(this)
                                .setMessage(" برای کار با این تم فایل صوتی نیاز به بهینه سازی دارد آیا نرم افزار موزیک را بهینه کند؟")
                                .setPositiveButton("بله", (dialog, which) -> startAudioDownload(i, dialog, which))
                                .setNegativeButton("خیر", (dialog, which) -> showPickAnotherToast(dialog, which)).show();
                    } else {

                        startActivity(i);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                startActivity(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection set up in onCreate.
        billingClient.release();
    }

    /**
     * aspectRatio 5 opens a dialog showing only the ratio buttons the item enables, and each leads
     * to openVisualizer. Values 4, 1, 3 and 2 map directly to fiveFour, squareRatio, storyRatio
     * and hdRatio. Any other value passes an empty ratio string.
     */
    public void showExtraOptions(ShopItem item) {
        int ratio = item.aspectRatio;
        if (ratio == 5) {
            Dialog d = new Dialog(this);
            d.setContentView(R.layout.four_five);
            d.show();
            if (item.showFiveFour) {
                View v = d.findViewById(R.id.fourBTN);
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(v1 -> onFiveFourClick(item, v1));
            }
            if (item.showStory) {
                View v = d.findViewById(R.id.btfour);
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(v1 -> onStoryRatioClick(item, v1));
            }
            if (item.showSquare) {
                View v = d.findViewById(R.id.btThree);
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(v1 -> onSquareRatioClick(item, v1));
            }
            if (item.showHd) {
                View v = d.findViewById(R.id.btsix);
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(v1 -> onHdRatioClick(item, v1));
            }

        } else {
            String ratioStr = "";
            if (ratio == 4)
                 ratioStr = "fiveFour";
            else if (ratio == 1)
                 ratioStr = "squareRatio";
            else if (ratio == 3)
                 ratioStr = "storyRatio";
            else if (ratio == 2)
                 ratioStr = "hdRatio";
            openVisualizer(item, ratioStr);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        VisualUtils.logIf("on start", true);
        // Requesting at start gives the ad time to load before a theme is clicked. adRequested
        // stops later starts from requesting again.
        prepareRewardedAd();
    }

    public void prepareRewardedAd() {
        if (!adRequested) {
            Adivery.prepareRewardedAd(this, adUnitId);
            Adivery.addGlobalListener(new AdiveryListener() {
                @Override
                public void onRewardedAdLoaded(String s) {
                    // The noti view is revealed to signal that an ad is ready.
                    findViewById(R.id.noti).setVisibility(View.VISIBLE);
                    VisualUtils.logError("data5", "onRewardedAdLoaded ");
                    adLoaded = true;
                    // The id string passed here becomes adState, which checkAccessAndOpen reads as
                    // "ready" unless it equals "error" or "null".
                    adState = s;
                }

                @Override
                public void log(String s, String s1) {
                    VisualUtils.logError("data5", "onRewardedAdLoaded "+ s1);
                }

                @Override
                public void onRewardedAdClosed(String s, boolean b) {
                    // b tells whether the ad was watched fully. Only then does adCallback run and
                    // rewardGranted get set; otherwise a message is shown and the theme stays
                    // gated.
                    if (b) {
                        adCallback.onResult(true);
                        rewardGranted = true;
                    } else {
                        new AlertDialog.Builder(VisualizerThemeSelector.this).setMessage("برای استفاده از تم باید کلیپ را کامل مشاهده نمایید").show();
                    }

                }

                @Override
                public void onInterstitialAdLoaded(String s) {

                }

                @Override
                public void onAppOpenAdLoaded(String s) {

                }
            });
            adRequested = true;
        }
    }

    /**
     * Writes the uri's content to abc.mp3 in the cache, replacing any earlier copy. Copy errors
     * are only logged, and the caller continues with whatever file exists.
     */
    public void copyUriToCache(Uri uri) {
        File file = new File(getCacheDir(), "abc.mp3");
        try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
            StreamUtils.copyTo(in, out, 8192);
            VisualUtils.logDebug("success");
        } catch (IOException e) {
            VisualUtils.logDebug("save file error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receives the sku of a theme that was just purchased; the activity's implementation is
     * onTrackSelected.
     */
    public interface TrackSelectionListener {
        void onSelect(String string);
    }
}
