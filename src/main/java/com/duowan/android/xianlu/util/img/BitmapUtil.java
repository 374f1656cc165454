/*
 * Static helpers that load, shrink, rotate, crop and save Android bitmaps. Most loaders decode
 * twice: first with inJustDecodeBounds to read only the source width and height, then at an
 * inSampleSize worked out from a target size by one of the sample-size helpers below. Several then
 * pass the result through compressImage, which re-encodes it as JPEG until the data is about 100
 * KB or less. Byte arrays, file paths and URLs feed these paths, and inputStream2Bytes turns a URL
 * stream into bytes. Saving builds a timestamped JPEG path under the FilePathUtil cache directory
 * and writes only when external storage is mounted.
 */
package com.duowan.android.xianlu.util.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.duowan.android.xianlu.biz.way.utils.ImgUtils;
import com.duowan.android.xianlu.util.file.FilePathUtil;
import com.duowan.android.xianlu.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class BitmapUtil {
	/**
	 * Log tag for every log call in this class except the saved-path message in saveBitmap, which
	 * uses "TAG".
	 */
	private static final String tag = BitmapUtil.class.getSimpleName();
	/**
	 * 压缩Bitmap
	 * 
	 * @param image
	 *            需要压缩的Bitmap
	 * @return
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Size is checked in whole kilobytes by integer division, so data up to 102399 bytes
		// counts as 100 KB and ends the loop. Quality runs 100, 90, ..., 10, 0, so the first pass
		// repeats quality 100. After quality 0, options becomes -10 and the loop ends even if the
		// data is still larger.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		// Decoding the JPEG bytes gives a new bitmap of the same size that carries the JPEG loss
		// and no alpha. The input bitmap is left as it was.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
	
	/**
	 * 根据原图，复制原图到新的Bitamp对象
	 * @param bmp
	 * @return
	 */
	public static Bitmap copyImage(final Bitmap bmp){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The copy is made by a quality-100 JPEG round trip, so transparency is not kept and the
		// result is a separately decoded bitmap.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap b = BitmapFactory.decodeStream(isBm, null, null);
		return b;
	}
	
	/**
	 * 根据图片的路径读取Bitmap对象
	 * @param filePath 需要读取的文件路径
	 * @return Bitmap
	 */
	public static Bitmap getImage(final String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight but returns no pixels, so image is
		// null here until the second decode.
		Bitmap image = BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		int width = opts.outWidth;
		int height = opts.outHeight;
		float standardWidth = 480f;// 这里设置宽度为480f
		float standardHeight = 800f;// 这里设置高度为800f
		int be = 1;// be=1表示不缩放
		// A landscape image wider than 480 is sampled by width, a portrait one taller than 800 by
		// height, with the ratio truncated: a 2000x1000 file gives be = (int)(2000/480) = 4. A
		// square image matches neither branch and stays at 1.
		if (width > height && width > standardWidth) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (opts.outWidth / standardWidth);
		} else if (width < height && height > standardHeight) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (opts.outHeight / standardHeight);
		}
		// Keeps inSampleSize at 1 or more whatever the ratio truncates to.
		be = (be > 0 ? be : 1);
		opts.inSampleSize = be;// 设置缩放比例
		// 读取图片
		image = BitmapFactory.decodeFile(filePath, opts);
		// compressImage needs a non-null bitmap, so the file must decode successfully.
		Bitmap result = compressImage(image);
		return result;
	}
	
	/**
	 * 根据图片的路径读取Bitmap对象，按指定的宽度和高度缩放
	 * @param filePath
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getSpecifySizeImageByPath(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		// x and y are how many times the image exceeds the requested width and height. The larger
		// ratio is used only when the smaller one is above 1, that is, when the image is too big
		// on both sides. For example, 3000x2000 against 600x800 gives x=5, y=2.5 and be=5. If
		// either side already fits, be stays 1.
		float x = imageWidth / (1.0f * width);
		float y = imageHeight / (1.0f * height);
		int be = 1;
		if (x >= y && y > 1) {
			be = (int) x;
		} else if (y >= x && x > 1) {
			be = (int) y;
		}
		be = (be > 0 ? be : 1);
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		// The decoder may round inSampleSize down to a power of two. The result goes to
		// compressImage, which needs it to be non-null.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		bitmap = compressImage(bitmap);
		return bitmap;
	}
	
	/**
	 * 在指定的宽度和高度基础上，获取规定大小的Bitmap对象
	 * 
	 * @param imgUrl
	 * @param width 需要规定的宽度
	 * @param height 需要规定的高度
	 * @return
	 */
	public static Bitmap getSpecifySizeImageByUrl(final String imgUrl, int width, int height) {
		InputStream inputStream = null;
		byte[] imageByte = null;
		try {
			// The whole response is read into memory so the bytes can be decoded twice, once for
			// bounds and once for pixels. inputStream2Bytes logs its own read errors and returns
			// whatever it read. A bad URL or a failed open leaves imageByte null.
			inputStream = new URL(imgUrl).openStream();
			imageByte = BitmapUtil.inputStream2Bytes(inputStream);
		} catch (MalformedURLException e) {
			Log.e(tag, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
		}finally{
			// The stream is closed here because inputStream2Bytes does not close it.
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}
		
		Bitmap bitmap = null;
		// Missing or empty data skips decoding, and the method returns null.
		if(imageByte != null && imageByte.length != 0){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			
			Log.i(tag, "getSpecifySizeImageByUrl imageWidth=" + imageWidth + ", imageHeight=" + imageHeight);
			Log.i(tag, "getSpecifySizeImageByUrl width=" + width + ", height=" + height);
			
			// Same rule as getSpecifySizeImageByPath: the sample uses the larger ratio only when
			// the image exceeds both requested sides.
			float x = imageWidth / (1.0f * width);
			float y = imageHeight / (1.0f * height);
			int be = 1;
			if (x >= y && y > 1) {
				be = (int) x;
			} else if (y >= x && x > 1) {
				be = (int) y;
			}
			be = (be > 0 ? be : 1);
			Log.i(tag, "getSpecifySizeImageByUrl be=" + be);
			options.inJustDecodeBounds = false;
			options.inSampleSize = be;
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			// A failed decode is not passed to compressImage, and the method then returns null.
			bitmap = (bitmap != null) ? compressImage(bitmap) : null;
		}else{
			Log.w(tag, "getSpecifySizeImageByUrl get byte from imgUrl is null");
		}
		
		return bitmap;
	}
	
	public static Bitmap getRotateBitmap(Bitmap bitmap, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap sizes the output to hold the rotated bounds, so 90 degrees on 400x300 gives
		// 300x400. With filter false, the rotated pixels are not smoothed.
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		return bm;
	}
	
	/**
	 * 将旋转并且截取成正方形
	 * @param bitmap
	 * @param rotateDegree 需要旋转的角度
	 * @return
	 */
	public static Bitmap getRotateAndSquareBitmap(Bitmap bitmap, float rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		// The code first assumes a landscape source whose short side is the height, with the crop
		// moving along x. The check below switches a portrait source to a y offset. A square
		// source keeps the x path, where countMove returns 0.
		int small_size = bitmap.getHeight();
		int long_size = bitmap.getWidth();
		Log.d(tag, String.format("small_size=%s, long_size=%s, rotateDegree=%s", small_size, long_size, rotateDegree));
		
		// Example: for 1500x1000 at 90 degrees, countMove returns 100, so the 1000x1000 crop
		// starts at x=100 in the source before rotation.
		int x_move = countMove(rotateDegree, long_size, small_size);
		int y_move = 0;
		if(bitmap.getWidth() < bitmap.getHeight()){
			small_size = bitmap.getWidth();
			y_move =  countMove(rotateDegree, bitmap.getHeight(), small_size);
			x_move = 0;
		}
		
		Log.d(tag, String.format("x_move=%s, y_move=%s, small_size=%s", x_move, y_move, small_size));
		
		// The crop is taken from the source rectangle and then rotated by matrix. Its side is the
		// shorter source dimension.
		Bitmap newbitmap = Bitmap.createBitmap(bitmap, x_move, y_move, small_size, small_size, matrix,false);  
		return newbitmap;
	}
	
	/**
	 * 计算截取正方形时的偏移量：
	 * 默认偏移长边的十五分之一；
	 * 旋转角度在260到280之间时，从长边的另一端计算偏移
	 * 
	 * @param rotateDegree 旋转的角度
	 * @param long_size 长边
	 * @param small_size 短边
	 * @return
	 */
	private static int countMove(float rotateDegree, int long_size, int small_size){
		// The cap long_size - small_size keeps the square inside the bitmap: for 1500 and 1000,
		// move is min(100, 500) = 100. resut is the same offset measured from the far end, 1500 -
		// (100 + 1000) = 400, and it is returned for angles strictly between 260 and 280.
		int move = Math.min(long_size / 15, long_size - small_size);
		int resut = long_size - (move + small_size);
		if(rotateDegree > 260 && rotateDegree < 280){
			move = resut;
		}
		return move;
	}
	
	/**
	 * 将Bitmap压缩
	 * 
	 * @param image
	 * @return
	 */
	public static Bitmap compPress(Bitmap image) {
		// Uses a 480x800 target, which gives computeSampleSize a pixel budget of 384000.
		return compPress(image, 480, 800);
	}
	
	/**
	 * 将Bitmap压缩
	 * @param image
	 * @param widthPixels 需要压缩到的宽度
	 * @param heightPixels 需要压缩到的高度
	 * @return
	 */
	public static Bitmap compPress(Bitmap image, final int widthPixels, final int heightPixels) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Above 1024 KB of quality-100 JPEG, the bitmap is re-encoded once at quality 50. The
		// finer size reduction is left to compressImage at the end.
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// bitmap对象为空，Bitmap只读边宽高但不把数据加载到内存中
		image = BitmapFactory.decodeStream(isBm, null, newOpts);

		int width = newOpts.outWidth;
		int height = newOpts.outHeight;
		float x = width / (widthPixels * 1.0f);
		float y = height / (heightPixels * 1.0f);
		int be = 1;
		if (x >= y && y > 1) {
			be = (int) x;
		} else if (y >= x && x > 1) {
			be = (int) y;
		}
		// The sample size comes from the pixel budget alone, because minSideLength -1 turns off
		// the side limit. For 3000x4000 at 480x800, sqrt(12000000/384000) = 5.59 rounds up to 6,
		// and computeSampleSize raises that to the power of two 8.
		int inSampleSize = computeSampleSize(newOpts, -1, widthPixels * heightPixels);
		Log.i(tag, "compPress be=" + inSampleSize);
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = inSampleSize;
		// 压缩好比例大小后再进行质量压缩
		isBm = new ByteArrayInputStream(baos.toByteArray());
		image = BitmapFactory.decodeStream(isBm, null, newOpts);
		// compressImage needs the decode here to succeed.
		return compressImage(image);
	}
	
	/**
	 * 将Bitmap对象转成byte数据
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so the bytes keep every pixel and any
		// alpha.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * 根据byte数据生成图片
	 * 
	 * @param data
	 * @return
	 */
	public static Bitmap bytesToBitmap(byte[] data) {
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		InputStream inputStream = null;
		InputStream decodeInputStream = null;
		try {
			inputStream = new ByteArrayInputStream(data);

			options.inJustDecodeBounds = true;
			// The bounds pass reads only the header. Its null result is overwritten by the full
			// decode, which reads a second stream over the same bytes.
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			
			options.inJustDecodeBounds = false;
			// ARGB_8888 keeps full colour and alpha at 4 bytes per pixel.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inInputShareable = true; 
			options.inPurgeable = true;
			
			decodeInputStream = new ByteArrayInputStream(data);
			// The soft reference is read straight away. The value is the decoded bitmap, or null
			// when the bytes cannot be decoded.
			SoftReference<Bitmap> softRef=new SoftReference<Bitmap>(BitmapFactory.decodeStream(decodeInputStream, null, options));  
			bitmap = softRef.get();  
		} catch (Exception e) {
			// Any exception, including one from a null data array, is logged, and the method
			// returns bitmap, which is still null at that point.
			Log.e(tag, e.getMessage(), e);
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
			if(decodeInputStream != null){
				try {
					decodeInputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}

		if (bitmap != null) {
			Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s",
					bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}
	
	
	/**
	 * Fits the decoded image to the display's pixel size in two steps: a coarse inSampleSize, then
	 * a density ratio for the exact scale. Unlike the other byte decoders, it sets no pixel
	 * config.
	 */
	public static Bitmap bytesToBitmap(byte[] data, Activity activity) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		InputStream decodeInputStream = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		try {
			inputStream = new ByteArrayInputStream(data);

			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			
			// densityDpi is also the target density, so only the ratio inDensity/inTargetDensity
			// affects the size.
			int densityDpi = activity.getResources().getDisplayMetrics().densityDpi; // 屏幕密度DPI
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			int x = metrics.widthPixels;
			int y = metrics.heightPixels;
			
			// The screen height is passed as the width and the screen width as the height, so the
			// image is fitted to the display turned sideways, the same as xScale and yScale below.
			options.inSampleSize = calculateInSampleSize(options, y, x);
			// startScale comes from the unsampled size. Decoding then scales by
			// inTargetDensity/inDensity = inSampleSize/startScale on top of inSampleSize. Example: 3200x1800
			// on a 1080x1920 screen at 480 dpi gives startScale 1.667, inDensity 800, a 0.6 scale
			// and a 1920x1080 result. A startScale below 1 enlarges the image.
			double xScale = options.outWidth / (double) y;  
		    double yScale = options.outHeight / (double) x; 
			
		    double startScale = xScale > yScale ? xScale : yScale;  
			
		    options.inScaled = true;
		    // The int cast truncates, which can change the final size by a pixel or so. With
		    // inSampleSize 1 and startScale 1, inDensity equals densityDpi and no scaling happens.
		    options.inDensity = (int) (densityDpi * startScale / options.inSampleSize);
		    options.inTargetDensity = densityDpi;
			
			options.inJustDecodeBounds = false;
			
			Log.i(tag, String.format("byteToBitmap DisplayMetrics options.outWidth=%s, options.outHeight=%s",
					options.outWidth, options.outHeight));
			Log.i(tag, String.format("byteToBitmap DisplayMetrics x=%s, y=%s, options.inSampleSize=%s",
					x, y, options.inSampleSize));
			Log.i(tag, String.format("byteToBitmap DisplayMetrics xScale=%s, yScale=%s, startScale=%s",
					xScale, yScale, startScale));
			Log.i(tag, String.format("byteToBitmap DisplayMetrics options.inDensity=%s, options.inTargetDensity=%s",
					options.inDensity, options.inTargetDensity));
			
			decodeInputStream = new ByteArrayInputStream(data);
			SoftReference<Bitmap> softRef=new SoftReference<Bitmap>(BitmapFactory.decodeStream(decodeInputStream, null, options));  
			bitmap = softRef.get();  
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
			if(decodeInputStream != null){
				try {
					decodeInputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}

		if (bitmap != null) {
			Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s",
					bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}
	
	
	/**
	 * 在该宽度和长度以内根据原图的缩放比例缩放
	 * @param data
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap bytesToBitmap(byte[] data, final int width, final int height) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		InputStream decodeInputStream = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		try {
			inputStream = new ByteArrayInputStream(data);

			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);    
			Log.i(tag, String.format("calculateInSampleSize imageWidth=%s, imageHeight=%s",
					options.outWidth, options.outHeight));
		
			options.inJustDecodeBounds = false;
			// calculateInSampleSize leaves the default of 1 unless both ratios to the requested
			// size are above 1.
			options.inSampleSize = calculateInSampleSize(options, width, height);
			
			// RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of the ARGB_8888
			// loaders.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inInputShareable = true; 
			options.inPurgeable = true;

			decodeInputStream = new ByteArrayInputStream(data);
			SoftReference<Bitmap> softRef=new SoftReference<Bitmap>(BitmapFactory.decodeStream(decodeInputStream, null, options));  
			bitmap = softRef.get();  
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
			if(decodeInputStream != null){
				try {
					decodeInputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}

		if (bitmap != null) {
			Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s",
					bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}
	
	/**
	 * 将输入流转成byte数组
	 * 
	 * @param inputStream
	 * @return
	 */
	public static byte[] inputStream2Bytes(InputStream inputStream){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		try {
			// Reads in 2048-byte chunks until the end of the stream. After an IOException, the
			// bytes read so far are still returned, and this can be an empty array. The stream is
			// not closed here.
			while ((len = inputStream.read(buffer, 0, 2048)) != -1) {
				baos.write(buffer, 0, len);
				baos.flush();
			}
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * 根据文件路径读取Bitmap对象
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapFromPath(String filePath) {
		InputStream inputStream = null;
		InputStream decodeInputStream = null;
		Bitmap bitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		File file = new File (filePath);  
		
		try {
			inputStream = new FileInputStream(file);

			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			
			options.inJustDecodeBounds = false;
			// Uses a side limit of 800 and a budget of 2097152 pixels. For 4000x3000, lowerBound
			// is ceil(sqrt(12000000/2097152)) = ceil(2.39) = 3 and upperBound is min(5, 3) = 3.
			// The initial size of 3 then rounds up to 4.
			options.inSampleSize = computeSampleSize(options, 800, 2097152);
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inInputShareable = true; 
			options.inPurgeable = true;

			// The second stream is opened on the path string. Both streams are closed in finally.
			decodeInputStream = new FileInputStream(filePath);
			SoftReference<Bitmap> softRef=new SoftReference<Bitmap>(BitmapFactory.decodeStream(decodeInputStream, null, options));  
			bitmap = softRef.get();  
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
			if(decodeInputStream != null){
				try {
					decodeInputStream.close();
				} catch (IOException e) {
					Log.e(tag, e.getMessage(), e);
				}
			}
		}

		if (bitmap != null) {
			Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s",
					bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}
	
	/**
	 * 计算采样值
	 * 
	 * @param options
	 *            根据BitmapFactory.Options提供的信息计算采样值
	 * @param minSideLength
	 *            位图的最短边长的阈值
	 * @param maxNumOfPixels
	 *            位图的像素数
	 * @return 采样值
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Values up to 8 round up to a power of two (3 gives 4, 5 gives 8). Larger values round up
		// to a multiple of 8 (9 gives 16, 17 gives 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;// 左移一位，将roundedSize扩大1倍
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;// 如果initialSize大于8，向上取8的倍数
		}
		
		Log.d(tag, String.format("computeSampleSize inSampleSize=%s", roundedSize));
		
		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that brings the pixel count down to maxNumOfPixels.
	 * upperBound is the largest factor that keeps the shorter scaled side at least minSideLength.
	 * A value of -1 turns off either limit.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));// Math.sqrt为开平方计算，Math.ceil向上取整方法。
		
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));// Math.floor向下取整
		// When the two limits conflict, the pixel budget wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// Otherwise the side limit is returned whenever it is set. With both limits off, the
		// answer is 1.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * 从BitmapFactory计算出缩放比例，根据指定的长和宽默认值。
	 * 真实宽度或真实高度比指定的高度大，则开始缩放
	 * 
	 * @param options
	 * @param reqWidth 规定的长度默认值
	 * @param reqHeight 规定的宽度默认值
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (options == null) {
			return -1;
		}
		// 原图的尺寸
		final int imageWidth = options.outWidth;
		final int imageHeight = options.outHeight;
		
		Log.d(tag, String.format("calculateInSampleSize imageWidth=%s, imageHeight=%s", imageWidth, imageHeight));
		Log.d(tag, String.format("calculateInSampleSize reqWidth=%s, reqHeight=%s", reqWidth, reqHeight));
		
		if (imageWidth > reqHeight || imageHeight > reqHeight) {
			// For 2000x1500 against 500x500, x=4 and y=3, so inSampleSize is 4. If either ratio is
			// 1 or below, it stays 1.
			float x = imageWidth / (1.0f * reqWidth);
			float y = imageHeight / (1.0f * reqHeight);
			if (x >= y && y > 1) {
				inSampleSize = (int) x;
			} else if (y >= x && x > 1) {
				inSampleSize = (int) y;
			}
		}
		
		Log.d(tag, String.format("calculateInSampleSize inSampleSize=%s", inSampleSize));

		return inSampleSize;

	}
	
	/**
	 * 生成保存图片的文件路径
	 * 
	 * @param subdir 缓存目录下的子目录，为null时直接使用缓存目录
	 * @return
	 */
	public static String getSaveBitmapFileName(String subdir){
		File file = null;
		String folder = null;
		// 判断是否需要在根路径中生成子目录
		if (subdir != null) {
			// subdir is joined directly onto the cache directory string and given a trailing
			// slash.
			folder = FilePathUtil.getInstance().getWayCacheDir() + subdir + "/";
		} else {
			folder = FilePathUtil.getInstance().getWayCacheDir();
		}
		file = new File(folder);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories.
			file.mkdirs();
		}

		// The name is a local timestamp to the second plus a random number from 0 to 99999. Two
		// calls in the same second differ only in the random part.
		String user_head_name = "" + DateFormat.format("yyyyMMdd_hhmmss_",
				Calendar.getInstance(Locale.CHINA))
				+ (int) (Math.random() * 100000) + ".jpg";// 图片名字
		String filePath = file.getPath() + "/" + user_head_name;// 图片存放地址
		return filePath;
	}
	
	public static String saveBitmap(Bitmap bmp) {
		String filePath = getSaveBitmapFileName(null);
		// Returns the generated path only when the write reports success, otherwise null.
		boolean saved = saveBitmap(bmp, filePath);
		if (!saved) {
			return null;
		} else {
			return filePath;
		}
	}
	
	/**
	 * 把图片存到某个目录下面
	 * @param bmp
	 * @param wildman
	 * @return
	 */
	public static String saveBitmapToWildman(Bitmap bmp, String wildman) {
		boolean saved = false;
		String filePath = null;
		// A null wildman saves straight into the cache directory, the same as saveBitmap(Bitmap).
		if(wildman != null){
			filePath = getSaveBitmapFileName(wildman);
		}else{
			filePath = getSaveBitmapFileName(null);
		}

		saved = saveBitmap(bmp, filePath);
		if (!saved) {
			return null;
		} else {
			return filePath;
		}
	}
	
	public static boolean saveBitmap(Bitmap bmp, String filePath) {
		FileOutputStream out = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Writes only when external storage is mounted. Otherwise it returns false and does not
		// touch the file.
		if (sdCardExist) {
			DateFormat df = new DateFormat();
			try {
				out = new FileOutputStream(filePath);
				// Writes a quality-90 JPEG. True is returned once the file opens, whatever
				// compress returns.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);// 压缩图片
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} finally {
				// Flush before close pushes out buffered bytes. Errors here are printed and do not
				// change the result.
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// 打印相片路径
			Log.d("TAG", "相片路径" + filePath);
			return true;
		} else {
			Log.d(tag, "sd card unmount");
			return false;
		}
	}
	
	/**
	 * 保存方形的图片
	 * 
	 * @param bmp
	 * @param fileName 图片名字
	 * @param size 方形的大小，由于是正方形，所以只需传宽度或者高度就行了
	 * @return
	 */
	public static boolean saveThumbnail(Bitmap bmp, String fileName,final int size){
		// ratio and rectToRect are both called with size for width and height, in this order,
		// before the save.
		bmp = ImgUtils.ratio(bmp, size, size);
		bmp = ImgUtils.rectToRect(bmp, size, size);
		// fileName is used as the full path, because saveBitmap opens it directly. Only "_" and
		// the size are appended, with no extension.
		fileName = fileName + "_" + size;
		boolean result = BitmapUtil.saveBitmap(bmp, fileName);
		return result;
	}
}
