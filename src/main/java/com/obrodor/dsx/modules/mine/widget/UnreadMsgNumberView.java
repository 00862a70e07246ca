/*
 * Badge showing an unread count: setUnReadNumber hides it for zero or less and otherwise shows the
 * number capped as 99+, so 5 shows 5 and 120 shows 99+.
 */
package com.obrodor.dsx.modules.mine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 未读消息数角标：0 及以下隐藏，超过 99 显示 "99+"。
 */
public class UnreadMsgNumberView extends AppCompatTextView {

    public UnreadMsgNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnReadNumber(int number) {
        if (number <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setText(number > 99 ? "99+" : String.valueOf(number));
        setVisibility(View.VISIBLE);
    }
}
