/*
 * Builds and shows standard dialogs with an alert icon from string resource ids. One is a plain
 * alert with a single OK button. The other is a confirmation dialog whose positive button runs a
 * listener supplied by the caller.
 */
package cpcz.pivovary.cz.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder
{
    public static void showAlertDialog(int text, int title, Activity context)
    {
        // The neutral "OK" button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(text).setNeutralButton("OK", null).show();
    }

    public static void showConfirmDialog(Context context, int messageId, int btnYesId, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Here the "OK" button is the negative one and only closes the dialog. The action runs
        // only from the positive button labelled btnYesId.
        alertDialogBuilder.setMessage(messageId)
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("OK", null)
                .setPositiveButton(btnYesId, onClickListener);

        alertDialogBuilder.create().show();
    }
}
