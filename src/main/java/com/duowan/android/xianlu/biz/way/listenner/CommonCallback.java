/*
 * Single-method callback taking an untyped result that each implementation casts as needed.
 */
package com.duowan.android.xianlu.biz.way.listenner;

public interface CommonCallback {
    public void exec(Object data);
}
