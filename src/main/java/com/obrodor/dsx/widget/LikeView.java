/*
 * Like icon with a burst effect: a centered ImageView, with a circle view and a dots view stacked
 * above it on the same center. setIsLike only swaps the icon image, while animateLike switches to
 * the liked image, plays a bouncing scale on the icon and calls the circle view's play(). The
 * circle and dots sizes derive from the icon size and scaleFactor, all fixed once in init, so
 * later changes to scaleFactor have no effect.
 */
package com.obrodor.dsx.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrodor.dsx.R;
import com.obrodor.dsx.widget.like.CircleView;
import com.obrodor.dsx.widget.like.DotsView;
import com.obrodor.lib.util.AndroidUtils;

/**
 * 点赞图标，带缩放、圆圈与点的动画
 */
public class LikeView extends FrameLayout {

    private ImageView likeIcon;
    private CircleView circleView;
    private DotsView dotsView;

    // 相对图标尺寸的倍数，值越大，圆圈和点的扩散范围越大
    private int scaleFactor = 3;

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet animatorSet = new AnimatorSet();

    public LikeView(Context context) {
        super(context);
        init(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        likeIcon = new ImageView(context);
        // The icon is 13dp square; the circle and dots sizes below are multiples of this same
        // value.
        FrameLayout.LayoutParams likeLP = new FrameLayout.LayoutParams(
                AndroidUtils.dpToPx(context, 13), AndroidUtils.dpToPx(context, 13));
        likeLP.gravity = Gravity.CENTER;
        addView(likeIcon, likeLP);

        // 圆圈视图效果
        circleView = new CircleView(context);
        FrameLayout.LayoutParams circleLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        circleLP.gravity = Gravity.CENTER;
        circleView.setColor(0xFFFF774A, 0xFFFF774A);
        // The circle side is the icon size times scaleFactor times 1.2, truncated to int: if
        // dpToPx gives 26, that is 26*3*1.2 = 93.6, so 93 pixels.
        circleView.setSize((int) (AndroidUtils.dpToPx(context, 13)*scaleFactor * 1.2f),
                (int) (AndroidUtils.dpToPx(context, 13)*scaleFactor * 1.2f));
        addView(circleView, circleLP);

        // 点视图效果
        dotsView = new DotsView(context);
        FrameLayout.LayoutParams dotsLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        dotsLP.gravity = Gravity.CENTER;
        dotsView.setColor(0xFFFF774A, 0xFFFF774A);
        // The dots area is the icon size times scaleFactor + 1, so with 26 pixels it is 104, a
        // little larger than the 93-pixel circle.
        dotsView.setSize(AndroidUtils.dpToPx(context, 13) * (scaleFactor + 1),
                AndroidUtils.dpToPx(context, 13) * (scaleFactor + 1));
        addView(dotsView, dotsLP);

        circleView.setDv(dotsView);

        // 点赞图标 缩放动画 整体效果
        scaleXAnimator = ObjectAnimator.ofFloat(likeIcon, "scaleX", 1.5f, 1);
        scaleYAnimator = ObjectAnimator.ofFloat(likeIcon, "scaleY", 1.5f, 1);

        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 设置是否已点赞的图标
     */
    public void setIsLike(boolean like) {
        likeIcon.setImageResource(like ? R.mipmap.ic_topic_article_already_good :
                R.mipmap.ic_topic_article_good);
    }

    public void animateLike() {
        // The liked image is set first so that the scale plays on it rather than on the old image.
        likeIcon.setImageResource(R.mipmap.ic_topic_article_already_good);
        animatorSet.start();
        circleView.play();
    }
}
