package com.pelvomex.officedisplay.controllers.events;

/**
 * Posted by a movie page: FLAG_PREPARED when its movie is ready, FLAG_COMPLETED when it has
 * played to the end.
 */
public class MovieLoadingEvent {
    public static final int FLAG_COMPLETED = 200;
    public static final int FLAG_PREPARED = 300;

    private int mEvent;

    public MovieLoadingEvent(int event) {
        mEvent = event;
    }

    public int getmEvent() {
        return mEvent;
    }
}
