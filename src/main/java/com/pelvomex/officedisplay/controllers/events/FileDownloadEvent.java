/*
 * Holds a download's current size and progress as two strings, set once in the constructor and
 * never parsed or checked here.
 */
package com.pelvomex.officedisplay.controllers.events;

public class FileDownloadEvent {
    String CurrentSize;
    String Progress;


    public FileDownloadEvent(String CurrentSize , String Progress) {
        this.CurrentSize = CurrentSize;
        this.Progress = Progress;
    }


    public String getCurrentSize() {
        return CurrentSize;
    }

    public String getProgress() {
        return Progress;
    }
}
