/*
 * Builds the AlertDialog once in the constructor and only shows it later. The listener is fed
 * fixed codes in place of the platform's BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
 */
package com.jalredex.education.weex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框
 * 确认回调 which == 1，取消（按钮，或可取消时的返回键、点击外部）回调 which == 0
 */
public class ConfirmDialog {

    private final AlertDialog dialog;

    /**
     * 只有“确定”按钮
     */
    public ConfirmDialog(Context context, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        this(context, message, cancelable, "确定", null, listener);
    }

    /**
     * @param cancelable 是否可以通过返回键、点击外部关闭
     * @param cancelText 为 null 时不显示取消按钮
     */
    public ConfirmDialog(Context context, String message, boolean cancelable, String confirmText, String cancelText,
                         final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onClick(dialog, 0);
                    }
                });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A button click dismisses rather than cancels, so the cancel listener doesn't
                    // fire as well and each close yields one code.
                    listener.onClick(dialog, 0);
                }
            });
        }
        dialog = builder.create();
        // AlertDialog.Builder has no outside-touch setting, so it goes on the built dialog. With
        // cancelable false and a null cancelText, the confirm button is the only way to close.
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }
}
