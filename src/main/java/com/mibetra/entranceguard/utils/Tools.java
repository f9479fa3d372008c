/*
 * Rotates the image stored at a path by 90 degrees and overwrites that same file with the result
 * encoded as JPEG at quality 80.
 */
package com.mibetra.entranceguard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Tools {
	/**
	 * 通过Matrix来旋转图片
	 *
	 * @param selectPath            原图的路径
	 */

	public static void rotateImage(String selectPath) {
			Bitmap bmpOrg; // 拿到decodefile
			bmpOrg = BitmapFactory.decodeFile(selectPath);
			int width = bmpOrg.getWidth();
			int height = bmpOrg.getHeight();
			/**
			 * 需要旋转90度
			 */
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			try {
				// createBitmap applies the matrix to the full source rectangle with filtering on,
				// so the rotated bitmap has width and height swapped.
				Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width,
						height, matrix, true); // 产生resize
				File file = new File(selectPath);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					if (resizeBitmap == null) {
						return;
					}
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
							outputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (outputStream != null) {
						// An IOException from close is caught by the outer catch (Exception), as
						// is an OutOfMemoryError from creating the rotated bitmap; both end the
						// method silently.
						outputStream.close();
					}
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
	}
}
