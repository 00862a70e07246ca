/*
 * Shows a subclass-built panel pinned to the bottom of a dimmed full-screen layer, hosted as a
 * fragment over the activity's content view. show adds the fragment with a back-stack entry.
 * onCreateView builds the dim root and the still-invisible panel, and onResume then slides the
 * panel up. Tapping the dim area or calling hideSheet slides the panel down, and only when that
 * animation ends is the back stack popped and onDismissed called. removeSheet pops and notifies
 * straight away without animating. The panel field links these steps and is null until the view is
 * built.
 */
package com.obrodor.dsx.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.obrodor.dsx.base.BaseFragment;

import java.util.UUID;

/**
 * 使用Fragment作为窗口管理者。这是一个抽象类，显示面板的时候采用
 * 类似iOS的action sheet的效果，即从下方升起到指定位置
 */
public abstract class ActionSheet extends BaseFragment {

    /**
     * Set only in onCreateView, so hideSheet returns and does nothing if it is called before the
     * view exists.
     */
    private RelativeLayout panel;

    public void show(FragmentManager fm) {
        // 判断fragment是否已添加，如果已添加则直接返回
        if (isAdded()) {
            return;
        }
        try {
            // A random UUID gives every show its own tag, and the same tag names both the added
            // fragment and its back-stack entry.
            String tag = "DsxActionSheetStack" + UUID.randomUUID();
            // Fade in on enter and fade out on pop exit; the back-stack entry also lets the back
            // key remove the sheet.
            fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, 0, 0, android.R.anim.fade_out)
                    .add(android.R.id.content, this, tag)
                    .addToBackStack(tag)
                    .commit();
        } catch (Exception e) {
        }
    }

    public void hideSheet() {
        if (getView() == null) {
            return;
        }
        if (panel == null) {
            return;
        }
        // Y moves from 0 to 1.0 of the panel's own height, so the panel slides down by its full
        // height and ends just below the bottom edge.
        TranslateAnimation slideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        slideAnim.setDuration(150);
        slideAnim.setInterpolator(getActivity(), android.R.anim.accelerate_interpolator);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                if (getFragmentManager() == null) {
                    return; // 已经被移除了
                }
                // The pop waits for the end of the slide-out, so the dim layer stays on screen
                // while the panel moves away.
                getFragmentManager().popBackStack();
                onDismissed();
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.setAnimation(slideAnim);
        // The animation attached above plays while the view changes to invisible.
        panel.setVisibility(View.INVISIBLE);
    }

    public void removeSheet() {
        if (getFragmentManager() == null) {
            return;
        }
        getFragmentManager().popBackStack();
        onDismissed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        // The root covers the whole content area, so taps that no panel view consumes land here
        // and close the sheet.
        root.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideSheet();
            }
        });
        // ARGB black with alpha 0x80 (128 of 255), about half transparent.
        root.setBackgroundColor(0x80000000);

        panel = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panel.setLayoutParams(params);

        panel.addView(createContent(panel, inflater));
        // The panel starts invisible so that the check in onResume slides it in on the first
        // resume only; once it is visible, later resumes do not replay the animation.
        panel.setVisibility(View.INVISIBLE);
        root.addView(panel);

        return root;
    }

    @Override public void onResume() {
        super.onResume();
        if (panel != null && panel.getVisibility() != View.VISIBLE) {
            slideIn(panel);
        }
    }

    /**
     * Hook that runs after the back stack has been popped, from both hideSheet and removeSheet.
     */
    protected void onDismissed() {
    }

    protected abstract View createContent(RelativeLayout panel, LayoutInflater inflater);

    private void slideIn(View panel) {
        // Y runs from 1.0 panel height below its place back to 0, lasting 250 ms and slowing down
        // at the end.
        TranslateAnimation slideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        slideAnim.setDuration(250);
        slideAnim.setInterpolator(getActivity(), android.R.anim.decelerate_interpolator);
        panel.setAnimation(slideAnim);
        panel.setVisibility(View.VISIBLE);
    }
}
