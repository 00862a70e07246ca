/*
 * Overlays a set of drop-down panels on a dimming mask inside a FrameLayout. setDropDownMenu must
 * run first: it builds the mask and a container and adds each menu view to the container at its
 * list index. openMenu shows the child at that index, animating mask and container in only when
 * nothing was open, and closeMenu animates both out and then hides the whole view; currentMenuId
 * of -1 marks the closed state shared by these methods.
 */
package com.obrodor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.obrodor.lib.AppResources;

import java.util.List;

public class DropDownMenu extends FrameLayout {

	/**
	 * Index of the open menu child in menuContainer, or -1 while closed.
	 */
	private int currentMenuId = -1;
	/**
	 * Last position accepted by openMenu; closeMenu leaves it unchanged.
	 */
	private int prePosition = -1;
	/**
	 * ARGB with alpha 0x80 over black, so content behind shows through dimmed.
	 */
	private int maskColor = 0x80000000;
	private View maskView;
	private FrameLayout menuContainer;
	private OnMenuOpenListener openListener;
	private OnMenuDismissListener dismissListener;

	public DropDownMenu(Context context) {
		super(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public int getPrePosition() {
		return prePosition;
	}

	public int getCurrentMenuId() {
		return currentMenuId;
	}

	public interface OnMenuOpenListener {
		void onMenuOpened(int id);
	}

	public interface OnMenuDismissListener {
		void onMenuDismissed(int id);
	}

	public void setOnMenuViewOpenListener(OnMenuOpenListener openListener) {
		this.openListener = openListener;
	}

	public void setOnMenuViewDismissListener(OnMenuDismissListener listener) {
		this.dismissListener = listener;
	}

	public void setDropDownMenu(List<View> menuViews) {
		// The mask is added before the container, so the container draws above it and taps outside
		// the panel land on the mask and close the menu.
		maskView = new View(getContext());
		maskView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		maskView.setBackgroundColor(maskColor);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		addView(maskView);
		maskView.setVisibility(View.GONE);

		menuContainer = new FrameLayout(getContext());
		menuContainer.setVisibility(View.GONE);
		LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Keeps the bottom 50dp of this layout free of the panel.
		childParams.bottomMargin = dpToPx(50);
		addView(menuContainer, childParams);

		for (int i = 0; i < menuViews.size(); i++) {
			menuViews.get(i).setLayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// Insertion index equals list index, so openMenu(i) selects menuViews.get(i).
			menuContainer.addView(menuViews.get(i), i);
		}
	}

	public void closeMenu() {
		if (currentMenuId != -1) {
			menuContainer.setVisibility(View.GONE);
			Animation outAnim = AnimationUtils.loadAnimation(getContext(),
					AppResources.anim.dd_menu_out);
			outAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The whole layout is hidden only when the out animation ends.
					setVisibility(View.GONE);
				}
			});
			menuContainer.setAnimation(outAnim);
			maskView.setVisibility(GONE);
			maskView.setAnimation(AnimationUtils.loadAnimation(getContext(),
					AppResources.anim.dd_mask_out));
			if (dismissListener != null) {
				// The listener receives the id being closed, before it is reset to -1.
				dismissListener.onMenuDismissed(currentMenuId);
			}
			currentMenuId = -1;
		}
	}

	public boolean isMenuOpen() {
		return currentMenuId != -1;
	}

	/**
	 * openMenu according to the position
	 * 
	 * @param position
	 *            according to which menu item you click
	 * */
	public void openMenu(int position) {
		// Out-of-range positions and the already open menu are ignored, so reopening the same tab
		// does not fire the open listener again.
		if (position < 0 || position >= menuContainer.getChildCount()
				|| position == currentMenuId) {
			return;
		}
		setVisibility(VISIBLE);

		for (int i = 0; i < menuContainer.getChildCount(); i++) {
			if (position == i) {
				menuContainer.getChildAt(i).setVisibility(VISIBLE);
			} else {
				menuContainer.getChildAt(i).setVisibility(View.GONE);
			}
		}

		// Switching directly between menus only swaps the visible child; the in animations run
		// only when opening from the closed state.
		if (currentMenuId == -1) {
			menuContainer.setVisibility(View.VISIBLE);
			menuContainer.setAnimation(AnimationUtils.loadAnimation(
					getContext(), AppResources.anim.dd_menu_in));
			maskView.setVisibility(VISIBLE);
			maskView.setAnimation(AnimationUtils.loadAnimation(getContext(),
					AppResources.anim.dd_mask_in));
		}

		currentMenuId = position;

		if (openListener != null) {
			openListener.onMenuOpened(currentMenuId);
		}

		prePosition = position;
	}

	public int dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				metrics);
		// Rounds to nearest by adding 0.5 before truncation: 50dp at density 1.5 gives 75, and 3dp
		// gives 4.5 + 0.5 = 5.
		return (int) (px + 0.5);
	}

}
