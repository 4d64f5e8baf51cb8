/*
 * Carries the selected navigation position as a string rather than an int; it is stored as given
 * and not parsed.
 */
package com.pelvomex.officedisplay.controllers.events;

public class NavigationItemSelectEvent {

    private String mSelectedPosition;

    public NavigationItemSelectEvent(String position) {
        mSelectedPosition = position;
    }

    public String getSelectedPosition() {
        return mSelectedPosition;
    }

}
