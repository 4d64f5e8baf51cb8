/*
 * Queue view contract combining three abilities: it accepts a list adapter, saves and restores the
 * scroll position, and reports the checked rows.
 */
package com.pelvomex.officedisplay.presenters.mapper;

import com.pelvomex.officedisplay.presenters.base.BaseAdapterMapper;
import com.pelvomex.officedisplay.presenters.base.BasePositionStateMapper;
import com.pelvomex.officedisplay.presenters.base.BaseSelectionMapper;

public interface QueueMapper extends BaseAdapterMapper, BasePositionStateMapper,
        BaseSelectionMapper {
}
