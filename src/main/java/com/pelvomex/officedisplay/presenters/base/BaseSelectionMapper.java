/*
 * Exposes which list positions are checked, keyed by position.
 */
package com.pelvomex.officedisplay.presenters.base;

import android.util.SparseBooleanArray;

public interface BaseSelectionMapper {
    SparseBooleanArray getCheckedItemPositions();
}
