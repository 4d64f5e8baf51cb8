package com.pelvomex.officedisplay.views.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the part's list adapters, handed to a view through BaseRecyclerAdapterMapper.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
