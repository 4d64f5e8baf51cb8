package com.pelvomex.officedisplay.views.widgets.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view the user can zoom with a pinch or a double tap and pan while zoomed. A single tap
 * goes to the OnViewTapListener. Zoom stays between the minimum scale and MAXIMUM_SCALE; update()
 * gives the size of a newly loaded image and shows it unzoomed.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAXIMUM_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private float mScale = 1f;
    private float mMinimumScale = 1f;
    private int mImageWidth;
    private int mImageHeight;

    private OnViewTapListener mOnViewTapListener;
    private OnScaleChangeListener mOnScaleChangeListener;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A null listener means the built-in double tap: zoom in, or back out when zoomed.
                if (mOnDoubleTapListener != null) {
                    return mOnDoubleTapListener.onDoubleTap(e);
                }
                scaleTo(mScale > mMinimumScale ? mMinimumScale : doubleTapScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= 1f) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                scaleTo(mScale * factor, detector.getFocusX(), detector.getFocusY());
                if (mOnScaleChangeListener != null) {
                    mOnScaleChangeListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    /**
     * The zoom at which the fitted image fills the whole view, or DOUBLE_TAP_SCALE when it nearly
     * does already or its size is not known yet.
     */
    private float doubleTapScale() {
        if (mImageWidth <= 0 || mImageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return DOUBLE_TAP_SCALE;
        }
        float fit = Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
        float fill = Math.max(getWidth() / (mImageWidth * fit), getHeight() / (mImageHeight * fit));
        return fill > 1.1f ? Math.min(fill, MAXIMUM_SCALE) : DOUBLE_TAP_SCALE;
    }

    private void scaleTo(float scale, float focusX, float focusY) {
        float target = Math.max(mMinimumScale, Math.min(MAXIMUM_SCALE, scale));
        mMatrix.postScale(target / mScale, target / mScale, focusX, focusY);
        mScale = target;
        keepInView();
    }

    /**
     * Moves the zoomed content back so it covers the view, or centres it when it is smaller.
     */
    private void keepInView() {
        mRect.set(0, 0, getWidth(), getHeight());
        mMatrix.mapRect(mRect);
        float dx = 0f;
        float dy = 0f;
        if (mRect.width() <= getWidth()) {
            dx = (getWidth() - mRect.width()) / 2f - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.height() <= getHeight()) {
            dy = (getHeight() - mRect.height()) / 2f - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void setMinimumScale(float minimumScale) {
        mMinimumScale = minimumScale;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mOnScaleChangeListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mOnDoubleTapListener = listener;
    }

    /**
     * Takes the size of the image just loaded and shows it at the minimum scale.
     */
    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mMatrix.reset();
        mScale = 1f;
        scaleTo(mMinimumScale, getWidth() / 2f, getHeight() / 2f);
    }
}
