package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages swing out around a point above their top edge.
 */
public class RotateUpTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotY(0f);
        view.setRotation(15f * position);
    }
}
