/*
 * Passes server data through unchanged. decode returns its argument as is.
 */
package com.duowan.android.xianlu.util.net;

/**
 * 解密接口数据. 服务端返回的是明文 JSON, 原样返回.
 */
public class Decoder {

    public static Object decode(Object data) {
        return data;
    }
}
