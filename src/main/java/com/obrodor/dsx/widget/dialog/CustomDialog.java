/*
 * Dim-backed dialog whose layout the constructor puts into its window through ViewHolder. Builder
 * gathers texts and listeners into AlertParams, and create() applies them to a new dialog's
 * holder. apply chooses a mode from style. Styles 1 and 5 show a title and body with one or two
 * buttons. Style 4 shows an input field. Style 5, which is forced whenever customView is set, then
 * hides the body and adds the custom view. Each button calls its listener with the dialog and then
 * dismisses it, except the input mode's right button.
 */
package com.obrodor.dsx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrodor.dsx.R;

public class CustomDialog extends Dialog {
	
	private final Window window;

	/**
	 * Created in the constructor, so every view exists before the params are applied.
	 */
	public ViewHolder holder;
	
	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		window = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f; // 设置背景色遮罩
		window.setAttributes(lp);
		// This flag is what makes the window apply dimAmount.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Sets the layout into the window and looks up every view that apply touches.
		holder = new ViewHolder(context, this, window);
	}
	
	public static class Builder {
		
		private AlertParams params = null;
		private Context context;
		
		public Builder(Context context) {
			this.context = context;
			params = new AlertParams(context);
		}
		
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(params.context);
			params.apply(dialog.holder);
			return dialog;
		}
		
		// The params keep the title view's text as message and the body's text as title (see
		// apply), so the title goes to message and the message to title.
		public Builder setTitle(CharSequence title) {
			params.message = title;
			return this;
		}
		
		public Builder setMessage(CharSequence message) {
			params.title = message;
			return this;
		}
		
		/**
		 * In text mode this label also goes to the single button when no negative button is given.
		 */
		public Builder setPositiveButton(CharSequence title,
				DialogInterface.OnClickListener listener) {
			params.positiveText = title;
			params.positiveListener = listener;
			return this;
		}
		
		/**
		 * A negative label given on its own produces a single button, whose listener receives 0
		 * instead of 1.
		 */
		public Builder setNegativeButton(CharSequence title,
				DialogInterface.OnClickListener listener) {
			params.negativeText = title;
			params.negativeListener = listener;
			return this;
		}
	}

	/**
	 * Keeps direct references to the layout's views, looked up once so that apply can fill them in
	 * and toggle them.
	 */
	public class ViewHolder {
		
		public final Dialog dialog;
		public final Context context;

		public View customArea;
		public TextView titleView;
		public TextView leftButtonText;
		public TextView rightButtonText;
		public TextView singleButtonText;
		public View titleArea;
		public View buttonArea;
		public View twoButtonArea;
		public TextView textAreaContent;
		public View textAreaWrapper;
		
		public View editTextArea;
		public TextView editTextTitle;
		public EditText editText;
        public View topTextArea;
        
		public ViewHolder(Context context, Dialog dialog, Window window) {
			this.context = context;
			this.dialog = dialog;
			// The content view must be set before the lookups below, which search this layout.
			window.setContentView(R.layout.dialog_dsx_style);
			// A transparent window background leaves the drawing to the layout.
			window.setBackgroundDrawableResource(android.R.color.transparent);
            topTextArea = window.findViewById(R.id.top_text_area);
			titleArea = window.findViewById(R.id.title_area);
			buttonArea = window.findViewById(R.id.btn_area);
			twoButtonArea = window.findViewById(R.id.two_btn_area);
			editTextArea = window.findViewById(R.id.edit_text_area);
			customArea = window.findViewById(R.id.custom);
			
			textAreaWrapper = window.findViewById(R.id.text_area_wrapper);
			titleView = (TextView) window.findViewById(R.id.title);
			textAreaContent = (TextView) window.findViewById(R.id.text_area_content);
			
			leftButtonText = (TextView) window.findViewById(R.id.dsx_dialog_left_btn_text);
			rightButtonText = (TextView) window.findViewById(R.id.right_btn_text);
			singleButtonText = (TextView) window.findViewById(R.id.single_btn_text);
			
			editText = (EditText) window.findViewById(R.id.edit_text_content);
			editTextTitle = (TextView) window.findViewById(R.id.edit_text_title);
		}
	}

	public static class AlertParams {
		public AlertParams(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		public int style = 1;  //1对话框    4.输入框 5.自定义
		/**
		 * A resource id for the title view, used when message is null; 0 hides the title area
		 * instead.
		 */
		public int theme = 0;

		public final Context context;
		public final LayoutInflater inflater;

		public CharSequence message;
		public CharSequence title;
		public CharSequence positiveText;
		public CharSequence negativeText;
		public DialogInterface.OnClickListener positiveListener;
		public DialogInterface.OnClickListener negativeListener;
		public View customView;
		
		/**
		 * These resource ids are used only when the matching text is null; 0 means none.
		 */
		public int titleRes;
		public int positiveTextRes;
		public int negativeTextRes;
		
		public void apply(final ViewHolder holder) {

			// A custom view overrides any style, including the input style 4.
			if (customView != null) {
				style = 5;
			}

			//显示文字
			if (style == 1 || style == 5) {

				holder.buttonArea.setVisibility(View.VISIBLE);
                holder.topTextArea.setVisibility(View.VISIBLE);
				holder.editTextArea.setVisibility(View.GONE);
				if (message == null) {
					if (theme > 0) {
						holder.titleView.setText(theme);
					} else {
						holder.titleView.setVisibility(View.GONE);
						holder.titleArea.setVisibility(View.GONE);
					}
				} else {
					holder.titleView.setText(message);
				}

				if (title == null && titleRes > 0) {
					String tmp = context.getString(titleRes);
					// Bodies shorter than 11 characters are centered; longer ones keep the
					// layout's gravity.
					if (tmp.length() < 11) {
						holder.textAreaContent.setGravity(Gravity.CENTER);
					}
					holder.textAreaContent.setText(titleRes);
				} else if (title != null) {
					if (title.length() < 11) {
						holder.textAreaContent.setGravity(Gravity.CENTER);
					}
					holder.textAreaContent.setText(title);
				}

				if (positiveText == null && positiveTextRes > 0) {
					holder.leftButtonText.setText(positiveTextRes);
					holder.singleButtonText.setText(positiveTextRes);
				} else {
					holder.leftButtonText.setText(positiveText);
					holder.singleButtonText.setText(positiveText);
				}
				
				// Negative labels are written after positive ones, so the single button carries
				// the negative label when both exist.
				if (negativeText == null && negativeTextRes > 0) {
					holder.rightButtonText.setText(negativeTextRes);
					holder.singleButtonText.setText(negativeTextRes);
				} else {
					holder.rightButtonText.setText(negativeText);
					// Without negative text, the positive label stays on the single button.
					if (negativeText != null) {
						holder.singleButtonText.setText(negativeText);
					}
				}

				// Only a positive button is given, so a single button is shown that calls the
				// positive listener.
				if ((negativeText == null && negativeTextRes == 0)
						&& (positiveText != null || positiveTextRes > 0)) {
					holder.leftButtonText.setVisibility(View.GONE);
					holder.rightButtonText.setVisibility(View.GONE);
					holder.twoButtonArea.setVisibility(View.GONE);
					holder.singleButtonText.setVisibility(View.VISIBLE);
					holder.singleButtonText
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (positiveListener != null) {
										positiveListener.onClick(holder.dialog, 0);
									}
									holder.dialog.dismiss();
								}
							});
				} else if ((positiveText == null && positiveTextRes == 0)
						&& (negativeText != null || negativeTextRes > 0)) {
					holder.leftButtonText.setVisibility(View.GONE);
					holder.rightButtonText.setVisibility(View.GONE);
					holder.twoButtonArea.setVisibility(View.GONE);
					holder.singleButtonText.setVisibility(View.VISIBLE);
					holder.singleButtonText
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (negativeListener != null) {
										negativeListener
												.onClick(holder.dialog, 0);
									}
									holder.dialog.dismiss();
								}
							});
				}

				// The two-button listeners are attached in every text-mode case, including when
				// the single-button layout is in use.
				holder.leftButtonText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(holder.dialog, 0);
						}
						holder.dialog.dismiss();
					}
				});

				holder.rightButtonText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(holder.dialog, 1);
						}
						holder.dialog.dismiss();
					}
				});

			} else if (style == 4) { // 显示输入框

				holder.buttonArea.setVisibility(View.VISIBLE);
                holder.topTextArea.setVisibility(View.GONE);
				holder.editTextArea.setVisibility(View.VISIBLE);
				// Input mode shows message, which is the Builder's title, above the field.
				holder.editTextTitle.setText(message);
				holder.editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				holder.leftButtonText.setText(positiveText);
				holder.leftButtonText.setTextColor(context.getResources().getColor(R.color.text_color_dark_black));
				holder.leftButtonText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (positiveListener != null) {
							positiveListener.onClick(holder.dialog,0);
						}
						holder.dialog.dismiss();
					}
				});

				holder.rightButtonText.setText(negativeText);
				holder.rightButtonText.setTextColor(context.getResources().getColor(R.color.text_color_dark_black));
				// After calling its listener, this button leaves the dialog open.
				holder.rightButtonText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (negativeListener != null) {
							negativeListener.onClick(holder.dialog, 1);
						}
					}
				});

			}
			
			// Style 5 has already gone through the text branch above, so this step hides that body
			// and shows the custom area in its place. The custom area is cast to FrameLayout, so
			// the layout has to provide one there.
			if (style == 5) {
				holder.buttonArea.setVisibility(View.VISIBLE);
                holder.topTextArea.setVisibility(View.VISIBLE);
				holder.textAreaContent.setVisibility(View.GONE);
				holder.textAreaWrapper.setVisibility(View.GONE);
				holder.editTextArea.setVisibility(View.GONE);
				holder.customArea.setVisibility(View.VISIBLE);
				((FrameLayout) holder.customArea).addView(customView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
		}
	}
}
