/*
 * One-method callback that passes an untyped value, such as the crop result Intent.
 */
package com.duowan.android.xianlu.biz;

/**
 * 通用回调, 参数的含义由调用方约定
 */
public interface GeneralCallBack {
    void callback(Object param);
}
