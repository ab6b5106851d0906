/*
 * Shows nearby network peers and a single "lan" circle as two selectable grids, and polls the peer
 * list every five seconds while the fragment is resumed. onCreateView inflates the layout, caches
 * its views and wires the share button. onActivityCreated then binds both adapters to the host
 * ShareCircleActivity's selection lists, so it depends on the views already being cached. onResume
 * starts a Timer whose task posts to the UI thread to refill allDevices, switch between the
 * spinner and the headers, and notify the contact adapter. onPause cancels both the timer and the
 * task.
 */
package com.norvatec.fileshare.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.HotspotSelectListAdapter;
import com.norvatec.fileshare.utils.CircleUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSharingFragment extends Fragment {

    /**
     * Assigned in onActivityCreated and null before that, which is why the share button checks it.
     */
    ShareCircleActivity activity;
    private Timer timer;
    private HotspotUserRefreshTask refreshTask;
    /**
     * Backing list handed to contactAdapter; refreshList clears and refills this same object so
     * the adapter keeps seeing it.
     */
    private ArrayList<SBDevice> allDevices = new ArrayList<SBDevice>();
    private GridView contactview;
    HotspotSelectListAdapter contactAdapter;
    private CirclesSelectListAdapter circleAdapter;
    private GridView groupview;
    private ProgressBar progressBar;
    private TextView networkTextView;
    private ViewGroup networkTextViewUnderline;
    private ViewGroup groupWrapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.network_circle_select, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.network_circleselectprogressBar1);
        contactview = (GridView) view.findViewById(R.id.network_contact_view);
        groupview = (GridView) view.findViewById(R.id.network_group_view);
        groupWrapper = (ViewGroup) view.findViewById(R.id.network_group);
        networkTextView = (TextView) view.findViewById(R.id.networkviewtext);
        networkTextViewUnderline = (ViewGroup) view.findViewById(R.id.networkviewline);

        Button sharebutton = (Button) view.findViewById(R.id.network_sharetocircles);

        sharebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the activity a new list holding the currently selected circles.
                if (activity != null)
                    activity.finishActivity(new ArrayList<ShareCircle>(activity.selectedShareCircles));
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ShareCircleActivity) getActivity();
        // The adapter receives allDevices as its data and the activity's selectedDevices list, the
        // same list updateCount and finishActivity read.
        contactAdapter = new HotspotSelectListAdapter(activity, allDevices, activity.selectedDevices);

        contactview.setAdapter(contactAdapter);

        // Only the circle named "lan" is offered here; the activity's isWiFiCircleSelected looks
        // for the same name.
        ShareCircle sc = CircleUtils.getCircleByName("lan");
        ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();
        circles.add(sc);
        circleAdapter = new CirclesSelectListAdapter(activity, circles, activity.selectedShareCircles);

        groupview.setAdapter(circleAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTask = new HotspotUserRefreshTask();
        timer = new Timer();
        // Delay 0 runs the first refresh at once, then every 5000 ms; a fresh Timer is made each
        // time because onPause cancels the old one.
        timer.scheduleAtFixedRate(refreshTask, 0, 5000);
    }

    @Override
    public void onPause() {
        if (timer != null)
            timer.cancel();

        if (refreshTask != null)
            refreshTask.cancel();
        super.onPause();
    }


    /**
     * Returns quietly when called before onActivityCreated has created the adapter.
     */
    public void refreshSelected() {
        if (contactAdapter != null) {
            contactAdapter.refreshSelected();

        }
    }

    /**
     * Runs on the Timer's background thread, so it only logs and leaves all view work to
     * refreshList.
     */
    class HotspotUserRefreshTask extends TimerTask {
        @Override
        public void run() {

            Console.log("HotspotUserRefreshTask");
            refreshList();
        }


    }

    /**
     * Does nothing once the fragment is detached (getActivity is null); otherwise all list and
     * view changes happen inside the posted runnable on the UI thread.
     */
    private synchronized void refreshList() {

        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<SBDevice> connecteddevices = (ArrayList<SBDevice>) LocalPeerManager.getInstance().getNetworkPeers();

                    allDevices.clear();
                    allDevices.addAll(connecteddevices);
                    // With at least one peer the spinner is hidden and the lan group and header
                    // are shown; with none the spinner returns and the networkempty view becomes
                    // the grid's empty view.
                    if (connecteddevices.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        groupWrapper.setVisibility(View.VISIBLE);
                        networkTextView.setVisibility(View.VISIBLE);
                        networkTextViewUnderline.setVisibility(View.VISIBLE);

                    } else {
                        networkTextView.setVisibility(View.GONE);
                        networkTextViewUnderline.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        // Looked up through the activity rather than the fragment's own view.
                        TextView emptyview = (TextView) activity.findViewById(R.id.networkempty);
                        contactview.setEmptyView(emptyview);
                        groupWrapper.setVisibility(View.GONE);

                    }
                    // Called after the refill in both branches so the grid redraws from the
                    // updated allDevices.
                    contactAdapter.notifyDataSetChanged();
                }
            });
    }


}
