package com.brivanix.library.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.brivanix.library.common.a.GlobalState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 由于默认屏幕按density=1算的，所以，要屏幕分辨率过高的话，得*density
 */
public class SampledBitmapLoader {
	public static final int DEFAULT_WIDTH = 100;
	public static final int DEFAULT_HEIGHT = 100;
	private static float density = 0.0f;

	public static Bitmap decodeFile(String fname, int height, int width) {
		Bitmap bm = null;
		InputStream i = null;
		try {
			File file = new File(fname);
			i = new FileInputStream(file);
			bm = decodeStream(fname, i, height, width);
		} catch (Exception e) {

		} finally {
			try {
				if (i != null) {
					i.close();
				}
			} catch (IOException e) {

			}
		}
		return bm;
	}

	public static Bitmap decodeFile(String fname) {
		return decodeFile(fname, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	// Reads the bounds of the file first, then decodes the stream with an
	// inSampleSize computed from them. Returns null if external storage is
	// not mounted or the bounds cannot be read.
	public static Bitmap decodeStream(String fname, InputStream is,
			int height, int width) {
		// A density of zero means it has not been read yet. It is read once and then cached for
		// all later calls.
		if (density == 0.0f) {
			density = GlobalState.getContext().getResources()
					.getDisplayMetrics().density;
		}

		int minSideLength = (int) (height * density);
		// With height = width = 100 and density 2, this gives minSideLength 200 and maxNumOfPixels
		// 20000.
		int maxNumOfPixels = (int) (height * width * density);
		Bitmap b = null;
		try {
			String stage = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(stage) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(stage)) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 1;
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fname, o);

				// if not read the image, just get out of here
				if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
					return null;
				}

				// Calculate out what to set in the sampleSize value
				o.inSampleSize = calculateSampleSize(o, minSideLength, maxNumOfPixels);

				// decode the stream itself with the same options
				o.inJustDecodeBounds = false;
				o.inDither = false;
				// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				o.inPurgeable = true;
				o.inInputShareable = true;
				// The bounds pass above read fname, not this stream, so the stream is still unread
				// here and supplies the pixels.
				b = BitmapFactory.decodeStream(is, null, o);
			}

		} catch (Exception e) {

		} catch (OutOfMemoryError m) {
			Log.d("Quentin", "decode bitmap failed, outofmemory!");
		}
		return b;
	}

	// Rounds the raw sample size up to a power of 2 when it is at most 8,
	// otherwise up to a multiple of 8.
	public static int calculateSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeRawSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Example: a raw size of 5 becomes 8, 8 stays 8, and 25 becomes 32.
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	public static int computeRawSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Example: a 4000x3000 image with maxNumOfPixels 20000 gives ceil(sqrt(600)) = 25, and
		// lowerBound is min(20, 15) = 15, so 25 is returned. The larger of the two candidates
		// always wins.
		int initialSize = (int) Math.ceil(Math.sqrt(w * h
				/ maxNumOfPixels));
		int lowerBound = (int) Math.min(Math.floor(w
				/ minSideLength), Math.floor(h
				/ minSideLength));

		if (lowerBound >= initialSize) {
			return lowerBound;
		}

		return initialSize;
	}
}
