/*
 * Message input bar built from one inflated layout that holds two layouts: a fake one showing the
 * current text or a hint, and a real one holding the editable field. The caller switches between
 * them with onShowKeyboard and onHideKeyboard. inputText is the shared value that each side is
 * synced from. Edits in the real field update inputText, toggle both send icons and notify the
 * listener. A send click hands inputText to onSend and then clears everything.
 */
package com.obrodor.dsx.widget.edit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.obrodor.dsx.R;
import com.obrodor.dsx.util.ThrottledClickListener;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 概述：共用输入框
 */
public class CommonEditView extends RelativeLayout {

  // fake
  private RelativeLayout fakeEditLayout;
  private TextView fakeText;
  private ImageView fakeSendIcon;

  // real
  private RelativeLayout realEditLayout;
  private AppCompatEditText realEdit;
  private ImageView sendIcon;

  /**
   * Text shared by both layouts. Written by setInputText, resetInput and the real field's watcher.
   */
  private String inputText;

  private EditActionListener actionListener;

  public interface EditActionListener{
    void onSend(String str);

    void onInputChanged();
  }

  public void setOnCommonEditViewActionListener(EditActionListener listener){
    this.actionListener = listener;
  }

  /**
   * syncRealText calls setText on the real field, so its watcher runs here too. The send icons
   * update and onInputChanged fires as if the user had typed.
   */
  public void setInputText(String str){
    inputText = str;
    syncRealText();
    updateFakeText();
  }

  public CommonEditView(Context context) {
    this(context, null);
  }

  public CommonEditView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CommonEditView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // create view
    addView(createView());
  }

  private RelativeLayout createView(){
    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_common_edit, this, false);
    bindFakeViews(layout);
    bindRealViews(layout);
    return layout;
  }

  private void bindFakeViews(RelativeLayout layout) {
    fakeEditLayout = layout.findViewById(R.id.rl_common_fake_edit);
    fakeText = fakeEditLayout.findViewById(R.id.tv_fake);
    fakeText.setOnClickListener(clickListener);
    View sendLayout = layout.findViewById(R.id.rl_common_send_fake);
    fakeSendIcon = sendLayout.findViewById(R.id.iv_send);
    // Both send icons start disabled, and only updateSendState enables them once inputText is
    // non-empty. The clickable send areas are their parent layouts, so the click handler checks
    // the text itself.
    fakeSendIcon.setEnabled(false);
    sendLayout.setOnClickListener(clickListener);
  }

  private void bindRealViews(RelativeLayout layout){
    realEditLayout = layout.findViewById(R.id.rl_common_real_edit);
    realEdit = realEditLayout.findViewById(R.id.et_real);
    realEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Copying the text here keeps inputText current while the real field is shown, so
        // updateFakeText can display it after the keyboard hides.
        inputText = s.toString();
        updateSendState();
        if (actionListener != null){
            actionListener.onInputChanged();
        }
      }
    });

    View sendLayout = layout.findViewById(R.id.rl_common_send);
    sendIcon = sendLayout.findViewById(R.id.iv_send);
    sendIcon.setEnabled(false);
    sendLayout.setOnClickListener(clickListener);
  }

  public void onHideKeyboard() {
    fakeEditLayout.setVisibility(VISIBLE);
    realEditLayout.setVisibility(GONE);
    updateFakeText();
  }

  public void onShowKeyboard() {
    fakeEditLayout.setVisibility(GONE);
    realEditLayout.setVisibility(VISIBLE);
    syncRealText();
  }

  /**
   * Called after a send. Setting the real field to empty runs the watcher, which disables both
   * send icons and fires onInputChanged.
   */
  private void resetInput(){
    inputText = "";
    syncRealText();
    updateFakeText();
  }

  // sync text content
  private void syncRealText(){
    realEdit.setText(inputText);
    // Puts the cursor after the last character; for example, text of length 5 gets selection 5.
    realEdit.setSelection(inputText.length());
  }

  // update input state
  private void updateFakeText(){
    if (AndroidUtils.isEmptyOrNull(inputText)) {
      fakeText.setText(getContext().getString(R.string.common_edit_hint));
      fakeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dsx_light_grey_text_color));
    }else{
      fakeText.setText(inputText);
      fakeText.setTextColor(ContextCompat.getColor(getContext(), R.color.dsx_dark_222));
    }
  }

  // update send box state
  private void updateSendState(){
    if (inputText.length() > 0){
      fakeSendIcon.setEnabled(true);
      sendIcon.setEnabled(true);
    }else{
      fakeSendIcon.setEnabled(false);
      sendIcon.setEnabled(false);
    }
  }

  /**
   * Java runs field initializers after super() returns and before the rest of the constructor, so
   * this listener already exists when createView binds it to the views.
   */
  private ThrottledClickListener clickListener = new ThrottledClickListener() {
    @Override
    protected void doClick(View v) {
      int id = v.getId();
      switch (id){
        case R.id.tv_fake:
          AndroidUtils.showKeyboard(realEdit);
          break;
        case R.id.rl_common_send_fake:
        case R.id.rl_common_send: // send action
          // Empty or null text is ignored, and this check is what stops a send while the icons
          // look disabled.
          if (AndroidUtils.isEmptyOrNull(inputText)) {
            break;
          }
          if (actionListener != null){
            actionListener.onSend(inputText);
          }
          resetInput();
          break;
        default:
          break;
      }
    }
  };
}
