package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * The current page slides away; the next one comes up from below, fading in.
 */
public class DepthPageTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position > 0) {
            float scale = 0.75f + 0.25f * (1f - position);
            holdInPlace(view, position);
            view.setAlpha(1f - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
