package com.pelvomex.officedisplay.controllers.events;

/**
 * ViewPager의 하위 Fragment의 생성이 완료된 것을 알리는 Event
 *
 */
public class ViewPageFinishEvent {
}
