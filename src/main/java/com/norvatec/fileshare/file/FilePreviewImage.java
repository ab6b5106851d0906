/*
 * Produces small JPEG thumbnails for requested file paths, reusing any already cached in the
 * thumbnail folder named in preferences. When no cached thumbnail exists, the image is decoded at
 * reduced size, cropped to 160 by 160, compressed and returned at once. A background thread then
 * writes it to the cache for the next request.
 */
package com.norvatec.fileshare.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.ui.listeners.PreviewImgListener;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilePreviewImage implements PreviewImgListener{

	String thubnailLocation;

	public FilePreviewImage() {
		PreferenceUtil preferences = PreferenceUtil.getInstance();
		thubnailLocation = preferences.getThumbnailLocation();
		File thumbnailFolder = new File(thubnailLocation);
		if (!thumbnailFolder.exists()) {
			thumbnailFolder.mkdirs();
		}
	}

	@Override
	public byte[][] getPreviewImages(FilePreviewRequestData path) {

		return getThumbnail(path.getFilePath());

	}

	/**
	 * get thumbnail image
	 */
	private byte[][] getThumbnail(String[] path) {

		// There is one entry per requested path, in the same order as the request.
		byte[][] thumbnailBytes = new byte[path.length][];

		for (int i = 0; i < path.length; i++) {
			try {

				// Every slot starts as a one-byte array, so a null path, an undecodable file or an
				// exception still yields a non-null entry.
				thumbnailBytes[i] = new byte[1];

				if (path[i] != null) {
					File file = new File(path[i]);
					File fileThumbnail = new File(thubnailLocation
							+ FileUtils.thumbnailName(file));
					if (fileThumbnail.exists()) {
						thumbnailBytes[i] = FileUtils.toByteArray(fileThumbnail);
						
					} else {

						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the image dimensions, so the sample size can
						// be chosen before any pixels are allocated.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path[i], options);
						options.inSampleSize = CommonUtil
								.calculateInSampleSize(options, 160, 160);
						options.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapFactory.decodeFile(path[i],
								options);
						// This crops to exactly 160 by 160 and recycles the decoded bitmap; a
						// non-image file decodes to null, this returns null, and the placeholder
						// is kept.
						Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(
								bitmap, 160, 160,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

						if (bitmap1 != null) {
							
							// JPEG quality 10 keeps the byte count small at the cost of image
							// detail.
							thumbnailBytes[i] = FileUtils.toByteArrayAndCompress(bitmap1,10,Bitmap.CompressFormat.JPEG);
							saveForLaterUse(fileThumbnail, thumbnailBytes[i]);
							bitmap1.recycle();
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return thumbnailBytes;
	}

	/**
	 * save the thumbnail for faster loading later
	 */

	private void saveForLaterUse(final File file,final byte[] bytes) {

		// Each thumbnail gets its own thread for the disk write, so the caller has the bytes
		// without waiting; the returned entry and the written bytes are the same array.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Integer division rounds down, so 5000 bytes logs as 4kb.
					Console.log("the image size is "+bytes.length/1024 +"kb");
					// Only the thumbnail file's last name segment is appended to the folder path.
					File f = new File(thubnailLocation + file.getName());
					if (f.exists())
						f.delete();

					f.createNewFile();
					// write the bytes in file
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(bytes);

					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();

	}

}
