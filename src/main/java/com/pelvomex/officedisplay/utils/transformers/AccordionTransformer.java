/*
 * Squeezes each page horizontally toward its outer edge as it moves away from the center.
 */
package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages fold up towards their outer edge.
 */
public class AccordionTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // A page at -0.5 pivots at x 0 and scales to 0.5; a page at 0.5 pivots at its right edge
        // and also scales to 0.5.
        view.setPivotX(position < 0 ? 0f : view.getWidth());
        view.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
