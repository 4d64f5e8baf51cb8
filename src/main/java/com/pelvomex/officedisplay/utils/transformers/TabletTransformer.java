package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages tilt away like the sides of a tablet stand.
 */
public class TabletTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0f);
        view.setRotationY(-30f * position);
    }
}
