package com.pelvomex.officedisplay.controllers.events;

/**
 * State of the folder downloads, posted by DownloadService and DirectDisplayManager. The codes are
 * DownloadUtils' flags (100 running, 200 completed, 1 check new, 400 no data, -100 paused, 1337
 * canceled).
 */
public class DownloadChapterQueryEvent {

    private int mEvent;
    private String mMSG;

    public DownloadChapterQueryEvent(int event, String msg) {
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
