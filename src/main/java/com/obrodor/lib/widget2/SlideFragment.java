package com.obrodor.lib.widget2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment shown over the screen as a sheet; its back-stack entry name starts with
 * "SlideSheetStack", which is how BaseActivity finds it on back.
 */
public class SlideFragment extends Fragment {

    /**
     * Slides the view out to the right, then takes the fragment off the back stack.
     */
    public void slideOut() {
        View view = getView();
        if (view == null) {
            popSelf();
            return;
        }
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slide.setDuration(250);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popSelf();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slide);
    }

    private void popSelf() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }
}
