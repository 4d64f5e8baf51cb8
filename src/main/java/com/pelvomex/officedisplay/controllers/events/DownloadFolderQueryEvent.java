package com.pelvomex.officedisplay.controllers.events;

/**
 * Posted by DownloadService once the requested folders are queued; the message is "ScreenSaver"
 * for screen saver requests, else empty.
 */
public class DownloadFolderQueryEvent {

    private int mEvent;
    private String mMSG;

    public DownloadFolderQueryEvent(int event, String msg) {
        mEvent = event;
        mMSG = msg;
    }

    public int getmEvent() {
        return mEvent;
    }

    public String getmMSG() {
        return mMSG;
    }
}
