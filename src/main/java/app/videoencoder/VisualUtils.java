/*
 * Static helpers for the encoder and visualizer screens: bitmap scaling onto new ARGB_8888
 * canvases, density and screen-size conversion, file copy and text read, time-label formatting,
 * media setup, dialogs and snackbars, and a logger gated by debugEnabled. Apart from the two
 * logging fields the class keeps no state, and roundToResolution also reads
 * MainVisualizer.autoFitEnabled. Several methods cast their Context to Activity or
 * AppCompatActivity and throw ClassCastException for any other context. Cover extraction is the
 * one asynchronous path: it runs on a new thread and hands its bitmap to BitmapCallback on that
 * thread.
 */
package app.videoencoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.potyvideo.library.AndExoPlayerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import calrador.photog.future.ir.visualizer.activity.HomePageActivity;
import calrador.photog.future.ir.visualizer.activity.MainVisualizer;

public abstract class VisualUtils {

    /**
     * Master switch for logging; logError checks it again, so nothing is printed while it is
     * false, even through logWith(true, ...) or logIf(..., true).
     */
    public static boolean debugEnabled = false;
    public static String logTag = "data5";
    /**
     * Uses scaledDensity, so the result follows the font-size setting as well as screen density;
     * e.g. 14 sp at scaledDensity 3.0 gives 42 px.
     */
    public static float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
    /**
     * Receives the cover from extractCoverAsync on the worker thread, and only when a picture was
     * found and decoded.
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * Returns a new bitmap exactly w wide whose height keeps the source ratio by integer division,
     * e.g. 1000x500 at w=480 gives 480x240; a zero-width source throws ArithmeticException.
     */
    public static Bitmap scaleToWidth(Bitmap src, int w) {
        int destW = w;
        int destH = destW * src.getHeight() / src.getWidth();

        Bitmap dst = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);

        float ratioX = destW / (float) src.getWidth();
        float ratioY = destH / (float) src.getHeight();
        float middleX = destW / 2.0f;
        float middleY = destH / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(dst);
        canvas.setMatrix(scaleMatrix);
        // The source is placed with its center on the destination center and the matrix scales
        // about that same point, so the image stretches to cover dst exactly; FILTER_BITMAP_FLAG
        // smooths the resampling.
        canvas.drawBitmap(src, middleX - src.getWidth() / 2.0f, middleY - src.getHeight() / 2.0f,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

    /**
     * Same centered scaling as scaleToWidth, but with both sides given the image is stretched
     * without keeping its ratio, e.g. 1920x1080 into 1080x1080 squeezes it horizontally.
     */
    public static Bitmap scaleToSize(Bitmap bg, int toWidth, int toHeight) {
        int destW = toWidth;
        int destH = toHeight;
        Bitmap dst = Bitmap.createBitmap(destW, destH, Bitmap.Config.ARGB_8888);

        float ratioX = destW / (float) bg.getWidth();
        float ratioY = destH / (float) bg.getHeight();
        float middleX = destW / 2.0f;
        float middleY = destH / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(dst);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bg, middleX - bg.getWidth() / 2.0f, middleY - bg.getHeight() / 2.0f,
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

    /**
     * Starts HomePageActivity in a freshly cleared task, then finishes every activity in the
     * caller's affinity; the cast runs after the new task has been started.
     */
    public static void restartApp(Context context) {
        context.startActivity(Intent.makeRestartActivityTask(
                new Intent(context, HomePageActivity.class).getComponent()));
        ((AppCompatActivity) context).finishAffinity();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, creating or overwriting the destination;
     * try-with-resources closes both streams even when a read or write throws, and the IOException
     * still reaches the caller.
     */
    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Reads density from the system Resources, not from a Context; e.g. 16 dp at density 2.75
     * gives 44 px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static Uri getIntentData(Context context, Intent data) {
        return data.getData();
    }

    /**
     * Returns at once; the callback runs later on the new thread, so views must be touched only
     * after posting back to the UI thread.
     */
    public static void extractCoverAsync(String path, BitmapCallback callback) {
        new Thread(() -> extractEmbeddedCover(path, callback)).start();
    }

    /**
     * Divides the value by the interval in seconds, then takes whole minutes modulo 60; e.g. milis
     * 150 with captureInterval 1000 gives 150, then 2.5, printed as 02.
     */
    public static String formatMinutes(int milis, float captureInterval) {
        return String.format(Locale.ENGLISH, "%02d", (int) ((milis / (captureInterval / 1000f)) / 60 % 60));
    }

    /**
     * Same scaling, keeping the remaining seconds: milis 150 with captureInterval 1000 gives 150 %
     * 60 = 30; Locale.ENGLISH keeps the digits ASCII.
     */
    public static String formatSeconds(int milis, float captureInterval) {
        return String.format(Locale.ENGLISH, "%02d", (int) ((milis / (captureInterval / 1000f)) % 60));
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }

    /**
     * False when there is no active network, otherwise whether that network reports itself
     * connected.
     */
    public static boolean isNetworkConnected(AppCompatActivity appCompatActivity) {
        ConnectivityManager cm = (ConnectivityManager) appCompatActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The callback fires only when an embedded picture exists and every step succeeds; a missing
     * picture, a null decode or any exception leaves it uncalled, and the retriever is released
     * either way.
     */
    private static void extractEmbeddedCover(String path, BitmapCallback callback) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            byte[] data = retriever.getEmbeddedPicture();
            if (data != null) {
                Bitmap resolution = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The cover is forced to a 480x480 square without filtering, whatever its decoded
                // ratio.
                int w = 480, h = 480;
                resolution = Bitmap.createScaledBitmap(resolution, w, h, false);
                callback.onResult(resolution);
            }
        } catch (Exception e) {
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void logInt(int i) {
        logIf(i + "", debugEnabled);
    }

    public static void logDebug(String msg) {
        logIf(msg, debugEnabled);
    }

    /**
     * Appending an empty string turns a null message into the text null before it reaches Log.e.
     */
    public static void logError(String app, String s) {
        if (debugEnabled) {
            Log.e(app, s + "");
        }
    }

    /**
     * Both which and debugEnabled must be true, since logError checks the global flag again.
     */
    public static void logIf(String s, boolean which) {
        if (which) {
            logError(logTag, s);
        }
    }

    public static void logWith(boolean b, String data2) {
        logIf(data2, b);
    }

    /**
     * prepare blocks the caller until the source is ready; on any failure the error is logged and
     * the unprepared player is still returned.
     */
    public static MediaPlayer createMediaPlayer(String lastPlayed) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(lastPlayed);
            player.prepare();
            if (debugEnabled) {
                logDebug("music player Prepare successfully ->>" + lastPlayed);
            }
        } catch (Exception e) {
            logDebug("music player creating have problem ->>" + e.getMessage() + " " +
                    lastPlayed);
        }
        return player;
    }

    /**
     * Inverse of the density conversion, e.g. 44 px at density 2.75 gives 16 dp.
     */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * A newline follows every line read, so the result ends with one even if the file does not; on
     * a missing file or failed read, whatever was read so far is returned, possibly empty.
     */
    public static StringBuilder readFileText(String keepPos23) {
        File file = new File(keepPos23);
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }
        return text;
    }

    public static void showSnackbar(View vieww, String data) {
        Snackbar.make(vieww, data, Snackbar.LENGTH_SHORT).show();
    }

    public static void showMessageDialog(Context context, String data) {
        new AlertDialog.Builder(context)
                .setMessage(data)
                .show();
    }

    /**
     * The link is handed to the player, with an empty header map, before the dialog is shown.
     */
    public static void showVideoDialog(Activity thisContext,String videoLink) {
        // layout resource of the video dialog and id of its player view
        View view = thisContext.getLayoutInflater().inflate(2131558507, null, false);
        Dialog dialog = new AlertDialog.Builder(thisContext)
                .setView(view).create();
        AndExoPlayerView andExoPlayerView =view.findViewById(2131361908);
        HashMap<String, String> httpHeader = new HashMap<>();
        andExoPlayerView.setSource(videoLink,httpHeader);
        dialog.show();
    }

    // Rounds a size to a multiple of 16 (unless auto fit is on) and snaps values near common resolutions.
    public static int roundToResolution(float orginalSize) {
        int w = 0;
        // With auto fit on the size is only truncated; otherwise it is floored to a multiple of
        // 16, e.g. 730 gives 720 and 470 gives 464.
        if(MainVisualizer.autoFitEnabled){
            logDebug(MainVisualizer.autoFitEnabled+" "+orginalSize+" eeexxx");
            w= (int)orginalSize;
        }else{
            w= (((int) (orginalSize / 16)) * 16);
        }

        // Each window snaps a nearby result to a standard size, e.g. 464 to 480 and 1904 to 1920;
        // 1074 to 1081 hold no multiple of 16, so that window only matches with auto fit on, e.g.
        // 1075.9 becomes 1075 then 1080.
        if (w < 728 && w > 703) {
            w = 720;
        }
        if (w < 492 && w > 458) {
            w = 480;
        }
        if (w < 1450 && w > 1420) {
            w = 1440;
        }
        if (w < 1082 && w > 1073) {
            w = 1080;
        }
        if (w < 1930 && w > 1900) {
            w = 1920;
        }
        return w;
    }
}
