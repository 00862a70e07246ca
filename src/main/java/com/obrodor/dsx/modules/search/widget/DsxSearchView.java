/*
 * Builds a search bar entirely in code. It is a weighted, rounded container holding a search icon,
 * a single-line EditText and a clear button, followed by a fixed-size "cancel" text. Text changes
 * first toggle the clear button and are then relayed to an optional SearchTextWatcher. The IME
 * search action and taps on cancel go to OnSearchViewActionListener. The focus helpers move focus
 * between the EditText and its container, which can take focus in touch mode. onMeasure fixes the
 * bar's own size at a 32 dp height by default, unless the parent's measure spec says otherwise.
 */
package com.obrodor.dsx.modules.search.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.lib.util.AndroidUtils;
import com.obrodor.lib.util.ScreenUtil;

/**
 * 搜索界面搜索框布局
 */
public class DsxSearchView extends LinearLayout {
    /**
     * Kept because the builders run from the constructor and need it for dp conversion, colors and
     * creating views.
     */
    private Context context;
    private AppCompatEditText editText;
    private LinearLayout clearContainer;
    private OnSearchViewActionListener actionListener;
    private SearchTextWatcher textWatcher;
    private LinearLayout searchContainer;
    private AppCompatTextView cancelButton;

    public void setOnDsxSearchViewActionListener(OnSearchViewActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnDsxSearchTextWatcher(SearchTextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * content must be non-null: its length puts the cursor at the end of the new text.
     */
    public void setEditTextContent(String content) {
        if (editText != null) {
            editText.setText(content);
            editText.setSelection(content.length());
        }
    }

    /**
     * Returns an empty string, never null, when there is no EditText.
     */
    public String getEditTextContent() {
        return editText != null ? editText.getText().toString() : "";
    }

    public boolean isInputFocused() {
        return editText != null && editText.isFocused();
    }

    public void requestInputFocus() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Focus moves to searchContainer, which createSearchBar makes focusable in touch mode, so
     * focus has a target inside this view after the EditText lets go.
     */
    public void clearInputFocus() {
        if (editText != null) {
            editText.clearFocus();
        }
        if (searchContainer != null) {
            searchContainer.requestFocus();
        }
    }

    public DsxSearchView(Context context) {
        this(context, null);
    }

    public DsxSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DsxSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    /**
     * The builders must run before addView, because they create the fields. The bar is added
     * before cancel, so in the default horizontal orientation the bar is on the left and cancel on
     * the right.
     */
    private void setupViews() {
        createSearchBar();
        createCancelButton();
        addView(searchContainer);
        addView(cancelButton);

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    }

    private void createCancelButton() {
        cancelButton = new AppCompatTextView(context);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        // Fixed at 64×32 dp, so the weighted search bar gets the remaining width.
        LayoutParams layoutParams = new LayoutParams(AndroidUtils.dpToPx(context, 64), AndroidUtils.dpToPx(context, 32));
        cancelButton.setLayoutParams(layoutParams);
        cancelButton.setText(R.string.cancel);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancelClick();
                }
            }
        });
    }

    private void createSearchBar() {
        searchContainer = new LinearLayout(context);
        // Width 0 with weight 1 makes the bar fill the row's width left after the cancel button
        // and the 16 dp left margin.
        LayoutParams layoutParams = new LayoutParams(
                0, AndroidUtils.dpToPx(context, 32));
        layoutParams.weight = 1;
        layoutParams.leftMargin =  AndroidUtils.dpToPx(context, 16);
        searchContainer.setLayoutParams(layoutParams);
        searchContainer.setGravity(Gravity.CENTER_VERTICAL);
        searchContainer.setBackgroundResource(R.drawable.shape_home_search_bg);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.drawable.ic_home_search);
        LayoutParams iconParams = new LayoutParams(AndroidUtils.dpToPx(context, 20), AndroidUtils.dpToPx(context, 20));
        iconParams.leftMargin = AndroidUtils.dpToPx(context, 11);
        iconParams.rightMargin = AndroidUtils.dpToPx(context, 2);
        searchIcon.setLayoutParams(iconParams);

        editText = new AppCompatEditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setTextColor(ContextCompat.getColor(context, R.color.dsx_dark_222));

        // 光标颜色
        AndroidUtils.setCursorDrawable(editText, R.drawable.shape_edit_text_cursor_color);
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.dsx_edit_text_hint_color));
        editText.setHint(R.string.search_edit_text_hint);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setBackground(null);
        editText.setIncludeFontPadding(false);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 lets the text take all space between the search icon and the clear
        // button.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        editText.setLayoutParams(params);

        // afterTextChanged uses clearContainer, which is assigned further down in this method;
        // this is fine because the watcher only fires on later text changes.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while there is text, and its visibility is updated
                // before the outside watcher is called.
                clearContainer.setVisibility(editable.length() > 0 ? VISIBLE : GONE);
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(editable);
                }
            }
        });
        // Returns false, so the action is not marked consumed, even after onSearchClick is
        // reported.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (actionListener!=null) {
                        actionListener.onSearchClick();
                    }
                }
                return false;
            }
        });
        clearContainer = new LinearLayout(context);
        clearContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        clearContainer.setGravity(Gravity.CENTER_VERTICAL);
        ImageView clearIcon = new ImageView(context);
        clearIcon.setImageResource(R.drawable.ic_search_del);
        LayoutParams params1 = new LayoutParams(AndroidUtils.dpToPx(context, 20), AndroidUtils.dpToPx(context, 20));
        params1.leftMargin = AndroidUtils.dpToPx(context, 4);
        params1.rightMargin = AndroidUtils.dpToPx(context, 8);
        clearIcon.setLayoutParams(params1);
        clearContainer.addView(clearIcon);
        // Hidden at first because the field starts empty.
        clearContainer.setVisibility(GONE);
        clearContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this button again and
                // notifies the outside watcher.
                editText.setText("");
            }
        });
        searchContainer.addView(searchIcon);
        searchContainer.addView(editText);
        searchContainer.addView(clearContainer);

        // Lets clearInputFocus park focus on the container.
        searchContainer.setFocusableInTouchMode(true);
    }

    /**
     * super.onMeasure runs first so the children are measured; then this view's own size is
     * replaced. The default width is the screen width and the default height is 32 dp. EXACTLY
     * takes the parent's size, AT_MOST caps the default at the parent's size, and UNSPECIFIED
     * keeps the default. For example, with AT_MOST and a parent width of 720 px on a 1080 px
     * screen, the width becomes 720.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int actualWidth = ScreenUtil.getScreenWidth(context);
        int actualHeight = AndroidUtils.dpToPx(context, 32);

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthModel == MeasureSpec.EXACTLY) {
            actualWidth = widthSize;
        } else if (widthModel == MeasureSpec.AT_MOST) {
            actualWidth = Math.min(actualWidth, widthSize);
        }

        if (heightModel == MeasureSpec.EXACTLY) {
            actualHeight = heightSize;
        } else if (heightModel == MeasureSpec.AT_MOST) {
            actualHeight = Math.min(actualHeight, heightSize);
        }
        setMeasuredDimension(actualWidth, actualHeight);
    }

    /**
     * Receives the keyboard search action and taps on the cancel text.
     */
    public interface OnSearchViewActionListener {
        void onSearchClick();
        void onCancelClick();
    }

    /**
     * Adds no methods; it is a TextWatcher type used only for setOnDsxSearchTextWatcher.
     */
    public interface SearchTextWatcher extends TextWatcher {

    }
}
