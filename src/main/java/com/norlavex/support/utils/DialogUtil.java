/*
 * Shows a modal message dialog with a single button that hands the click to the caller's
 * OnDialogCallback.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norlavex.support.interfaces.OnDialogCallback;

/**
 * $工具类$: 对话框
 */
public class DialogUtil {

    /** A message dialog closed only by its one button, which calls dialogCallBack. */
    public static void showDialog(Activity activity, String title, String msg, String button, final OnDialogCallback callback) {
        // Because of setCancelable(false), Back and touches outside do not dismiss it, so pressing
        // the button is the only way the callback runs.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the positive-button id that AlertDialog passes to this
                        // listener.
                        callback.dialogCallBack(dialog, which);
                    }
                })
                .show();
    }
}
