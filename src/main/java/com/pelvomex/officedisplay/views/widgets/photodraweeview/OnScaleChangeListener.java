package com.pelvomex.officedisplay.views.widgets.photodraweeview;

/**
 * Told each time the user's pinch changes the zoom, by scaleFactor around (focusX, focusY).
 */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
