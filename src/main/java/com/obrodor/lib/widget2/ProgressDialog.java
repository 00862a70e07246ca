/*
 * Builds its whole view in code: a vertical, centred box with a rounded, translucent dark
 * background, holding a white ProgressWheel and a hidden white message line. The window's own
 * background is made transparent so that only the rounded box shows. A touch outside the box does
 * not cancel the dialog. setMessage fills in the message line and shows or hides it. All sizes are
 * given in dp and converted with the display density.
 */
package com.obrodor.lib.widget2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrodor.lib.widget.ProgressWheel;

/**
 * Small dark box with a spinner and an optional message, over the current screen.
 */
public class ProgressDialog extends Dialog {

    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Example: at density 2 the padding is 40 px, the minimum width 200 px and the wheel 72
        // px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        ProgressWheel wheel = new ProgressWheel(context);
        wheel.setBarColor(Color.WHITE);
        int wheelSize = (int) (36 * density);
        box.addView(wheel, new LinearLayout.LayoutParams(wheelSize, wheelSize));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // Hidden until setMessage gets a non-empty string, so the box starts with only the
        // spinner.
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (12 * density);
        box.addView(messageView, textParams);

        setContentView(box);
        if (getWindow() != null) {
            // Clearing the default window background lets the box's rounded corners show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // This applies only to touches outside the box; setCancelable is left unchanged.
        setCanceledOnTouchOutside(false);
    }

    /**
     * An empty message hides the text line, leaving the spinner alone.
     */
    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
