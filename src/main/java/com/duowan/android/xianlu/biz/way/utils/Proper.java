/*
 * Loads settings from config.properties in the app's private files directory. On first use it
 * creates an empty file and returns empty Properties. I/O errors are printed, and the object is
 * still returned.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;

import com.duowan.android.xianlu.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Proper {

	public static Properties getBaseConfig(Context context) {
		Properties properties = new Properties();
		try {
			// 配置文件位于应用私有目录，与 openFileInput 读取的位置一致
			if (new File(context.getFilesDir(), "config.properties").exists()) {
				FileInputStream s = context
						.openFileInput("config.properties");
				properties.load(s);
				s.close();
			} else {
				FileUtil.writeFile(context,
						"config.properties", "") ;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return properties;
	}

}
