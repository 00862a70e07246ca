/*
 * Adds a tap-to-clear icon on the right of a CountMaxEditText. The icon slot holds the delete icon
 * only while the field is focused and non-empty, and otherwise a transparent placeholder of the
 * same size, so the text area keeps its width as the icon changes. The slot is refreshed on
 * construction, on every count change reported by the parent, on focus gain and when the drawable
 * is replaced. Touch coordinates saved on ACTION_UP are checked in performClick against the icon's
 * area to clear the text.
 */
package com.obrodor.lib.widget.edittext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obrodor.lib.AppResources;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 带清除功能和最大字符限制的输入框
 */
public class DeleteableCountMaxEditText extends CountMaxEditText {

    private Drawable deleteIcon;
    private Drawable placeholderIcon; // 占位符，确保清除与非清除icon时候没有左右变动
    private OnFocusChangeListener focusChangeListener;
    /**
     * Outside listener for count events; the parent's own listener slot is taken by the forwarder
     * set in initView, so callers register here, and calling setOnCountMaxListener directly would
     * stop the icon refreshing on text changes.
     */
    private CountMaxListener countMaxListener2;
    /**
     * 1 while the delete icon is shown, 0 while the placeholder is.
     */
    private int iconShown = 0;


    public DeleteableCountMaxEditText(Context context) {
        super(context);
        initView(context);
    }

    public DeleteableCountMaxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public DeleteableCountMaxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public void setmOnCountMaxListener(CountMaxListener countMaxListener2) {
        this.countMaxListener2 = countMaxListener2;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        // The listener is only stored; the one actually set on the view is the internal listener
        // from initView, which updates the icon first and then calls this one.
        this.focusChangeListener = focusChangeListener;
    }

    private void initView(Context context) {
        // The extra 10dp of right padding keeps the icon off the edge; handleIconClick uses the
        // same 10dp when locating the icon.
        setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight() + AndroidUtils.dpToPx(context, 10.0F),
                getPaddingBottom());
        setCompoundDrawablePadding(AndroidUtils.dpToPx(context, 10.0F));
        if (deleteIcon == null) {
            deleteIcon = context.getResources().getDrawable(AppResources.drawable.ic_edit_del_normal);
        }
        placeholderIcon = createPlaceholderIcon();
        initTextWatcher();
        //最大字符操作
        setOnCountMaxListener(new CountMaxListener() {
            @Override
            public void onTextTruncated(String s) {
                if (null != countMaxListener2) {
                    countMaxListener2.onTextTruncated(s);
                }
            }

            @Override
            public void onCountChanged(String s, int count, int rest) {
                // Refreshing here makes the icon appear when the first character is typed and go
                // when the field is emptied.
                initTextWatcher();
                if (null != countMaxListener2) {
                    countMaxListener2.onCountChanged(s, count, rest);
                }
            }
        });
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    initTextWatcher();
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(null, null,
                            placeholderIcon, null);
                }
                if (null != focusChangeListener) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    private void initTextWatcher() {
        if (length() > 0 && isFocused()) {
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                    deleteIcon, null);
            iconShown = 1;
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                    placeholderIcon, null);
            iconShown = 0;
        }
    }

    private Drawable createPlaceholderIcon() {
        int placeholderIconWidth = deleteIcon.getIntrinsicWidth();
        int placeholderIconHeight = deleteIcon.getIntrinsicHeight();
        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable with no fixed size;
        // then no placeholder is made and the slot is empty whenever the delete icon is hidden. A
        // new ARGB_8888 bitmap starts fully transparent.
        if (placeholderIconWidth != -1 && placeholderIconHeight != -1) {
            Bitmap bitmap = Bitmap.createBitmap(placeholderIconWidth,
                    placeholderIconHeight, Bitmap.Config.ARGB_8888);
            return new BitmapDrawable(getResources(), bitmap);
        } else {
            return null;
        }
    }

    private boolean handleIconClick() {
        final int textViewHeight = getHeight();
        final int textViewWidth = getWidth();
        final int padding = AndroidUtils.dpToPx(getContext(), 10.0F);
        final int slop = AndroidUtils.dpToPx(getContext(), 5.0F);
        // The hit area is the icon's box, centred vertically and ending 10dp from the right edge,
        // widened by a 5dp slop on each side. With density 1, height 100, width 300 and a 40px
        // icon, a tap hits for y between 25 and 75 and x between 245 and 295.
        int deleteIconHeight = deleteIcon.getIntrinsicHeight();
        int deleteIconWidth = deleteIcon.getIntrinsicWidth();
        // check touch y
        if (touchY > (textViewHeight - deleteIconHeight) / 2 - slop
                && touchY < (textViewHeight + deleteIconHeight) / 2 + slop) {
            // check touch x
            if (touchX > textViewWidth - padding - deleteIconWidth - slop
                    && touchX < textViewWidth - padding + slop) {
                setText("");
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean performClick() {
        if (handleIconClick()) {
            return true;
        }
        return super.performClick();
    }

    public void setDeleteDrawable(Drawable deleteIcon) {
        this.deleteIcon = deleteIcon;
        // The placeholder is rebuilt so its size matches the new icon.
        this.placeholderIcon = createPlaceholderIcon();
        initTextWatcher();
    }

    private int touchX;
    private int touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The coordinates are saved before super.onTouchEvent, which calls performClick on a tap,
        // so handleIconClick sees this tap's position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

}
