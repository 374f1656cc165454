/*
 * Turns image paths and URLs into the URI forms Universal Image Loader uses, and scales, crops,
 * rotates, decodes, compresses and stores bitmaps. Methods that make files chain a decode step
 * (getBitmap or ratio) into a write step (storeImage or the quality loop in compressAndGenImage).
 * They then optionally delete the source once the write has returned. Rotation can come from EXIF
 * data read by getExifOrientation. Every method is static, and the only shared values are the log
 * tag and the size constants.
 */
package com.duowan.android.xianlu.biz.way.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.duowan.android.xianlu.common.universalimageloader.core.display.CircleDrawable;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.file.FileUtil;
import com.duowan.android.xianlu.util.img.BitmapUtil;
import com.duowan.android.xianlu.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {
	public static final String tag = ImgUtils.class.getName();
	public static final int microSize = 120;

	public static final int minSize = 240;

	public static final int midSize = 480;

	public static final int maxSize = 960;

	public static boolean isLocalPath(String url) {
		if (ImageDownloader.Scheme.ofUri(url).equals(ImageDownloader.Scheme.FILE)) {
			return true;
		} else if (ImageDownloader.Scheme.ofUri(url).equals(ImageDownloader.Scheme.UNKNOWN)) {
			return url.startsWith("/");
		}
		return false;
	}
	
	/**
	 * 判断图片文件是否存在
	 * 
	 * @param photoAbsoluteUrl
	 *            本地保存图片的绝对路径
	 * **/
	public static boolean isImgExist(String photoAbsoluteUrl) {
		// A null path skips the check and reports true. Otherwise the whole file is read into
		// memory, and a missing, unreadable or empty file reports false.
		if (photoAbsoluteUrl != null) {
			String filePath = photoAbsoluteUrl.replace("file:/", "");
			byte[] data = FileUtil.file2Byte(filePath);
			if (data == null || data.length == 0) {
				return false;
			}
		}
		return true;
	}

	public static String localPath(String path) {
		if (ImageDownloader.Scheme.ofUri(path).equals(ImageDownloader.Scheme.FILE))
			return ImageDownloader.Scheme.FILE.crop(path);
		return path;
	}

	public static String forImageLoaderUrl(String urlstr) {
		return forImageLoaderUrl(urlstr, 0);
	}

	public static String forImageLoaderUrl(String urlstr, int smallSize) {
		if(StringUtil.isEmpty(urlstr)){
			return "";
		}
		
		if (null != urlstr) {
			urlstr = urlstr.replaceAll("/storage/emulated/0",
					FilePathUtil.getSdcardPath());
		}
		ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(urlstr);
		if (scheme.equals(ImageDownloader.Scheme.UNKNOWN)) {
			return ImageDownloader.Scheme.FILE.wrap(urlstr);
		} else {
			if ((scheme.equals(ImageDownloader.Scheme.HTTP) || scheme.equals(ImageDownloader.Scheme.HTTPS)) && smallSize > 0) {
				int schmlen = urlstr.indexOf("?");
				StringBuffer url = new StringBuffer(urlstr);
				url.append(schmlen == -1 ? "?size=" : "&size=");
				url.append(Integer.valueOf(smallSize).toString());
				
				return url.toString();
			}
		}
		return urlstr;
	}

	/**
	 * Keeps the vertical middle half at full width: for a height of 400 the crop starts at row 100
	 * and is 200 rows tall.
	 */
	public static Bitmap rectToHalfHeight(Bitmap src) {
		Bitmap result;
		int newh = src.getHeight() / 2;
		result = Bitmap.createBitmap(src, 0, newh / 2, src.getWidth(), newh);
		return result;
	}

	public static Bitmap rectToRect(Bitmap src, int width, int height) {
		RectF srcRect = new RectF(0, 0, src.getWidth(), src.getHeight());
		RectF dstRect = new RectF(0, 0, width, height);
		Matrix matrix = new Matrix();
		// FILL scales width and height independently, so the aspect ratio is not kept; 200x100
		// into 100x100 halves the width and leaves the height.
		matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
	}

	/**
	 * Scales uniformly so the width becomes res; 1000x600 with res 480 gives scale 0.48 and
	 * 480x288. Widths within 2 pixels of res keep scale 1, and a non-positive res returns the
	 * input as is.
	 */
	public static Bitmap resizeBmp(Uri bmpPath, Bitmap bmp, int res,
			int unused) {
		float scale = 1f;
		if (res > 0) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			if (width > 0 && height > 0) {
				if (Math.abs(res - width) > 2) { // 尺寸相差不超过两个像素时不缩放
					scale = ((float) res) / width;
				}
				Matrix matrix = new Matrix();

				matrix.postScale(scale, scale);
				bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
						true);
			}
		}
		return bmp;
	}

	/**
	 * Uses the same width rule as the four-argument overload but goes through resizeBmpBl, so the
	 * result is also cropped square and EXIF-rotated.
	 */
	public static Bitmap resizeBmp(Uri bmpPath, Bitmap bmp, int res) {
		int width = bmp.getWidth();
		float scale = 1f;
		if (Math.abs(res - width) > 2) { // 尺寸相差不超过两个像素时不缩放
			scale = ((float) res) / width;
		}
		return resizeBmpBl(bmpPath, bmp, scale);
	}

	/**
	 * Crops the top-left square whose side is the shorter edge, then scales it, and rotates it
	 * when a path is given; 800x600 at scale 0.5 takes the 600x600 region and yields 300x300.
	 */
	public static Bitmap resizeBmpBl(Uri bmpPath, Bitmap bitmap, float scale) {
		int orientation = 0;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (bmpPath != null) {
			orientation = getExifOrientation(bmpPath.getPath());
			if (orientation == 90 || orientation == 180 || orientation == 270) {
				matrix.postRotate(orientation);
			}
		}
		int len = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, len, len, matrix, true);
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees; an unreadable file, a missing tag and
	 * any value other than the three rotations, mirrored ones included, all give 0.
	 */
	public static int getExifOrientation(String filepath) {

		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			// 读取失败时按未旋转处理
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
			if (orientation != -1) {
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}

			}
		}
		return degree;
	}

	/*
	 * 图片的旋转
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, int orientationDegree) {
		// Rotates about the centre with filtering, and createBitmap sizes the result to the
		// rotated bounds. Running out of memory returns null, so callers must check.
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		Bitmap bm1 = null;
		try {
			bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		}
		return bm1;
	}

	/*
	 * 图片的旋转
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap adjustPhotoRotationFast(Bitmap bm, int orientationDegree) {
		// Draws into a new ARGB_8888 bitmap rather than letting createBitmap size it; for 90 and
		// 270 the width and height are swapped, and for 180 they are kept.
		Bitmap targetBmp = null;
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		{
			float targetX, targetY;
			if (orientationDegree == 90) {
				targetX = bm.getHeight();
				targetY = 0;
			} else if (orientationDegree == 270) {
				targetX = 0;
				targetY = bm.getWidth();
			} else {
				targetX = bm.getWidth();
				targetY = bm.getHeight();
			}

			final float[] values = new float[9];
			m.getValues(values);

			float x1 = values[Matrix.MTRANS_X];
			float y1 = values[Matrix.MTRANS_Y];

			// Moves the source origin to the chosen corner. For a 400x300 source at 90 degrees,
			// the rotation leaves it at (350,-50), and this shift moves it to (300,0), the
			// top-right of the 300x400 output.
			m.postTranslate(targetX - x1, targetY - y1);
			if (orientationDegree == 180) {
				targetBmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
			} else {
				targetBmp = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
			}
			Paint paint = new Paint();
			Canvas canvas = new Canvas(targetBmp);

			canvas.drawBitmap(bm, m, paint);
		}

		return targetBmp;
	}

	/**
	 * Decodes the full resolution in RGB_565, two bytes per pixel and no alpha, so a 4000x3000
	 * photo needs about 24 MB. BitmapFactory returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String uri) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(uri, opts);
	}

	/**
	 * Writes JPEG at quality 100, logs, and reports false on any exception, such as a missing
	 * directory or a null bitmap.
	 */
	public static boolean storeImage(Bitmap bmp, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			Log.e(tag, e.getMessage(), e);
			return false;
		} catch (Exception ex) {
			Log.e(tag, ex.getMessage(), ex);
			return false;
		}
		return true;
	}

	public static void notifySystemPhotoUpdate(Context context, String filePath) {
		File file = new File(filePath);
		if (!file.exists())
			return;
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Decodes bounds first, then pixels with an integer sample factor taken from the longer side.
	 * With 3000x2000 against pixelW 480 the factor is 6, which the decoder rounds down to the
	 * power of two 4, giving 750x500. A square image matches neither branch and loads at full
	 * size.
	 */
	public static Bitmap ratio(String url, float pixelW, float pixelH) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(url, opt);
		opt.inJustDecodeBounds = false;
		int scale = 1;
		if (opt.outWidth > opt.outHeight && opt.outWidth > pixelW) {
			scale = (int) (opt.outWidth / pixelW);
		} else if (opt.outWidth < opt.outHeight && opt.outHeight > pixelH) {
			scale = (int) (opt.outHeight / pixelH);
		}
		opt.inSampleSize = scale > 0 ? scale : 1;
		return BitmapFactory.decodeFile(url, opt);
	}

	public static Bitmap ratio(Bitmap resBitmap, float pixelW, float pixelH) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		resBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			resBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeStream(isBm, null, opt);
		opt.inJustDecodeBounds = false;
		int scale = 1;
		if (opt.outWidth > opt.outHeight && opt.outWidth > pixelW) {
			scale = (int) (opt.outWidth / pixelW);
		} else if (opt.outWidth < opt.outHeight && opt.outHeight > pixelH) {
			scale = (int) (opt.outHeight / pixelH);
		}
		opt.inSampleSize = scale > 0 ? scale : 1;
		// The bounds decode consumed the first stream, so a fresh one over the same bytes is
		// needed.
		isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, opt);
	}

	/**
	 * The parameter shadows the maxSize constant and is a limit in KB. Quality drops by 10 per
	 * pass until the integer KB count is at most maxSize or quality reaches 0. That makes at most
	 * ten re-encodes, and the last encoding is written even if it is still too large.
	 */
	public static void compressAndGenImage(Bitmap bm, String targetPath, int maxSize) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quility = 100;
		bm.compress(Bitmap.CompressFormat.JPEG, quility, baos);
		while (baos.toByteArray().length / 1024 > maxSize && quility > 0) {
			baos.reset();
			quility -= 10;
			bm.compress(Bitmap.CompressFormat.JPEG, quility, baos);
		}

		FileOutputStream outPutStream = new FileOutputStream(targetPath);
		outPutStream.write(baos.toByteArray());
		outPutStream.flush();
		outPutStream.close();
	}

	public static void compressAndGenImage(String url, String targetPath, int maxSize, boolean del) throws IOException {
		Bitmap bm = getBitmap(url);
		compressAndGenImage(bm, targetPath, maxSize);
		// Deletion happens only after the write returned, since an IOException leaves the method
		// first.
		if (del) {
			File file = new File(url);
			if (file.exists())
				file.delete();
		}
	}

	public static void ratioAndGenThumb(Bitmap resBitmap, String targetPath, float pixelW, float pixelH) throws FileNotFoundException {
		Bitmap bm = ratio(resBitmap, pixelW, pixelH);
		storeImage(bm, targetPath);

	}

	public static void ratioAndGenThumb(String url, String targetPath, float pixelW, float pixelH, boolean del) throws FileNotFoundException {
		Bitmap bm = ratio(url, pixelW, pixelH);
		boolean stored = storeImage(bm, targetPath);

		// The source is deleted only when storeImage returned true.
		if (del && stored) {
			File file = new File(url);
			if (file.exists())
				file.delete();
		}

	}

	/**
	 * With no slash, lastIndexOf gives -1, so the whole string comes back; null gives "".
	 */
	public static String getImageName(String imgPath) {
		return imgPath != null ? imgPath.substring(imgPath.lastIndexOf("/") + 1) : "";
	}

	/**
	 * An ImageView gets the bitmap as content, and any other view gets it as a background
	 * stretched to its bounds; a null view is ignored.
	 */
	@SuppressWarnings("deprecation")
	public static void setBitmap(View view, Bitmap bm) {
		if (view != null) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bm);
			} else {
				view.setBackground(new BitmapDrawable(null , bm));
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void setCircleBitmap(View view, Bitmap bm) {
		if (view != null) {
			Drawable drawable = (new CircleDrawable(bm, 0)).getCurrent();
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(drawable);
			} else {
				view.setBackground(drawable);
			}
		}
	}
	/**
	 * Returns true only when every step, the gallery broadcast included, finished without an
	 * exception; the stream is closed in finally either way.
	 */
	public static boolean saveBitmapToFile(Context context, String dir, String fileName, Bitmap bm) {
		boolean isOk = false;
		FileOutputStream out = null;
		try {
			String realStoragePath = FilePathUtil.getInstance().getRealStoragePath(context, dir);
			File file = new File(realStoragePath, fileName);
			// 文件不存在时先创建所在文件夹
			if (!file.exists()) {
				new File(realStoragePath + "/").mkdirs();
			}
			file.createNewFile();
			// Without an SD card, the bytes go to the app's private files area under fileName
			// rather than to the file created above.
			if (FilePathUtil.hasSDCard()) {
				out = new FileOutputStream(file);
			} else {
				out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			// PNG is chosen when the name contains .png or .PNG anywhere; every other name, null
			// included, is saved as JPEG.
			if (fileName != null && (fileName.contains(".png") || fileName.contains(".PNG"))) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			// update system gallery
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
			isOk = true;
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
				out = null;
			}
		}
		return isOk;
	}

	public static void removeBitmapFromFile(Context context, String dir, String fileName) {
		try {
			String realStoragePath = FilePathUtil.getInstance().getRealStoragePath(context, dir);
			File file = new File(realStoragePath, fileName);
			if (file != null)
				file.delete();
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}

	/**
	 * Takes fileName before dir, the reverse of saveBitmapToFile; a null name, a missing file or
	 * any exception gives null.
	 */
	public static Bitmap getBitmapFromFile(Context context, String fileName, String dir, int reqWidth, int reqHeight) {
		Bitmap bm = null;
		if (fileName != null) {
			try {
				String realStoragePath = FilePathUtil.getInstance().getRealStoragePath(context, dir);
				File file = new File(realStoragePath, fileName);
				if (file.exists()) {
					bm = BitmapUtil.getSpecifySizeImageByPath(file.getAbsolutePath(), reqWidth, reqHeight);
				}
			} catch (Exception e) {
				Log.e(tag, e.getMessage(), e);
			}
		}
		return bm;
	}
	
	/**
	 * The processor scales each decoded bitmap to toWidth wide, keeping the aspect ratio.
	 */
	public static BitmapProcessor getBitmapProcessor(final int toWidth){
		return new BitmapProcessor() {
			@Override
			public Bitmap process(Bitmap bitmap) {
				return ImgUtils.resizeBmp(null, bitmap, toWidth, -1);
			}
		};
	}
}
