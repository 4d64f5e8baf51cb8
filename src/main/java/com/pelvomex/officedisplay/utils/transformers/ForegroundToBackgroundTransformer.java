package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * The current page shrinks into the background while the next one slides over it.
 */
public class ForegroundToBackgroundTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position < 0) {
            float scale = 1f + position;
            holdInPlace(view, position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
