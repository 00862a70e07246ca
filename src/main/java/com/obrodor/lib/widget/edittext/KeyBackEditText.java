/*
 * Lets a listener handle the back key before the soft keyboard does. onKeyPreIme forwards only the
 * ACTION_UP of KEYCODE_BACK, and only when a listener is set; the listener's return value decides
 * whether the event is consumed.
 */
package com.obrodor.lib.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.obrodor.lib.Logger;

public class KeyBackEditText extends AppCompatEditText {

    private KeyBackListener keyBackListener;

    public KeyBackEditText(Context context) {
        super(context);
    }

    public KeyBackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBackListener(KeyBackListener listener) {
        keyBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Logger.log("back onkeypreime keycode"+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && null != keyBackListener
                && event.getAction() == KeyEvent.ACTION_UP) {
            return keyBackListener.onKeyBack();
        } else {
            // The back key's ACTION_DOWN and every other key take the default pre-IME path
            // unchanged.
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public interface KeyBackListener {

        boolean onKeyBack();
    }
}
