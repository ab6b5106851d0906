/*
 * Lists file paths with a name, a size, a type icon and a checkbox. Each checkbox mirrors whether
 * the file's absolute path is in the caller's toRemove list. getView binds each recycled row. It
 * sets the name, using the app label for readable APK archives, and the size, summed recursively
 * by dirSize for folders. It also sets the icon, starting an async preview for image files.
 * Tapping a folder row opens MyShareDisplayFolder for that path. Tapping a file row or its
 * checkbox adds or removes the path in the shared list, which the caller reads later.
 */
package com.norvatec.fileshare.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.MyShareDisplayFolder;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.LocalFetchPreviewImageTask;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> filePaths;

    /**
     * Caller-owned list of absolute paths whose rows are checked; this adapter only adds and
     * removes entries, and the list is the single source of checkbox state.
     */
    private ArrayList<String> mtoRemove;
    private static final int REQUEST_PICK_FILE = 10000;


    public FileAdapter(Context context, ArrayList<String> filePaths,
                       boolean selector, ArrayList<String> toRemove) {
        mContext = context;
        this.filePaths = filePaths;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mtoRemove = toRemove;

    }




    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String filePath = (String) getItem(position);

        final ViewHolder holder;
        final PackageManager pm = mContext.getPackageManager();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_picker_list_item, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.file_picker_text);
            holder.imageView = (ImageView)convertView.findViewById(R.id.file_picker_image);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.file_picker_checkbox);
            holder.sizeView = (TextView)convertView.findViewById(R.id.file_size);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CheckBox cb = (CheckBox) holder.checkBox;

        final File file = new File(filePath);

        // Folder rows open a new screen for that folder, passing its path under the "/" extra with
        // "selector" set to false.
        if (file.isDirectory()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, MyShareDisplayFolder.class);
                    intent.putExtra("selector", false);
                    intent.putExtra("/", filePath);

                    mContext.startActivity(intent);
                }
            });

        } else {

            // File rows toggle the checkbox from a tap anywhere on the row, since a row click does
            // not reach the checkbox itself.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        getFileOnCheck(cb, file);
                }
            });
        }


        Console.log(new String[] {"in myshare filepath" + filePath});

        // Only ".apk" paths are parsed as package archives; for one whose label is "Maps" the row
        // reads "Maps.apk", and an unreadable archive falls back to the file name.
        PackageInfo packageInfo = filePath.endsWith(".apk") ? pm.getPackageArchiveInfo(filePath, 0) : null;
        if (packageInfo != null) {
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            Console.log(new String[] {"FILEPATH in myshare" + appName + "~~~" +filePath});

            String filename = appName + "." + "apk";
            Console.log(new String[] {"FILENAME " + filename});
            holder.textView.setText(filename);
        }
        else {
            holder.textView.setText(file.getName());
        }

        long size = 0;
        if (file.isFile()) {
            size = file.length();
        }
        else {
            // Folder sizes come from walking the whole tree, and that walk repeats each time the
            // row is bound.
            size = dirSize(file);
        }
        String readableSize = FileUtils.humanReadableByteCount(size, true);
        holder.sizeView.setText(readableSize);

        // By the time this runs, the checkbox has already flipped itself, so isChecked is the new
        // state to record.
        holder.checkBox.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if(cb.isChecked()) {
                    mtoRemove.add(file.getAbsolutePath());
                }
                else{
                    mtoRemove.remove(file.getAbsolutePath());
                }
            }
        });

        // Rows are recycled, so the check state is always set from the shared list rather than
        // left from a previous file.
        if( mtoRemove.contains(file.getAbsolutePath())){
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }



        // Set the icon
        if (file.isFile()) {
            holder.imageView.setImageResource(R.drawable.file);

            /* Check for image extensions */
            if (file.getPath().matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {
                int resource = R.drawable.file_image;
                holder.imageView.setImageResource(resource);
                // The generic image icon stays until the background task replaces it with a
                // preview of the file.
                new LocalFetchPreviewImageTask(holder.imageView, resource).execute(file.getPath());
            } else {
                int resource = FileUtils.getFileIcon(file.getPath());
                holder.imageView.setImageResource(resource);
            }
        } else {
            holder.imageView.setImageResource(R.drawable.folder);
        }


        return convertView;
    }



    private static class ViewHolder {
        public TextView textView;
        public TextView sizeView;
        public CheckBox checkBox;
        public ImageView imageView;
    }


    /**
     * Toggles the box by hand and keeps mtoRemove in step with it, so a row tap and a checkbox tap
     * leave the same state.
     */
    private void getFileOnCheck(CheckBox cb, File file) {

        if (cb.isChecked()) {
            cb.setChecked(false);
            mtoRemove.remove(file.getAbsolutePath());
            Console.log(new String[] {"removed file in mtoRemove"});
        }
        else {
            cb.setChecked(true);
            mtoRemove.add(file.getAbsolutePath());
            Console.log(new String[] {"added file from mtoRemove"});
        }

    }

    /**
     * Returns the total bytes under a path, so a folder with files of 100 and 250 bytes and a
     * subfolder holding 50 bytes gives 400.
     */
    private static long dirSize(File dir) {

        if (dir.isFile()) {
            return dir.length();
        }

        long result = 0;

        // listFiles returns null when the folder cannot be read, and such a folder then adds
        // nothing to the total.
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for(int i = 0; i < fileList.length; i++) {
                // Add the size of each entry recursively
                result +=dirSize(fileList[i]);
            }
        }

        return result;
    }


}
