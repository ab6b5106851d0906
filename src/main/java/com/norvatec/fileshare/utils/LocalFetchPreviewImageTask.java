/*
 * Builds a small preview bitmap for a local file off the UI thread and shows it in an ImageView.
 * The file path is the first execute argument. A stored thumbnail is decoded if one exists,
 * otherwise the file itself. If no bitmap results, the default icon resource is shown instead.
 */
package com.norvatec.fileshare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

public class LocalFetchPreviewImageTask extends AsyncTask<String, Void, Bitmap>{
	
	public ImageView imageView;
	public int defaultIcon;
	
	public LocalFetchPreviewImageTask(ImageView imageView, int icon)
	{
		this.imageView = imageView;
		this.defaultIcon = icon;
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	@Override
	protected Bitmap doInBackground(String... params) 
	{
		String filePath = params[0].toString();
		
		PreferenceUtil preferences = PreferenceUtil.getInstance();
		String thubnailLocation = preferences.getThumbnailLocation();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of each dimension, so a 4000x3000 image comes back as 1000x750.
		options.inSampleSize = 4;
		File file = new File(filePath);
		// The name from FileUtils.thumbnailName is appended directly to the location string, so
		// the location must end with a path separator.
		File fileThumbnail = new File(thubnailLocation+FileUtils.thumbnailName(file));
		Bitmap thumbImage =null;
		// Prefer a stored thumbnail, otherwise scale the file itself down
		if(fileThumbnail.exists())
		{
			thumbImage = BitmapFactory.decodeFile(fileThumbnail.getPath(), options);	
		}
		else
		{
			thumbImage = BitmapFactory.decodeFile(filePath, options);
			// Centre-crops and scales to 80x80; if decodeFile returned null, as for a non-image
			// file, null reaches onPostExecute and the default icon is used.
			thumbImage = ThumbnailUtils.extractThumbnail(thumbImage, 80, 80);
		}
		
		return thumbImage;
	}

	@Override
	protected void onPostExecute(Bitmap result) 
	{
		super.onPostExecute(result);
		if(imageView != null)
		{		
			if(result != null){
				imageView.setImageBitmap(result);
			}else{
				imageView.setImageResource(defaultIcon);
			}
		}
	}
}
