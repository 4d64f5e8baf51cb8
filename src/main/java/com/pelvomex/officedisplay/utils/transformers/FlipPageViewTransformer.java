/*
 * Turns the held page about its horizontal axis.
 */
package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages flip over around their horizontal axis.
 */
public class FlipPageViewTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        holdInPlace(view, position);
        view.setRotationX(180f * position);
        // From |position| 0.5 on, the page is rotated 90 degrees or more and is hidden, so its
        // back never shows.
        view.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
    }
}
