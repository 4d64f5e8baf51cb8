package com.pelvomex.officedisplay.views.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Progress bar image of a drawee hierarchy. Fresco sets its level from 0 to 10000 as the image
 * loads; each change is passed on in percent and drawn as a bar along the bottom edge.
 */
public class CustomProgressbarDrawable extends Drawable {

    private static final int BAR_HEIGHT = 8;

    private final ImageDownloadListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomProgressbarDrawable(ImageDownloadListener listener) {
        mListener = listener;
        mPaint.setColor(Color.parseColor("#FF4081"));
    }

    @Override
    protected boolean onLevelChange(int level) {
        mListener.onUpdate(level / 100);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level == 0 || level == 10000) {
            return;
        }
        Rect bounds = getBounds();
        canvas.drawRect(bounds.left, bounds.bottom - BAR_HEIGHT,
                bounds.left + bounds.width() * level / 10000f, bounds.bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
