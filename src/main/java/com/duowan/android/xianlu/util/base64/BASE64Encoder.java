/*
 * Encodes bytes to standard Base64 in one line, with no line breaks.
 */
package com.duowan.android.xianlu.util.base64;

import java.util.Base64;

/**
 * 与 sun.misc.BASE64Encoder 同样的用法
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
