/*
 * Shows a list of DirectoryNode entries as rows with a name and an icon, and the sharedbyme flag
 * given at construction picks how each icon is found. For entries shared by the user, images load
 * from the local file through Picasso, APK icons come from PackageManager, and other files and
 * folders get static drawables. For entries shared to the user, an image thumbnail is read from a
 * cache file built from the thumbnail location, the contact name and the entry name's hash. When
 * the contact is unknown or that file is missing, the thumbnail is requested through an
 * AndroidPreviewHandler that delivers it to a HomeThumbnailImageView. Each bind resets the image
 * view to 60dp before image entries enlarge it.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.preview.PreviewContainer;
import com.sb.platform.common.preview.PreviewImageRequestHandler;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.preview.AndroidPreviewHandler;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class TimelineImageAdapter extends BaseAdapter {

    private Context context;
    private final ArrayList<DirectoryNode> expandViewDatalist;
    private PackageManager pm;
    private boolean sharedbyme;
    private PreviewImageRequestHandler previewHandler;
    private PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
    private SBContactInfo contactInfo;

    /**
     * The context is cast to Activity for the preview handler, so passing any other Context throws
     * ClassCastException. The peer id drives both the preview handler and the contact lookup.
     */
    public TimelineImageAdapter(Context context, ArrayList<DirectoryNode> expandViewDatalist, PackageManager pm, boolean sharedbyme, String peerid) {

        this.context = context;
        this.expandViewDatalist = expandViewDatalist;
        this.pm = pm;
        this.sharedbyme = sharedbyme;
        previewHandler = new AndroidPreviewHandler((Activity) context, peerid, preferenceUtil.getThumbnailLocation());
        // If no contact is found this stays null; the cache path is then never built, and every
        // image entry is fetched through previewHandler.
        contactInfo = LocalPeerManager.getInstance().getContactInfo(peerid);
    }

    private ViewHolder holder = null;

    private static class ViewHolder {
        public TextView itemtxt;
        public ImageView itemimage;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_expandable_listitem, null);
            holder = new ViewHolder();

            holder.itemtxt = (TextView) convertView.findViewById(R.id.grid_item_label);
            holder.itemimage = (ImageView) convertView.findViewById(R.id.grid_item_image);
            // 60dp is set whenever a row is inflated or reused; image entries resize the view to
            // 80dp or 90dp below.
            holder.itemimage.getLayoutParams().height = convertDPToPixel(60);
            holder.itemimage.getLayoutParams().width = convertDPToPixel(60);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Without this reset, a recycled row that last showed an image entry would keep its
            // 80dp or 90dp size for a non-image entry.
            holder.itemimage.getLayoutParams().height = convertDPToPixel(60);
            holder.itemimage.getLayoutParams().width = convertDPToPixel(60);
        }

        DirectoryNode dn = expandViewDatalist.get(position);

        holder.itemtxt.setText(dn.getName());

        if (sharedbyme) {
            processFileIconsSharedByMe(dn, holder.itemimage);
        } else {
            processFileIconsSharedToMe(dn, holder.itemimage);
        }

        return convertView;
    }


    /**
     * Multiplies by the screen density and truncates toward zero. For example, 60dp at density 1.5
     * gives 90 px, and at density 2.625 gives 157.5, stored as 157.
     */
    public int convertDPToPixel(int dp) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) (dp * (metrics.density));

        return px;
    }

    public void processFileIconsSharedByMe(DirectoryNode dn, ImageView imageView) {
        String filepath = dn.getPath();
        // Any pending Picasso load for this view is cancelled first, so a slow load started for
        // the row's previous entry cannot overwrite the icon set below.
        Picasso.with(context).cancelRequest(imageView);

        if (dn.isFile()) {

            // With (?si) the match ignores case, and matches() requires the whole path to fit with
            // at least one character before the dot. So "photo.JPG" matches, while ".png" alone
            // and "a.png.bak" do not.
            if (filepath.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {
                imageView.getLayoutParams().height = convertDPToPixel(80);
                imageView.getLayoutParams().width = convertDPToPixel(80);

                // Picasso decodes the local file to 200x200 pixels, center-cropped, and shows the
                // grey placeholder until it finishes.
                Picasso.with(context)
                        .load(new File(dn.getPath()))
                        .resize(200, 200)
                        .centerCrop()
                        .placeholder(R.drawable.file_image_grey)
                        .into(imageView);
            } else if (filepath.endsWith(".apk")) {

                // getPackageArchiveInfo returns null when the archive cannot be parsed, and the
                // generic Android logo is used instead. Pointing both source dirs at the archive
                // path lets loadIcon read the icon from an APK that is not installed.
                PackageInfo pi = pm.getPackageArchiveInfo(filepath, 0);
                if (pi != null) {
                pi.applicationInfo.sourceDir = filepath;
                pi.applicationInfo.publicSourceDir = filepath;

                Drawable APKicon = pi.applicationInfo.loadIcon(pm);
                imageView.setImageDrawable(APKicon);
                } else {
                    imageView.setImageResource(R.drawable.android_logo);
                }

            } else {
                // All other files get a static icon that FileUtils.getFileIcon chooses from the
                // path.
                int defaultIcon = FileUtils.getFileIcon(filepath);
                imageView.setImageResource(defaultIcon);
            }

        } else {
            imageView.setImageResource(R.drawable.folder);
        }
    }

    public void processFileIconsSharedToMe(DirectoryNode dn, ImageView imageView) {
        String filepath = dn.getPath();

        if (dn.isFile()) {
            // The generic file icon is set first, and the image, APK and other-file branches below
            // replace it.
            imageView.setImageResource(R.drawable.file);

            if (filepath.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {

                imageView.getLayoutParams().height = convertDPToPixel(90);
                imageView.getLayoutParams().width = convertDPToPixel(90);


                int defaultIcon = R.drawable.file_image;
                imageView.setImageResource(defaultIcon);

                // The constructor already shows the grey default, so the view has a placeholder
                // before either the cache or the preview handler supplies bytes.
                HomeThumbnailImageView thumbnail = new HomeThumbnailImageView(imageView, R.drawable.file_image_grey);
                String thubnailLocation = preferenceUtil.getThumbnailLocation();
                File fileThumbnail = null;

                if (contactInfo != null) {
                    // The name is the thumbnail location, the contact name and the decimal
                    // hashCode of the entry name, joined with no separator. For example, a hash of
                    // -42 gives <location><contact name>-42.
                    String previewImageCachefilePath = thubnailLocation + (contactInfo != null ? contactInfo.getName() : "") + String.valueOf(dn.getName().hashCode());
                    fileThumbnail = new File(previewImageCachefilePath);

                }
                // On a cache hit the file is decoded directly. Otherwise the default is shown, and
                // the preview handler is asked for the entry by device id and path, reporting back
                // through the thumbnail container.
                if (contactInfo != null && fileThumbnail.exists()) {
                    thumbnail.loadImage(fileThumbnail);
                } else {
                    thumbnail.loadDefault();
                    previewHandler.handleRequest(dn.getDeviceId(), thumbnail, dn.getPath());
                }


            } else if (filepath.endsWith(".apk")) {
                // APK entries shared to the user get the generic logo, with no PackageManager
                // lookup.
                imageView.setImageResource(R.drawable.android_logo);
            } else {
                int defaultIcon = FileUtils.getFileIcon(filepath);
                imageView.setImageResource(defaultIcon);
            }
        } else {
            imageView.setImageResource(R.drawable.folder);
        }

    }

    @Override
    public int getCount() {
        return expandViewDatalist.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the DirectoryNode itself rather than its position.
        return expandViewDatalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Implements PreviewContainer by decoding preview bytes into a single ImageView, or by showing
     * a fixed drawable resource as the default.
     */
    class HomeThumbnailImageView implements PreviewContainer {
        private ImageView imagView;
        int defaultImgResource;

        private HomeThumbnailImageView(ImageView imageView, int defaultImgResource) {
            this.imagView = imageView;
            this.defaultImgResource = defaultImgResource;
            loadDefault();
        }

        @Override
        public void loadImage(File file) {
            // The whole file is read into memory; any failure is only logged, and the view keeps
            // whatever it showed before.
            try {
                loadImage(FileUtils.toByteArray(file), file.getPath());
            } catch (Exception e) {
                Console.log("Excepton occured in loading image");
            }
        }

        @Override
        public void loadImage(byte[] bytes, String path) {

            // A null byte array or null path is ignored and leaves the current image.
            if (null != bytes && null != path) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only reads the image size and returns no bitmap. That size and
                // the view's current width and height give the sample size, and the second pass
                // decodes the subsampled bitmap.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = CommonUtil.calculateInSampleSize(options, imagView.getWidth(), imagView.getHeight());
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // decodeByteArray returns null for data it cannot decode, in which case the view
                // keeps its current image.
                if (bitmap != null) {
                    imagView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void loadDefault() {
            imagView.setImageResource(defaultImgResource);
        }
    }
}
