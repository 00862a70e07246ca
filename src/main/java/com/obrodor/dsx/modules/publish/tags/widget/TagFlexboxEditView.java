/*
 * Holds a row of removable tag chips followed by one text field for typing new tags, all laid out
 * in a flexbox. The field is added during construction and stays the last child: addTag inserts
 * each chip just before it, and the removal loops stop one short of the child count so they only
 * see chips. tagCount tracks the number of chips, rising in addTag and falling in removeTagAt, and
 * caps additions at ten. Each chip stores the TagMode it was added with in its view tag, and that
 * mode is handed to the listener when the chip is clicked and removed.
 */
package com.obrodor.dsx.modules.publish.tags.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ToastUtils;
import com.obrodor.lib.widget.edittext.CountMaxEditText;

public class TagFlexboxEditView extends FlexboxLayout {

    private static final String TAG = "TagFlexboxEditView";

    public enum TagMode {
        EDIT, SELECT, MARKING, SEARCH
    }

    private CountMaxEditText editText;

    private OnTagChangedListener tagListener;
    private OnEditListener editListener;

    /**
     * Number of chips currently shown, not counting the text field; only addTag and removeTagAt
     * change it.
     */
    private int tagCount;

    // 禁止以空格开头
    private InputFilter spaceFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest,
                                   int dstart, int dend) {
            // Only input at the start of the field is checked, and only a lone space is dropped by
            // returning an empty string. Returning null keeps the input as typed, so text such as
            // " a" inserted in one step still passes.
            if (dstart == 0) {
                if (" ".equals(source.toString())) {
                    return "";
                }
            }
            return null;
        }
    };

    public TagFlexboxEditView(Context context) {
        this(context, null);
    }

    public TagFlexboxEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlexboxEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnEditListener(OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void setOnTextChildChangedListener(OnTagChangedListener tagListener) {
        this.tagListener = tagListener;
    }

    public void addTag(final String text, TagMode mode) {
        if (AndroidUtils.isEmptyOrNull(text)) return;

        // Runs before the limit check, so re-adding an existing name in SEARCH or SELECT mode
        // works even at the limit. With ten chips including "a", the old "a" is removed (count 9),
        // then the new one is added (count 10), which moves it to the end of the chips.
        removeTagIfMatch(text, mode);
        // 新增tag
        TextView tagView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AndroidUtils.dpToPx(getContext(), 9);
        lp.bottomMargin = AndroidUtils.dpToPx(getContext(), 3);
        lp.topMargin = AndroidUtils.dpToPx(getContext(), 3);
        tagView.setLayoutParams(lp);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tagView.setTextColor(ContextCompat.getColor(getContext(), R.color.dsx_shallow_black));
        tagView.setBackgroundResource(R.drawable.shape_pub_edit_tag_bg);
        tagView.setPadding(AndroidUtils.dpToPx(getContext(), 10), AndroidUtils.dpToPx(getContext(), 5),
                AndroidUtils.dpToPx(getContext(), 10), AndroidUtils.dpToPx(getContext(), 5));
        tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tag_close_normal, 0);
        tagView.setCompoundDrawablePadding(AndroidUtils.dpToPx(getContext(), 7));
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(text);
        tagView.setTag(mode);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked(v);
            }
        });
        // The limit is checked after the chip is built; when ten chips are present, the new view
        // is discarded and no listener is called.
        if (tagCount >= 10) {
            ToastUtils.makeToast(R.string.pub_tags_count_limited);
            return;
        }
        // Index getChildCount() - 1 places the chip in front of the text field, so the field stays
        // last.
        addView(tagView, getChildCount() - 1);
        tagCount++;

        if (tagListener != null) tagListener.onTagAdded(text, mode);

    }

    public void clearInput() {
        if (editText != null) editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    public void removeTag(String text) {
        // Stops before the last child, which is the text field; only the first chip with the exact
        // name is removed, and it is reported with the index it had.
        for (int i = 0; i < getChildCount() - 1; i++) {
            TextView v = (TextView) getChildAt(i);

            String t = v.getText().toString();
            if (t.equals(text)) {
                removeTagAt(i);
                if (tagListener != null) tagListener.onTagRemoved(i, text);
                break;
            }
        }
    }

    private void onTagClicked(View v) {
        // The index is read before removal, so the listener receives the chip's former position.
        int index = indexOfChild(v);
        removeTagAt(index);
        if (tagListener != null) {
            tagListener.onTagDeleted(index, ((TextView) v).getText().toString(), (TagMode) v.getTag());
        }
    }

    private void removeTagIfMatch(String text, TagMode mode) {
        // EDIT and MARKING additions keep duplicates; only SEARCH and SELECT replace an existing
        // chip of the same name.
        if (!(mode == TagMode.SEARCH || mode == TagMode.SELECT)) return;

        for (int i = 0; i < getChildCount() - 1; i++) {
            TextView v = (TextView) getChildAt(i);

            String t = v.getText().toString();
            if (t.equals(text)) {
                removeTagAt(i);
                if (tagListener != null) tagListener.onTagMatchRemoved(i, text);
                break;
            }
        }
    }

    private void removeTagAt(int index) {
        removeViewAt(index);
        tagCount--;
    }

    private void init() {
        initEditText();
        tagCount = 0;
    }

    private void initEditText() {
        editText = new CountMaxEditText(getContext());
        // Tag names typed here are limited to eight characters by the field itself.
        editText.setMaxLength(8);
        LayoutParams editLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(editLp);
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.dsx_shallow_black));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setHint(R.string.add_to);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.dsx_light_grey_text_color));
        editText.setBackgroundResource(0);
        AndroidUtils.setCursorDrawable(editText, R.drawable.shape_edit_text_cursor_color);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setPadding(0, AndroidUtils.dpToPx(getContext(), 5), 0, AndroidUtils.dpToPx(getContext(), 5));
        editText.setFilters(new InputFilter[]{spaceFilter});
        editText.setOnCountMaxListener(new CountMaxEditText.CountMaxListener() {
            @Override
            public void onTextTruncated(String text) {
                ToastUtils.makeToast(R.string.pub_tags_length_too_long);
            }

            @Override
            public void onCountChanged(String text, int newCursorPosition,
                                       int oldCursorPosition) {
                // Each count change reported by the field is passed on with its text. No
                // editor-action listener is set here for the Done key, so this is the only path
                // from typing to the edit listener.
                if (editListener != null) editListener.onEditSubmitted(text);
            }
        });
        addView(editText);
    }

    /**
     * onTagRemoved follows removeTag, onTagDeleted follows a chip click, onTagMatchRemoved follows
     * addTag replacing a duplicate, and onTagAdded follows a successful add.
     */
    public interface OnTagChangedListener {
        void onTagRemoved(int index, String tagName);

        void onTagAdded(String tagName, TagMode tagMode);

        void onTagDeleted(int index, String tagName, TagMode tagMode);

        void onTagMatchRemoved(int index, String tagName);
    }

    public interface OnEditListener {
        void onEditSubmitted(String text);
    }
}
