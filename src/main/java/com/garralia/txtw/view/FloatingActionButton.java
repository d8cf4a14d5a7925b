/*
 * An ImageView that shows and hides, with or without animation, tracked by three flags. The flags
 * start from the visibility at construction. An animated change sets mAniming, and the listeners
 * settle the flags when the animation ends. Requests made during an animation are ignored. setAnim
 * must be called before any animated show or hide, because the animations are null until then.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.umeng.socialize.utils.Log;

public class FloatingActionButton extends ImageView {
    private static final String TAG = FloatingActionButton.class.getSimpleName();

    /**
     * mShowing and mHiding are always set as opposites, in every transition.
     */
    private boolean mShowing;
    private boolean mHiding;
    private boolean mAniming;

    private Animation mShowAnim;
    private Animation mHideAnim;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShowing = getVisibility() == View.VISIBLE;
        mHiding = !mShowing;
    }

    /**
     * Acts only when showing and idle. Without animation, the view is gone at once; with
     * animation, it stays visible until the hide listener removes it.
     */
    public void hide(boolean animate) {
        if(mShowing && !mAniming) {
            Log.i(TAG, "hiding");
            if(animate) {
                mAniming = true;
                startAnimation(mHideAnim);
            } else {
                mHiding = true;
                mShowing = false;
                setVisibility(View.GONE);
            }
        }
    }

    public void setAnim(Animation showAnim, Animation hideAnim) {
        mShowAnim = showAnim;
        // Fill-after keeps the view at the animation's final frame once it ends.
        mShowAnim.setFillAfter(true);
        mShowAnim.setFillEnabled(true);
        mShowAnim.setFillAfter(true);

        mShowAnim.setAnimationListener(mShowAnimListener);
        mHideAnim = hideAnim;
        mHideAnim.setFillAfter(true);
        mHideAnim.setFillEnabled(true);
        mHideAnim.setFillAfter(true);
        mHideAnim.setAnimationListener(mHideAnimListener);
    }

    private Animation.AnimationListener mShowAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mShowing = true;
            mHiding = false;
            mAniming = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Animation.AnimationListener mHideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Setting GONE only here lets the whole hide animation be seen first.
            setVisibility(View.GONE);
            mHiding = true;
            mShowing = false;
            mAniming = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void show(boolean animate) {
        if(mHiding && !mAniming) {
            Log.i(TAG, "showing");
            // Made visible before the show animation starts so the animation can be seen.
            setVisibility(View.VISIBLE);
            if(animate) {
                mAniming = true;
                startAnimation(mShowAnim);
            } else {
                mShowing = true;
                mHiding = false;
            }
        }
    }
}
