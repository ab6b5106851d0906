/*
 * Lets the user pick installed non-system apps and share their package files. onCreate starts a
 * background task that reads the installed applications, builds one AppInfo per app and hands the
 * list to an adapter. Until the adapter is set, a loading text serves as the list's empty view.
 * Tapping a row toggles its check and adds or removes the app's source path in checkedObjects. The
 * share menu item turns checkedObjects into File objects and passes them to a circle-selection
 * screen started with request code 777, and a RESULT_OK reply for that code finishes this screen
 * with RESULT_OK.
 */
package com.norvatec.fileshare.filepicker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;
import com.norvatec.fileshare.hotspot.HotspotCircleSelectActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkFilesActivity extends ListActivity {
    public static final String EXTRA_FILE_PATH = "file_path";

    private FragmentTracker tracker;

    /**
     * ApkFilesList.doInBackground appends to this list, and it then becomes the adapter's backing
     * list, so adapter positions are indices into it.
     */
    ArrayList<AppInfo> res = new ArrayList<AppInfo>();
    /**
     * Source paths of the checked apps, in the order they were checked. The adapter's click
     * handling and openContactSelectActivity both use this list.
     */
    private ArrayList<String> checkedObjects = new ArrayList<String>();

    /**
     * Toolbar arrow icon; its state is saved in onSaveInstanceState and restored in onPostCreate.
     */
    private MaterialMenuIcon materialMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The text view is added to the list's parent and set as its empty view. It shows while no
        // adapter is set and stays visible if the finished list is empty.
        final TextView emptyView = new TextView(this);
        ((ViewGroup) getListView().getParent()).addView(emptyView);
        emptyView.setText("Loading Apk Files");
        emptyView.setGravity(Gravity.CENTER);
        getListView().setEmptyView(emptyView);

        // Running on the thread pool executor keeps this scan from queuing behind other AsyncTasks
        // on the serial executor. The null is the varargs params array, which doInBackground
        // ignores.
        ApkFilesList mDbquerys = new ApkFilesList();
        mDbquerys.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        getActionBar().setTitle("Share Apk");

        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

        // Created here but only started in onResume, so tracking starts again each time the screen
        // returns to the foreground.
        tracker = new FragmentTracker(this, "&cd", getClass().getSimpleName());
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        materialMenu.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        materialMenu.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.startTracking();
    }

    // The home button goes back; the share item opens the circle selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items fall through to the superclass call at the end, so its return value
        // is what the menu framework receives.
        switch (item.getItemId()) {
	    case android.R.id.home:
    		super.onBackPressed();
	        break;
	    case R.id.shareselected:
	    	openContactSelectActivity();
	    	break;
	    default:
	        return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    // Finish with success once the selected files were shared
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 777 is the request code openContactSelectActivity uses for both circle screens. Any
        // other code, or a result other than OK, leaves this screen open.
        if(resultCode == RESULT_OK){
            if(requestCode == 777) {
                Console.log(this, "Shareflow", "onActivityResult Got Called");
                Intent k = new Intent();
                setResult(RESULT_OK, k);
                finish();
            }
        }
    }

    private void openContactSelectActivity(){
        // Paths are wrapped as File objects so the list can go to the next screen as a
        // serializable ArrayList extra.
        final ArrayList<File> temp = new ArrayList<>();
        for(String file : checkedObjects){
            temp.add(new File(file));
        }
        if(temp.size() == 0){
            Toast.makeText(this, "Please select apps!", Toast.LENGTH_SHORT).show();
        }else {
            // The circle id and origin come from the intent that opened this screen. A missing
            // circle becomes -1, and a missing or non-"hotspot" origin selects
            // ShareCircleActivity.
            final int circleclientid = getIntent().getIntExtra("circle", -1);
            String origin = getIntent().getStringExtra("origin");
            if (origin != null && origin.equals("hotspot")) {
                Intent intent = new Intent(this, HotspotCircleSelectActivity.class);
                intent.putExtra("AlreadySharedFiles", temp);
                intent.putExtra("circle", circleclientid);
                startActivityForResult(intent, 777);
            } else {
                Intent intent = new Intent(this, ShareCircleActivity.class);
                intent.putExtra("circle", circleclientid);
                intent.putExtra("AlreadySharedFiles", temp);
                startActivityForResult(intent, 777);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addsharemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the installed apps off the UI thread. doInBackground ignores its arguments and returns
     * the activity's res list.
     */
    private class ApkFilesList extends AsyncTask<ArrayList<AppInfo>, Void, ArrayList<AppInfo>> {
        int flags = 0;
        PackageManager pm;
        List<ApplicationInfo> applications;

        public ApkFilesList() {
            this.pm = ApkFilesActivity.this.getPackageManager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag value is set just before the scan and passed unchanged to
            // getInstalledApplications.
            this.flags = 9344;
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(ArrayList<AppInfo>... params) {
            this.applications = pm.getInstalledApplications(this.flags);

            for (ApplicationInfo i : applications) {
                // FLAG_SYSTEM is the bit value 1, so the masked result is 0 or 1, and only apps
                // without the system flag are kept.
                if ((i.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                    AppInfo newinfo = new AppInfo();
                    newinfo.appname = i.loadLabel(this.pm).toString();
                    newinfo.pname = i.packageName;
                    newinfo.icon = i.loadIcon(this.pm);
                    // File.length returns 0 for a missing or unreadable path, and the adapter
                    // shows such a size as a blank label.
                    newinfo.size = new File(i.sourceDir).length();
                    newinfo.path = i.sourceDir;
                    res.add(newinfo);
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> result) {
            super.onPostExecute(result);
            // The adapter is built from res rather than result; both refer to the same list that
            // doInBackground returned.
            ApkFilesActivity.ApkFilePickerListAdapter mAdapter = new ApkFilesActivity.ApkFilePickerListAdapter(ApkFilesActivity.this, res);
            ApkFilesActivity.this.setListAdapter(mAdapter);

        }
    }

    /**
     * One list row: the display label, package name, path of the installed package file, its size
     * in bytes and its icon.
     */
    private class AppInfo {
        String appname = "";
        String pname = "";
        String path = "";
        long size;
        Drawable icon;
    }

    private class ApkFilePickerListAdapter extends ArrayAdapter<AppInfo> {

        /**
         * Holds the most recently bound row. getView reassigns it on every call, so it only
         * describes the row inside a single getView call.
         */
        ViewHolder holder = null;
        private final List<AppInfo> mObjects;
        private LayoutInflater inflater = null;
        /**
         * Per-position check state, indexed by list position and sized once from the list length
         * at construction.
         */
        private boolean[] checkboxState;

        public ApkFilePickerListAdapter(Context context, ArrayList<AppInfo> objects) {
            super(context, R.layout.file_picker_list_item, objects);
            mObjects = objects;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkboxState = new boolean[mObjects.size()];

        }

        /**
         * When the box shows checked, the stored state flips to false and the path is removed;
         * otherwise it flips to true and the path is added. Because getView sets the box from
         * checkboxState on every bind, this keeps checkboxState and checkedObjects in step.
         * Example: tapping an unchecked row at position 2 sets checkboxState[2] to true and adds
         * its path; a second tap clears it and removes the path.
         */
        private void getFileOnCheck(CheckBox cb, String filepath, int postion) {
            if (cb.isChecked()) {
                checkboxState[postion] = !checkboxState[postion];
                cb.setChecked(checkboxState[postion]);
                checkedObjects.remove(filepath);
                Console.log("removed file in mtoRemove");
            } else {
                checkboxState[postion] = !checkboxState[postion];
                cb.setChecked(checkboxState[postion]);
                checkedObjects.add(filepath);
                Console.log("added file from mtoRemove");
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, and the holder is stored as the view's tag so
                // recycled views skip the findViewById lookups.
                view = inflater.inflate(R.layout.file_picker_list_item, null);
                holder = new ViewHolder();
                holder.filename = (TextView) view.findViewById(R.id.file_picker_text);
                holder.fileicon = (ImageView) view.findViewById(R.id.file_picker_image);
                holder.filesize = (TextView) view.findViewById(R.id.file_size);
                holder.checkbox = (CheckBox) view.findViewById(R.id.file_picker_checkbox);
                // The checkbox is not clickable, so taps reach the row's click listener. All
                // toggling then goes through getFileOnCheck.
                holder.checkbox.setClickable(false);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final AppInfo object = mObjects.get(position);
            holder.filename.setText(object.appname);
            holder.fileicon.setImageDrawable(object.icon);

            // A size of 0 or less, such as for an unreadable path, shows an empty label instead of
            // a formatted size.
            if (object.size > 0) {
                holder.filesize.setText(String.valueOf(FileUtils.humanReadableByteCount(object.size, true)));
            } else {
                holder.filesize.setText("");
            }

            final CheckBox contactCheckbox = holder.checkbox;
            // A recycled view still shows the check of the row it last displayed, so the box is
            // reset from checkboxState for this position on every bind.
            contactCheckbox.setChecked(checkboxState[position]);
            // The listener is replaced on each bind so it captures this position and app, not
            // those of the row the view was first built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFileOnCheck(contactCheckbox, object.path, position);
                }
            });
            return view;
        }

        private class ViewHolder {
            public TextView filename;
            public TextView filesize;
            public ImageView fileicon;
            public CheckBox checkbox;
        }
    }
}
