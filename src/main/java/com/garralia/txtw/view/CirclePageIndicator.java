/*
 * Draws one circle per ViewPager adapter page along a row or column, plus a filled circle placed
 * at the current page plus the scroll offset, so the fill slides between dots. The indicator
 * registers itself as the pager's page-change listener. Its three page callbacks update
 * mCurrentPage, mPageOffset and mScrollState, redraw, and pass each event on to the listener given
 * to setOnPageChangeListener. Measured size and circle positions derive from mRadius, with centres
 * three radii apart.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garralia.txtw.interfaces.PageIndicator;

/**
 * ViewPager 的圆点页码指示器：每页一个圆，当前页的实心圆随滑动移动。
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels; it also sets the spacing, since centres are three radii apart, leaving a
     * one-radius gap between dots.
     */
    private float mRadius = 3;
    private boolean mCentered;
    private int mOrientation = LinearLayout.HORIZONTAL;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * How far, from 0 to 1, the pager has moved from mCurrentPage toward the next page.
     */
    private float mPageOffset;
    /**
     * Last state reported by the pager; onPageSelected only moves the fill while this is idle.
     */
    private int mScrollState;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPage.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        mPaintStroke.setColor(fillColor);
        invalidate();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
    }

    private int getCount() {
        // Zero when there is no pager or adapter, which makes onDraw draw nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        int longSize = horizontal ? getWidth() : getHeight();
        int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();
        // Centres step by three radii. With radius 3 and padding p, they sit at p+3, p+12, p+21,
        // and so on.
        float threeRadius = mRadius * 3;
        float shortOffset = shortPaddingBefore + mRadius;
        float longOffset = longPaddingBefore + mRadius;
        if (mCentered) {
            // Shifts the row toward the middle of the padded length. With width 100, no padding,
            // radius 3 and 4 pages, 3 + 50 - 18 gives a first centre at 35, then 44, 53 and 62.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }
        // With a stroke, the page fill shrinks by half the stroke width so fill and outline meet.
        // Radius 3 with stroke 2 fills to 2 and strokes from 2 to 4.
        float pageRadius = mPaintStroke.getStrokeWidth() > 0 ? mRadius - mPaintStroke.getStrokeWidth() / 2.0f : mRadius;
        for (int i = 0; i < count; i++) {
            float along = longOffset + i * threeRadius;
            drawCircle(canvas, horizontal, along, shortOffset, pageRadius, mPaintPage);
            if (mPaintStroke.getStrokeWidth() > 0) {
                drawCircle(canvas, horizontal, along, shortOffset, mRadius, mPaintStroke);
            }
        }
        // Drawn last, so it sits above the page circles. At page 1 with offset 0.5 its centre lies
        // halfway between the second and third dots.
        drawCircle(canvas, horizontal, longOffset + (mCurrentPage + mPageOffset) * threeRadius, shortOffset, mRadius, mPaintFill);
    }

    /**
     * "along" is the coordinate on the long axis; for a vertical indicator it becomes y.
     */
    private void drawCircle(Canvas canvas, boolean horizontal, float along, float across, float radius, Paint paint) {
        if (horizontal) {
            canvas.drawCircle(along, across, radius, paint);
        } else {
            canvas.drawCircle(across, along, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        int count = getCount();
        // Count diameters, plus a one-radius gap between neighbours, plus 1. Four pages at radius
        // 3 give 24 + 9 + 1 = 34, and the short side is 7. resolveSize then applies the parent's
        // measure spec.
        int longSize = (int) (2 * count * mRadius + (count - 1) * mRadius + 1);
        int shortSize = (int) (2 * mRadius + 1);
        int width = horizontal ? longSize + getPaddingLeft() + getPaddingRight() : shortSize + getPaddingLeft() + getPaddingRight();
        int height = horizontal ? shortSize + getPaddingTop() + getPaddingBottom() : longSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing. Otherwise the old pager is unhooked so its
        // events stop reaching this view.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The position is applied after attaching, so the new pager is moved as well.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Updated even with no pager attached, so the indicator can show a position before one is
        // set.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count may have changed, which alters both the measured size and the drawing.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll this runs repeatedly with the page before the viewport and the fraction
        // toward the next, so the fill follows continuously.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is in progress, onPageScrolled already places the fill. Only an
        // idle-state selection snaps it to the page with zero offset.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
