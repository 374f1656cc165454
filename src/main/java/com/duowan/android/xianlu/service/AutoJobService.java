/*
 * Runs a background sync loop, one run per start intent. Each round first waits 5 seconds. When
 * any network is up, it sets up TTS and checks the user's Wi-Fi auto-sync setting. If that setting
 * is on and Wi-Fi is connected, it calls WaySyncApi.doSync once and ends. Otherwise it waits a
 * minute and tries again, for a bounded number of rounds. onCreate resets the shared
 * wait_for_upload_way set and subscribes the service to the default EventBus, and onDestroy
 * unsubscribes it. While subscribed, NetworkChangeEvent posts lead to saving pending user info.
 * buildResult turns a success/message JSON reply into a Result.
 */
package com.duowan.android.xianlu.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duowan.android.xianlu.biz.NoProguardInterface;
import com.duowan.android.xianlu.biz.bus.NetworkChangeEvent;
import com.duowan.android.xianlu.biz.my.util.MyInfoHelper;
import com.duowan.android.xianlu.biz.my.util.MySetHelper;
import com.duowan.android.xianlu.biz.way.api.WaySyncApi;
import com.duowan.android.xianlu.biz.way.model.TtsManager;
import com.duowan.android.xianlu.biz.way.model.Way;
import com.duowan.android.xianlu.biz.way.utils.HardwareUtils;
import de.greenrobot.event.EventBus;
import com.duowan.android.xianlu.util.Result;
import com.duowan.android.xianlu.util.log.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * As an IntentService, each start intent is handled one at a time on a single worker thread, and
 * the service stops itself once the queue is empty, so a long-running onHandleIntent delays any
 * later intents.
 */
public class AutoJobService extends IntentService implements NoProguardInterface {

    private static final String TAG = AutoJobService.class.getSimpleName();
    private static final String SERVICE_NAME = AutoJobService.class.getName();

    public AutoJobService() {
        super(SERVICE_NAME);
    }

    public static void main(String[] args) {

    }

    /**
     * Static, so the set is shared with any code that reads it directly; onCreate replaces it with
     * an empty set, so Ways held under an earlier instance are dropped.
     */
    public static Set<Way> wait_for_upload_way;

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        // Counts the one-minute waits taken while a network is up; it never advances while
        // offline, so the 5-second polling goes on until some connection appears.
        int time = 0;
        while (true) {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // TTS set-up and the sync decision happen only once a network is connected; a TTS
            // failure is printed and does not stop the sync check below.
            if (HardwareUtils.isNetworkConnected(this)) {
                try {
                    TtsManager.initBaduTts();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MySetHelper mySetHelper = MySetHelper.getInstance(this);
                boolean isConnectWifiAutoSyncWay = mySetHelper.getMySetBean().isConnectWifiAutoSyncWay(); // 有wifi 自动提交路线轨迹
                // Both the user's setting and a live Wi-Fi link are needed; after a single doSync
                // the loop exits, which ends this intent.
                if (isConnectWifiAutoSyncWay && HardwareUtils.isWifiConnected(this)) {
                    Log.d(TAG, "onHandleIntent call start");
                    WaySyncApi.doSync(this);
                    Log.d(TAG, "onHandleIntent call return");
                    break;
                } else {
                    Log.d(TAG, "onHandleIntent wifi no open: isConnectWifiAutoSyncWay=" + isConnectWifiAutoSyncWay);
                }

                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With time starting at 0, connected rounds raise it through 11 and the twelfth
                // connected round breaks, so about twelve rounds of 5 s plus 60 s, roughly 13
                // minutes, are tried before giving up.
                if (time <= 10) {
                    time++;
                } else {
                    Log.d(TAG, "onHandleIntent return");
                    break;

                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "ServiceonCreate......");
        wait_for_upload_way = new HashSet<Way>();
        // Pairs with the unregister in onDestroy, so network events reach onEvent only while this
        // instance is alive.
        registerEvent();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Calling super is what queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "ServiconDestroy");
        try {
            // Only a registered instance is unregistered; any bus error is logged so
            // super.onDestroy still runs.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            Log.i(TAG, "unregisterEvent......");

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * With resultModel 0 the message text is itself parsed as a JSON array, e.g.
     * {"success":true,"message":"[{\"id\":1}]"} gives a one-element result list; any other model
     * keeps message as a plain string, as does the failure branch.
     */
    private Result buildResult(String resultStr, int resultModel) {
        Result rs = new Result();
        try {
            JSONObject jsonReader = JSON.parseObject(resultStr, JSONObject.class);
            // A missing success key gives null, whose unboxing throws, so it lands in the catch
            // along with unparsable text or a null reply; there only the error flag is set.
            boolean isOk = jsonReader.getBoolean("success"); // "success":
            // true/false,
            if (isOk) {
                if (0 == resultModel) {
                    List<JSONObject> jsonArray = JSON.parseArray(jsonReader.getString("message"), JSONObject.class);
                    rs.setResultList(jsonArray);
                } else {
                    rs.setMessage(jsonReader.getString("message"));
                }
                rs.setSuccess(true);
            } else {
                rs.setSuccess(false);
                rs.setMessage(jsonReader.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            rs.setError(true);
        }
        return rs;
    }

    private void registerEvent() {
        try {
            // The check keeps the service from being subscribed twice; isStickyAvailable returns
            // false here, so plain register is used unless a subclass overrides it.
            if (!EventBus.getDefault().isRegistered(this)) {
                if (isStickyAvailable()) {
                    EventBus.getDefault().registerSticky(this);
                } else {
                    EventBus.getDefault().register(this);
                }
                Log.i(TAG, "registerEvent......");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

     protected boolean isStickyAvailable() {
        return false;
    }
    /**
     * EventBus calls this through its onEvent naming convention, on the posting thread. Network
     * types 1, 2 and 3 all save pending user info the same way; -1, other types and unsuccessful
     * events do nothing.
     */
    public void onEvent(NetworkChangeEvent e) {
        Log.i(TAG, "NetworkChangeEvent e="  + e.isSuccess());
        System.out.println("NetworkChangeEvent e="  + e.isSuccess());
        // 业务定义在这里
        if (e.isSuccess()) {
            int networkType = e.getNetworkType();
            // 网络连接
            if (-1 != networkType) {
                if (1 == networkType) {
                    MyInfoHelper.saveUserInfoWaitingSubmit(getApplicationContext());
                } else if (2 == networkType) {
                    MyInfoHelper.saveUserInfoWaitingSubmit(getApplicationContext());
                } else if (3 == networkType) {
                    MyInfoHelper.saveUserInfoWaitingSubmit(getApplicationContext());
                }
            }
        }
    }
    public class MainTask extends AsyncTask<String, Integer, Integer> {
        String fileUrl = "";
        String filePath = "";
        Result rs;
        String[] params;

        @Override
        protected Integer doInBackground(String... para) {
            // An empty argument array throws here, outside the try, so that exception leaves
            // doInBackground.
            String task = para[0];
            this.params = para;
            try {
                // The loop has no exit except an exception, which makes the task return 1;
                // onPostExecute ignores the result.
                while (true) {
                    Log.d(TAG, "working......");

                }
            } catch (Exception e) {
                e.printStackTrace();
                return 1; // 失败
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) { // 这里的Intege参数对应AsyncTask中的第二个参数
        }

        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    private class TASK_TYPE {
        public static final String REFRESH = "REFRESH";
        public static final String UPDATE_HEAD = "UPDATE_HEAD";
    }

    private class TASK_TYPE_RESULT {
        public static final int REFRESH = 12;
        public static final int UPDATE_HEAD = 11;
    }
}
