/*
 * Returns a stable id for the device: the system ANDROID_ID when there is one, otherwise a random
 * id made once and kept in private preferences. The result is cached in a static field, so the
 * lookups run only on the first call in a process.
 */
package com.duowan.android.xianlu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {
    private static final String PREF_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    /**
     * 设备的固定标识: ANDROID_ID, 取不到时用首次生成并保存下来的随机 id
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                id = sp.getString(KEY_DEVICE_ID, null);
                if (TextUtils.isEmpty(id)) {
                    // A random UUID with its dashes removed, 32 hex digits. commit writes it at
                    // once, so later runs read back the same id.
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY_DEVICE_ID, id).commit();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }
}
