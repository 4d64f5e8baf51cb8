/*
 * The page stays in place, growing while it fades: at position 0.5 it is drawn at 1.5 times its
 * size with alpha 0.5.
 */
package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages grow and fade out as they leave.
 */
public class ZoomOutTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        float scale = 1f + Math.abs(position);
        holdInPlace(view, position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1f - Math.abs(position));
    }
}
