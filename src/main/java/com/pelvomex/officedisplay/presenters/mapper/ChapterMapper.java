/*
 * View contract for a paged screen: it sets the pager adapter, applies the orientation-lock and
 * timer flags, and reads or moves the page.
 */
package com.pelvomex.officedisplay.presenters.mapper;

import android.support.v4.view.PagerAdapter;

public interface ChapterMapper {

    void registerAdapter(PagerAdapter adapter);

    void applyIsLockOrientation(boolean isLockOrientation);

    void applyIsVisibleTimer(boolean isVisibleTimer);

    int getPosition();

    void setPosition(int position, boolean smoothScroll);
}
