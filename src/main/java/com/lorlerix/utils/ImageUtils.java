package com.lorlerix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class with some useful methods related with images
 */
public class ImageUtils {

	/**
	 * Calculate ratio bitmap ratio based on current and expected sizes expected from the bitmap
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return Ratio of shrinking
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		//Initialize ratio
		int ratio = 1;

		//Get bitmap sizes
		final int height = options.outHeight;
		final int width = options.outWidth;

		// Returns the largest power of two that keeps both sides at or above the requested size.
		// For example, 2000x1000 requested as 500x250 gives 2 (1000x500), because 4 would make the
		// height 250, which is not above the request.
		if (height > reqHeight || width > reqWidth) {
			//Calculate ratios
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			while ((heightRatio / ratio) > reqHeight && (widthRatio / ratio) > reqWidth) {
				ratio *= 2;
			}
		}
		return ratio;
	}

	/**
	 * Decode a resource bitmap downsampled according to the requested size
	 * @param res
	 * @param resId
	 * @param reqWidth
	 * @param reqHeight
	 * @return Sampled bitmap
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId,int reqWidth, int reqHeight) {
		//Configure first decoding for measuring image size
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This decode only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		//Decode with the calculated sample size
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be reset, or the second decode also returns no bitmap.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Saves a Bitmap as PNG
	 * @param bitmap
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		// A null file is only logged. Nothing is written.
		if (file == null){
			Log.w("com.lorlerix.utils.ImageUtils.log", 
					"Error creating media file, check storage permissions: ");
			return;
		} 
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.w("com.lorlerix.utils.ImageUtils.log",
					"File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.w("com.lorlerix.utils.ImageUtils.log", 
					"Error accessing file: " + e.getMessage());
		}finally {
			// Also closes the stream on the exception paths. Errors from close are swallowed.
			if(fos != null)
				try {
					fos.close();
				} catch (Throwable t) {}
		}
	}
}
