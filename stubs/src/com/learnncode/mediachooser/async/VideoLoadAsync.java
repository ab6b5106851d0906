/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** Makes a video file's thumbnail and shows it in the view. */
public class VideoLoadAsync extends MediaAsync<String, Void, Bitmap> {

	private final ImageView imageView;
	private final int width;

	public VideoLoadAsync(Context context, ImageView imageView, boolean isScrolling, int width, BaseAdapter adapter) {
		this.imageView = imageView;
		this.width = width;
	}

	@Override
	protected Bitmap doInBackground(String... paths) {
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(paths[0], MediaStore.Video.Thumbnails.MINI_KIND);
		return thumbnail == null || width <= 0 ? thumbnail : ThumbnailUtils.extractThumbnail(thumbnail, width, width);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
