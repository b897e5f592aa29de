/*
 * Slides a view in from below the screen and back out, each over 300 ms, by animating translationY
 * between the screen height and 0. Each direction keeps its own animator, which is non-null only
 * while that slide runs. A call made while the same slide is still running does nothing. The in
 * slide shows the view when it starts, and the out slide hides it with GONE when it ends or is
 * cancelled.
 */
package com.jalmelio.theme.diy.diytheme.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.jalmelio.common.utils.LayoutUtils;

/**
 * 弹出窗口的滑入滑出动画：从屏幕底部滑入，滑出到屏幕底部后隐藏
 */
public class DiyViewAnimation {
    private ObjectAnimator inAnimator;
    private ObjectAnimator outAnimator;

    public void doInAnimation(final View view) {
        if (inAnimator == null) {
            // Starts one screen height below its laid-out place and ends at 0; on a
            // 1920-pixel-high screen the view travels 1920 px.
            inAnimator = ObjectAnimator.ofFloat(view, "translationY",
                    new float[] { LayoutUtils.getHeightPixels(), 0 });
            inAnimator.setDuration(300);
            inAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at start so the slide is seen.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared so the next call builds a new animator for whatever view it is
                    // given.
                    inAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cleared on cancel as well, or every later doInAnimation call would be
                    // ignored.
                    inAnimator = null;
                }
            });
            inAnimator.start();
        }
    }

    /**
     * The view is hidden only after the slide ends or is cancelled. Visibility checks during the
     * 300 ms slide still see it as shown.
     */
    public void doOutAnimation(final View view) {
        if (outAnimator == null) {
            outAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0,
                    LayoutUtils.getHeightPixels() });
            outAnimator.setDuration(300);
            outAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    outAnimator = null;
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    outAnimator = null;
                    // Hidden on cancel too, so a cut-short slide does not leave the view showing
                    // part way down.
                    view.setVisibility(View.GONE);
                }
            });
            outAnimator.start();
        }
    }
}
