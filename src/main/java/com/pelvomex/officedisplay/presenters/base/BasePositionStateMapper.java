/*
 * Lets a presenter save and restore a view's scroll position as a Parcelable.
 */
package com.pelvomex.officedisplay.presenters.base;

import android.os.Parcelable;

public interface BasePositionStateMapper {
    Parcelable getPositionState();
    void setPositionState(Parcelable state);
}
