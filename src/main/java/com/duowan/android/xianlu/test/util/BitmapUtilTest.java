/*
 * Decodes images from a file path or a byte array, encodes bitmaps as PNG bytes or files, and
 * shrinks, scales or rotates bitmaps with a Matrix. Each decoder makes two passes over the data: a
 * bounds-only pass fills outWidth/outHeight in a shared Options object, then a second pass over a
 * freshly opened stream decodes pixels using the options set in between. The sample-size helpers
 * turn those bounds into an inSampleSize value, and bytesToBitmap(data, activity) also sets
 * density scaling from the screen size. Errors in the decoders and writers are logged and
 * swallowed, so callers get null or no file rather than an exception.
 */
package com.duowan.android.xianlu.test.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import com.duowan.android.xianlu.biz.way.utils.ImgUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapUtilTest {

	/**
	 * TAG and tag hold the same simple class name; the save methods and compressPng log with TAG,
	 * while the test and decoding methods use tag.
	 */
	private static final String TAG = BitmapUtilTest.class.getSimpleName();
	private final static String tag = BitmapUtilTest.class.getSimpleName();

	/**
	 * Any exception, including one from dereferencing bm, is caught and logged, so this never
	 * throws to its caller.
	 */
	public static void testCopyCameraImage() {
		try {
			String imgFilePath = "/storage/emulated/0/DCIM/Camera/IMG_20150811_144946.jpg";
			Bitmap bm = ImgUtils.getBitmap(imgFilePath);
			Log.i(tag, String.format("imgFilePath=%s, bm.getWidth()=%s, bm.getHeight=%s", imgFilePath, bm.getWidth(), bm.getHeight()));

			String destJpegName = "/storage/emulated/0/DCIM/Camera/IMG_20150811_144946-cp.jpg";
			saveBitmap(bm, destJpegName, 90);
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}
	/**
	 * Writes the bytes to the file exactly as given, with no decoding or re-encoding; null bytes
	 * make the method return without logging or creating a file.
	 */
	public static void saveBytesAsImage(byte[] bytes, String jpegName) {
		if (bytes != null) {
			Log.i(TAG, "saveBytesAsImage:jpegName = " + jpegName);
			FileOutputStream fileOutStream = null;
			BufferedOutputStream bufOutStream = null;
			try {
				fileOutStream = new FileOutputStream(jpegName);
				bufOutStream = new BufferedOutputStream(fileOutStream);
				bufOutStream.write(bytes, 0, bytes.length);
				bufOutStream.flush();
				Log.i(TAG, "saveBytesAsImage成功");
			} catch (IOException e) {
				Log.e(TAG, "saveBytesAsImage:失败");
				Log.e(TAG, e.getMessage(), e);
			} finally {
				try {
					// Closing the buffered stream also closes the file stream beneath it, so the
					// second close acts on a stream that is already closed.
					if (bufOutStream != null) {
						bufOutStream.close();
					}
					if (fileOutStream != null) {
						fileOutStream.close();
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * The output is always PNG whatever the file extension, and because PNG is lossless the
	 * quality argument does not change the written bytes.
	 */
	public static void saveBitmap(Bitmap bitmap, String jpegName, int quality) {
		Log.i(TAG, "saveBitmap:jpegName = " + jpegName);
		FileOutputStream fileOutStream = null;
		BufferedOutputStream bufOutStream = null;
		try {
			fileOutStream = new FileOutputStream(jpegName);
			bufOutStream = new BufferedOutputStream(fileOutStream);
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, bufOutStream);
			bufOutStream.flush();
			Log.i(TAG, "saveBitmap成功");
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap:失败");
			Log.e(TAG, e.getMessage(), e);
		} finally {
			try {
				if (bufOutStream != null) {
					bufOutStream.close();
				}
				if (fileOutStream != null) {
					fileOutStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

    public static Bitmap getBitmapFromPath(String path) {
		int inSampleSize;
        Bitmap bitmap = null;
        InputStream resetStream = null;
        InputStream fs_tmp = null;
        InputStream is;
        BitmapFactory.Options opt = new BitmapFactory.Options();

        try {
            File file = new File(path);
            fs_tmp = new FileInputStream(file);
            is = fs_tmp;
            // first pass only reads the bounds
            opt.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            opt.inJustDecodeBounds = false;
            // A fixed sample size of 2 halves each dimension, so a 4000x3000 file decodes to about
            // 2000x1500.
            inSampleSize = 2;
            opt.inSampleSize = inSampleSize;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inInputShareable = true;
            opt.inPurgeable = true;
            resetStream = new FileInputStream(path);
            SoftReference<Bitmap> weakBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(resetStream, null, opt));
            // The result is taken straight out of the SoftReference; if decoding fails, bitmap
            // stays null and null is returned.
            bitmap = weakBitmap.get();
        } catch (Exception e) {
            com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
        } finally {
            if (fs_tmp != null) {
                try {
                    fs_tmp.close();
                } catch (IOException e) {
                    com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
                }
            }
            if (resetStream != null) {
                try {
                    resetStream.close();
                } catch (IOException e) {
                    com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
                }
            }
        }
        if (bitmap != null) {
            com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s", bitmap.getWidth(), bitmap.getHeight()));
        }
        return bitmap;
    }

    /**
	 * 获取使用options载入图像的缩略图时最合适的样本大小.
	 * 
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int mCompressWidth, int mCompressHeight) {

		// mCompressWidth is passed as the minimum side length and mCompressHeight as the
		// pixel-count limit, and -1 disables either bound.
		int initialSize = computeInitialSampleSize(options, mCompressWidth,
				mCompressHeight);

		int roundedSize;
		// Values up to 8 round up to a power of two (5 becomes 8), and larger values round up to a
		// multiple of 8 (11 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		com.duowan.android.xianlu.util.log.Log.d(tag, String.format("computeSampleSize inSampleSize=%s", roundedSize));
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		
		// lowerBound is the smallest factor that keeps w*h/factor² within maxNumOfPixels, for
		// example 4000x3000 with a limit of 1,000,000 gives ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// upperBound is the largest factor that keeps both sides at least minSideLength, for
		// example 4000x3000 with 1000 gives min(4, 3) = 3.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		// With both limits set in that example, upperBound 3 is below lowerBound 4, so the pixel
		// limit wins and 4 is returned; with only minSideLength 1000 set, 3 is returned.
		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			} else if (minSideLength != -1) {
				return upperBound;
			}
		}

		return lowerBound;
	}

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    	// A null Options returns -1, which callers must not pass on as a sample size.
    	if (options == null) {
    		return -1;
    	}
    	
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int inSampleSize;
        
        com.duowan.android.xianlu.util.log.Log.d(tag, String.format("calculateInSampleSize imageWidth=%s, imageHeight=%s", imageWidth, imageHeight));
        com.duowan.android.xianlu.util.log.Log.d(tag, String.format("calculateInSampleSize reqWidth=%s, reqHeight=%s", reqWidth, reqHeight));
        
        // 如果宽或高比目标值大
        if (imageWidth > reqHeight || imageHeight > reqHeight) {
            float widthScale = imageWidth / (reqWidth * 1.0f);
            float heightScale = imageHeight / (reqHeight * 1.0f);
            // The result is the smaller scale truncated to an int, not a power of two, for example
            // 4000x3000 against 1920x1080 gives widthScale 2.08, heightScale 2.78 and a result of
            // 2; any scale of 1 or less gives 1.
            if (widthScale >= heightScale && heightScale > 1.0f) {
                // 按宽度计算缩放比例
                inSampleSize = (int) (widthScale);
            } else if (heightScale >= widthScale && widthScale > 1.0f) {
                // 按高度计算缩放比例
                inSampleSize = (int) (heightScale);
            } else {
                inSampleSize = 1;
            }
        } else {
            inSampleSize = 1;
        }
        com.duowan.android.xianlu.util.log.Log.d(tag, String.format("calculateInSampleSize inSampleSize=%s", inSampleSize));
        return inSampleSize;
    }

	/**
	 * Bitmap to byte[].
	 *
	 * @param bm bitmap
	 * @return PNG encoded bytes
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG ignores the quality value of 100, so these bytes are a lossless encoding of bm.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap bytesToBitmap(byte[] data) {
		Bitmap bitmap = null;
		InputStream resetStream = null;
		InputStream inputStream = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		try {
			inputStream = new ByteArrayInputStream(data);
			// first pass only reads the bounds
			options.inJustDecodeBounds = true;
			// This pass only fills options.outWidth and outHeight, and it consumes inputStream,
			// which is why resetStream is created for the real decode.
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inInputShareable = true;
			options.inPurgeable = true;
			resetStream = new ByteArrayInputStream(data);
			SoftReference<Bitmap> weakBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(resetStream, null, options));
			bitmap = weakBitmap.get();
		} catch (Exception e) {
			com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
				}
			}
			if (resetStream != null) {
				try {
					resetStream.close();
				} catch (IOException e) {
					com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
				}
			}
		}
		if (bitmap != null) {
			com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s", bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}

	/**
	 * Same two-pass decode as the single-argument overload, but it also sets inSampleSize and
	 * density scaling from the activity's display size.
	 */
	public static Bitmap bytesToBitmap(byte[] data, Activity activity) {
		int inSampleSize;
		Bitmap bitmap = null;
		InputStream resetStream = null;
		InputStream inputStream = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		try {
			inputStream = new ByteArrayInputStream(data);
			// first pass only reads the bounds
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        	
        	// 设置缩放
            int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int x = dm.widthPixels;
			int y = dm.heightPixels;
            // Screen height is passed as reqWidth and screen width as reqHeight, and the same swap
            // is used for x4Scale and y4Scale below.
            inSampleSize = calculateInSampleSize(options, y, x);
            options.inSampleSize = inSampleSize;

			// Ratios use the full, unsampled bounds, for example 4000x3000 against y = 1920 and x
			// = 1080 gives 2.08 and 2.78, so rateScale is 2.78.
			double x4Scale = (double) options.outWidth / y;
			double y4Scale = (double) options.outHeight / x;
			// 根据缩放比率来设定图片
			double rateScale;
			// 选择较大的比率
			if (x4Scale > y4Scale) {
				rateScale = x4Scale;
			} else {
				rateScale = y4Scale;
			}

			// 设置是否按比率缩放
			options.inScaled = true;
			// With inScaled set, the decoder scales by inTargetDensity/inDensity after sampling,
			// for example 480 / 1334 ≈ 0.36 on a 480 dpi screen; a rateScale below 1 makes
			// inDensity smaller than densityDpi and enlarges the image instead.
			options.inDensity = (int) (densityDpi * rateScale);
			options.inTargetDensity = densityDpi;
			options.inJustDecodeBounds = false;

			com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap DisplayMetrics options.outWidth=%s, options.outHeight=%s", options.outWidth, options.outHeight));
			com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap DisplayMetrics x=%s, y=%s, options.inSampleSize=%s", x, y, options.inSampleSize));
			com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap DisplayMetrics xScale=%s, yScale=%s, startScale=%s", x4Scale, y4Scale, rateScale));
			com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap DisplayMetrics options.inDensity=%s, options.inTargetDensity=%s", options.inDensity, options.inTargetDensity));
			
			resetStream = new ByteArrayInputStream(data);
			SoftReference<Bitmap> weakBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(resetStream, null, options));
			bitmap = weakBitmap.get();
		} catch (Exception e) {
			com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
				}
			}
			if (resetStream != null) {
				try {
					resetStream.close();
				} catch (IOException e) {
					com.duowan.android.xianlu.util.log.Log.e(tag, e.getMessage(), e);
				}
			}
		}
		if (bitmap != null) {
			com.duowan.android.xianlu.util.log.Log.i(tag, String.format("byteToBitmap bitmap.getWidth()=%s, bitmap.getHeight()=%s", bitmap.getWidth(), bitmap.getHeight()));
		}
		return bitmap;
	}

	/**
	 * 压缩图片
	 *
	 * @return the scaled bitmap, or bitmap itself when it is within the limit
	 */
	public static Bitmap compressPng(Bitmap bitmap, double maxKbLimit) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Integer division runs before the conversion to double, so the size is truncated to whole
		// kilobytes and anything under 1024 bytes counts as 0.
		double mid = baos.toByteArray().length / 1024;

		double i = mid / maxKbLimit;
		Log.i(TAG, "compressPng, mid=" + mid + ", i= " + i);
		if (i > 1.0d) {
			//同比例压缩
			double currentWidth = bitmap.getWidth() / Math.sqrt(i);
			double currentHeight = bitmap.getHeight() / Math.sqrt(i);
			return scale(bitmap, currentWidth, currentHeight);
		}
		return bitmap;
	}

	/**
	 * 缩放图片到指定宽高
	 *
	 * @param   origin 原图
	 * @return  new Bitmap 缩放过的图
	 */
	public static Bitmap scale(Bitmap origin, double newWidth, double newHeight) {
		float origWidth = origin.getWidth();
		float origHeight = origin.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors let the aspect ratio change when newWidth/newHeight differ from
		// the original proportions; with filter true the result is bilinear-filtered.
		matrix.postScale((float)newWidth / origWidth, (float)newHeight / origHeight);
		Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, (int)origWidth, (int)origHeight, matrix, true);
		return newBitmap;
	}

	public static Bitmap rotate(Bitmap origin, int alpha) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		// Rotation is in degrees about the origin, and createBitmap sizes the result to the
		// rotated bounds, so 90 degrees swaps width and height and other angles give a larger box.
		matrix.postRotate(alpha);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
		return newBM;
	}
}
