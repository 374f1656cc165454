/*
 * Lets the user crop a photo whose location comes in the "camera" extra. initCompoment loads the
 * image synchronously through ImageLoader, rotates it by its EXIF orientation and hands it to
 * ClipImageView. The crop ratio from the "WHRatio" extra is applied to both the image view and the
 * ClipView overlay. Tapping the right text calls crop, which writes the clipped bitmap as a JPEG
 * into the cache directory and returns its path under "camera" with RESULT_OK. Failures while
 * loading show a toast and finish the screen.
 */
package com.duowan.android.xianlu.biz.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.ui.widget.crop.ClipImageView;
import com.duowan.android.xianlu.ui.widget.crop.ClipView;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.Utils;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述信息：裁切
 */

public class CropActivity extends BaseActivity implements View.OnClickListener {
    ClipImageView camera;
    ClipView clipview;
    Activity mContext;
    Object imgUrl;
    /**
     * Path of the saved crop; once it is set, further taps on the done text reuse it instead of
     * writing another file.
     */
    String filename = "";
    /**
     * Passed to both the image view and the overlay; 12 is used when the WHRatio extra is missing.
     */
    private int w_h_ratio = 12; // 宽高比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        mContext = this;

        // Errors from any init step, such as a missing view, end in a toast and finish.
        try {
            initBase();
            initView();
            initCompoment();
        } catch (Exception e) {
            ToastUtil.show(mContext, "获取摄像头数据失败！");
            mContext.finish();
        }
    }

    private void initView() {
        setTitle("编辑图片");
        setLeftImageViewVisible(View.VISIBLE);
        setRightText("完成");
        setRightTextVisible(View.VISIBLE);
        camera = (ClipImageView) findViewById(R.id.camera);
        clipview = (ClipView) findViewById(R.id.clipview);

    }

    private void initCompoment() {
        // With no extras, bundle.get throws, and the catch below shows a toast and finishes.
        Bundle bundle = getIntent().getExtras();
        try {
            imgUrl = bundle.get("camera");
            w_h_ratio = bundle.getInt("WHRatio", 12);
            camera.setWHRatio(w_h_ratio);
            clipview.setWHRatio(w_h_ratio);
            camera.invalidate();
            clipview.invalidate();
        } catch (Exception e) {
            ToastUtil.show(mContext, "获取摄像头数据失败！");
            mContext.finish();
        }

        if (imgUrl == null) {
            ToastUtil.show(mContext, "获取照片文件失败！");
            mContext.finish();
        }
        try {
            // 文件路径 去掉 file:///
            imgUrl = imgUrl.toString().replace("file:///", "");
            // 转为imageloader的本地查找路径
            String imageLoaderUrl = ImgUtils.forImageLoaderUrl(imgUrl.toString());

            // loadImageSync blocks the calling UI thread until the image is decoded.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageLoaderUrl);

            // 矫正图片
            int orientation = ImgUtils.getExifOrientation(imgUrl.toString());
            // Orientation 0 means no rotation; any other value is passed to
            // ImgUtils.adjustPhotoRotation.
            if(orientation != 0){
                bitmap = ImgUtils.adjustPhotoRotation(bitmap, orientation);
            }


            camera.setImageBitmap(bitmap);
        } catch (Exception e) {
            ToastUtil.show(mContext, "获取照片文件失败！");
            mContext.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The back image and the done text are handled here, so these two skip the base debounce;
        // all other ids go to the base.
        switch (v.getId()) {
            case R.id.leftImageView:
                UiSwitchUtil.finish(this);
                break;
            case R.id.rightText:
                if (StringUtils.isEmpty(filename))
                    filename = crop();
                // crop returns null when external storage is not mounted, so the screen stays open
                // without setting a result.
                if (StringUtils.isEmpty(filename))
                    break;
                Intent intent = new Intent();
                intent.putExtra("camera", filename);
                setResult(RESULT_OK, intent);
                UiSwitchUtil.finish(this);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * image保存在sd卡上
     */
    private String crop() {
        // The bitmap is clipped before the storage check, even when nothing ends up saved.
        Bitmap bitmap = camera.clip();

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Utils.showToast(getApplicationContext(), "未找到SDK", Toast.LENGTH_LONG)
                    .show();
            Log.d("TAG", "sd card unmount");
            return null;
        }
        FileOutputStream fout = null;
        // The file name is the current time formatted as year, month and day, an underscore, then
        // 12-hour hour, minute, second and milliseconds, plus ".jpg". It is placed under "/head/"
        // in the way cache directory.
        String date = DateFormat.format("yyyyMMdd_hhmmssSSS",
                Calendar.getInstance(Locale.CHINA)).toString();
        date += ".jpg";

        String path = "/head/" + date;
        String storeDirectory = FilePathUtil.getInstance().getWayCacheDir();
        String filePath = FileUtil.getInPathFileName(storeDirectory, path);
        try {
            fout = new FileOutputStream(filePath);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch (FileNotFoundException e) {
            Log.d("TAG", "create header file not found");
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (Exception e) {
                    Log.d("TAG", "close fout object error");
                }
            }
        }
        Log.d("TAG", "相片路径" + filePath);

        return filePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 19 with RESULT_OK and data, the child's result is passed up unchanged
        // and this screen closes; other results are ignored.
        if (requestCode == 19)
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    setResult(RESULT_OK, data);
                    UiSwitchUtil.finish(this);
                }
            }
    }
}
