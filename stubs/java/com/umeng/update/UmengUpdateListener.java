// Stand-in for the Umeng update SDK's UmengUpdateListener: told the result of each update check.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
