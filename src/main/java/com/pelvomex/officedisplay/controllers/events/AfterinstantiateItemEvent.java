package com.pelvomex.officedisplay.controllers.events;

/**
 * 페이지뷰에서 뷰가 모두 생성된후 호출되는 EVENT
 *
 */
public class AfterinstantiateItemEvent {
}
