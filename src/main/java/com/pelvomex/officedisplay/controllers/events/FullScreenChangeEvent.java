/*
 * Carries one boolean for a full-screen change, fixed at construction and read through getmEvent.
 */
package com.pelvomex.officedisplay.controllers.events;

public class FullScreenChangeEvent {

    private boolean mEvent;

    public FullScreenChangeEvent(boolean event) {
        mEvent = event;
    }

    public boolean getmEvent() {
        return mEvent;
    }
}
