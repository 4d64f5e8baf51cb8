package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages shrink a little and dim while they slide.
 */
public class ZoomOutSlideTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float scale = Math.max(0.85f, 1f - Math.abs(position));
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }
}
