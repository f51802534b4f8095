/*
 * Animates a view's height open or shut and builds rotation animators, all with one 200 ms
 * duration. expand and collapse both step the view's layout-params height from a ValueAnimator,
 * requesting layout on every frame, and put WRAP_CONTENT back at the end; the rotate animator is
 * returned unstarted.
 */
package com.pelnotra.musicana.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Opens and closes a song row's action panel, and turns the row's arrow. */
public class CardViewAnimation {

    private static final long DURATION = 200;

    private final Context context;

    public CardViewAnimation(Context context) {
        this.context = context;
    }

    /** Shows the view at once and grows it from no height to its full height. */
    public void expand(final View view) {
        // Measuring against the parent's width gives wrapped content its real height. When there
        // is no View parent, or the parent is not laid out yet (width 0), the width is left
        // UNSPECIFIED.
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        int width = parent != null ? parent.getWidth() : 0;
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Setting height 0 before VISIBLE keeps the view from showing at full size for one frame
        // before the animation begins.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        view.requestLayout();

        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapping the fixed pixel height for WRAP_CONTENT lets later content changes
                // resize the view.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** Shrinks the view to no height, then hides it. */
    public void collapse(final View view) {
        // Starts from the last measured height; a view that was never laid out measures 0, so it
        // is only hidden at the end.
        final int initialHeight = view.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofInt(initialHeight, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** Turns the target (the row's arrow) from one angle to another. */
    public Animator createRotateAnimator(View target, float from, float to) {
        // Rotation is in degrees, so 0 to 180 turns the arrow to point the other way; the caller
        // must start the returned animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(DURATION);
        return animator;
    }
}
