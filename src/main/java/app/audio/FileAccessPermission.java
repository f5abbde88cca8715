/*
 * Works out whether the app has all-files storage access and reports it through ResultCallback.
 * Below Android R it reports true right away. On R and above it reports true if access is already
 * granted, and otherwise either asks first in a dialog or opens the app's all-files-access
 * settings page directly. When the user returns from that page, the contract reads the current
 * permission state and the callback receives it.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class FileAccessPermission {
    public interface ResultCallback{
        public void onResult(boolean grantedAccess);
    }

    public FileAccessPermission(AppCompatActivity activity, boolean showDialog, ResultCallback resultCallback)
    {
        // The launcher is registered under the fixed key "FileAccess" each time this constructor
        // runs. Its result is the Boolean from parseResult, and the toast appears only on a denial
        // when showDialog is true.
        ActivityResultLauncher<Object> mPermissionResult = activity.getActivityResultRegistry().register("FileAccess", new SettingsPermissionContract(), result -> {
            Boolean granted = (Boolean) result;
            resultCallback.onResult(granted);

            if (showDialog && !granted)
                Toast.makeText(activity, "درخواست داده نشد :(", Toast.LENGTH_LONG).show();
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                resultCallback.onResult(true);
            } else {
                if (showDialog) {

                    new AlertDialog.Builder(activity)

                            .setMessage("برای استفاده از این قابلیت باید به نرم افزار دسترسی کامل دهید")
                            .setTitle("توجه ")
                            .setPositiveButton("تایید", (dialog, which) -> {
                                // The input is null because the contract ignores it when building
                                // the intent.
                                mPermissionResult.launch(null);
                            })
                            .setNegativeButton("کنسل", (dialog, which) -> {
                                // A refusal in the dialog reports false without opening settings
                                // and without the toast.
                                resultCallback.onResult(false);
                            })
                            .show();
                } else {
                    mPermissionResult.launch(null);
                }
            }
        } else {
            resultCallback.onResult(true);
        }
    }

    public static class SettingsPermissionContract extends ActivityResultContract<Object, Boolean> {
        @Override
        public Intent createIntent(Context context, Object input) {
            Intent intent = new Intent();

            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);

            // The package URI makes the settings screen open on this app's own entry.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);

            intent.setData(uri);

            return intent;
        }
        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            // resultCode and intent are ignored. The answer is the real permission state at the
            // moment control comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                return Environment.isExternalStorageManager();
            else
                return true;
        }
    }
}
