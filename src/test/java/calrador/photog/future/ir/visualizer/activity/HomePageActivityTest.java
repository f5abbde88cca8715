/*
 * Drives the home screen under Robolectric and checks where each entry point leads. Every click
 * goes through click, which drains the main looper and pops the next started intent, so each test
 * reads intents in the order its buttons were pressed. start builds and sets up the activity, then
 * discards the intent onCreate starts, so later pops see only click results. Other tests cover the
 * tutorial dialog's video URI against the network state, the rating and social links resolving to
 * an app or to a browser, the language screen storing its choice in the settings table and
 * restarting home, and a push message being logged.
 */
package calrador.photog.future.ir.visualizer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import calrador.photog.future.ir.visualizer.FireBaseMessagingService;
import calrador.photog.future.ir.visualizer.R;
import calrador.photog.future.ir.visualizer.data.database.data.DbClass;
import calrador.photog.future.ir.visualizer.lrcGenerator.ui.LyricGeneratorActivity;
import com.google.firebase.messaging.RemoteMessage;

import testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    /**
     * Robolectric's application for these tests; the tests grant permissions through its shadow
     * and shadow its package and connectivity managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns a home screen whose main looper has run dry. Without the pop below, the first
     * click's getNextStartedActivity would return onCreate's intent instead of the click's own.
     */
    private HomePageActivity start() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).getNextStartedActivity(); // the permission request of onCreate
        return home;
    }

    /**
     * Clicks the view with this id, runs the work the click posted, and returns the next started
     * intent, or null when the click started nothing.
     */
    private Intent click(HomePageActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void makeAVideoOpensTheSongPickerOnlyWithThePermissions() {
        HomePageActivity home = start();
        int make = R.id.btnMakeVisualizer;
        // Without the audio permissions the click starts no screen and asks for them instead, with
        // request code 1001.
        assertNull(click(home, make));
        assertEquals(1001, shadowOf(home).getLastRequestedPermission().requestCode);

        // Once both permissions are granted, the same button opens the song picker.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        assertEquals(AudioSelectorActivity.class.getName(), click(home, make).getComponent().getClassName());
    }

    @Test
    public void entryButtonsOpenTheirScreens() {
        HomePageActivity home = start();
        Intent cutter = click(home, R.id.btnCutAudio);
        assertEquals(AudioSelectorActivity.class.getName(), cutter.getComponent().getClassName());
        // The cutter reuses the song picker, which this boolean extra tells to act as the cutter's
        // selector.
        assertTrue(cutter.getBooleanExtra("isSelectorForAudioCutter", false));
        assertEquals(FileManager.class.getName(), click(home, R.id.btnMyVideos).getComponent().getClassName());
        assertEquals(VideoCompressor.class.getName(), click(home, R.id.btnCompressVideo).getComponent().getClassName());
        assertEquals(LyricGeneratorActivity.class.getName(), click(home, R.id.btnLyricGenerator).getComponent().getClassName());
    }

    @Test
    public void tutorialsPlayTheirVideoOnlyWithANetwork() {
        HomePageActivity home = start();
        click(home, R.id.btnTutorials);
        // The tutorial chooser is itself a dialog; picking a topic opens a second dialog, whose
        // video view the helper reads.
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btnAudioCutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = Views.videoUri(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("http://dl.example/apps/visualizer/tutorial/audio-cutter.mp4", shown);

        // With no active network, the next topic's dialog gets no video URI, so nothing is
        // streamed.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        chooser.findViewById(R.id.btnVideoCompressor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Views.videoUri(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void rateAndSocialLinksUseTheAppWhenItResolvesElseTheBrowser() {
        HomePageActivity home = start();
        // No app resolves the store's view intent yet, so the rating link leaves the package unset
        // and goes to whatever handles the web address.
        Intent web = click(home, R.id.btnRateApp);
        assertNull(web.getPackage());
        assertEquals("https://cafebazaar.ir/app/com.example.lunamusic", web.getDataString());

        // Registering an activity in the store's package for the same URI makes the next click
        // target that package.
        Intent store = new Intent(Intent.ACTION_VIEW).setPackage("com.farsitel.bazaar");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.farsitel.bazaar";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store.setData(android.net.Uri.parse("https://cafebazaar.ir/app/com.example.lunamusic")), info);
        assertEquals("com.farsitel.bazaar", click(home, R.id.btnRateApp).getPackage());

        assertEquals("https://t.me/example_channel", click(home, R.id.btnTelegram).getDataString());
        assertEquals("http://instagram.com/example_account", click(home, R.id.btnInstagram).getDataString());
    }

    @Test
    public void infoButtonsShowTheirDialogs() {
        HomePageActivity home = start();
        click(home, R.id.btnWhyPaid);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(home, R.id.btnPurchaseInfo);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languagesItemOpensTheLanguageScreenWhichStoresTheChoiceAndRestarts() {
        HomePageActivity home = start();
        // The thumbnail list is measured and laid out by hand, so its first item gets a view
        // holder that can be clicked.
        RecyclerView thumbs = home.findViewById(R.id.rvThumbs);
        thumbs.measure(0, 0);
        thumbs.layout(0, 0, 1000, 300);
        thumbs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent language = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectLanguageActivity.class.getName(), language.getComponent().getClassName());

        // The language screen is started with the very intent home sent it.
        SelectLanguageActivity screen = Robolectric.buildActivity(SelectLanguageActivity.class, language).setup().get();
        screen.findViewById(R.id.tv_change_language_en).performClick();
        // Each column of the first settings row is joined with '|', so the check finds a key
        // column "lang" next to a value column "en".
        try (Cursor c = DbClass.getInstance(app).getReadableDatabase().rawQuery("SELECT * FROM setting", null)) {
            assertTrue(c.moveToFirst());
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(c.getString(i)).append('|');
            }
            assertTrue(row.toString(), row.toString().contains("lang|en|"));
        }
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName(app, HomePageActivity.class), restart.getComponent());
        // The restart clears the task, so the old home screen does not stay behind the new one,
        // and the language screen finishes itself.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPushMessageIsLoggedAndNothingFails() {
        // The service is created directly. The bundle carries a topic sender and the notification
        // body key that RemoteMessage reads, and both must show up in the log.
        FireBaseMessagingService service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("from", "/topics/news");
        message.putString("theme", "new");
        message.putString("gcm.n.body", "A new theme is out");
        service.onMessageReceived(new RemoteMessage(message));
        String log = ShadowLog.getLogs().toString();
        assertTrue(log.contains("From: /topics/news"));
        assertTrue(log.contains("A new theme is out"));
        // Called only to show that handling a new token completes without throwing.
        service.onNewToken("token-1");
    }
}
