/*
 * Wraps an ImageView as a PreviewContainer that first shows a default drawable and later a
 * thumbnail from a file or a byte array. Decoded bitmaps go into the activity's cache, keyed by
 * file path or by the default resource id as text. Repeated loads therefore skip decoding. Byte
 * arrays are decoded twice: once for their bounds only, then downsampled to the view's current
 * size.
 */
package com.norvatec.fileshare.fragments.contactshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.sb.platform.common.preview.PreviewContainer;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.FileUtils;

import java.io.File;

public class ThumbnailImageView implements PreviewContainer {

    private ImageView imagView;
    /**
     * Changed only through setLoaded(); nothing in this class reads it.
     */
    private boolean isLoaded = false;
    int defaultImgResource;
    private ContactFolderShareTabActivity activity;

    public ThumbnailImageView(ContactFolderShareTabActivity activity, ImageView imagView, int defaultImgResource) {
        this.imagView = imagView;
        this.activity = activity;
        this.defaultImgResource = defaultImgResource;
        // The default image is shown at once, so the activity's cache must already exist.
        loadDefault();
    }

    public ThumbnailImageView(ContactFolderShareTabActivity activity, int defaultImgResource) {
        this(activity, new ImageView(activity), defaultImgResource);
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public ImageView getImagView() {
        return imagView;
    }

    public void setImageResource(int defaultImgResource) {
        imagView.setImageResource(defaultImgResource);
    }

    @Override
    public void loadImage(File file) {
        // On a cache miss the file is read and decoded. Any read or decode error is printed, and
        // the image already shown stays.
        Bitmap decodeFile = (Bitmap) activity.getCache().get(file.getPath());

        if (decodeFile != null) {
            imagView.setImageBitmap(decodeFile);
        } else {
            try {
                loadImage(FileUtils.toByteArray(file), file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void loadImage(byte[] image, String key) {
        if (image != null && key != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image, 0, image.length, options);
            // The sample size comes from the view's current width and height, which are 0 until
            // the view has been laid out.
            options.inSampleSize = CommonUtil.calculateInSampleSize(options, imagView.getWidth(), imagView.getHeight());
            options.inJustDecodeBounds = false;

            Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length, options);

            if (bm != null) {
                imagView.setImageBitmap(bm);
                if (activity != null && activity.getCache() != null) {
                    activity.getCache().put(key, bm);
                }
            }
        }
    }


    public void loadDefault() {
        // The cache key is the resource id written in decimal.
        Bitmap bm = (Bitmap) activity.getCache().get(new StringBuilder().append(defaultImgResource).toString());
        if (bm == null) {
            bm = BitmapFactory.decodeResource(activity.getResources(), defaultImgResource);
        }
        if (bm != null && activity != null) {
            imagView.setImageBitmap(bm);
            activity.getCache().put(new StringBuilder().append(defaultImgResource).toString(), bm);
        }
    }

}
