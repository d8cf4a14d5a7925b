/*
 * A RelativeLayout that slides one child, chosen by id, up and down like a drawer in response to
 * vertical drags, lock calls or offsets set in code. onLayout finds the drawer child, takes its
 * top margin as the resting offset, and collects the children whose ABOVE, BELOW, ALIGN_TOP or
 * ALIGN_BOTTOM rules lead back to the drawer. dispatchTouchEvent decides once per gesture whether
 * the drag moves the drawer, and offsetDrawer only stores the new offset and invalidates.
 * dispatchDraw then clamps that offset between fully hidden and resting, shifts the drawer and its
 * related children, and fades the mask view. Nothing moves until setDrawerViewId has been given a
 * positive id and a layout pass has run.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garralia.txtw.R;
import com.melsarel.base.utils.Log;

import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * RelativeLayout that draws as a drawer
 *
 */
public class RelativeLayoutDrawer extends RelativeLayout {

    /**
     * Log tag used by the draw and offset traces below.
     */
    private static final String Tag = "RelativeLayoutDrawer";

    /** Not locked **/
    private static final int STATE_UNLOCK = 0;
    /** Locked but visible **/
    private static final int STATE_LOCK_VISIBLE = 1;
    /** Locked and gone **/
    private static final int STATE_LOCK_GONE = 2;
    /** Lock state **/
    private int mLockState = STATE_UNLOCK;

    /** Drawer widget's id **/
    private int mDrawerId;
    /** Drawer widget that represents the drawer **/
    private View mDrawerView;
    /** Black mask view when drawer is drawing **/
    private View mBlackMask;

    /** Offset from original top for drawer widget **/
    private int mOffsetY;
    /** Initial top margin of drawer widget **/
    private int mInitOffsetY;
    /** beginning of one touch movement **/
    private int mStartOffsetY;

    /** Whether the current touch scrolls the drawer, null if undecided **/
    private Boolean mScrollOneTouch;
    /** View that will be affected by drawer movement **/
    private HashSet<View> mRelatedViews = new HashSet<View>();

    /** Down position for one touch movement **/
    private float mDownX, mDownY;
    /** Slot that distance for one touch movement to start scrolling **/
    private float mTouchSlot;

    public RelativeLayoutDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A move must go past this scaled slop on either axis before the gesture is judged to be a
        // drawer drag or not.
        mTouchSlot = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Set the drawer widget id.
     *
     * @param id
     */
    public void setDrawerViewId(int id) {
        // Dropping the cached view makes checkDrawer look it up again on the next layout, which
        // also reloads the resting offset from its top margin.
        mDrawerView = null;

        int oldId = mDrawerId;
        mDrawerId = id;

        // Layout is requested only when the id really changes, so calling again with the same id
        // waits for some other layout pass to find the view again.
        if (oldId != mDrawerId) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A non-positive id turns the drawer off here: no lookup, and the related set is not
        // rebuilt.
        if (mDrawerId > 0) {
            checkDrawer();
            // The set is rebuilt on every layout so that changed rules, and anchors added after
            // their dependents, are taken into account.
            mRelatedViews.clear();
            // Get top widget that should be affected by the drawer if it
            // exists.
            int childNum = getChildCount();
            for (int i = 0; i < childNum; i++) {
                View child = getChildAt(i);
                if (child != mDrawerView) {
                    RelativeLayout.LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    int[] rules = lp.getRules();

                    if (loopRelated(rules)) {
                        mRelatedViews.add(child);
                    }

                }
            }

            // The mask is looked up only once and made visible, and from then on dispatchDraw
            // controls how opaque it is.
            if (mBlackMask == null) {
                mBlackMask = findViewById(R.id.black_mask);
                if (mBlackMask != null) {
                    mBlackMask.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Set switch for the layout.
     *
     * @param on
     */
    public void switchOn(boolean on) {
        // Null means undecided, so the next move past the slop may claim the gesture, while false
        // blocks dragging. A false set here lasts only until the next UP or CANCEL, which resets
        // the flag to null.
        mScrollOneTouch = on && mDrawerId > 0 ? null : false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            // The offset is saved at touch down so that every move sets the offset to this start
            // value plus the total drag, not to a running sum.
            mStartOffsetY = mOffsetY;
            break;

        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getY() - mDownY;
            float deltaX = ev.getX() - mDownX;

            // Only consider scrolling if not in one touch movement and drawer
            // is unlocked
            if (null == mScrollOneTouch && STATE_UNLOCK == mLockState) {
                if (Math.abs(deltaY) > mTouchSlot
                        || Math.abs(deltaX) > mTouchSlot) {
                    // Example with a slop of 8: dy 20 and dx 5 gives true, while dx 20 and dy 5
                    // gives false. Once false, the null check above fails, so the gesture leaves
                    // the drawer alone until release.
                    mScrollOneTouch = Math.abs(deltaY) > Math.abs(deltaX)
                            && mDrawerId > 0;
                }
            }
            if (null != mScrollOneTouch && mScrollOneTouch) {
                // For example, a start of 0 and a dy of -30 gives an offset of -30. Range limits
                // are applied later, in dispatchDraw.
                offsetDrawer(deltaY);
            }

            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (null != mScrollOneTouch && mScrollOneTouch) {
            }
            // Cleared so that the next gesture is judged from scratch.
            mScrollOneTouch = null;
        default:
            break;
        }

        // The event is passed on to super in every case, so children keep getting touches while
        // the drawer moves.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A child counts as related if one of these four rules names the drawer directly, or names a
     * view that is itself related. Example: A is ABOVE B and B is BELOW the drawer, so A is
     * related.
     */
    private boolean loopRelated(int[] rules) {
        if (rules[RelativeLayout.ABOVE] == mDrawerId
                || rules[RelativeLayout.BELOW] == mDrawerId
                || rules[RelativeLayout.ALIGN_BOTTOM] == mDrawerId
                || rules[RelativeLayout.ALIGN_TOP] == mDrawerId) {
            return true;
        }

        boolean result = false;

        // Each anchor id is looked up inside this layout and its own rules are followed in the
        // same way.
        View aboveView = this.findViewById(rules[RelativeLayout.ABOVE]);
        if (null != aboveView) {
            LayoutParams lp = (LayoutParams) aboveView.getLayoutParams();
            result = loopRelated(lp.getRules());
        }

        View belowView = this.findViewById(rules[RelativeLayout.BELOW]);
        if (null != belowView) {
            LayoutParams lp = (LayoutParams) belowView.getLayoutParams();
            result = result || loopRelated(lp.getRules());
        }

        View bottomView = this.findViewById(rules[RelativeLayout.ALIGN_BOTTOM]);
        if (null != bottomView) {
            LayoutParams lp = (LayoutParams) bottomView.getLayoutParams();
            result = result || loopRelated(lp.getRules());
        }

        View topView = this.findViewById(rules[RelativeLayout.ALIGN_TOP]);
        if (null != topView) {
            LayoutParams lp = (LayoutParams) topView.getLayoutParams();
            result = result || loopRelated(lp.getRules());
        }
        return result;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // The set is kept in step with the children so that a removed view is never translated in
        // dispatchDraw.
        mRelatedViews.remove(view);
    }

    @Override
    public void removeViewAt(int index) {
        // The view is removed from the set before calling super, because afterwards the index no
        // longer points to that child.
        mRelatedViews.remove(this.getChildAt(index));
        super.removeViewAt(index);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mRelatedViews.clear();
    }

    /**
     * Get layout params.
     *
     * @param params
     *            Layout params
     *
     * @return The position of a specific param
     */
    public static Rect getLayoutParamsRect(LayoutParams params) {

        // Reads the private mLeft, mTop, mRight and mBottom fields that
        // RelativeLayout.LayoutParams uses to hold a child's computed bounds. If any lookup or
        // read fails, the error goes to System.out and the rect stays empty.
        Rect rect = new Rect();

        try {
            Field field = LayoutParams.class.getDeclaredField("mLeft");
            field.setAccessible(true);
            int l = field.getInt(params);
            field = LayoutParams.class.getDeclaredField("mTop");
            field.setAccessible(true);
            int t = field.getInt(params);
            field = LayoutParams.class.getDeclaredField("mRight");
            field.setAccessible(true);
            int r = field.getInt(params);
            field = LayoutParams.class.getDeclaredField("mBottom");
            field.setAccessible(true);
            int b = field.getInt(params);
            rect.set(l, t, r, b);

        } catch (NoSuchFieldException e) {
            System.out.append("RelativeLayoutDrawerOptimize:" + e.toString());
        } catch (IllegalAccessException e) {
            System.out.append("RelativeLayoutDrawerOptimize:" + e.toString());
        }
        return rect;
    }

    /**
     * Set the position of specific layout params.
     *
     * @param params
     *            Layout params
     * @param left
     *            Left distance
     * @param top
     *            Top distance
     * @param right
     *            Right distance
     * @param bottom
     *            Bottom distance
     */
    public static boolean setLayoutParamsRect(LayoutParams params, int left,
            int top, int right, int bottom) {

        // Writes the same four private fields. It returns true only when all four are written, and
        // a failure partway can leave the earlier fields already changed.
        try {
            Field field = LayoutParams.class.getDeclaredField("mLeft");
            field.setAccessible(true);
            field.setInt(params, left);
            field = LayoutParams.class.getDeclaredField("mTop");
            field.setAccessible(true);
            field.setInt(params, top);
            field = LayoutParams.class.getDeclaredField("mRight");
            field.setAccessible(true);
            field.setInt(params, right);
            field = LayoutParams.class.getDeclaredField("mBottom");
            field.setAccessible(true);
            field.setInt(params, bottom);

            return true;

        } catch (NoSuchFieldException e) {
            System.out.append("RelativeLayoutDrawerOptimize:" + e.toString());
        } catch (IllegalAccessException e) {
            System.out.append("RelativeLayoutDrawerOptimize:" + e.toString());
        } catch (IllegalArgumentException e) {
            System.out.append("RelativeLayoutDrawerOptimize:" + e.toString());
        }
        return false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // At add time an anchor that has not been added yet cannot be found, and the rebuild in
        // onLayout picks up such cases.
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (LayoutParams) params;
            int[] rules = lp.getRules();

            if (loopRelated(rules)) {
                mRelatedViews.add(child);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mDrawerView == null) {
            // Until the drawer view has been found, drawing is left entirely to RelativeLayout.
            super.dispatchDraw(canvas);
        } else {
            Log.i(Tag, "dispatch draw");

            LayoutParams drawerlp = (LayoutParams) mDrawerView
                    .getLayoutParams();
            Rect drawerRect = getLayoutParamsRect(drawerlp);

            // Example with a resting margin of 0 and a height of 100: the limits are -100 (hidden)
            // and 0. Unlocked, 30 becomes 0, -40 stays, and -150 becomes -100. With
            // STATE_LOCK_VISIBLE, any offset of -100 or more becomes 0, and anything lower becomes
            // -100.
            int offsetLimit1 = mInitOffsetY
                    - Math.max(0, mDrawerView.getHeight());
            int offsetLimit2 = mInitOffsetY;
            if (STATE_LOCK_GONE == mLockState) {
                mOffsetY = mInitOffsetY - Math.max(0, mDrawerView.getHeight());
            } else if (mOffsetY >= offsetLimit1) {
                if (STATE_LOCK_VISIBLE == mLockState || mOffsetY > offsetLimit2) {
                    mOffsetY = mInitOffsetY;
                }
            } else {
                mOffsetY = mInitOffsetY
                        - Math.max(0, mDrawerView.getHeight());
            }

            // The translation is relative to the laid-out position, so a resting drawer gets a
            // translation of 0.
            int offYDiff = mOffsetY - mInitOffsetY;

            // Translate the drawer and the related views that overlap with it
            Log.i(Tag, "offsetY:" + mOffsetY + " init offset:" + mInitOffsetY + " translate Y:" + offYDiff);

            int childNum = getChildCount();
            for (int i = 0; i < childNum; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    RelativeLayout.LayoutParams lp = (LayoutParams) child
                            .getLayoutParams();
                    Rect rect = getLayoutParamsRect(lp);
                    // Since && binds tighter than ||, the drawer is always shifted, while another
                    // child is shifted only if it is related and its top is not below the drawer's
                    // bottom.
                    if (rect.top <= drawerRect.bottom
                            && mRelatedViews.contains(child)
                            || child == mDrawerView) {
                        child.setTranslationY(offYDiff);
                    }
                    // Children are drawn here in child order instead of through
                    // super.dispatchDraw, whether or not they were translated.
                    drawChild(canvas, child, getDrawingTime());
                }
            }

            if (mBlackMask != null) {
                // Mask opacity follows the travelled distance. Example: height 100 and diff -50
                // give 0.5.
                int drawerHeight = mDrawerView.getHeight();
                mBlackMask.setAlpha(drawerHeight > 0 ? Math.abs(offYDiff * 1.0f) / drawerHeight : 0f);
            }
        }
    }

    private void checkDrawer() {
        if (mDrawerView == null) {
            if (mDrawerId > 0) {
                // Resolved only once per id. The drawer's top margin becomes the resting, current
                // and touch-start offset at the same time, which assumes the view exists and uses
                // margin params.
                mDrawerView = this.findViewById(mDrawerId);
                mInitOffsetY = mOffsetY = mStartOffsetY = ((MarginLayoutParams) mDrawerView
                        .getLayoutParams()).topMargin;
            }
        }
    }

    private void offsetDrawer(float deltaY) {
        Log.i(Tag, "deltaY:" + deltaY);
        if (mDrawerView != null) {
            // The offset is absolute from mStartOffsetY, so lock(true) with a start of 0 and a
            // height of 100 sets -100, however far the drawer had already moved.
            mOffsetY = (int) (mStartOffsetY + (int) deltaY);
            invalidate();
        }
    }

    /**
     * Set the offset of the drawer widget.
     *
     * @param percentage
     */
    public void offsetDrawerByPercent(float percentage) {
        // The percentage is scaled by the drawer height: -0.5 with a height of 200 gives start
        // minus 100.
        offsetDrawer(percentage * mDrawerView.getHeight());
    }

    /**
     * Set the lock of drawer widget to the give view hide state.
     *
     * @param hide
     *            Hide or not
     */
    public void lock(Boolean hide) {
        // A null hide still locks, in the visible state, but returns before moving anything.
        mLockState = (null != hide && hide) ? STATE_LOCK_GONE
                : STATE_LOCK_VISIBLE;

        if (null == hide) {
            return;
        }

        if (null == mDrawerView) {
            return;
        }

        if (hide) {
            // Fall back to the tool bar height when the drawer has no height yet
            int height = mDrawerView.getHeight();
            offsetDrawer(-(height > 0 ? height : this.getResources()
                    .getDimensionPixelSize(R.dimen.tool_bar_navigation_height)));
        } else {
            // Moves down by a full height from the touch-start offset, and dispatchDraw clamps the
            // result back to the resting margin.
            offsetDrawer(mDrawerView.getHeight());
        }
    }

    /**
     * Unlock the drawer widget to certain state.
     *
     * @param hide
     *            Hide or not
     */
    public void unlock(Boolean hide) {
        // Unlocks even when hide is null. The move only happens with a resolved drawer.
        mLockState = STATE_UNLOCK;

        if (null == hide) {
            return;
        }

        if (null == mDrawerView) {
            return;
        }

        if (hide) {
            // Like lock, this moves relative to the offset saved at the last touch down, not the
            // current one.
            offsetDrawer(-mDrawerView.getHeight());
        } else {
            offsetDrawer(mDrawerView.getHeight());
        }
    }
}
