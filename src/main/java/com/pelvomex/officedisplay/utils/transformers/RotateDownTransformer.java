package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages swing out around a point below their bottom edge.
 */
public class RotateDownTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotY(view.getHeight());
        view.setRotation(-15f * position);
    }
}
