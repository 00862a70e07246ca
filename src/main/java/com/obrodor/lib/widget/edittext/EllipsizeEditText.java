/*
 * Shows a shortened version of its text while unfocused and the full text while focused. realText
 * holds the full value and displayText the shortened one. onTextChanged keeps realText in step
 * with edits but ignores a write of displayText while unfocused, so showing the short form never
 * replaces the full value. On losing focus the text is measured against the view width and, if
 * wider, cut to fit with "..."; on gaining focus the full text returns with the cursor at the end.
 * setTextEllipsize instead cuts at a fixed 10 chars.
 */
package com.obrodor.lib.widget.edittext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.obrodor.lib.Logger;
import com.obrodor.lib.util.ScreenUtil;

    public class EllipsizeEditText extends EditText {
    private final String TAG = EllipsizeEditText.class.getSimpleName();
    private String realText = "";
    private String displayText = "";
    private boolean mHasFocus;

    public EllipsizeEditText(Context context) {
        super(context);
        setupFocusListener();
    }

    public EllipsizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocusListener();
    }

    public EllipsizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupFocusListener();
    }

    public String getRealStr() {
        return realText;
    }

    public void setRealStr(String str) {
        this.realText = str;
    }

    /**
     * A null or empty string is stored as realText but leaves the shown text unchanged. Longer
     * than 10 chars shows the first 10 plus "...", e.g. "abcdefghijkl" shows "abcdefghij...".
     */
    public void setTextEllipsize(String str) {
        this.realText = str;
        if (!TextUtils.isEmpty(this.realText)) {
            if (this.realText.length() > 10) {
                this.displayText = this.realText.substring(0, 10) + "...";
                setText(this.displayText);
            } else {
                this.setText(realText);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Logger.log(TAG, "onTextChanged text:" + text);
        Logger.log(TAG, "onTextChanged realStr:" + realText);
        Logger.log(TAG, "onTextChanged showStr:" + displayText);
        if (!String.valueOf(text).equals(displayText)) {
            realText = String.valueOf(text);
            Logger.log(TAG, "onTextChanged after realStr :" + realText);
        } else {
            Logger.log(TAG, "mHasFocus:" + mHasFocus);
            // While focused, a text equal to displayText is a real edit, so it is kept as the full
            // value.
            if (mHasFocus) {
                realText = String.valueOf(text);
            }
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private void setupFocusListener() {
        // This uses the view's single focus listener, so a later setOnFocusChangeListener call
        // replaces this behaviour.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.log("hasFocus:" + hasFocus);
                // mHasFocus is set before any setText below, so onTextChanged treats the shortened
                // text written on focus loss as display only.
                mHasFocus = hasFocus;
                if (!hasFocus) {
                    realText = ((EditText) v).getText().toString();
                    if (!TextUtils.isEmpty(realText)) {
                        int etWidth = v.getWidth();
                        Logger.log(TAG, "etWidth:" + etWidth);
                        int strWidth = ScreenUtil.measureTextWidth(realText, ((EditText) v).getTextSize());
                        Logger.log(TAG, "strWidth:" + strWidth);
                        if (strWidth > etWidth) {
                            int index = findEllipsizeIndex(etWidth, realText, ((EditText) v).getTextSize());
                            try {
                                // Three chars are dropped to make room for the dots; e.g. an index
                                // of 20 keeps 17 chars plus "...". An index below 3 makes
                                // substring throw, which is caught and leaves the text
                                // unshortened.
                                displayText = realText.substring(0, index - 3) + "...";
                                ((EditText) v).setText(displayText);
                            } catch (Exception e) {
                                Logger.log(TAG, "subString error:" + e.toString());
                            }
                        } else {
                            ((EditText) v).setText(realText);
                        }
                    }
                } else {
                    try {
                        if (!TextUtils.isEmpty(realText)) {
                            ((EditText) v).setText(realText);
                            Logger.log(TAG, "realStr length:" + realText.length());
                            ((EditText) v).setSelection(realText.length());
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "setSelection error:" + e.toString());
                    }
                }
            }
        });
    }

    /**
     * 获得到在限定的textView宽度情况下，str字符串符合ellipsize的index
     *
     * @param textViewWidth 输入框宽度
     * @param str 要测量的字符串
     * @param textSize 文字大小
     * @return 前缀宽度首次超出输入框宽度时的字符数，不超出时返回 -1
     */
    private int findEllipsizeIndex(int textViewWidth, String str, float textSize) {
        if (!TextUtils.isEmpty(str)) {
            int strLength = str.length();
            if (strLength > 0) {
                // Measures ever longer prefixes and returns the length of the first one wider than
                // the view; with prefix widths 30, 60, 90, 120 and a width of 100 it returns 4.
                for (int i = 0; i < strLength; i++) {
                    String subStr = str.substring(0, i + 1);
                    Logger.log(TAG, "subStr:" + subStr);
                    int subStrWidth = ScreenUtil.measureTextWidth(subStr, textSize);
                    Logger.log(TAG, "subStrWidth:" + subStrWidth);
                    if (subStrWidth > textViewWidth) {
                        Logger.log(TAG, "index:" + (i + 1));
                        return i + 1;
                    }
                }
            }
        }
        return -1;

    }
}
