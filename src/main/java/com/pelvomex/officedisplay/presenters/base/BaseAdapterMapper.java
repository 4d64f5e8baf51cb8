/*
 * Lets a presenter attach a list BaseAdapter to its view.
 */
package com.pelvomex.officedisplay.presenters.base;

import android.widget.BaseAdapter;

public interface BaseAdapterMapper {
    void registerAdapter(BaseAdapter adapter);
}
