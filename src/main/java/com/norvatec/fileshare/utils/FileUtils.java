package com.norvatec.fileshare.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvatec.fileshare.R;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.sb.platform.common.MimeTypes;

/**
 * File typing, sizes and bytes, and two maps shared by the screens, keyed by peer id: which
 * contacts have new files, and how much each one shares.
 */
public class FileUtils {

	public static final Map<String, Boolean> NEW_FILES = new ConcurrentHashMap<String, Boolean>();
	public static final Map<String, Long> HM_FILESHAREDSize = new ConcurrentHashMap<String, Long>();

	/** Every file under folder, in sub-folders too; no folders. */
	public static List<File> getAllFilesInFolderRecursive(File folder) {
		List<File> files = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					files.addAll(getAllFilesInFolderRecursive(child));
				} else {
					files.add(child);
				}
			}
		}
		return files;
	}

	public static long getDeviceSize(Context context, String peerId, int deviceId) {
		return new OnlineUsersData(context).getDeviceSize(peerId, deviceId);
	}

	/** The icon of a file's type. */
	public static int getFileIcon(String fileName) {
		String type = getFileTypeString(fileName);
		if (MimeTypes.TYPE_IMAGE.equals(type)) {
			return R.drawable.file_image;
		} else if (MimeTypes.TYPE_VEDIO.equals(type)) {
			return R.drawable.video;
		} else if (MimeTypes.TYPE_AUDIO.equals(type)) {
			return R.drawable.audio;
		}
		return R.drawable.file;
	}

	public static String getFileTypeString(String fileName) {
		return MimeTypes.getFileTypeString(fileName);
	}

	/** The tab of a contact's files that shows this file: 0 gallery, 1 audio, 2 video, 3 documents. */
	public static int getTabNumber(String fileName) {
		String type = getFileTypeString(fileName);
		if (MimeTypes.TYPE_IMAGE.equals(type)) {
			return 0;
		} else if (MimeTypes.TYPE_AUDIO.equals(type)) {
			return 1;
		} else if (MimeTypes.TYPE_VEDIO.equals(type)) {
			return 2;
		}
		return 3;
	}

	/** The name of a file's cached thumbnail: its full path's hash, then its name, so same-named files keep their own. */
	public static String thumbnailName(File file) {
		return Integer.toHexString(file.getAbsolutePath().hashCode()) + "_" + file.getName();
	}

	/** si: units of 1000 (kB, MB …), else of 1024 (KiB, MiB …); for example 1536 bytes, not si, is "1.5 KiB". */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
	}

	/** Fills HM_FILESHAREDSize from the devices stored for each contact. */
	public static void populateHmFileSharedSize(Context context) {
		HM_FILESHAREDSize.putAll(new OnlineUsersData(context).getAllUserShareSize());
	}

	public static byte[] toByteArray(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The bitmap compressed in that format and quality, or null when there is no bitmap. */
	public static byte[] toByteArrayAndCompress(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, quality, out);
		return out.toByteArray();
	}
}
