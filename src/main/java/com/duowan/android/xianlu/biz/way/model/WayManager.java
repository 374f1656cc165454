/*
 * Decides whether a route record needs uploading, downloading or nothing, by comparing the local
 * cached copy, looked up by uuid, with an optional server copy. myLocalWayFileStatus picks
 * netWorkCheck or noNetWorkCheck, then swaps in an "in progress" status while a sync for the uuid
 * is running. getFixPoses smooths raw GPS points into fix points once and caches them. The save
 * variants set the version, localChanged and isDownload flags before the shared private save
 * writes the record JSON and the poses files into the way cache directory. Instances sort by start
 * time.
 */
package com.duowan.android.xianlu.biz.way.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.processer.GpsKalmanFilter;
import com.duowan.android.xianlu.biz.way.progress.WayDownloadSyncAnimProgress;
import com.duowan.android.xianlu.util.BaseTools;
import com.duowan.android.xianlu.biz.way.utils.ToTypeUtils;
import com.duowan.android.xianlu.util.MD5Utils;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Way相关方法管理
 * 
 */
public class WayManager extends Way implements NoProguardInterface, FileObject, Comparable<WayManager>{

	private static final String TAG = WayManager.class.getSimpleName();
	
	public WayManager() {}
	/**
	 * Reached only through toObject, so map-based instances are built from parsed JSON.
	 */
	private WayManager(Map<String, Object> map) {
		super(map);
	}
	
	public boolean hasAuthority(){
		return getAuthority() != null;
	}
	
	/**
	 * 比较另一条行记录的版本号
	 * @param other
	 * @return >0 小 ; =0 相同 ; <0 大
	 */
	public int otherWayNewVersion(WayManager other) {
		// Positive means the other record is newer; e.g. a local version of 3 against a remote of
		// 5 gives 2, which netWorkCheck treats as "download update".
		return other.getVersion() - getVersion();
	}
	
	/**
	 * 是否本地已存行记录，key为uuid
	 */
	public boolean isWayInLocal(Long duowanId) {
		return WayApi.isWayInLocalByUuid(getUuid());
	}
	/**
	 * 是否本地新记录的
	 * @param myDuowanId
	 */
	public boolean isMyNewRecordWay(String myDuowanId) {
		return WayApi.isWayInLocalByUuid(getUuid()) && myDuowanId == null && isMyWay(myDuowanId);
	}
	
	public boolean isMyWay(String myDuowanId) {
		// A record with no authority counts as the current user's own, such as one recorded before
		// logging in.
		return !hasAuthority() || isAuthorityMe(myDuowanId);
	}
	
	public boolean isAuthorityMe(String myDuowanId) {
		// A null or empty user id never matches, even when authority is set.
		return authority != null && StringUtil.isNotEmpty(myDuowanId) && authority.equals(myDuowanId);
	}
	
	public boolean isImportMe(String myDuowanId) {
		return hasAuthority() && isAuthorityMe(myDuowanId) && (2 == importSource || 3 == importSource || 1 == importSource);
	}
	 /**
     * 根据本地行记录与服务器行记录判断同步/下载状态：
     * 未明确作者或服务器不存在的行记录，视为上传同步；
     * 有服务器行记录时比较版本号，否则根据本地记录判断；
     * 正在同步时转为对应的"同步中"状态
     */
	public MyLocalWayFileStatus myLocalWayFileStatus(String myDuowanFriendsId, WayManager remoteWay) {
		
		Log.d(null, "showingWay.v="+this.version + (remoteWay==null?" remoteWay=null":" remoteWay.v="+remoteWay.version));
		
		//该行记录在本地
		boolean isInLocal = isWayInLocal(null);
		// 自己的行记录
		boolean isAuthorityMe = isMyWay(myDuowanFriendsId);
		// Holds the author id, not a version number; only its nullness is used below.
		String localVersion = getAuthority();

		WayManager localWay = null;
		if (isInLocal) {
			localWay = WayApi.queryLocalWayInfoByUuid(getUuid());
			Log.i(null, "localWay="+ (localWay == null ? null : localWay.version));
			// Side effect: the loaded local copy is published to shared static state for other
			// screens to read.
			WayEditAndShowConstants.WAY_LOCAL = localWay;
		}
		
		MyLocalWayFileStatus status;
		// Without an author or a server id the record is taken as never uploaded, so the server
		// copy is not consulted.
		if(localVersion == null || StringUtil.isEmpty(getId())){
			//本地未登陆情况下建立的行记录和服务器不存在的行记录，都是要上传同步的
			Log.i(TAG, "需上传同步 : " + version);
			status = MyLocalWayFileStatus.sync_upload_unsync;
		}else{
			
			//有网络情况下
			if(remoteWay != null && remoteWay.getId() != null){
				status = netWorkCheck(remoteWay, isInLocal, isAuthorityMe, localWay);
				
			}else{
				//无网络情况下
				status = noNetWorkCheck(isInLocal, isAuthorityMe, localWay);
			}
		}
		
		//设置正在同步状态下，显示同步图片的"同步中"状态
		if (WaySyncApi.isWaySyncingWork(getUuid())) {
			if (status == MyLocalWayFileStatus.sync_upload_unsync) {
				status = MyLocalWayFileStatus.sync_upload_unsyncing;
			} else if(status == MyLocalWayFileStatus.sync_renew_unsync) {
				status = MyLocalWayFileStatus.sync_renew_unsyncing;
			} else if (status == MyLocalWayFileStatus.download_update) {
				status = MyLocalWayFileStatus.download_updateing;
			} 
		} 
		return status;
	}
	
	/**
	 * 无网络情况下行record的状态检测
	 * @param isInLocal
	 * @param isAuthorityMe
	 * @param localWay
	 */
	private MyLocalWayFileStatus noNetWorkCheck(boolean isInLocal, boolean isAuthorityMe, WayManager localWay) {
		
		MyLocalWayFileStatus status;
		//对于登陆情况下的用户行记录（判定是否自己行记录，根据单独缓存的登陆id和行记录
		//对于行记录来说是否本地存在的行，根据uuid，对于指定的uuid，本地只会有一个）
		if (isAuthorityMe) {
			// A uuid marked present locally but whose file failed to load is handled like a
			// missing record.
			if (isInLocal && localWay != null) {
				// localChanged is set by saveNewLocalVersion and cleared by the sync, download and
				// upload saves, so it flags edits not yet uploaded.
				if (localWay.localChanged) {
					Log.i(TAG, "本地版本号有更新，需上传同步 : " + toString());
					status = MyLocalWayFileStatus.sync_upload_unsync;
				}else {
					Log.i(TAG, "已同步 : " + toString());
					status = MyLocalWayFileStatus.sync_done;
				}
			} else {
				Log.i(TAG, "需下载同步 : " + toString());
				status = MyLocalWayFileStatus.sync_renew_unsync;
			}
			
		} else {
			
			if (isInLocal && localWay != null) {
				Log.i(TAG, "已下载 : " + toString());
				status = MyLocalWayFileStatus.download_done;
			}else {
				Log.i(TAG, "下载 : " + toString());
				status = MyLocalWayFileStatus.download_update;
			}
		}
		return status;
	}
	/**
	 * 有网络情况下行record的状态检测
	 * @param remoteWay
	 * @param isInLocal
	 * @param isAuthorityMe
	 * @param localWay
	 */
	private MyLocalWayFileStatus netWorkCheck(WayManager remoteWay, boolean isInLocal, boolean isAuthorityMe, WayManager localWay) {
		
		MyLocalWayFileStatus status;
		if (isAuthorityMe) {
			if(isInLocal && localWay != null){
				// Remote version minus local version: positive means the server is ahead, negative
				// means local edits are ahead.
				int newerVersion = localWay.otherWayNewVersion(remoteWay);
				if (isInLocal && newerVersion > 0) {
					Log.i(TAG, "本地版本号较小，需下载更新 : " + toString());
					status = MyLocalWayFileStatus.sync_renew_unsync;
				} else if (isInLocal && newerVersion < 0) {
					Log.i(TAG, "本地版本号较大，需上传同步 : " + toString());
					status = MyLocalWayFileStatus.sync_upload_unsync;
				} else if (isInLocal && newerVersion == 0) {
					Log.i(TAG, "已同步 : " + toString());
					status = MyLocalWayFileStatus.sync_done;
				} else {
					Log.i(TAG, "状态未知 : " + toString());
					status = MyLocalWayFileStatus.unknow;
				}
			} else {
				Log.i(TAG, "需下载同步 : " + toString());
				status = MyLocalWayFileStatus.sync_renew_unsync;
			}
		} else {
			if(isInLocal && localWay != null){
				// For someone else's record a newer local copy is never uploaded; equal or newer
				// local versions count as already downloaded.
				if (localWay.otherWayNewVersion(remoteWay) > 0) {
					Log.i(TAG, "需更新 : " + toString());
					status = MyLocalWayFileStatus.download_update;
				} else {
					Log.i(TAG, "已下载 : " + toString());
					status = MyLocalWayFileStatus.download_done;
				}
			}else {
				Log.i(TAG, "下载 : " + toString());
				status = MyLocalWayFileStatus.download_update;
			}
		}
		return status;
	}
	
	@Override
	public synchronized List<LocInfoManager> getFixPoses() {
		// Computed once and cached in fixPoints; synchronized so concurrent callers do not filter
		// twice. poses must be non-null here.
		if (fixPoints == null) {
			long s = System.currentTimeMillis();
			Log.i(null, "getFixPoints() poses.size="+poses.size());
			fixPoints = getFixPoints(poses);
			Log.i(null, "getFixPoints() "+(System.currentTimeMillis()-s)+" fixPoints.size="+fixPoints.size());
		}
		return fixPoints;
	}

	public static synchronized List<LocInfoManager> getFixPoints(List<LocInfoManager> points) {
		List<LocInfoManager> filteredRidePoints = new ArrayList<LocInfoManager>();
		// Fewer than two points yields an empty list. The input list itself is modified: times are
		// rewritten and it is sorted in place.
		if (points != null && points.size() >= 2) {
			// The first point's original time is the base that getSystemTypeTime converts every
			// point's time against.
			int startT = points.get(0).getTime();
			for (LocInfoManager p : points) {
				p.setTime(p.getSystemTypeTime(startT));
			}

			Collections.sort(points);
			final int size = points.size();
			if (size > 0) {
				List<List<LocInfoManager>> pointLss = new ArrayList<List<LocInfoManager>>();
				List<LocInfoManager> lt = new ArrayList<LocInfoManager>();
				int lastTime = startT;
 				// Splits the track wherever consecutive times differ by more than 60. The point
 				// after a gap closes the earlier segment: times 0,10,100,110 give [0,10,100] and
 				// [110].
 				for (LocInfoManager p : points) {
					lt.add(p);
					final int curtime = p.getTime(); 
					if(curtime - lastTime > 60) { // 超过一分钟没有点
						pointLss.add(lt);
						lt = new ArrayList<LocInfoManager>();
					}
					lastTime = curtime;
				}
				// 最后一段
				if (!lt.isEmpty()) {
					pointLss.add(lt);
				}
				// Each segment is filtered separately, so filter state never spans a gap.
				for (List<LocInfoManager> points2 : pointLss) {
					List<LocInfoManager> filteredRidePoints2 = _getFixPoints(points2, startT);
					filteredRidePoints.addAll(filteredRidePoints2);
				}
			}
		}
		return filteredRidePoints;
	}

	private static List<LocInfoManager> _getFixPoints(List<LocInfoManager> points, int startT) {
		List<LocInfoManager> filteredRidePoints = new ArrayList<LocInfoManager>();

		List<LocInfoManager> lt = new ArrayList<LocInfoManager>();
		// A fresh Kalman filter per segment starts its estimate from that segment's own points.
		GpsKalmanFilter gpsKalmanFilter = new GpsKalmanFilter(WayConstants.dt, WayConstants.measurementNoise, WayConstants.accelNoise, WayConstants.thk);
		long lastTime = points.get(0).getTime();
		for (LocInfoManager p : points) {
			lt.add(p);
			int curtime = p.getSystemTypeTime(startT); 
			final long periodms = 500; // 毫秒
			// Times are whole units multiplied by 1000, so any difference of at least 1 exceeds
			// 500 ms. For curtime values 0,0,1,1,2, [0,0,1] is merged and stamped 1, then [1,2] is
			// merged and stamped 2. Points after the last merge are not emitted.
			long period = (curtime - lastTime) * 1000;
			if(period > periodms) {
				lastTime = curtime;
				LocInfoManager pFix = WayPointManager.dealWayPointLs(lt);
				lt = new ArrayList<LocInfoManager>();
				
				pFix.setTime(curtime);
				// The filter may reject a point by returning null; such points are dropped.
				LocInfoManager pKalmanFilter = gpsKalmanFilter.newPos(pFix);
				if(pKalmanFilter != null)
					filteredRidePoints.add(pKalmanFilter);
			}
		}
		return filteredRidePoints;
	}
	
	@Override
	public void imgUploaded(String oldImgName, String newImgName) {
		
		// frontImg must be non-null. The rename is then pushed to every non-null way point so
		// their image references match.
		if(frontImg.equals(oldImgName))
			frontImg = newImgName;
		
		if (wayPointList != null) {
			for (WayPointManager i:wayPointList) {
				if (i!=null) {
					i.imgUploaded(oldImgName, newImgName);
				}
			}
		}
		
	}
	
	public static String getSaveWayImgFileName(String uuid, String imgName) {
		// Hashing the media name gives a fixed-form file name inside the record's uuid subfolder,
		// whatever characters the original name has.
		return FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), uuid + "/WAY_IMG_" + MD5Utils.getMD5(imgName));
	}

	public static String getSaveWayAudioFileName(String uuid, String audioName) {
		return FileUtil.getInPathFileName(FilePathUtil.getInstance().getWayCacheDir(), uuid + "/WAY_AUDIO_" + MD5Utils.getMD5(audioName));
	}
	
	/***
	 * 从json对象创建way对象
	 * @param map
	 */
	public static WayManager toObject(Map<String, Object> map) {
		return new WayManager(map);
	}
	
	
	private static WayManager toObject(String json, String poses) {
		
		// Returns null when the text does not parse to a map. The raw poses string is placed under
		// "poses" for the Way constructor to read.
		Map<String, Object> map = (Map<String, Object>) JSON.parse(json);
		if (map==null) {
			return null;
		}
		
		map.put("poses", poses);
		return toObject(map);
	}
	
	public static WayManager getLocalObjectByUuid(String uuid, boolean isLoadPoses) {
		return getLocalObjectByFilename(WayApi.wayFileNameInLocalByUuid(uuid), isLoadPoses);
	}
	
	public static WayManager getLocalObjectByFilename(String wayFileName, boolean isLoadPoses) {
		String jsonM = FileUtil.readInPathFile(FilePathUtil.getInstance().getWayCacheDir(), wayFileName);
		Map<String, Object> map=null;
		try {
			// A missing or malformed file leaves map null, and that null is still passed to
			// toObject.
			map = (Map<String, Object>) JSON.parse(jsonM);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Poses are stored in a separate file and are read only when requested and a uuid is
		// known.
		if (map==null || map.get("uuid")==null || !isLoadPoses) {
			return toObject(map);
		}
		String uuid = ToTypeUtils.toString(map.get("uuid"));
		
		// An empty or missing poses file leaves any "poses" entry already in the JSON untouched.
		String poses = getLocalPosesByUuid(uuid);
		if (poses!=null && poses.length()>0) {
			map.put("poses", poses);
		}
		return toObject(map);
	}

	/**
	 * 读取本地保存的行记录经度纬度
	 */
	private static String getLocalPosesByUuid(String uuid) {
		String savePosesFileName = getSavePosesFileName(uuid);
		String poses = null;
		try {
			poses = FileUtil.readInPathFile(FilePathUtil.getInstance().getWayCacheDir(), savePosesFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return poses;
	}

	public static List<LocInfoManager> getLocalPosesLsByUuid(String uuid) {
		List<LocInfoManager> pos = null;
		String savePosesFileName = getSavePosesFileName(uuid);
		String posesStr = null;
		try {
			posesStr = FileUtil.readInPathFile(FilePathUtil.getInstance().getWayCacheDir(), savePosesFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, when the file is missing or empty.
		if (posesStr != null && posesStr.length() > 0) {
			pos = PosUtils.xyrFromString(posesStr);
		}
		return pos;
	}
	
	public static List<LocInfoManager> getLocalFixPosesByUuid(String uuid) {
		List<LocInfoManager> pos = null;
		String posesStr = null;
		String saveFixPosesFileName = getSaveFixPosesFileName(uuid);
		try {
			posesStr = FileUtil.readInPathFile(FilePathUtil.getInstance().getWayCacheDir(), saveFixPosesFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (posesStr != null && posesStr.length() > 0) {
			pos = PosUtils.xyrFromString(posesStr);
		}
		return pos;
	}


	/**
	 * 本地版本号加一并标记本地已修改后保存
	 */
	public synchronized void saveNewLocalVersion(Context context){
		Log.i(null, "saveNewLocalVersion");
		// The bumped version makes netWorkCheck see local as newer, and localChanged makes
		// noNetWorkCheck ask for an upload.
		version += 1;
		localChanged = true;
		save(context);
	}
	
	public synchronized void saveOnSyncNew(Context context) {
		Log.i(null, "saveOnSyncNew");
		// Clears the pending-edit flag after a successful sync so the status becomes "done".
		localChanged = false;
		save(context);
	}

	public synchronized void saveOnDownLoad(Context context) {
		Log.i(null, "saveOnDownLoad");
		// A downloaded copy starts with no local edits.
		isDownload = true;
		localChanged = false;
		save(context);
	}
	
	public synchronized void saveOnRecord(Context context) {
		Log.i(null, "saveOnRecord");
		save(context);
	}

	public synchronized void saveOnLocalUpload(Context context) {
		Log.i(null, "saveOnLocalUpload");
		localChanged = false;
		// true makes save rename the WAY_TEMP_ file with an UPLOADED_ prefix.
		save(context, true);
	}
	public synchronized void save(Context context) {
		android.util.Log.i(null, "save");
		save(context, false);
	}
	
	private synchronized void save(Context context, boolean uploaded) {
		
		// A uuid is generated only when the record has neither id nor uuid, so a file name can
		// always be built.
		if (TextUtils.isEmpty(id) && TextUtils.isEmpty(uuid)) {
			String str = WayConstants.getUuid(context);
			setUuid(str);
		}
		
		String id = getId();
		String fileName = "WAY_SAVE_" + getUuid();
		String fileTempName = "WAY_TEMP_" + getUuid();
		// Records without a server id are stored as WAY_TEMP_<uuid>; once an id exists they become
		// WAY_SAVE_<uuid>. For uuid "abc": WAY_TEMP_abc, then WAY_SAVE_abc after upload.
		fileName = TextUtils.isEmpty(id) ? fileTempName : fileName;
		String dir = FilePathUtil.getInstance().getWayCacheDir();

		if (uploaded) {
			String from = FileUtil.getInPathFileName(dir, fileTempName);
			FileUtil.addPerfixRename("UPLOADED_", from);
		}
		
		setLocalSavePath(fileName);
		
		// Poses are left out of the main JSON and kept in their own files, which is why loading
		// merges them back in.
		String json = toNoPosesJsonString();
		Log.d(null, "save:" + json);
		
		FileUtil.writeInPathFile(context, dir, fileName, "");
		FileUtil.writeInPathFile(context, dir, fileName, json);
		
		// The same raw poses string is written to both WAY_POSES and WAY_FIX_POSES.
		if (poses!=null && poses.size()>0) {
			String posesStr = getPosesString();
			String savePosesFileName = getSavePosesFileName(getUuid());
			FileUtil.writeInPathFile(context, dir, savePosesFileName, "");
			FileUtil.writeInPathFile(context, dir, savePosesFileName, posesStr);
			
			savePosesFileName = getSaveFixPosesFileName(getUuid());
			FileUtil.writeInPathFile(context, dir, savePosesFileName, "");
			FileUtil.writeInPathFile(context, dir, savePosesFileName, posesStr);
			//更新行记录长度
			if (getLength() == 0) {
				// Length is filled in only when still 0. It is measured over the smoothed points,
				// which triggers the cached getFixPoses.
				setLength((int)LocInfo.dictnict(getFixPoses()));
			}
		}
	}
	
	public static String getSavePosesFileName(String uuid) {
		return uuid + "/WAY_POSES";
	}

	public static String getSaveFixPosesFileName(String uuid) {
		return uuid + "/WAY_FIX_POSES";
	}

	/**
	 * 发送进度条更新消息
	 * @param animProgress
	 * @param msg
	 */
	private void sendProgressMessage(WayDownloadSyncAnimProgress animProgress, Object msg) {
		if (animProgress != null) {
			animProgress.sendProgressMessage(msg);
		}
	}
	
	/**
	 * Network availability is always checked and shown as a toast. The login check and its toast
	 * apply only when showToast is true.
	 */
	private boolean checkNetWorkAndLogin(Context context, boolean showToast) {
		if (!BaseTools.isNetworkAvailable(context)) {
			ToastUtil.show(context, "网络不可用");
			return false;
		}else if(showToast && !UserUtil.isLogin() ){
			ToastUtil.show(context, "请先登录");
			return false;
		}
		return true;
	}

	/**
	 * Wraps a callback as a Runnable that passes it the way given to the constructor, or null with
	 * the one-argument constructor.
	 */
	public static class CallBackUiResults implements Runnable {
		CommonCallback cb;
		WayManager way;

		public CallBackUiResults(CommonCallback callback) {
			cb = callback;
		}

		public CallBackUiResults(CommonCallback callback, WayManager wayParam) {
			cb = callback;
			way = wayParam;
		}
		public void run() {
			cb.exec(way);
		}
	}
	
	/**
	 * The "...ing" members are produced only by the syncing override in myLocalWayFileStatus.
	 */
	public static enum MyLocalWayFileStatus{
		sync_paused
		,sync_renew_unsync
		, sync_upload_unsync
		,sync_renew_unsyncing
		,sync_upload_unsyncing
		,sync_done
		, download_update
		,download_updateing
		,download_paused
		, download_done
		, unknow,no_remote_way
	}

	@Override
	public int compareTo(WayManager other) {
		// A way with no start date sorts before one that has a start date; two without compare
		// equal. Dates have minute precision, so ways started in the same minute compare equal.
		Date recStartDate = getRecDate("START", this);
		// getRecDate reads only its argument, so this record and the other are looked up the same
		// way.
		Date recStartDateOther = getRecDate("START", other);
		
		Log.i(TAG, String.format("recStartDate=%s, recStartDateOther=%s", recStartDate, recStartDateOther));
		if (recStartDate==null) {
			return recStartDateOther==null ? 0 : -1;
		}
		if (recStartDateOther==null) {
			return 1;
		}
		if (recStartDate.before(recStartDateOther)) {
			return -1;
		}
		if (recStartDate.after(recStartDateOther)) {
			return 1;
		}
		return 0;
	}
	

	
	/**
	 * 获取行记录的开始或结束时间
	 * @param type START 或 END
	 * @param other
	 */
	public Date getRecDate(String type, WayManager other) {
		
		if (other==null) {
			return null;
		}
		
		String recTime="";
		// Any type other than START or END leaves recTime empty, and the method returns null.
		if ("START".equals(type)) {
			recTime = other.getRecStartTime();
		}else if ("END".equals(type)) {
			recTime = other.getRecEndTime();
		}
		// Without a recorded time, the first or last way point's time is used instead.
		if (StringUtil.isEmpty(recTime)) {
			List<WayPointManager> wayPoints = other.getWayPointList();
			if (wayPoints!=null && !wayPoints.isEmpty()) {
				if ("START".equals(type)) {
					recTime = other.getWayPointList().get(0).getTime();
				}else if ("END".equals(type)) {
					int size = other.getWayPointList().size();
					recTime = other.getWayPointList().get(size-1).getTime();
				}
			}
		}
			
		if (StringUtil.isEmpty(recTime)) {
			return null;
		}
		// The pattern keeps only minutes, which is why compareTo treats starts within the same
		// minute as equal.
		return DateUtils.stringToDate(recTime, "yyyy-MM-dd HH:mm");
	}
	
	
}
