/*
 * Shows a message dialog with a title and the system info icon. Only type 0 is handled, and
 * showInfo always passes 0; other types show nothing.
 */
package app.audio;

import android.app.AlertDialog;
import android.content.Context;

public abstract class DialogUtils {

    public static void showInfo(Context cn, String message , String title)
    {
        showDialog(cn , 0, message , title);
    }

    public static void showDialog(Context cn , int type , String message , String title)
    {
        if (type == 0)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(cn)

                    .setMessage(message)
                    .setTitle(title)
                    .setIcon(android.R.drawable.ic_dialog_info);

            dialog.show();
        }
    }
}
