/*
 * Builds standard AlertDialogs without showing them, so callers must call show() on the result.
 * The one-button form wires its button to dismiss, while the two-button form passes both labels
 * and listeners straight to the builder.
 */
package com.belmedor.transportsystems.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 系统样式的提示框
 */
public class BaseDialog {

    /**
     * 只有"确定"按钮的文字提示框(长文本可滚动)
     */
    public static AlertDialog getDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * 带确定、取消两个按钮的提示框
     */
    public static AlertDialog getDialog(Context context, String title, String message,
                                        String positiveText, DialogInterface.OnClickListener positiveListener,
                                        String negativeText, DialogInterface.OnClickListener negativeListener) {
        // Null listeners are accepted here; a button pressed without a listener simply closes the
        // dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
