package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * Pages turn like the inner faces of a cube.
 */
public class CubeInTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0f : view.getWidth());
        view.setPivotY(0f);
        view.setRotationY(-90f * position);
    }
}
