/*
 * Navigation view contract; it only needs to accept a list adapter.
 */
package com.pelvomex.officedisplay.presenters.mapper;

import com.pelvomex.officedisplay.presenters.base.BaseAdapterMapper;

public interface NavigationMapper extends BaseAdapterMapper {
}
