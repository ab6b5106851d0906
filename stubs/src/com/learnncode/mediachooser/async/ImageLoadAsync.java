/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Decodes an image file scaled down to about the given size and shows it in the view. */
public class ImageLoadAsync extends MediaAsync<String, Void, Bitmap> {

	private final ImageView imageView;
	private final int size;

	public ImageLoadAsync(Context context, ImageView imageView, int size) {
		this.imageView = imageView;
		this.size = size;
	}

	@Override
	protected Bitmap doInBackground(String... paths) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(paths[0], options);
		int sample = 1;
		while (size > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(paths[0], options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
