/*
 * Build-wide constant values.
 */
package com.duowan.android.xianlu.util.constant;

public class Constants {

    /** 发布渠道 */
    public static final String CHANNEL_NAME = "official";
}
