/*
 * Prepares way data for tests. It resets BackgroundWorker's static instance by reflection, records
 * a way locally through WayManager with generated photo and voice files, syncs that way through
 * WaySyncTaskManagerApi, and reads ways back locally or from the server. freshBackgroundWorker
 * belongs before recording or syncing in each test, because otherwise the singleton holds an
 * earlier application's context. Each media file's random bytes are seeded by a fixed mark, so a
 * file has the same content on every run.
 */
package com.duowan.android.xianlu;

import static com.duowan.android.xianlu.AppTestSupport.app;
import static com.duowan.android.xianlu.AppTestSupport.post;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.api.WaySyncTaskManagerApi;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPoint;
import com.duowan.android.xianlu.service.worker.BackgroundWorker;
import com.duowan.android.xianlu.util.DeviceUtil;
import com.duowan.android.xianlu.util.file.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Set-up for the way data tests: the background worker of this test's application, a recorded way
 * with a photo and a voice note, its sync with the server, and the device's way files cleared.
 */
public class DataTestSupport {

	/**
	 * The background worker of the application under test. The test host runs one application
	 * per test in the same process, and the worker the first of them created keeps its context.
	 */
	public static void freshBackgroundWorker() throws Exception {
		// Reaches the private static field bgWorker by name, so renaming that field makes this
		// throw NoSuchFieldException.
		Field f = BackgroundWorker.class.getDeclaredField("bgWorker");
		f.setAccessible(true);
		BackgroundWorker old = (BackgroundWorker) f.get(null);
		if (old != null) {
			// The old worker is destroyed before the field is cleared.
			old.destroy();
		}
		f.set(null, null);
		// Called right after the field is cleared, with this test's application.
		BackgroundWorker.getInstance(app());
	}

	/**
	 * Syncs a way with the server through the sync task manager, as the way page starts it; gives
	 * the local copy after the sync.
	 */
	public static WayManager sync(final WayManager way) throws Exception {
		WaySyncTaskManagerApi.init(app());
		// Fails at once when the sync cannot be started.
		assertTrue(WaySyncTaskManagerApi.startSyncToCurrentTop(way));
		// Waits up to about ten seconds for the task to end either way. A timeout fails here, and
		// a task that ended in failure fails on the next line.
		assertTrue(AppTestSupport.waitUntil(() -> WaySyncTaskManagerApi.queryWaySyncStatus(way.getUuid()).isTaskSuccessOrFailed()));
		assertTrue(WaySyncTaskManagerApi.queryWaySyncStatus(way.getUuid()).isTaskSuccess());
		// The way's uuid is the key both for the sync status and for the local record.
		return WayApi.queryLocalWayInfoByUuid(way.getUuid());
	}

	/** A way as the way page reads it from the server. */
	public static WayManager remoteWay(String id) throws Exception {
		// The way sits under "result" in the reply, which toObject turns into a WayManager.
		return WayManager.toObject(JSON.parseObject(post("/way/readwayinfo", "wayId=" + id + "&withWaypoint=true")).getJSONObject("result"));
	}

	/** Removes every way file of this device. */
	public static void clearLocalWays() {
		// Deletes the way cache directory with all its contents, including the directory itself.
		delete(new File(FilePathUtil.getInstance().getWayCacheDir()));
	}

	private static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion there.
		// Children go first because a directory must be empty before it can be deleted.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** A public way recorded on this device by uid, with one way point holding a photo and a voice note. */
	public static WayManager recordWay(String uid, String title) throws Exception {
		return recordWay(uid, title, "PUBLIC");
	}

	/** A way recorded on this device by uid, shown to others when mod is "PUBLIC" (else "PRIVATE"). */
	public static WayManager recordWay(String uid, String title, String mod) throws Exception {
		// The media files go under DCIM/test on the external storage that the test application
		// marks as mounted.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/test");
		WayPoint point = new WayPoint();
		point.setLatitude(39.9);
		point.setLongitude(116.3);
		point.setComments("路点");
		point.setTime("2016-05-01 08:30:00");
		// The marks 0xd8 and 0x49 give the photo and the voice note different seeds and different
		// second bytes.
		point.setImgs(Arrays.asList(file(new File(dir, title + ".jpg"), 0xd8).getPath()));
		point.setAudio(file(new File(dir, title + ".mp3"), 0x49).getPath());
		Map<String, Object> map = new HashMap<String, Object>();
		// The device id plus a random UUID, so two recordings with the same title never share a
		// uuid.
		map.put("uuid", DeviceUtil.getDeviceId(app()) + UUID.randomUUID());
		map.put("title", title);
		map.put("authority", uid);
		map.put("mod", mod);
		map.put("version", 1);
		map.put("createTime", "2016-05-01 08:00:00");
		// The way point is put in the map as its string form.
		map.put("wayPointList", Arrays.asList(point.toString()));
		// Two track fixes separated by ";"; the first two fields of each are latitude and
		// longitude times a million, e.g. 39900000 for 39.9, matching the way point.
		map.put("poses", "39900000,116300000,10,0,0,5,1462062600;39910000,116310000,10,0,0,5,1462062700");
		WayManager way = WayManager.toObject(map);
		// Saved with this test's application as the context.
		way.saveOnRecord(app());
		return way;
	}

	/** A file of 4 KB random bytes after a two-byte mark. */
	private static File file(File f, int mark) throws Exception {
		// The parent directory is created first, and an existing file of the same name is
		// overwritten.
		f.getParentFile().mkdirs();
		byte[] data = new byte[4096];
		// Seeded with mark so the bytes repeat from run to run; the first two bytes are then
		// overwritten, e.g. mark 0xd8 makes the file start ff d8.
		new Random(mark).nextBytes(data);
		data[0] = (byte) 0xff;
		data[1] = (byte) mark;
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}
}
