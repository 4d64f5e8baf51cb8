/*
 * Both pages stay in place and blend by distance: at position 0.25, alpha is 0.75.
 */
package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages cross-fade in place.
 */
public class FadeTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        holdInPlace(view, position);
        view.setAlpha(1f - Math.abs(position));
    }
}
