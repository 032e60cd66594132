/*
 * Builds a loading dialog entirely in code: a rounded, 80%-opaque black vertical box in
 * R.style.DialogTheme, sized in dp converted through the display density. The caller keeps one
 * instance and drives it through show and dismiss.
 */
package com.jalredex.education.weex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvodex.numberschool.R;

/**
 * 等待框：转圈及提示文字，不可取消
 */
public class WaitingDialog {

    private final Dialog dialog;
    private final TextView message;

    public WaitingDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp in pixels, truncated: density 2.75 gives 55px. The corner radius uses 8dp, and the
        // gap above the text is half the padding.
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        content.addView(progressBar);

        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding / 2, 0, 0);
        content.addView(message);

        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        message.setText(msg);
        // Showing while already visible only swaps the text, and dismiss does nothing when hidden,
        // so calls need not be paired.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
