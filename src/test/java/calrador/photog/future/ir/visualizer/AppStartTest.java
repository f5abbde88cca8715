/*
 * Checks that the running Application is G. It builds an Intent for a screen named by system
 * properties, or for the manifest's launcher, adds typed extras parsed from a property, and starts
 * that activity through Robolectric's full setup. It then idles the main looper and lays out and
 * draws the window's decor view at 1080 by 1920. Last, it writes the picture as a PNG and asserts
 * the file is not empty.
 */
package calrador.photog.future.ir.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here, under Robolectric: the Application {@code G} of the manifest, then the
 * launcher activity of the manifest, or the screen named by {@code -Dscreen=activity.AudioCutter}
 * with the extras of {@code -Dextras=addressmu=/a/b.mp3,encodeType:int=1,flag:boolean=true}.
 * Saves what the screen shows as a PNG ({@code -Dpng=...}, default target/screen.png) and prints
 * where. Without properties it is also the test that the app starts into Home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAndShowsTheScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof G);
        String screen = System.getProperty("screen", "");
        Intent intent;
        // Without a screen property, the launcher activity is resolved through the package
        // manager. Only this route asserts that it is HomePageActivity.
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            intent = main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
            assertEquals("calrador.photog.future.ir.visualizer.activity.HomePageActivity", launcher.activityInfo.name);
        } else {
            // A name that starts with a dot, has no dot, or starts with "activity." gets the app
            // package prefixed, with any leading dot dropped. Both .activity.AudioCutter and
            // activity.AudioCutter give calrador.photog.future.ir.visualizer.activity.AudioCutter.
            // A name such as com.x.Y is used as given.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    screen.startsWith(".") || !screen.contains(".") || screen.startsWith("activity.")
                            ? "calrador.photog.future.ir.visualizer." + screen.replaceFirst("^\\.", "") : screen);
        }
        // An empty property splits into one empty string, which is skipped. Commas separate the
        // pairs, so a value cannot contain one.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Each pair is split at its first '=', so a value may contain '=' but a key cannot. A
            // pair with no '=' throws StringIndexOutOfBoundsException.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // The suffix is cut off by its length. encodeType:int=1 becomes int extra encodeType =
            // 1, and flag:boolean=true becomes boolean flag = true. Any other key stays a string
            // extra.
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":boolean")) {
                intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        // A named class that is not an Activity fails here with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // This runs the work the activity posted to the main thread before the window is drawn.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // No real screen lays out the decor view, so it is measured and laid out to exactly 1080
        // by 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path resolves against the working directory, and missing parent folders are
        // created.
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + type.getSimpleName() + " saved as " + png);
        assertTrue(png.length() > 0);
    }
}
