/*
 * Carries one int code for automatic slide play, meant to be FLAG_PLAY or FLAG_PAUSED; the
 * constructor stores any int unchecked.
 */
package com.pelvomex.officedisplay.controllers.events;

public class AutoSlidePlayEvent {

    public static final int FLAG_PLAY = -200;
    public static final int FLAG_PAUSED = -100;

    private int mEvent;


    public AutoSlidePlayEvent(int event) {
        mEvent = event;
    }

    public int getmEvent() {
        return mEvent;
    }
}
