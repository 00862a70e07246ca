/*
 * Limits an edit field to a maximum length read from the maxLength styled attribute or set in
 * code, where -1 or any value up to 0 means no limit. On each text change it receives the text and
 * a count. When the count exceeds the limit, it strips trailing code points until
 * AndroidUtils.countEditLength, rounded up, fits. It then writes the shortened text back with the
 * cursor at the end and reports the truncation. After that check, the single CountMaxListener gets
 * the text, the count and the remaining room.
 */
package com.obrodor.lib.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obrodor.lib.Logger;
import com.obrodor.lib.AppResources;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 带最大输入字符控制的输入框
 * 最大字符数通过 maxLength 设置
 */
public class CountMaxEditText extends AppCompatEditText {

    private int maxLength = -1;
    private CountMaxListener countMaxListener;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public CountMaxEditText(Context context) {
        this(context, null);
    }

    public CountMaxEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CountMaxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, AppResources.styleable.CountMaxEditText, defStyle, 0);
        try {
            // The attribute is resolved through the theme, so a style can set it; with no value
            // the default -1 leaves the field unlimited.
            maxLength = a.getInteger(AppResources.styleable.CountMaxEditText_maxLength, -1);
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading the
            // attribute fails.
            a.recycle();
        }

        initTextWatcher();
    }

    private void initTextWatcher() {
        addTextChangedListener(new CountTextWatcher() {

            @Override
            public void onTextChanged(String s, int count) {
                if (maxLength > 0 && count > maxLength) {
                    // The reported count is clamped to the limit, so rest below comes out as 0;
                    // e.g. limit 10 and count 12 report count 10, rest 0.
                    count = maxLength;
                    // Each pass drops one code point: an emoji stored as a surrogate pair gives a
                    // two-char lastCodePointStr, so two chars go at once. The loop stops at the
                    // first length that fits and runs at most length minus 1 passes.
                    for (int i = s.length() - 1; i > 0; i--) {
                        int codePointCount = Character.codePointCount(s, 0, s.length());
                        Logger.log("CountMaxEditText codePointCount:" + codePointCount);
                        int indexLastCodePoint = s.offsetByCodePoints(s.length(), -1);
                        Logger.log("CountMaxEditText indexLastCodePoint:" + indexLastCodePoint);
                        String lastCodePointStr = new StringBuilder().appendCodePoint(s.codePointAt(indexLastCodePoint)).toString();
                        Logger.log("CountMaxEditText lastCodePointStr:" + lastCodePointStr);
                        //按码点去掉末尾字符，避免拆开 emoji 等代理对
                        s = s.substring(0, s.length() - lastCodePointStr.length());
                        if ((int) Math.ceil(AndroidUtils.countEditLength(s)) <= maxLength) {
                            setText(s);
                            setSelection(s.length());
                            if (null != countMaxListener) {
                                countMaxListener.onTextTruncated(s);
                            }
                            break;
                        }
                    }
                }
                if (null != countMaxListener) {
                    countMaxListener.onCountChanged(s, count, maxLength - (count) > 0 ? maxLength - (count)
                            : 0);
                }
            }
        });
    }

    public void setOnCountMaxListener(CountMaxListener listener) {
        countMaxListener = listener;
    }

    public interface CountMaxListener {

        void onCountChanged(String s, int count, int rest);

        void onTextTruncated(String s);

    }
}
