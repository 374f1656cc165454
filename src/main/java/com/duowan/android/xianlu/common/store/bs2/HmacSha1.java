package com.duowan.android.xianlu.common.store.bs2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless helper. Each call builds its own Mac, so calls from several threads share no Mac
 * instance. The HMAC-SHA1 result is always 20 bytes.
 */
public class HmacSha1 {
    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * 使用HMAC-SHA1签名方法对待签名数据加签,返回签名后的字节
     * 
     * @param data
     *            待签名数据
     * @param key
     *            密钥
     * @return 签名结果字节
     * @throws InvalidKeyException
     *             非法密钥
     * @throws NoSuchAlgorithmException
     *             非法算法
     */
    public static byte[] getSignature(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(HMAC_SHA1);
        // 用给定密钥初始化 Mac 对象
        mac.init(signingKey);
        // 完成 Mac 操作, 返回加签结果
        return  mac.doFinal(data);
    }
}
