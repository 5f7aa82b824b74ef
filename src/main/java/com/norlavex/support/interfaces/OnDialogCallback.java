/*
 * Called with the dialog and the which value of the clicked button.
 */
package com.norlavex.support.interfaces;

import android.content.DialogInterface;

/**
 * DialogUtil button click.
 */
public interface OnDialogCallback {

    void dialogCallBack(DialogInterface dialog, int which);
}
