package on9888.app.on9888.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Alert dialogs and toasts shown by every screen.
 */
public class AlertHelper {

    /**
     * A null title shows the dialog without one; OK closes it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        // The context needs a window, such as an Activity, for the dialog to show.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showToastShort(Context context, String message) {
        // Every toast in the app is the short length.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
