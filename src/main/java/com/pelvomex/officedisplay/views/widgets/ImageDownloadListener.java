package com.pelvomex.officedisplay.views.widgets;

/**
 * Told how far an image has loaded, in percent.
 */
public interface ImageDownloadListener {
    void onUpdate(int progress);
}
