package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * The next page grows from the background while the current one slides away.
 */
public class BackgroundToForegroundTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position > 0) {
            float scale = 1f - position;
            holdInPlace(view, position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
