/*
 * Builds and immediately shows AndroidX alert dialogs on the given activity. One is a two-button
 * confirm dialog, the other a one-button info dialog, which has an overload taking a theme and a
 * cancelable flag. Each message is passed as a string resource id.
 */
package lib.mylibutils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class CommonDialog {

    public static void showDialogConfirm(Activity activity, int msf
            , String btnLeft, String btnRight
            , DialogInterface.OnClickListener ok
            , DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(true);
        alert.setMessage(msf);
        // btnLeft becomes the positive button and btnRight the negative one, so ok and cancel
        // follow that placement.
        alert.setPositiveButton(btnLeft, ok);
        alert.setNegativeButton(btnRight, cancel);
        alert.create().show();
    }

    public static void showInfoDialog(Activity activity, int message
            , String btnText, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(true);
        alert.setMessage(message);
        alert.setPositiveButton(btnText, cancel);
        alert.create().show();
    }

    public static void showInfoDialog(Activity activity, boolean autoCancel, int mess, String btnText
            , DialogInterface.OnClickListener listener, int theme) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, theme);
        // Unlike the other two methods, this dialog can be dismissed with the back key only when
        // autoCancel is true.
        alert.setCancelable(autoCancel);
        alert.setMessage(mess);
        alert.setPositiveButton(btnText, listener);
        alert.create().show();
    }
}
