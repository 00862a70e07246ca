package com.obrodor.lib.widget.edittext;

import android.text.Editable;
import android.text.TextWatcher;

import com.obrodor.lib.util.AndroidUtils;

/**
 * TextWatcher that reports the text with its weighted length (AndroidUtils.countEditLength,
 * rounded up) after each change.
 */
public abstract class CountTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        onTextChanged(text, (int) Math.ceil(AndroidUtils.countEditLength(text)));
    }

    public abstract void onTextChanged(String s, int count);
}
