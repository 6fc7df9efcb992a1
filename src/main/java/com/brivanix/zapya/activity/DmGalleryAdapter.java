/*
 * Feeds a gallery from a list of image file paths: each getView decodes a size-limited thumbnail
 * for its position, falls back to a bundled placeholder drawable when decoding yields nothing, and
 * wraps the bitmap in a DmFlowImageView that fills the cell. The last bitmap and view built are
 * kept in fields, and getAllBitmaps and getItem return them. createImageThumbnail reads image
 * bounds first, then picks a sample size with computeSampleSize so the full-size image is never
 * decoded.
 */
package com.brivanix.zapya.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.DmFlowImageView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

class DmGalleryAdapter extends BaseAdapter {
	private ArrayList pathList;
	private Context ctx;
	private DmFlowImageView iv;
	/**
	 * Bitmap decoded by the latest getView call.
	 */
	private Bitmap pic;
	/**
	 * Screen density; createImageThumbnail scales its sizes by density / 1.5, so they equal the
	 * constants below at density 1.5.
	 */
	private float desity;

	public DmGalleryAdapter(Context ctx, ArrayList imageIds) {
		this.pathList = imageIds;
		this.ctx = ctx;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		desity = dm.density;
	}

	@Override
	public int getCount() {
		return pathList.size();
	}

	@Override
	public DmFlowImageView getItem(int position) {
		return iv;
	}

	public Bitmap getAllBitmaps() {
		return pic;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Compares the last four characters case-insensitively with ".png"; a path shorter than four
	 * characters makes substring throw.
	 */
	public boolean isPng(int position) {
		String extension = ((String) pathList.get(position)).substring(((String) pathList
				.get(position)).length() - 4);
		if (extension.equalsIgnoreCase(".png")) {
			return true;
		} else {
			return false;
		}
	}

	private static final int MAX_NUM_PIXELS_THUMBNAIL = 1280 * 1280;
	private static final int MAX_NUM_PIXELS_MICRO_THUMBNAIL = 1024 * 1024;
	public static final int TARGET_SIZE_MINI_THUMBNAIL = 1280;
	private static final int TARGET_SIZE_MICRO_THUMBNAIL = 1024;

	/**
	 * Rounds the initial sample size up to a power of two when it is at most 8, otherwise up to a
	 * multiple of 8. Examples: 3 gives 4, 8 stays 8, 9 gives 16, 17 gives 24.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			// smallest power of two not below the initial size
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Takes the larger of two bounds: the smallest factor keeping w*h under maxNumOfPixels, and
	 * the largest keeping both sides at least minSideLength. Example: 4000x3000 with 1024 and
	 * 1048576 gives lower ceil(3.38) = 4, upper min(3, 2) = 2, so 4; a 500x400 image gives lower
	 * 1, upper 0, so 1.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));

		int upperBound = (int) Math
				.min(Math.floor(w / minSideLength), Math
						.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		return upperBound;
	}

	/**
	 * Returns null when storage is not mounted, when the bounds cannot be read, or on any
	 * exception or OutOfMemoryError. Example: at density 3.0 a micro thumbnail targets 2048 per
	 * side and 2097152 pixels.
	 */
	public Bitmap createImageThumbnail(String filePath, boolean isMicroThumbnail) {
		int targetSize = (int) (isMicroThumbnail ? TARGET_SIZE_MICRO_THUMBNAIL
				* desity / 1.5 : TARGET_SIZE_MINI_THUMBNAIL * desity / 1.5);

		FileInputStream is = null;
		try {

			int maxNumOfPixels = (int) ((isMicroThumbnail
					? MAX_NUM_PIXELS_MICRO_THUMBNAIL
					: MAX_NUM_PIXELS_THUMBNAIL) * desity / 1.5);
			Bitmap bitmap = null;

			String status = Environment.getExternalStorageState();
			// Reads the file only when external storage is mounted, read-only or not; otherwise
			// control reaches the final return null.
			if (status.equals(Environment.MEDIA_MOUNTED)
					|| status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				is = new FileInputStream(filePath);

				FileDescriptor fd = is.getFD();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				// First pass fills only outWidth and outHeight, without allocating pixels; the
				// same descriptor is decoded again below.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);

				// A dimension of -1 means the header could not be decoded.
				if (options.mCancel || options.outWidth == -1
						|| options.outHeight == -1) {
					return null;
				}

				options.inSampleSize = computeSampleSize(options, targetSize,
						maxNumOfPixels);
				options.inJustDecodeBounds = false;

				options.inDither = false;
				// RGB_565 stores two bytes per pixel, half of ARGB_8888, and keeps no alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);

				// Non-micro thumbnails are either replaced by the placeholder when decoding failed
				// or cropped to a 4:3 box.
				if (!isMicroThumbnail) {

					if (bitmap == null) {
						bitmap = ((BitmapDrawable) ctx.getResources()
								.getDrawable(R.drawable.zapya_data_photo))
								.getBitmap();
					} else {
						if (bitmap == null) {
							return null;
						}

						// Example at density 2.0: targetSize is 1706, width 1706 * 2 / 1.5 = 2274,
						// height 1705; OPTIONS_RECYCLE_INPUT frees the decoded bitmap once
						// cropped.
						int width = (int) (targetSize * desity / 1.5);
						int height = (int) (width * 0.75);
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, width,
								height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}
				}
				return bitmap;
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError oom) {
		} finally {

			// Runs on every path, including the early null returns, so the stream is closed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a single path, every position shows that one image.
		if (pathList.size() == 1) {
			String url = (String) pathList.get(0);
			try {
				// A new thumbnail and view are built on every call; a null thumbnail is replaced
				// by the placeholder decoded from resources.
				pic = createImageThumbnail(url, true);
				if (pic == null) {
					int resId = R.drawable.zapya_data_photo;
					pic = BitmapFactory.decodeResource(ctx.getResources(),
							resId);
				}
				iv = new DmFlowImageView(ctx, pic.getWidth(), pic.getHeight());
				iv.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				iv.setImageBitmap(pic);
			} catch (Exception e) {
				// On failure the trace is printed and the view left in iv by an earlier call,
				// possibly null, is returned.
				e.printStackTrace();
			}
		} else {
			String url = (String) pathList.get(position);
			String str = "get view ()" + (String) pathList.get(position);
			try {
				pic = createImageThumbnail(url, true);
				if (pic == null) {
					int resId = R.drawable.zapya_data_photo;
					pic = BitmapFactory.decodeResource(ctx.getResources(),
							resId);
				}
				iv = new DmFlowImageView(ctx, pic.getWidth(), pic.getHeight());
				iv.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT));
				iv.setImageBitmap(pic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return iv;
	}
}
