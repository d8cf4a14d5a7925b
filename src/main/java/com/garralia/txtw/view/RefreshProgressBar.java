package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Draws a drawable sliding left to right over the filled part of the bar and schedules its own
 * redraws.
 */
public class RefreshProgressBar extends ProgressBar {
    private static final String Tag = "RefreshProgressBar";

    /* A drawable, which contains bitmaps and should be applied as foreground.*/
    private Drawable mHorizontalFlashDrawable;
    /**
     * Must be non-null whenever the drawable is set, because onDraw indexes mPostDelay by its
     * ordinal.
     */
    private Duration mDuration;
    /* Stands for the offset of bitmap relative to the left edge of this progressbar.*/
    private int mLeftBound;
    private int mStep;
    /* This rectangle should be used to clip the foreground to be drawn.*/
    private Rect mClipRect;
    /* Redraw delays in milliseconds, indexed by Duration */
    private long[] mPostDelay = new long[3];

    /* Controls the speed to translate the bitmap */
    public enum Duration {
        slow, medium, speed
    }

    public RefreshProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This start value exceeds the wrap bound on the first draw, so the drawable begins just
        // off the left edge.
        mLeftBound = Integer.MAX_VALUE >> 1;
        final float density = context.getResources().getDisplayMetrics().density;
        // 10 dp rounded to pixels, moved on every frame. Example: density 2.0 gives 20 px.
        mStep = (int) (10.0f * density + 0.5f);
        // Delays in ms for slow, medium and speed.
        mPostDelay[0] = 450;
        mPostDelay[1] = 300;
        mPostDelay[2] = 100;
    }

    public void setHorizontalFlashDrawable(Drawable drawable, Duration duration) {
        mHorizontalFlashDrawable = drawable;
        mDuration = duration;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mHorizontalFlashDrawable != null) {
            // Bounds are set only here. A drawable set after layout keeps its old bounds until the
            // next size change.
            mHorizontalFlashDrawable.setBounds(0, 0, mHorizontalFlashDrawable.getIntrinsicWidth(), h);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHorizontalFlashDrawable != null)    {
            float scale = 0.0f;
            // With max 0 the scale stays 0, giving an empty clip and avoiding a division by zero.
            if(getMax() > 0) {
                scale = (float) getProgress() / getMax();
            }

            if(mClipRect == null) {
                mClipRect = new Rect();
            }
            mClipRect.set(0, 0, (int) (scale * getWidth()), getHeight());

            /* move the bitmap and wrap it back once it passes the right bound */
            mLeftBound += mStep;
            // Example: with a 300 px clip and a 50 px drawable, the bound resets to -50 once it
            // passes 350.
            if(mLeftBound > mClipRect.width() + mHorizontalFlashDrawable.getIntrinsicWidth()) {
                mLeftBound = -mHorizontalFlashDrawable.getIntrinsicWidth();
            }

            canvas.save();
            /* clip the canvas, in order to draw the foreground only on the part filled with color */
            canvas.clipRect(mClipRect);
            canvas.translate(mLeftBound, 0);
            mHorizontalFlashDrawable.draw(canvas);
            canvas.restore();

            // Redrawing repeats for as long as a drawable is set, even at zero progress.
            postInvalidateDelayed(mPostDelay[mDuration.ordinal()]);
        }
    }
}
