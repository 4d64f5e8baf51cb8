package com.pelvomex.officedisplay.controllers.events;

/**
 * Posted by a photo page while its image loads (true) and once it has loaded (false).
 */
public class DownloadImageEvent {

    private boolean mIsDownload;
    private String mImageUrl;

    public DownloadImageEvent(boolean isDownload, String imageUrl) {
        mIsDownload = isDownload;
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isdownload() {
        return mIsDownload;
    }
}
