/*
 * Lets the user draw arrows over a waypoint photo and save the result as that waypoint's direction
 * image. onCreate loads the image path from WayPointConstants.FRONT_IMG_DIRECT (or a test image),
 * and setImg decodes, rotates and resizes it into bitmap and a same-sized drawable copy,
 * alteredBitmap, shown in face. onTouch previews the arrow being dragged and, on release, addNewAl
 * keeps it if it passes size and bounds checks. Undo and redo move segments between two stacks,
 * and each repaint first draws bitmap to wipe alteredBitmap and then draws every kept arrow again.
 * save writes alteredBitmap out and stores the new path back into FRONT_IMG_DIRECT.
 */
package com.duowan.android.xianlu.biz.way;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.duowan.android.xianlu.R;
import com.duowan.android.xianlu.biz.way.model.ImgTest;
import com.duowan.android.xianlu.biz.way.model.WayPointConstants;
import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.ToastUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.util.Stack;

public class WayPointDirectEdit extends Activity implements View.OnTouchListener {
    private static final String TAG = WayPointDirectEdit.class.getSimpleName();

    private static final int CHOOSEPICTURE_REQUESTCODE = 0;

    private ImageView face;
    private String imgUrl;

    private Bitmap bitmap;
    private Bitmap alteredBitmap;
    private Canvas canvas;
    private Paint paint;
    private Matrix matrix;

    /**
     * fstX/fstY hold where the current gesture started, and upX/upY hold its latest or final
     * point; together they are the arrow that is previewed and then kept.
     */
    private float fstX = 0f;
    private float fstY = 0f;
    private float downX = 0f;
    private float downY = 0f;
    private float upX = 0f;
    private float upY = 0f;

    /**
     * Bounds both ends of a new arrow must lie within, from (0,0) to the resized bitmap's width
     * and height.
     */
    private LineSegment drowRange;

    /**
     * showAl holds the arrows currently drawn, in drawing order; recordAl holds undone arrows for
     * redo and is cleared whenever a new arrow is kept.
     */
    private Stack<LineSegment> showAl = new Stack<LineSegment>();
    private Stack<LineSegment> recordAl = new Stack<LineSegment>();

    private ImageView saveButton;
    private ImageView cancelButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private View audioBtn;
    private View editBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waypoint_edit_direct);

        face = (ImageView) findViewById(R.id.face);
        face.setOnTouchListener(this);

        // Reading the shared constant means that after a save, opening this screen again edits the
        // saved image.
        imgUrl = WayPointConstants.FRONT_IMG_DIRECT;
        if (imgUrl == null || imgUrl.length() == 0) {
            imgUrl = ImgTest.getImg();
        }

        setImg(imgUrl);
        setBtn();
    }

    /**
     * Must run before setBtn and before any touch, since canvas, paint, bitmap and drowRange are
     * all created here and used by every later redraw.
     */
    private void setImg(Object imgPath) {
        Display display = getWindowManager().getDefaultDisplay();

        Point currentDisplay = new Point();
        display.getSize(currentDisplay);

        int x = currentDisplay.x;

        Log.i(TAG, "currentDisplay:" + currentDisplay.x + "," + currentDisplay.y);
        Log.i(TAG, face.getHeight() + "imageView");
        Log.i(TAG, getWindow().findViewById(android.R.id.content).getTop() + "ID_ANDROID_CONTENT");

        int y = currentDisplay.y;

        BitmapFactory.Options bmFactoryOptions = new BitmapFactory.Options();
        String path = ImgUtils.localPath(imgPath + "");
        bitmap = BitmapFactory.decodeFile(path, bmFactoryOptions);
        // An unreadable path closes the screen at once; the return keeps the rest of setup from
        // touching a null bitmap.
        if (bitmap == null) {
            Log.i(TAG, "decode failed:" + path);
            finish();
            return;
        }
        bitmap =
                ImgUtils.adjustPhotoRotation(bitmap, ImgUtils.getExifOrientation(path));
        Log.i(TAG, "bmFactoryOptions:" + bmFactoryOptions.outWidth + "," + bmFactoryOptions.outHeight);

        bitmap = ImgUtils.resizeBmp(null, bitmap, x, -1);
        Log.i(TAG, "bitmap:" + bitmap.getWidth() + "," + bitmap.getHeight());

        int adjustWidth = x / 2;
        int adjustHeight = y / 2;
        int adjustMapWidth = bitmap.getWidth() / 2;
        int adjustMapHeight = bitmap.getHeight() / 2;
        // alteredBitmap is the bitmap face actually shows, so drawing on canvas changes the
        // visible image once face is invalidated.
        drowRange = new LineSegment(0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        alteredBitmap =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        canvas = new Canvas(alteredBitmap);
        paint = new Paint();
        // The same paint is used for the background copy and every arrow: an opaque orange
        // 10-pixel stroke.
        paint.setColor(0xFFFF6D00);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        matrix = new Matrix();
        canvas.drawBitmap(bitmap, matrix, paint);
        face.setImageBitmap(alteredBitmap);
    }

    private void setBtn() {
        saveButton = (ImageView) findViewById(R.id.saveButton);
        // The save button starts hidden and only shows once at least one arrow is kept.
        enableBtn(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alteredBitmap != null) {
                    save();
                }
            }
        });
        cancelButton = (ImageView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        undoButton = (ImageView) findViewById(R.id.undoButton);
        undoButton.setEnabled(false);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the newest arrow onto recordAl and then repaints from scratch, because
                // pixels already drawn on alteredBitmap can't be removed one by one.
                if (!showAl.isEmpty()) {
                    LineSegment last = showAl.pop();
                    if (last != null) {
                        redoButton.setEnabled(true);
                        recordAl.push(last);
                    }
                }
                // With no arrows left, only the photo is repainted and both save and undo turn
                // off.
                if (showAl.isEmpty()) {
                    enableBtn(false);
                    undoButton.setEnabled(false);
                    face.invalidate();
                    drawBackground(canvas);
                    face.invalidate();
                }
                else {
                    undoButton.setEnabled(true);
                    face.invalidate();
                    drawBackground(canvas);
                    drawAllAL(canvas, paint);
                    face.invalidate();
                }
            }
        });
        redoButton = (ImageView) findViewById(R.id.redoButton);
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the most recently undone arrow back onto showAl and repaints every arrow;
                // redo turns off once recordAl is empty.
                if (!recordAl.isEmpty()) {
                    LineSegment last = recordAl.pop();
                    if (last != null) {
                        enableBtn(true);
                        undoButton.setEnabled(true);
                        showAl.push(last);
                        face.invalidate();
                        drawBackground(canvas);
                        drawAllAL(canvas, paint);
                        face.invalidate();
                    }
                    else {
                        enableBtn(false);
                    }
                }
                if (recordAl.isEmpty()) {
                    redoButton.setEnabled(false);
                }
            }
        });
        editBtn = findViewById(R.id.tagsButton);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WayPointDirectEdit.this, WayPointEdit.class);
                startActivity(intent);

            }
        });
        audioBtn = findViewById(R.id.audioButton);
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WayPointDirectEdit.this, WayPointMic.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Visibility and enabled state change together, so a hidden save button can't be clicked.
     */
    private void enableBtn(boolean enable) {
        if (enable)
            saveButton.setVisibility(View.VISIBLE);
        else {
            saveButton.setVisibility(View.GONE);
        }
        saveButton.setEnabled(enable);
    }

    /**
     * Returning true for every event, including ACTION_DOWN, is what keeps the MOVE and UP events
     * of the same gesture coming to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                fstX = downX;
                fstY = downY;
                break;
            }
            // Each move repaints the photo over the last preview, then the kept arrows, then a
            // preview arrow from the gesture start to the finger; without the background draw,
            // every preview would stay on the image.
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();
                downX = upX;
                downY = upY;
                // 清除屏幕
                face.invalidate();
                drawBackground(canvas);
                // 先绘制已有箭头
                drawAllAL(canvas, paint);
                // 后绘制最上层箭头
                drawAL(canvas, paint, fstX, fstY, upX, upY);
                face.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                // The arrow is kept or dropped here; the preview drawn during the last move stays
                // on screen only if it is kept.
                addNewAl(canvas, paint, fstX, fstY, upX, upY);
                // intersection values are computed but not used
                float difX = upX - fstX;
                float difY = upY - fstY;
                if (difY != 0) {
                    float k = difX / difY;
                    float a = Math.abs(difY);
                    float firstPointIntResult = fstY - k * (fstX + a);
                    float endPointIntResult = fstY + k * (fstX - a);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    // 图像
    private void drawBackground(Canvas canvas) {
        // Because bitmap and alteredBitmap have the same size and matrix is the identity, this
        // covers the whole canvas and erases everything drawn before.
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    // 绘画已有箭头
    private void drawAllAL(Canvas canvas, Paint paint) {
        for (LineSegment al : showAl) {
            drawAL(canvas, paint, al.startX, al.startY, al.endX, al.endY);
        }
    }

    /**
     * The check reads the fields fstX, fstY, upX and upY, which onTouch has just set, not the
     * parameters. For example, a drag from (10,10) to (20,20) is about 14.1 pixels long, under the
     * 20-pixel minimum, so it is dropped. An arrow is also dropped if any coordinate is negative
     * or either end is outside drowRange.
     */
    private void addNewAl(Canvas canvas, Paint paint, float startX, float startY, float endX,
            float endY) {
        boolean needToDraw =
                !(fstX < 0 || fstY < 0 || upX < 0 || upY < 0
                        || Math.sqrt(Math.pow(fstX - upX, 2) + Math.pow(fstY - upY, 2)) < 20
                        || !(fstX >= drowRange.startX && fstX <= drowRange.endX
                                && upX >= drowRange.startX && upX <= drowRange.endX) || !(fstY >= drowRange.startY
                        && fstY <= drowRange.endY && upY >= drowRange.startY && upY <= drowRange.endY));

        if (needToDraw) {
            showAl.push(new LineSegment(startX, startY, endX, endY));
            undoButton.setEnabled(true);
            // A new arrow clears the redo history, as redoing an old arrow after a new one would
            // change the order.
            recordAl.clear();
            redoButton.setEnabled(false);
            if (saveButton != null) {
                enableBtn(true);
            }
        }
        else {
            // The rejected stroke's preview is still on the canvas, so the photo and the kept
            // arrows are repainted without it.
            face.invalidate();
            drawBackground(this.canvas);
            drawAllAL(this.canvas, this.paint);
            face.invalidate();
        }
    }

    /**
     * 绘箭头
     * 
     */
    public void drawAL(Canvas canvas, Paint paint, float startX, float startY, float endX,
            float endY) {
        double arrowLength = 20;
        double arrowWidth = 13.5;
        double arrowalf = Math.atan(arrowWidth / arrowLength);
        double arrowlen = Math.sqrt(arrowLength * arrowLength + arrowWidth * arrowWidth);
        double[] pointAl = rotateVec(endX - startX, endY - startY, arrowalf, true, arrowlen);
        double[] pointAr = rotateVec(endX - startX, endY - startY, -arrowalf, true, arrowlen);
        // 箭头的左右两点坐标
        double arrowLX = endX - pointAl[0];
        double arrowLY = endY - pointAl[1];
        double arrowRX = endX - pointAr[0];
        double arrowRY = endY - pointAr[1];
        float arrowLXF = new Double(arrowLX).floatValue();
        float arrowLYF = new Double(arrowLY).floatValue();
        float arrowRXF = new Double(arrowRX).floatValue();
        float arrowRYF = new Double(arrowRY).floatValue();
        // 主线
        canvas.drawLine(startX, startY, endX, endY, paint);
        Path path = new Path();
        path.moveTo(endX, endY);
        // 两边线
        path.lineTo(arrowLXF, arrowLYF);
        path.lineTo(arrowRXF, arrowRYF);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 计算方法 判断后返回值
     */
    public double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * 保存图片
     */
    private void save() {
        if (alteredBitmap != null) {
            // The path that BitmapUtil.saveBitmap returns replaces the shared direction image, and
            // IS_FRONT_IMG_DIRECTED marks that this image has been edited.
            WayPointConstants.FRONT_IMG_DIRECT = BitmapUtil.saveBitmap(alteredBitmap);
            WayPointConstants.IS_FRONT_IMG_DIRECTED = true;
            ToastUtil.show(WayPointDirectEdit.this, WayPointConstants.FRONT_IMG_DIRECT);
            if (saveButton != null) {
                enableBtn(false);
            }
            finish();
        }
    }

    /**
     * An immutable record of one arrow, from its tail (startX, startY) to its head (endX, endY),
     * in face's touch coordinates.
     */
    private static class LineSegment {
        public final float startX;
        public final float startY;
        public final float endX;
        public final float endY;

        public LineSegment(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result gets past this check; any other result code leaves the screen as
        // it is.
        if (resultCode == RESULT_OK) { // Activity.RESULT_OK ==-1
            data.getData();
        }
    }

}
