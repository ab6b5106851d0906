/*
 * Binds a list of SBDevice objects to list rows that show the OS type name, the device id, an icon
 * chosen by device type and a total-size figure computed off the UI thread. getView reuses rows
 * through a ViewHolder kept in the view tag, and each bind starts a LoadSize task. That task
 * writes its result back only if the size view is still tagged with the same device. Clicking a
 * row removes the device's peer id from FileUtils.NEW_FILES, opens ContactFolderShareTabActivity
 * with the device's name, peer id and device id, then asks the list to rebind.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.FileUtils;

import java.util.ArrayList;

public class MyDevicesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<SBDevice> data;
    private LayoutInflater inflater = null;

    ViewHolder holder = null;
    private Fragment fragment;

    /**
     * The fragment launches the folder activity on click, and the activity supplies the inflater,
     * the resources and the context for size lookups. The list is held by reference, so changes
     * made to it elsewhere show only after notifyDataSetChanged.
     */
    public MyDevicesAdapter(Fragment fragment, Activity ownerActivity, ArrayList<SBDevice> contacts) {
        this.fragment = fragment;
        activity = ownerActivity;
        data = contacts;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A row is inflated only when the list has no view to recycle; the holder stored with
        // setTag lets later binds skip the findViewById lookups.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.contact_list_row_devices, null);
            holder = new ViewHolder();
            holder.name = (TextView) vi.findViewById(R.id.name_devices);
            holder.number = (TextView) vi.findViewById(R.id.number_devices);
            holder.thumbnail = (ImageView) vi.findViewById(R.id.list_image_devices);
            holder.size = (TextView) vi.findViewById(R.id.size_devices);
            holder.thumbnail = (ImageView) vi.findViewById(R.id.list_image_devices);
            holder.contactStatus = (ImageView) vi.findViewById(R.id.contact_status_devices);
            holder.textDisableColor = activity.getResources().getColor(R.color.text_disabled);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final SBDevice device = data.get(position);

        holder.name.setText(device.getOsType().name());
        holder.number.setText("id: " + device.getDeviceId());

        // A deviceType() of exactly "D" gets the laptop drawable, and any other value gets the
        // phone drawable.
        if (device.deviceType().equals("D")) {
            holder.thumbnail.setImageResource(R.drawable.ic_laptop_windows_black_24dp);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_phone_android_black_24dp);
        }
        device.getPeerId();

        // The enabled state and text colours are set again on every bind, whether the row is new
        // or recycled.
        vi.setEnabled(true);
        holder.name.setTextColor(Color.parseColor("#040404"));
        holder.number.setTextColor(Color.parseColor("#343434"));
        holder.size.setTextColor(Color.parseColor("#235F22"));
        // Tagging the size view with the device lets LoadSize check, when it finishes, that the
        // recycled row has not since been bound to another device.
        holder.size.setTag(device);
        LoadSize loadSize = new LoadSize(holder.size, device);
        loadSize.execute();

        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("ShowSharedDataImg", "Clicked");

                // The new-files marker for this peer is cleared before the folder screen opens.
                FileUtils.NEW_FILES.remove(device.getPeerId());
                Intent intent = new Intent(fragment.getActivity(), ContactFolderShareTabActivity.class);
                intent.putExtra("action_title", device.getName());
                intent.putExtra("returnpage", 1);
                intent.putExtra("peerid", device.getPeerId());
                intent.putExtra("deviceid", device.getDeviceId());
                fragment.startActivity(intent);
                // Asks the list to rebind its visible rows after the click.
                notifyDataSetChanged();
            }
        });

        return vi;
    }

    /**
     * Computes a device's total shared size on a background thread and shows it in the given
     * TextView. Several tasks can be in flight for one recycled TextView, and only the one whose
     * device matches the view's tag updates it.
     */
    class LoadSize extends AsyncTask<Object, Void, String> {

        private TextView tx;
        private SBDevice device;

        public LoadSize(TextView tx, SBDevice device) {
            this.tx = tx;
            this.device = device;
        }

        @Override
        protected String doInBackground(Object... params) {
            Long totalFileSize = FileUtils.getDeviceSize(activity, device.getPeerId(), device.getDeviceId());

            // A total of zero becomes an empty string, so the row shows nothing rather than a zero
            // size; any other total is formatted by FileUtils.humanReadableByteCount.
            return totalFileSize == 0 ? "" : FileUtils.humanReadableByteCount(totalFileSize, true);
        }

        @Override
        protected void onPostExecute(String result) {
            // This is an identity comparison, and it is true only when getView has not rebound
            // this TextView to a different device since the task started.
            if (tx.getTag() == device) {
                tx.setText(result);
            }
        }
    }

    private static class ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView number;
        public ImageView contactStatus;
        public int textDisableColor;
        public TextView size;
    }
}
