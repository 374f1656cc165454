/*
 * Decides whether the installed app must upgrade, then starts the Umeng update flow. Two online
 * parameters are checked in turn: force_upgrade_version against the numeric version code, and
 * force_upgrade_version_name against the version name. A match in either forces the upgrade.
 * doUpdate runs this check synchronously, then calls forceUpdate or normalUpdate. forceUpdate
 * prompts on any network and ends the process on any dialog status other than 5. normalUpdate
 * prompts only on Wi-Fi.
 */
package com.duowan.android.xianlu.common.umeng;

import android.content.Context;
import android.os.Process;

import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.common.onlineparam.OnlineParamHelper;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

/**
 * 采用友盟检查版本升级
 *
 */
public class UmengVersionChecker {
	private static final String tag = UmengVersionChecker.class.getSimpleName();
	/**
	 * Used for the version lookups through MySetHelper, for the update calls and for the toast.
	 */
	private Context context;

	public UmengVersionChecker(Context context) {
		this.context = context;
	}

	public boolean checkForceUpgrade() {
		boolean forceUpgrade = false;
		try {
			// The name check runs only if the code check is false; an exception from either yields
			// false.
			forceUpgrade = (checkForceUpgradeByVersionCode() || checkForceUpgradeByVersionName());
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		Log.i(tag, String.format("checkForceUpgrade forceUpgrade=%s", forceUpgrade));
		return forceUpgrade;
	}
	
	/**
	 * 判断是否需要强制升级该版本.
	 * @return 不需要强制升级
	 * 				-返回false
	 */
	public boolean checkForceUpgradeByVersionCode() {
		//使用versionCode区间判断
		boolean forceUpgrade = false;
		try {
			// Expected as comma-separated entries, each an inclusive range like 100-120 or a
			// single code like 135; a version code of 110 matches the first.
			String forceUpgradeVersion=OnlineParamHelper.getInstance().getSingle("force_upgrade_version", "");
			Log.i(tag, String.format("checkForceUpgradeByVersionCode forceUpgradeVersion=%s", forceUpgradeVersion));
			int curVersionCode = MySetHelper.getInstance(context).getVersionCode();
			if (StringUtil.isNotEmpty(forceUpgradeVersion)) {
				String[] forceUpgradeVersionArr = forceUpgradeVersion.split(",");
				if (forceUpgradeVersionArr != null && forceUpgradeVersionArr.length > 0) {
					// Stops at the first matching entry; a malformed entry only fails itself,
					// since checkIfInForceUpgradeVersion catches its own parse errors.
					for (String curForceUpgradeVersion : forceUpgradeVersionArr) {
						if (checkIfInForceUpgradeVersion(curVersionCode, curForceUpgradeVersion)) {
							forceUpgrade = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
		Log.i(tag, String.format("checkForceUpgradeByVersionCode forceUpgrade=%s", forceUpgrade));
		return forceUpgrade;
	}
	
	/**
	 * 判断当前版本号是否在强制升级的版本范围区间里面
	 */
	private boolean checkIfInForceUpgradeVersion(int curVersionCode, String forceUpgradeVersion) {
		boolean ret = false;
		if(StringUtil.isEmpty(forceUpgradeVersion)){
			return ret;
		}
		try {
			// The index must be above 0, so a leading minus such as -5 is parsed as a single code
			// rather than as a range.
			if (forceUpgradeVersion.indexOf("-") > 0) {
				String[] forceUpgradeVersionArr = forceUpgradeVersion.split("-");
				// An entry like 1-2-3 splits into three parts and is rejected as misconfigured.
				if (forceUpgradeVersionArr == null || forceUpgradeVersionArr.length != 2) {
					Log.e(tag, String.format("强制升级参数配置错误 forceUpgradeVersion=%s", forceUpgradeVersion));
					return ret;
				}
				int startVersionCode = Integer.parseInt(forceUpgradeVersionArr[0]);
				int endVersionCode = Integer.parseInt(forceUpgradeVersionArr[1]);
				if (curVersionCode >= startVersionCode && curVersionCode <= endVersionCode) {
					ret = true;
				}
			}else {
				int forceUpgradeVersionCode = Integer.parseInt(forceUpgradeVersion);
				if (curVersionCode == forceUpgradeVersionCode) {
					ret = true;
				}
			}
		} catch (Exception e) {
			Log.e(tag, String.format("强制升级参数配置错误 forceUpgradeVersion=%s", forceUpgradeVersion));
			Log.e(tag, e.getMessage(), e);
		}
		Log.i(tag, String.format("checkIfInForceUpgradeVersion curVersionCode=%s, forceUpgradeVersion=%s, ret=%s", curVersionCode, forceUpgradeVersion, ret));
		return ret;
	}
	
	/**
	 * 判断是否需要强制升级该版本.
	 * 		对比version_name，将对比最起始版本到最后版本中的所有版本，如果curVersionName在其中的版本，则强制升级
	 * @return 不需要强制升级
	 * 				-返回false
	 */
	public boolean checkForceUpgradeByVersionName() {
		boolean forceUpgrade = false;
		String forceUpgradeVersionName = OnlineParamHelper.getInstance().getSingle("force_upgrade_version_name", "");
		Log.i(tag, String.format("checkForceUpgradeByVersionName forceUpgradeVersionName=%s", forceUpgradeVersionName));
		
		String curVersionName = MySetHelper.getInstance(context).getVersionName();
		// An empty parameter splits into one empty entry, which the loop skips, leaving the result
		// false.
		String[] forceUpgradeVersionArr = forceUpgradeVersionName.split(",");
		if (forceUpgradeVersionArr != null && forceUpgradeVersionArr.length > 0) {
			try{
				// A parse error anywhere in this block ends the whole scan with whatever was found
				// so far, unlike the per-entry handling for version codes.
				int curVersionNameSum = convertToNumber(curVersionName);
				Log.d(tag, String.format("checkForceUpgradeByVersionName curVersionNameSum=%s", curVersionNameSum));
				for (int i=0; i<forceUpgradeVersionArr.length; i++) {
					String str = forceUpgradeVersionArr[i];
					if (StringUtil.isNotEmpty(str)) {
						if (str.indexOf("-") > 0) {
							String[] strArr = forceUpgradeVersionArr[i].split("-");
							if (strArr != null && strArr.length == 2) {
								// Range ends are compared as numbers. With 1.2.0-1.3.5 the bounds
								// are 120 and 135, and a current name of 1.3.0 gives 130, which is
								// inside.
								int startVersionNameSum = convertToNumber(strArr[0]);
								int endVersionNameSum = convertToNumber(strArr[1]);
								Log.d(tag, String.format("checkForceUpgradeByVersionName i=%s, str=%s, strArr[0]=%s, startVersionNameSum=%s", i, str, strArr[0], startVersionNameSum));
								Log.d(tag, String.format("checkForceUpgradeByVersionName i=%s, str=%s, strArr[1]=%s, endVersionNameSum=%s", i, str, strArr[1], endVersionNameSum));
								if (curVersionNameSum >= startVersionNameSum && curVersionNameSum <= endVersionNameSum) {
									forceUpgrade = true;
									break;
								}
							}
						}else {
							// Single entries compare the exact name string, not its number.
							if (curVersionName.equals(str)) {
								forceUpgrade = true;
								break;
							}
						}
					}
				}
			}catch(Exception e){
				Log.e(tag, e.getMessage(), e);
			}
		}
		Log.i(tag, String.format("checkForceUpgradeByVersionName curVersionName=%s, forceUpgrade=%s", curVersionName, forceUpgrade));
		return forceUpgrade;
	}
	
	// 将x.y.z格式的版本名换算为数字，格式不符返回-1
	private int convertToNumber(String versionName){
		int versionNameSum = -1;
		if (StringUtil.isNotEmpty(versionName)) {
			String[] versionNameArr = versionName.split("\\.");
			if (versionNameArr != null && versionNameArr.length == 3) {
				// Weights the three parts by 100, 10 and 1, so 2.1.3 gives 213; a non-numeric part
				// throws NumberFormatException to the caller.
				versionNameSum = Integer.parseInt(versionNameArr[0]) * 100 + Integer.parseInt(versionNameArr[1]) * 10 + Integer.parseInt(versionNameArr[2]);
			}
		}
		return versionNameSum;
	}

	public void doUpdate() {
		if (checkForceUpgrade()) {// 不是异步的，直接能判断出来
			forceUpdate();
		} else {
			normalUpdate();
		}
	}

	// 普通升级，仅在wi-fi下提示
	public void normalUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(context);
	}

	// 强制升级当前版本
	public void forceUpdate() {
		// 不管wi-fi还是2g流量网络，都要提示
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		UmengUpdateAgent.update(context);
		UmengUpdateAgent.forceUpdate(context);
		// Any dialog status other than 5 shows a toast and kills the app's own process, so the app
		// cannot be used further at this version.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					break;
				default:
					ToastUtil.show(context, "当前版本太低，为提供更好的服务，请升级后再使用");
					// kill当前进程
					Process.killProcess(Process.myPid());
					break;
				}
			}
		});
	}

}
