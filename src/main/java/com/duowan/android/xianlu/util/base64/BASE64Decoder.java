/*
 * Decodes Base64 text to bytes with the JDK MIME decoder.
 */
package com.duowan.android.xianlu.util.base64;

import java.io.IOException;
import java.util.Base64;

/**
 * 与 sun.misc.BASE64Decoder 同样的用法, 文本中的换行会被忽略
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            // The MIME decoder skips line breaks and other characters outside the alphabet.
            // Malformed input is rethrown as IOException.
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
