/*
 * Holds the icon resource id and the title resource id for one navigation entry. Both are set only
 * in the constructor, because the class has no setters.
 */
package com.pelvomex.officedisplay.controllers.wrappers;

public class NavigationWrapper {

    private int mIconResource;
    private int mTitleResource;

    public NavigationWrapper(int iconResource, int titleResource) {
        mIconResource = iconResource;
        mTitleResource = titleResource;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public int getTitleResource() {
        return mTitleResource;
    }
}
