/*
 * Lets the user set the title, cover image, public or private mode and tags of a route, either for
 * a route just recorded or for a stored route picked by the "wayUuid" extra, and then saves it. On
 * create, it fills the cover from the first waypoint image and builds a default title by
 * reverse-geocoding the first and last recorded fixes. If an existing route is found, its values
 * then replace those defaults. Mode, cover path and selected tags are held in static fields of
 * WayEditAndShowConstants, which this screen and the tags screen it opens both read and write.
 * Saving either writes them into the loaded route or builds a new route from the recording data in
 * WayConstants.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.app.AppApplication;
import com.duowan.android.xianlu.biz.GeneralCallBack;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.bus.util.EventNotifyUtil;
import com.duowan.android.xianlu.biz.detail.BaseActivity;
import com.duowan.android.xianlu.biz.my.util.MyWayUtil;
import com.duowan.android.xianlu.biz.way.api.WayApi;
import com.duowan.android.xianlu.biz.way.listenner.CommonCallback;
import com.duowan.android.xianlu.biz.way.model.LocInfo;
import com.duowan.android.xianlu.biz.way.model.LocInfoManager;
import com.duowan.android.xianlu.biz.way.model.WayConstants;
import com.duowan.android.xianlu.biz.way.model.WayEditAndShowConstants;
import com.duowan.android.xianlu.biz.way.model.WayManager;
import com.duowan.android.xianlu.biz.way.model.WayPointManager;
import com.duowan.android.xianlu.biz.way.utils.BaiduMapUtils;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.biz.way.utils.UiUtils;
import com.duowan.android.xianlu.common.view.listener.NoDoubleClickListener;
import com.duowan.android.xianlu.sqlite.util.UserWayRelHelper;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.UserUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.date.DateUtils;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class WayEditSetting extends BaseActivity {
    private static final String TAG = WayEditSetting.class.getSimpleName();

    private Context ctx;
    private Activity activity;
    private ImageView face;
    private Button saveButton;
    private ImageView backButton;
    private TextView publicText, tagsBoxText;
    private ImageView publicImg;

    private Button cancleButton;
    private EditText title_box;

    private TextView charNum;
    private TextView kmText;
    private TextView dayText;
    /**
     * Screen width in pixels, read in onCreate; it stays -1 until then and sets the size used when
     * scaling cover images.
     */
    private int  displayWidth= -1;

    /**
     * The stored route being edited; null means this screen saves a fresh recording.
     */
    private WayManager wayEdit = null;
    /**
     * Title length limit, shared by the text watcher and the generated default title.
     */
    private int MAX_CHAR = 20;
    /**
     * While this is true, saveAfterRecord skips its checks on point count and distance.
     */
    private boolean debuge = true;
    /**
     * Caps the title at MAX_CHAR and shows how many characters are left.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When input goes past the limit, the character just before the cursor is cut. For
            // example, typing a 21st character at the end puts the cursor at 21, so range 20..21
            // is deleted. The delete edits s again, so this watcher runs again on the shortened
            // text.
            if (s.length() > MAX_CHAR) {
                editStart = title_box.getSelectionStart();
                editEnd = title_box.getSelectionEnd();
                // A cursor at 0 has no character before it, so nothing is cut and only the counter
                // changes.
                if (editStart > 0) {
                    s.delete(editStart - 1, editEnd);
                }
                charNum.setText("0");
            } else {
                charNum.setText("" + (MAX_CHAR - s.length()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        activity = this;
        setContentView(R.layout.way_edit);
        face = (ImageView) findViewById(R.id.front_img);
        title_box = (EditText) findViewById(R.id.title_box);
        charNum = (TextView) findViewById(R.id.char_num_text);

        // Touching the form area hides the soft keyboard; returning false lets the touch still
        // reach child views.
        LinearLayout editView = (LinearLayout) findViewById(R.id.edit_view);
           editView. setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.closeInputMethod(activity);
                return false;
            }
        });

        title_box.addTextChangedListener(textWatcher);
        kmText = (TextView) findViewById(R.id.km_text);
        dayText = (TextView) findViewById(R.id.day_text);
        tagsBoxText = (TextView) findViewById(R.id.tags_box);

        // 另一种获得宽高的方法
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;

        //获取第一个途经点的图片，设置为前端图片
        initFrontImageViews();
        //设置默认标题
        initTitleViews();

        // A non-empty uuid switches the screen to edit mode, but only if a local route with that
        // uuid exists.
        String wayUUid = getIntent().getStringExtra("wayUuid");
        //如果有编辑线路，获取，显示前端图片、标题、公开属性、标签、
        if (wayUUid != null && wayUUid.length() > 0) {
            WayManager temp = WayApi.queryLocalWayInfoByUuid(wayUUid);
            if (temp != null) {
                wayEdit = temp;
                initEditBox(wayEdit);
            }
        }
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void noDoubleClick(View v) {
                _save();
            }
        });
        backButton = (ImageView) findViewById(R.id.a_way_show_iv_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The back arrow is shown only in edit mode, which matches onKeyDown.
        if (wayEdit != null) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // Opened from a route's detail page, the cancel button is hidden. Otherwise, with no uuid
        // it asks before discarding the recording, and with a uuid it only changes its text.
        boolean isFromWayDetail = getIntent().getBooleanExtra("isFromWayDetail", false);

        cancleButton = (Button) findViewById(R.id.cancelButton);
        if (!isFromWayDetail) {
            if (wayUUid == null) {
                cancleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnAlert();
                    }
                });
            } else {
                cancleButton.setText("取消");
            }
        } else {
            cancleButton.setVisibility(View.GONE);
        }


        findViewById(R.id.public_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared static flag, so the value later saved is whatever this screen
                // last showed.
                WayEditAndShowConstants.PUBLIC = !WayEditAndShowConstants.PUBLIC;
                renewPublicbtn();
            }
        });
        // The tags screen works on the shared tag set; onResume redraws the tag text when the user
        // comes back.
        View tagsBox = findViewById(R.id.tags_box_view);
        tagsBox.setClickable(true);
        tagsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WayEditSetting.this, WayEditTags.class);
                startActivity(intent);

            }
        });
        initTagViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wayEdit != null) {
                finish();
                return false;
            } else {
                return true;
            }

        }
        return false;
    }

    /**
     * loc1 must be non-null whenever locs is non-empty. A null loc2 falls back to loc1, giving 0.
     * loc2 holds its seconds from loc1's time, the base of later fixes. The difference is divided
     * by 60, so a 5400 difference yields 90.
     */
    private int countUseMinute(List<LocInfoManager> locs, LocInfoManager loc1, LocInfoManager loc2) {
        // With null or empty locs the result stays 0 and neither fix is read.
        int minute = 0;
        if (locs != null && locs.size() > 0) {
            if (loc2 == null) {
                loc2 = loc1;
            }
            long startTime = loc1.getSystemTypeTime(loc1.getTime());
            long endTime = loc2.getSystemTypeTime(loc1.getTime());
            minute = (int) ((endTime - startTime) / 60);
        }
        return minute;
    }

    /**
     * The views are looked up again on each call, because initEditBox can call this before
     * anything else has set them.
     */
    private void renewPublicbtn() {
        publicText = (TextView) findViewById(R.id.public_view_text);
        publicImg = (ImageView) findViewById(R.id.public_view_img);
        if (WayEditAndShowConstants.PUBLIC) {
            publicText.setText("公开");
            publicImg.setImageResource(R.drawable.ico_public);
        } else {
            publicText.setText("私密");
            publicImg.setImageResource(R.drawable.ico_private);
        }
    }

    @Override
    protected void onResume() {
        // Tags are redrawn before super.onResume so that picks made on the tags screen show up
        // when the user returns.
        initTagViews();
        super.onResume();
    }

    private void initEditBox(WayManager temp) {
        // Copies the stored route into the shared editing state, so that saveAtEdit writes these
        // values back unless the user changes them.
        WayEditAndShowConstants.FRONT_IMG = temp.getFrontImg();
        try {
            // A null mode counts as public. Any other mode is public only when it equals "PUBLIC",
            // the string saveAtEdit and saveAfterRecord write.
            WayEditAndShowConstants.PUBLIC = temp.getMod() == null ? true : false || temp.getMod().equals("PUBLIC") ? true : false;
            renewPublicbtn();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // A new set is filled from the route's tags, so adding or removing tags while editing does
        // not touch the route's own list until save writes it back.
        WayEditAndShowConstants.SEL_TAGS_CODE = new HashSet<String>();
        WayEditAndShowConstants.SEL_TAGS_CODE.addAll(temp.getTags());

        String frontUrl = ImgUtils.forImageLoaderUrl(WayEditAndShowConstants.FRONT_IMG);
        BitmapProcessor processor = getBitmapProcessor(displayWidth);
        // The front image loads asynchronously, scaled by the width-based processor, while the
        // title is filled.
        ImageLoader.getInstance().displayImage(frontUrl, face, AppApplication.getDisplayImageOptionsBuilder(processor).build());
        title_box.setText(temp.getTitle());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the picker started with request code 101 in initFrontImageViews. The callback
        // gets the result Intent, and its "camera" extra holds the chosen file path.
        UiSwitchUtil.onModifyHeadActivityResult(this, null, new GeneralCallBack() {
            @Override
            public void callback(Object object) {
                Intent data = (Intent) object;
                Object bundle = data.getExtras().get("camera");
                String picPath = bundle.toString();
                String frontUrl = ImgUtils.forImageLoaderUrl(picPath);
                BitmapProcessor processor = getBitmapProcessor(displayWidth);
                // The image is loaded synchronously on this thread, scaled by the same width-based
                // processor, and then shown at once. Its path becomes the cover that will be
                // saved.
                Bitmap bmp = ImageLoader.getInstance().loadImageSync(frontUrl, AppApplication.getDisplayImageOptionsBuilder(processor).build());
                face.setImageBitmap(bmp);
                WayEditAndShowConstants.FRONT_IMG = picPath;
            }
        }, requestCode, resultCode, data);

    }


    /**
     * The mode set in onCreate picks the save path: update the loaded route, or build a new one
     * from the recording.
     */
    private void _save() {
        if(wayEdit!=null){
            saveAtEdit();
        }else{
            saveAfterRecord();
        }
    }

    //编辑线路保存
    private void saveAtEdit() {
        if (this.wayEdit == null) {
            ToastUtil.show(ctx,"编辑线路丢失");
            return;
        }
        String title = title_box.getText().toString();
        // An empty title stops the save with a toast and leaves all shared state as it was.
        if (title == null || title.length() <= 0) {
            ToastUtil.show(ctx,"请设置一个标题再保存");
            return;
        }
        WayManager way = this.wayEdit;
        if (title_box != null) {
            way.setTitle(title);
        }
        // The mode is stored as "PUBLIC" or "PRIVATE", the same strings initEditBox reads back.
        way.setMod(WayEditAndShowConstants.PUBLIC ? "PUBLIC" : "PRIVATE");
        way.setFrontImg(WayEditAndShowConstants.FRONT_IMG);
        List<String> tags = new ArrayList<String>();
        tags.addAll(WayEditAndShowConstants.SEL_TAGS_CODE);
        way.setTags(tags);
        way.saveNewLocalVersion(ctx);
        // The shared editing state is cleared only after its values have been copied into the
        // route and saved.
        WayShowAty.canResume = true;
        WayEditAndShowConstants.clearEditing();
        EventNotifyUtil.notifyWayUpdateEvent(way);
        this.finish();
    }

    private void saveAfterRecord() {
        // locs gives the start and end fixes used for timing, while the distance is computed from
        // the separate fixed-location list.
        List<LocInfoManager> locs = WayConstants.getLocInfos();
        double distinct = LocInfo.dictnict(WayConstants.getFixLocInfos());
        if (!debuge) {
            if (locs == null || locs.size() < 10) {
                ToastUtil.show(ctx,"录制线路过短，保存失败，请返回继续录制");
                return;
            } else if (distinct < 0) {
                ToastUtil.show(ctx,"录制线路小于" + 0 + "米。保存失败，请返回继续录制");
                return;

            }
        }
        // A null cover becomes an empty string before it is copied into the new route.
        if(WayEditAndShowConstants.FRONT_IMG==null){
            WayEditAndShowConstants.FRONT_IMG="";
        }
        String title = title_box.getText().toString();
        if (title == null || title.length() <= 0) {
            ToastUtil.show(ctx,"请设置一个标题再保存");
            return;
        }
        WayManager way = new WayManager();

        // endTime holds the recording start in milliseconds. Location times are in seconds, so
        // they are compared against endTime / 1000 and multiplied by 1000L for formatting. For
        // example, a start of 5,000,000 ms equals 5,000 s.
        long endTime = WayConstants.getStartTime(ctx, System.currentTimeMillis());
        way.setRecStartTime(DateUtils.formatDate(new Date(endTime), "yyyy-MM-dd HH:mm"));

        // The end time comes from the better fix if it is later than the start, otherwise from the
        // current fix if that is later, and otherwise from the current clock.
        if (WayConstants.getCurrenBetterLocInfo() != null && WayConstants.getCurrenBetterLocInfo().getTime() > (endTime / 1000)) {
            way.setRecEndTime(DateUtils.formatDate(new Date(WayConstants.getCurrenBetterLocInfo().getTime() * 1000L), "yyyy-MM-dd HH:mm"));
        } else if (WayConstants.getCurrenLocInfo() != null && WayConstants.getCurrenLocInfo().getTime() > (endTime / 1000)) {
            way.setRecEndTime(DateUtils.formatDate(new Date(WayConstants.getCurrenLocInfo().getTime() * 1000L), "yyyy-MM-dd HH:mm"));
        } else {
            way.setRecEndTime(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
        }

        // The uuid is read here because WayConstants.clear runs further down, after the route
        // already holds it.
        String uuid = WayConstants.getUuid(ctx);
        way.setUuid(uuid);
        if (title_box != null) {
            way.setTitle(title);
        }
        way.setMod(WayEditAndShowConstants.PUBLIC ? "PUBLIC" : "PRIVATE");
        String uid = UserUtil.getLoginUid();
        boolean islogin = UserUtil.isLogin();
        // Author uid, logo and nick are set only when a user is logged in.
        if (islogin) {
            way.setAuthority(String.valueOf(uid));
            way.setAuthorityLogo(UserUtil.getUserLogo());
            way.setAuthorityNick(UserUtil.getUserNick());
        }
        // The distance is cut to an int, so 1234.9 is stored as 1234.
        way.setLength((int) distinct);
        LocInfoManager loc1 = null, loc2 = null;
        // loc1 ends up as the first non-null fix and loc2 as the last one; null entries are
        // skipped.
        for (LocInfoManager loc : locs) {
            if (loc1 == null && loc != null) {
                loc1 = loc;
            }
            if (loc != null) {
                loc2 = loc;
            }
        }
        int minute = countUseMinute(locs, loc1, loc2);
        way.setSpendMinute(minute);
        // A recorded route is always stored as spanning one day.
        way.setSpendDays(1);
        way.setWayPointList(WayConstants.getWayPointList());
        way.setFrontImg(WayEditAndShowConstants.FRONT_IMG);
        List<String> tags = new ArrayList<String>();
        tags.addAll(WayEditAndShowConstants.SEL_TAGS_CODE);
        way.setTags(tags);
        // This callback is called directly below with the saved route. It opens the route page
        // with the uuid and fromType "waySave", closes this screen and shows a success toast.
        CommonCallback callback = new CommonCallback() {
            @Override
            public void exec(Object object) {
                if (object != null) {
                    WayManager way = (WayManager) object;
                    if (way != null) {
                        Intent intent = new Intent(WayEditSetting.this, WayShowAty.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("wayUuid", way.getUuid());
                        bundle.putString("fromType", "waySave");

                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        ToastUtil.show(ctx,"保存成功");
                    } else {
                        ToastUtil.show(ctx,"保存失败:"+object);
                    }
                } else {
                    ToastUtil.show(ctx,"保存失败");
                }
            }
        };
        // The route is saved first, then the editing and recording state is cleared, and only then
        // does the route page open, so that page does not see the old recording.
        way.saveOnRecord(ctx);
        WayEditAndShowConstants.clearEditing();
        WayConstants.clear(ctx);
        callback.exec(way);
        // The pass record is keyed on the route's uuid and uses uid as it was read above, whether
        // or not the user is logged in.
        UserWayRelHelper.savePassRecord(ctx, uid, null, way.getUuid());
        EventNotifyUtil.notifyGetWayNumEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void returnAlert() {
        CommonCallback callback = new CommonCallback() {
            @Override
            public void exec(Object object) {
                // The alert hands back a Boolean; only true clears the recording state and closes
                // the screen.
                Boolean is = (Boolean) object;
                if (is) {
                    WayConstants.clear(ctx);
                    finish();
                }
            }
        };
        String mmsg = "";
        // The message depends on whether a stored route is being edited or a new recording would
        // be lost.
        if(wayEdit!=null){
            mmsg="确定放弃保存吗？";
        }else{
            mmsg="本次录制么将无法找回，确定放弃保存吗？";
        }
        UiUtils.alertBox(ctx,mmsg,callback);
    }

    private BitmapProcessor getBitmapProcessor(final int toWidth) {
        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap input) {
                // Every loaded cover is resized to a 2:1 box. For example, a width of 1080 gives
                // 1080x540, and a width of 1081 gives 540 for the height after int truncation.
                return ImgUtils.resizeBmp(null, input, toWidth, (int)(toWidth/2f));
            }
        };
        return processor;
    }

    private void initFrontImageViews() {
        List<WayPointManager> wayPoints = WayConstants.getWayPointList();
        String path = null;
        // Only the first image of the first waypoint can become the default cover.
        if (wayPoints != null && wayPoints.size() > 0) {
            WayPointManager wayPoint = wayPoints.get(0);
            if (wayPoint != null) {
                List<String> imgs = wayPoint.getImgs();
                if (imgs != null && imgs.size() > 0) {
                    path = imgs.get(0);
                    // If that file no longer exists, the waypoint's image references are cleared
                    // and path becomes empty, so no cover is set.
                    if (!FileUtil.isExists(path)) {
                        wayPoint.setFrontImg("");
                        wayPoint.setImgs(null);
                        path = "";
                    }
                }
            }
        }
        if (StringUtil.isNotEmpty(path)) {
            Bitmap bitmap = ImgUtils.getBitmap(path);
            if(bitmap!=null){
                // The bitmap is passed through rectToHalfHeight and written to a new file. That
                // saved file, not the original photo, becomes FRONT_IMG.
                bitmap = ImgUtils.rectToHalfHeight(bitmap);
                String savePath = BitmapUtil.saveBitmap(bitmap);
                ImageLoader.getInstance().displayImage(ImgUtils.forImageLoaderUrl(savePath), face);
                WayEditAndShowConstants.FRONT_IMG = savePath;
            }
        }
        face.setClickable(true);
        face.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void noDoubleClick(View view) {
                // Request code 101 starts the picker whose result onActivityResult handles.
                UiSwitchUtil.toPickOneImage(activity, 101);
            }
        });
    }

    private void initTitleViews() {
        String title = title_box.getText().toString();
        List<LocInfoManager> locs = WayConstants.getLocInfos();
        // Defaults are built only when the title is still empty and some recorded fixes exist;
        // otherwise the distance and time texts are left as they are.
        if ((title == null || title.length() == 0) && locs != null && locs.size() > 0) {
            LocInfoManager loc1 = null, loc2 = null;
            for (LocInfoManager loc : locs) {
                if (loc1 == null && loc != null) {
                    loc1 = loc;
                }
                if (loc != null) {
                    loc2 = loc;
                }
            }
            final LocInfoManager locInfoEnd = loc2;
            // The two lookups are chained, with the end query started inside the start callback,
            // so both names are known when the title is built.
            CommonCallback callbackStart = new CommonCallback() {
                @Override
                public void exec(Object object) {
                    final String startName = (String) object;
                    CommonCallback callbackEnd = new CommonCallback() {
                        @Override
                        public void exec(Object object) {
                            String endName = (String) object;
                            String name = "";
                            boolean isSet = false;
                            // With both names the title is "start 至 end", or "start附近" when the
                            // two are equal. With only one name it is "that name附近". With neither,
                            // the title is left as it is.
                            if (!StringUtil.isEmpty(startName) && !StringUtil.isEmpty(endName)) {
                                name = startName + " 至 " + endName;
                                if (endName.equals(startName)) {
                                    name = startName + "附近";
                                }
                                isSet = true;
                            } else if (!StringUtil.isEmpty(startName)) {
                                name = startName + "附近";
                                isSet = true;
                            } else if (!StringUtil.isEmpty(endName)) {
                                name = endName + "附近";
                                isSet = true;
                            }
                            // Long place names are cut to MAX_CHAR, matching the limit the text
                            // watcher enforces.
                            if(name.length()>MAX_CHAR){
                                name = name.substring(0,MAX_CHAR);
                            }
                            if(isSet){
                                title_box.setText(name);
                            }
                        }
                    };
                    if (locInfoEnd != null) {
                        BaiduMapUtils.queryPosPoi(ctx, locInfoEnd.getLatLng(), callbackEnd);
                    }
                }
            };
            if (loc1 != null) {
                BaiduMapUtils.queryPosPoi(ctx, loc1.getLatLng(), callbackStart);
            }
            // The time and distance texts come from the same fixes and distance logic that
            // saveAfterRecord stores.
            int minute = countUseMinute(locs, loc1, loc2);

            double distinct = LocInfo.dictnict(WayConstants.getFixLocInfos());
            kmText.setText(MyWayUtil.getWayDistanceWithUnit(distinct));
            dayText.setText(MyWayUtil.getSpendDayWithUnit(minute));
        }
    }

    private void initTagViews() {
        // Tags are joined with a full-width comma and the trailing comma is dropped when the text
        // is longer than 2. For example, {"a","b"} builds "a，b，" and shows "a，b". An empty set
        // shows an empty string.
        StringBuffer tagBuffer = new StringBuffer("");
        for (String chooseCode : WayEditAndShowConstants.SEL_TAGS_CODE) {
            tagBuffer.append(chooseCode).append("，");
        }
        if(tagBuffer.length()>2) {
            tagsBoxText.setText(tagBuffer.substring(0, tagBuffer.length() - 1));
        }else{
            tagsBoxText.setText(tagBuffer);
        }
    }
}
