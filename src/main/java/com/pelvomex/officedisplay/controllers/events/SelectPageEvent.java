/*
 * Carries a selected page number as an int, set once and returned by getSelectPage.
 */
package com.pelvomex.officedisplay.controllers.events;

public class SelectPageEvent {
    private int mSelectedPage;
    public SelectPageEvent(int page) {
        mSelectedPage = page;
    }
    public int getSelectPage() {
        return mSelectedPage;
    }
}
