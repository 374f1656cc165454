/*
 * Wraps a few device-level operations. It copies and pastes trimmed text through the clipboard
 * service, finds external SD card mount points by parsing the output of the mount command, and
 * runs a shell command through su.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SystemManager {
	private static final String TAG = SystemManager.class.getSimpleName();
	

    // 复制到剪贴板
    public static void copy(Context contex, String fromTv) {
    	ClipboardManager c = (ClipboardManager) contex
    	.getSystemService(Context.CLIPBOARD_SERVICE);
    	// Trims before storing, so leading and trailing whitespace never reaches the clipboard.
    	c.setText(fromTv.trim());
    }

    public static String paste(Context contex) {
          ClipboardManager c = (ClipboardManager) contex.getSystemService(Context.CLIPBOARD_SERVICE);
          CharSequence text = c.getText();
          // An empty clipboard gives "" rather than null, and the result is trimmed.
          return text == null ? "" : text.toString().trim();
     }
	
    public static List<File> getExtSDCardPath() {  		
		List<File> lResult = new ArrayList<File>();  
		try {  
			Runtime rt = Runtime.getRuntime();  
			Process proc = rt.exec("mount");  
			InputStream is = proc.getInputStream();  
 
			InputStreamReader isr = new InputStreamReader(is);  
			BufferedReader br = new BufferedReader(isr);  
			String line;  
			while ((line = br.readLine()) != null) {  
				// Only mount lines containing "extSdCard" count. The second space-separated field
				// is taken as the mount point, so a line like "dev /mnt/extSdCard vfat" gives
				// "/mnt/extSdCard", which is kept only if it is a directory. Any exception returns
				// whatever was found so far.
				if (line.contains("extSdCard")) {  
					String[] arr = line.split(" ");  
					String path = arr[1];  
					File file = new File(path);  
					if (file.isDirectory()) {  
						lResult.add(file);  
					}  
				}  
			}  
			isr.close();  
		} catch (Exception e) {  
		}  
		return lResult;  
	} 
	
    
    public static boolean RootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try
        {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // Sends exit after the command so the su shell ends and waitFor returns. The method
            // returns true whenever no exception is thrown, whatever the command's own exit
            // status.
            os.writeBytes(command+"\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "Root SUC ");
        return true;
    }

}
