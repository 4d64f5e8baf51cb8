package com.pelvomex.officedisplay.views.widgets.photodraweeview;

import android.view.View;

/**
 * Told of a single tap on the view, with the tap's position in the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
