package jp.belsafen.pushapp.nahfkenn.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The app's dialogs: dispDialog shows the one for an error type, showDialog a message with OK.
 */
public class Dialogs {

    public static void dispDialog(Activity activity, String type) {
        if ("connect".equals(type)) {
            CustomDialog.newInstance(null).show(activity.getFragmentManager(), type);
        }
    }

    public static void showDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }
}
