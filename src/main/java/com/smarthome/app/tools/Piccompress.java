/*
 * Decodes an image file in two passes. The first reads only its size; the second decodes at a
 * power-of-two sample size chosen so that the bitmap fits 480x800.
 */
package com.smarthome.app.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Loads a reduced copy of an image file for icons and thumbnails. The file itself is never
 * changed.
 */
public class Piccompress {
	/** The decoded bitmap is at most about this size. */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	public Piccompress() {
	}

	/**
	 * Returns the down-sampled bitmap, or null when the file is missing or cannot be decoded.
	 */
	public Bitmap getimage(String srcPath) {
		if (srcPath == null || !new File(srcPath).isFile())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		// When the bounds pass cannot read the file, both values are -1, the loop does not run and
		// the full decode returns null.
		int w = options.outWidth;
		int h = options.outHeight;
		int sampleSize = 1;
		// Halve until the image fits, e.g. 1920x1080 becomes 480x270 with inSampleSize 4.
		while (w / sampleSize > MAX_WIDTH || h / sampleSize > MAX_HEIGHT) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}
