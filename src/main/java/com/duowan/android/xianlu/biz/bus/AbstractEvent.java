/*
 * Declares an empty public event class with no fields or behavior.
 */
package com.duowan.android.xianlu.biz.bus;

public class AbstractEvent {

}
