package com.pelvomex.officedisplay.utils.transformers;

import android.view.View;

/**
 * The next page lies under the current one, which slides away from it.
 */
public class StackTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        if (position > 0) {
            holdInPlace(view, position);
        }
    }
}
