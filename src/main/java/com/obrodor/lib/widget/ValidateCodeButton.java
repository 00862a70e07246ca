/*
 * Button that counts down from 60 through its handler, one step per second, showing the remaining
 * seconds as its text and restoring the original label at the end. Each message with what 1 steps
 * the count and schedules the next one. resetState cancels pending steps and restores the text,
 * the enabled state and the count.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 验证码按钮
 */
public class ValidateCodeButton extends AppCompatButton implements Handler.Callback{

    private Handler handler;
    private int remainingSeconds;
    private CharSequence originalText;

    public ValidateCodeButton(Context context) {
        super(context);
        handler = new Handler(this);
        remainingSeconds = 60;
        init(context);
    }

    public ValidateCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(this);
        remainingSeconds = 60;
        init(context);
    }

    private void init(Context context) {
        originalText = getText();
    }

    public void resetState() {
        handler.removeMessages(1);
        remainingSeconds = 60;
        setEnabled(true);
        setText(originalText);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Captures the label just before the first step. Trace: 60 becomes 59 and "59" is
            // shown; after the step that shows "0", the next one makes -1 and resets.
            if (remainingSeconds == 60) {
                originalText = getText();
            }
            remainingSeconds--;
            if (remainingSeconds < 0) {
                resetState();
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
                setText(String.valueOf(remainingSeconds));
            }
            return true;
        } else {
            return false;
        }
    }
}
