/*
 * A card that handles its own touches: taps and child clicks go to the owning DeckView's callback,
 * and a mostly horizontal drag past the touch slop becomes a swipe that moves and fades the card
 * with the finger. On release the card either slides out through dismissTask, whose animation end
 * reports onViewDismissed, or springs back. bind must run before any click or dismissal, because
 * both read mDeckView and mItem.
 */
package com.garralia.txtw.view.deckview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * One card of a DeckView: a tap on it selects its item, a click on a child it listens to goes to
 * Callback.onDeckViewClick, and a sideways swipe past a third of its width dismisses it.
 */
public class DeckChildView<T> extends FrameLayout implements View.OnClickListener {

    private DeckView<T> mDeckView;

    private T mItem;

    private float mDownX;

    private float mDownY;

    private boolean mSwiping;

    /**
     * How far, in pixels, a touch must move before it counts as a drag; the value comes from the
     * system configuration for this context.
     */
    private final int mTouchSlop;

    public DeckChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void bind(DeckView<T> deckView, T item) {
        mDeckView = deckView;
        mItem = item;
    }

    T getItem() {
        return mItem;
    }

    @Override
    public void onClick(View v) {
        // DeckView makes each card its own click listener, so v == this means a tap on the card
        // itself; any other view is a child whose click listener was set to this card.
        if (v == this) {
            mDeckView.getCallback().onItemClick(mItem);
        } else {
            mDeckView.getCallback().onDeckViewClick(this, v);
        }
    }

    /**
     * Slides the card out, then reports its item dismissed.
     */
    public void dismissTask() {
        // The card leaves on the side it is already pushed toward; a card with no translation goes
        // right.
        float to = getTranslationX() < 0 ? -getWidth() : getWidth();
        animate().translationX(to).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The callback hears of the dismissal only when the animation ends, and the card
                // is not removed here.
                mDeckView.getCallback().onViewDismissed(mItem);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Screen coordinates are used because the card's translation changes during the drag,
            // which would shift view-local coordinates.
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            mSwiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkSwipe(ev);
        }
        // Once a swipe is detected, returning true takes the rest of the gesture away from the
        // children, so later events arrive in onTouchEvent.
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // On the move that first becomes a swipe, a CANCEL copy goes to the default
                // handling so the pending press is dropped and the swipe does not also end as a
                // click.
                if (!mSwiping && checkSwipe(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    float dx = ev.getRawX() - mDownX;
                    setTranslationX(dx);
                    // Opacity falls with distance: a drag of half the width gives 0.5, a full
                    // width or more gives 0.
                    setAlpha(1 - Math.min(1f, Math.abs(dx) / getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // With a width of 300, a drag past 100 pixels dismisses the card; anything
                    // shorter animates back to the start.
                    if (Math.abs(getTranslationX()) > getWidth() / 3) {
                        dismissTask();
                    } else {
                        animate().translationX(0).alpha(1);
                    }
                    return true;
                }
                break;
        }
        // Events that are not part of a swipe get the default handling, which produces the click;
        // returning true keeps the rest of the gesture coming here.
        super.onTouchEvent(ev);
        return true;
    }

    private boolean checkSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getRawX() - mDownX);
        // The horizontal travel must beat both the slop and the vertical travel, so vertical drags
        // stay with the scroll view.
        if (!mSwiping && dx > mTouchSlop && dx > Math.abs(ev.getRawY() - mDownY)) {
            mSwiping = true;
            // The request is passed up through the parents, so the enclosing scroll view stops
            // intercepting this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }
}
