/*
 * Shows an image stretched to fill the view, with a white outlined frame over it that the user
 * drags around but never past the view's edges. onSizeChanged puts the frame back on the middle
 * quarter of the area, onTouchEvent moves it by the pointer's travel, and getCropImage maps the
 * frame from view pixels to bitmap pixels to cut out the matching region.
 */
package com.garralia.txtw.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image with a crop frame (half the view, centred at first) that the user drags over it;
 * getCropImage returns the part of the image under the frame.
 */
public class CropImageView extends ImageView {

    /**
     * The frame is kept in view coordinates, not bitmap coordinates; it is protected so subclasses
     * can read the same Rect.
     */
    protected final Rect mFrame = new Rect();
    private final Paint mPaint = new Paint();
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the bitmap to exactly the view's size, so getCropImage can map each
        // axis with its own bitmap-to-view ratio.
        setScaleType(ScaleType.FIT_XY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change resets the frame to the centre, e.g. an 800x600 view gets
        // (200,150)-(600,450).
        mFrame.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mFrame, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int dx = (int) (event.getX() - mLastX);
            int dy = (int) (event.getY() - mLastY);
            // Clamps the move so the frame stays inside the view: with left at 200, a move of -300
            // becomes -200.
            dx = Math.max(-mFrame.left, Math.min(getWidth() - mFrame.right, dx));
            dy = Math.max(-mFrame.top, Math.min(getHeight() - mFrame.bottom, dy));
            mFrame.offset(dx, dy);
            invalidate();
        }
        // The position is stored on every event, DOWN included, so the first MOVE measures from
        // where the finger landed.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    public Bitmap getCropImage() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap src = ((BitmapDrawable) d).getBitmap();
        // Example: a 1600-pixel-wide bitmap in an 800-pixel view gives sx = 2, so a frame left of
        // 200 becomes 400 in the bitmap.
        float sx = (float) src.getWidth() / getWidth();
        float sy = (float) src.getHeight() / getHeight();
        return Bitmap.createBitmap(src, (int) (mFrame.left * sx), (int) (mFrame.top * sy),
                Math.max(1, (int) (mFrame.width() * sx)), Math.max(1, (int) (mFrame.height() * sy)));
    }
}
