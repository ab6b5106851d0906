package com.sb.platform.common;

/**
 * The kinds of shared entries, and the word that names a file's kind in the timeline.
 */
public class MimeTypes {

	public static final String TYPE_FOLDER = "folder";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_VEDIO = "video";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_DOCUMENT = "file";

	/** By the file name's extension, case-insensitive; anything else is a document. */
	public static String getFileTypeString(String fileName) {
		String name = fileName.toLowerCase();
		if (name.matches(".+\\.(gif|jpe?g|png|bmp|webp|tiff?|svg|ico)")) {
			return TYPE_IMAGE;
		} else if (name.matches(".+\\.(mp4|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|avi|ogv|vob|mts)")) {
			return TYPE_VEDIO;
		} else if (name.matches(".+\\.(mp[23]|wav|aiff|m4a|ogg|flac|mid|amr|aac|wma)")) {
			return TYPE_AUDIO;
		}
		return TYPE_DOCUMENT;
	}
}
