/*
 * Lets a presenter attach a BaseRecyclerViewAdapter to its view.
 */
package com.pelvomex.officedisplay.presenters.base;

import com.pelvomex.officedisplay.views.adapters.BaseRecyclerViewAdapter;

public interface BaseRecyclerAdapterMapper {
    void registerAdapter(BaseRecyclerViewAdapter adapter);
}
