/*
 * Adds nothing to the base reset, so pages move with the pager's plain slide.
 */
package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * The pager's plain slide.
 */
public class DefaultTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setAlpha(1f);
    }
}
