/*
 * Shows the image whose file path arrives in the "camera" extra. When the confirm view is tapped,
 * it returns that same path under "camera" with RESULT_OK and closes. Other clicks go to
 * BaseActivity, so the back image closes the screen without a result.
 */
package com.duowan.android.xianlu.biz.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.UiSwitchUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

/**
 * 描述信息：预览最终结果
 */

public class PreviewActivity extends BaseActivity{
    ImageView camera;
    Object imgUrl;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_activity);

        initBase();
        initView();
        initCompoment();
    }


    private void initView() {
        setTitle("预览");
        setLeftImageViewVisible(View.VISIBLE);
        camera = (ImageView) findViewById(R.id.camera);
    }

    private void initCompoment() {
       Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            imgUrl = bundle.get("camera");
            if(imgUrl!=null && StringUtil.isNotEmpty(imgUrl.toString())){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the file at full resolution.
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeFile(imgUrl.toString(), options);
                camera.setImageBitmap(bitmap);

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
             // Relies on imgUrl having been set in initCompoment; the path is returned exactly as
             // it was received.
             case R.id.confirm_camera:
                Intent intent = new Intent();
                intent.putExtra("camera", imgUrl.toString());
                setResult(RESULT_OK, intent);
                UiSwitchUtil.finish(this);
                break;
            default:
                super.onClick(v);
        }
    }

}
