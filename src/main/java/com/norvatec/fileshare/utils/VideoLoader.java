/*
 * Loads a video thumbnail off the main thread and shows it in an ImageView. doInBackground builds
 * a small thumbnail from the video path and scales it to a square as wide as the view, then
 * onPostExecute sets it on the UI thread. Any exception or missing thumbnail yields null, which
 * leaves the view unchanged.
 */
package com.norvatec.fileshare.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.sb.platform.core.util.Console;

public class VideoLoader extends AsyncTask<Void, Void, Bitmap> {
    private String mImageKey;
    private ImageView mView;

    public VideoLoader(String imageKey, ImageView view)
    {
        mView = view;
        mImageKey = imageKey;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;

        try {
            // mImageKey is used as the video file path; when no thumbnail can be made, the null
            // result passes straight through.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(mImageKey,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            Console.log("m view width is "+mView.getWidth());
            // If the view has no width yet (0), the thumbnail is used unscaled.
            if(thumbnail != null)
            {
                // square thumbnail sized to the view's width
                if(mView.getWidth() > 0)
                    thumbnail = Bitmap.createScaledBitmap(thumbnail, mView.getWidth(), mView.getWidth(), false);
                bitmap = thumbnail;
            }

        } catch (Exception e) {
            if(e!=null)
                e.printStackTrace();

        }
        return bitmap;
    }

    @Override protected void onPostExecute(Bitmap result)
    {

        if(result!=null&&mView!=null)
        {
            mView.setImageBitmap(result);
        }
    }
}
