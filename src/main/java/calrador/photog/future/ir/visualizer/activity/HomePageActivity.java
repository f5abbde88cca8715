/*
 * Builds the app's home screen: one handler per button, plus a horizontal thumbnail list of menu
 * items. Most handlers start another screen in this app. The social and rating buttons try a
 * specific installed app first and fall back to a plain view intent for a web address. The audio
 * selector opens only after a permission check that depends on the Android version. The static
 * hasAllPermissions helper and the private canResolveIntent helper hold the checks shared by these
 * handlers.
 */
package calrador.photog.future.ir.visualizer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ThumbnailAdapter;

import app.billing.BillingManager;

import app.ui.binding.ActivityHomeBinding;

import app.videoencoder.VisualUtils;

import app.model.HomeMenuItem;

import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.lrcGenerator.ui.LyricGeneratorActivity;

public class HomePageActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares the flag; onCreate sets it back to false each time the
     * screen is created.
     */
    public static boolean isTutorialShown = false;
    public static int DEFAULT_SPAN_COUNT = 4;
    ActivityHomeBinding binding;

    /**
     * Stops at the first permission not granted and logs its name. A null context, a null array or
     * an empty array makes the loop never run, so the result is true.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    VisualUtils.logDebug("check permission  " + permission + " false");
                    return false;
                }
            }
        }
        return true;
    }

    private boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what startActivity uses for an implicit intent. So a true result means startActivity
        // should find a handler.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the binding is inflated, so the views below are built with this theme.
        setTheme(R.style.Theme_visualizer);

        isTutorialShown = false;

        //region setup ui
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnWhyPaid.setOnClickListener(this::showDisclaimerDialog);

        binding.btnPurchaseInfo.setOnClickListener(this::showPurchaseDialog);
        binding.btnMyVideos.setOnClickListener(this::openFileManager);
        binding.btnCompressVideo.setOnClickListener(this::openVideoCompressor);

        binding.btnLyricGenerator.setOnClickListener(this::openLyricGenerator);

        binding.btnCutAudio.setOnClickListener(this::openAudioCutter);
        // The third argument is the id passed back by the thumbnail listener, so the first item
        // reports 0, the second 1 and the third 12.
        ArrayList<HomeMenuItem> items = new ArrayList<>();
        items.add(new HomeMenuItem(R.drawable.ic_language, getString(R.string.txtLanuages), 0));
        items.add(new HomeMenuItem(R.drawable.ic_people, getString(R.string.txtAboutUs), 1));
        items.add(new HomeMenuItem(R.drawable.check_for_update, getString(R.string.txtAboutUs), 12));

        binding.btnTutorials.setOnClickListener(this::showTutorialDialog);
        binding.btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open the app page in the store application, or in the browser as a fallback

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                String appId = "com.example.lunamusic";
                String franceUrl = "https://cafebazaar.ir/app/" + appId;
                // For the "CAFE" tag the intent is tied to that store's package; "MYKET" swaps in
                // its own web address and package. Any other tag leaves the intent with no package
                // or data, and franceUrl keeps the first store's address for the fallback.
                if (BillingManager.sentinelTag.equals("CAFE")) { //cafe bazaar sentinel tag
                    uri = Uri.parse(franceUrl);
                    intent.setPackage("com.farsitel.bazaar");
                    intent.setData(uri);
                } else if (BillingManager.sentinelTag.equals("MYKET")) { //myket sentinel tag
                    franceUrl = "https://myket.ir/app/" + appId;
                    uri = Uri.parse("https://myket.ir/app/" + appId);
                    intent.setPackage("ir.mservices.market");
                    intent.setData(uri);
                }
                // If the store app is not installed, the web address is opened with an intent that
                // has no package, so any app that can view it may handle it.
                if (canResolveIntent(HomePageActivity.this, intent)) {
                    startActivity(intent);
                } else {
                    Intent task = new Intent(Intent.ACTION_VIEW, Uri.parse(franceUrl));
                    startActivity(task);
                }
            }
        });

        binding.txtVersion.setText("4.6.5");
        binding.btnTelegram.setOnClickListener(this::openTelegram);
        binding.btnInstagram.setOnClickListener(this::openInstagram);

        String[] permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result for request code 444 is not acted on, because onRequestPermissionsResult only
        // calls super. The screen keeps working whatever the user answers.
        ActivityCompat.requestPermissions(this, permissions, 444);
        binding.btnMakeVisualizer.setOnClickListener(this::openAudioSelector);

        RecyclerView recyclerView = findViewById(R.id.rvThumbs);
        ThumbnailAdapter thumbsAdapter = new ThumbnailAdapter(items);
        // Each tap on a thumbnail reports its item id, which onLanguageItemClicked filters.
        thumbsAdapter.setListener(this::onLanguageItemClicked);
        recyclerView.setAdapter(thumbsAdapter);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        //endregion


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing here reacts to a grant. After allowing access, the user must tap the button
        // again to move on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showDisclaimerDialog(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The message is a fixed string with no title or buttons set here, so the user closes the
        // dialog by dismissing it.
        dialog.setMessage("چون به مارکت جهانی دسترسی ندارم و از طرفی این مدل نرم افزار ها همه گیر نیستند لذا درامد بسیار پایینی دارد به همین دلیل باید برای هر تمی که کد نویسی میکنم هزینه ای در نظر بگیریم تا  هزینه توسعه نرم افزار تامین شود اگر شرایط انتشار نرم افزار در سایر کشور ها برایمان فراهم بود تمام تم ها را رایگان در اختیار همه قرار میدادم .ساخت هر تم این نرم افزار چندین روز برای من طول میکشد و گاها انگیزه کافی برای ادامه این پروژه را از دست میدهم .  ");
        dialog.show();
    }

    private void showPurchaseDialog(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("خرید های شما داخل اکانت کافه بازار یا مایکت شما ذخیره می شوند  اگه به هر دلیلی نرم افزار پاک شد نیاز نیست دوباره خرید کنید کافی است که وارد حساب کاربری مارکتی که از آن خرید کرده اید شوید تا همه تم ها برگردند \nدقت کنید اگر ویژوالایزر را از مایکت دانلود کرده اید و خرید کردید حتما باید بار بعد از مایکت دانلود کنید و اگر از کافه بازار دانلود و خرید کردید به همین شکل . \n\n ");
        dialog.show();
    }

    /**
     * Only index 0, the language item, opens the language screen. Every other index is ignored.
     */
    private void onLanguageItemClicked(int index) {
        // Compares against the id given to the HomeMenuItem, not its position in the list, so this
        // only works while the language item keeps id 0.
        if (index == 0) {
            startActivity(new Intent(this, SelectLanguageActivity.class));
        }

    }

    private void openInstagram(View view) {
        Uri uri = Uri.parse("http://instagram.com/_u/example_account");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // Tying the intent to the Instagram package makes it open only in that app.
        // canResolveIntent then decides whether that app is there.
        likeIng.setPackage("com.instagram.android");
        if (canResolveIntent(this, likeIng)) {
            startActivity(likeIng);
        } else {
            //open in browser instead
            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_account"));
            startActivity(likeIng);
        }
    }

    private void openAudioSelector(View view) {
        // On API 30 and above only the audio permissions are checked; from API 22 up to 29 the
        // storage permissions are checked as well; below 22 the selector opens with no check.
        // Whenever a permission is missing, the method asks for it and returns without opening
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!hasAllPermissions(this, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                // Request code 1001 gets no special handling in onRequestPermissionsResult, so the
                // user must press the button again once access is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1001);
                VisualUtils.logDebug("request for permission");
            } else {
                VisualUtils.logDebug("lets start : permission granted");
                startActivity(new Intent(this, AudioSelectorActivity.class));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasAllPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 1001);
                    VisualUtils.logDebug("request for permission");
                } else {
                    VisualUtils.logDebug("lets start : permission granted");
                    startActivity(new Intent(this, AudioSelectorActivity.class));
                }
            } else {
                VisualUtils.logDebug("lets start : low android api");
                startActivity(new Intent(this, AudioSelectorActivity.class));
            }
        }
    }

    private void openFileManager(View view) {
        startActivity(new Intent(this, FileManager.class));
    }

    private void openVideoCompressor(View view) {
        startActivity(new Intent(this, VideoCompressor.class));
    }

    private void openLyricGenerator(View view) {
        startActivity(new Intent(this, LyricGeneratorActivity.class));
    }

    private void openAudioCutter(View view) {
        Intent intent = new Intent(this, AudioSelectorActivity.class);
        // Opens the same selector screen as the visualizer button, but with this boolean extra set
        // to true.
        intent.putExtra("isSelectorForAudioCutter", true);

        startActivity(intent);
    }

    private void showTutorialDialog(View view) {
        // The dialog's view is built from a layout resource, and its children can be looked up
        // only after show(). Finding them before that call would return null and the listener
        // setup would crash.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(R.layout.dialog_select_tutorial).create();
        alertDialog.show();
        View compressorTutorial = alertDialog.findViewById(R.id.btnVideoCompressor);
        compressorTutorial.setOnClickListener(this::showCompressorTutorial);
        View audioCutterTutorial = alertDialog.findViewById(R.id.btnAudioCutter);
        audioCutterTutorial.setOnClickListener(this::showAudioCutterTutorial);
    }

    private void showCompressorTutorial(View view) {
        // The tutorials stream a remote video, so the network check comes first; when offline, a
        // message dialog appears instead of the video dialog.
        if (VisualUtils.isNetworkConnected(this)) {
            VisualUtils.showVideoDialog(this, "http://dl.example/apps/visualizer/tutorial/video-compressor.mp4");
        } else {
            VisualUtils.showMessageDialog(this, "لطفا به اینترنت متصل باشید!");
        }
    }

    private void showAudioCutterTutorial(View view) {

        if (VisualUtils.isNetworkConnected(this)) {
            VisualUtils.showVideoDialog(this, "http://dl.example/apps/visualizer/tutorial/audio-cutter.mp4");
        } else {
            VisualUtils.showMessageDialog(this, "لطفا به اینترنت متصل باشید!");
        }
    }

    private void openTelegram(View view) {
        Uri uri = Uri.parse("https://t.me/example_channel");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // Same app-first pattern as openInstagram. Here the fallback opens the same address as the
        // first try, just without the package limit.
        likeIng.setPackage("org.telegram.messenger");
        if (canResolveIntent(this, likeIng)) {
            startActivity(likeIng);
        } else {
            //open in browser instead
            likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
            startActivity(likeIng);
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base class; the screen's state is fully set up in onCreate.
        super.onResume();
    }
}
