package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * The current page zooms away to nothing while the next one zooms in.
 */
public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float scale = 1f - Math.abs(position);
        holdInPlace(view, position);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
