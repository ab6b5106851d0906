/*
 * A screen that lets the user either host a hotspot or join one. The invite button runs
 * createHotspot on a worker thread. The join button switches off any active access point, turns
 * wifi on and opens a dialog listing scanned networks whose SSID starts with "sb_". A Timer task
 * refreshes that list every 3 seconds. Picking an entry connects with an empty password, records
 * the join through HotspotUtil and broadcasts a page refresh 2 seconds later. The timer and its
 * task are shared by the join handler, the item click, the dialog's dismiss listener and
 * onDestroy, and each of them cancels both.
 */
package com.norvatec.fileshare.hotspot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuIcon;
import com.galrario.wifi.api.WifiStatus;
import com.galrario.wifi.api.wifiHotSpots;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.ProgressButton;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareAppHostpotActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HotspotCreateJoinFragment extends Fragment implements View.OnClickListener {

    private ProgressButton invite;
    private Button join;
    private MaterialMenuIcon materialMenu;
    private ListView hotspotListView;
    private Dialog dialog;
    private wifiHotSpots hotutil;
    /**
     * Holds the filtered SSID list most recently shown in the dialog; it is replaced on every
     * refresh.
     */
    private ArrayList<String> lastHotspotList;
    /**
     * Created fresh on each join click and cancelled together with refreshTask wherever the scan
     * refresh has to stop.
     */
    private Timer timer;
    private HotspotListRefreshTask refreshTask;
    private WifiStatus wifiStatus;
    /**
     * Must be set before storeDataForHotspot runs, because that method calls toString on it. It
     * records whether wifi was on before any change, so HotspotUtil.setConnected can restore that
     * state later.
     */
    private Boolean wifiStateBeforeHotspot;
    private ProgressBar dialogProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotspot_send_recieve, container, false);
        hotutil = new wifiHotSpots(App.context);
        wifiStatus = new WifiStatus(App.context);
        invite = (ProgressButton) view.findViewById(R.id.createhotspot);
        join = (Button) view.findViewById(R.id.joinhotspot);
        // The dialog and its list are built once per view creation and reused on every join click.
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.hotspot_list_holder);
        hotspotListView = (ListView) dialog.findViewById(R.id.hotspot_list);
        dialogProgressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
        dialog.setCancelable(true);
        dialog.setTitle("Hotspot List");
        // Closing the dialog stops the periodic rescans, so the timer does not keep scanning after
        // the user leaves the list.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Console.log("dialog dismisslistener called");
                if (timer != null && refreshTask != null) {
                    refreshTask.cancel();
                    timer.cancel();
                }
            }
        });

        hotspotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Rows use the platform's simple_list_item_1 layout, so the SSID is read from its
                // text1 view.
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                String name = text.getText().toString();
                // If a connect attempt is already in progress, the tap is ignored.
                if (!wifiHotSpots.isConnectToHotSpotRunning) {
                    // The empty password matches the way HotspotUtil.startHotspot configures its
                    // own "sb_" hotspot.
                    boolean isconnected = hotutil.connectToHotspot(name, "");
                    if (!isconnected) {
                        Toast.makeText(getActivity(), "Not able to connect " + name + ". Please try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        storeDataForHotspot("join", name);
                        HotspotUtil.setConnected(true);
                        // After 2000 ms, the page is told to refresh with IsJoinFlow set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(NavigationActivity2.HOTSPOT_PAGE_REFRESH);
                                intent.putExtra("IsJoinFlow", true);
                                LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
                            }
                        }, 2000);
                        // Once connected, the rescans stop. The dialog itself stays open.
                        if (timer != null && refreshTask != null) {
                            refreshTask.cancel();
                            timer.cancel();
                        }
                    }
                }
            }

        });
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotspot work runs off the UI thread, while the button animation is started
                // on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createHotspot(hotutil);
                    }
                }).start();
                ((ProgressButton) v).startLoadingAnimation();
            }

        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any access point this device is running is switched off before wifi is used as a
                // client to scan.
                if (hotutil.isWifiApEnabled()) {
                    hotutil.startHotSpot(false);
                }

                // 0 reads the current wifi state, 1 turns wifi on
                wifiStateBeforeHotspot = wifiStatus.checkWifi(0);
                wifiStatus.checkWifi(1);
                // Fills the list immediately. The timer's zero initial delay then repeats the
                // refresh every 3000 ms.
                updateListWithWifiResult();
                // The dialog is shown only while the host activity is alive and not finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                    dialog.show();
                refreshTask = new HotspotListRefreshTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(refreshTask, 0, 3000);
            }

        });

        TextView txt = (TextView) view.findViewById(R.id.share_this_app);
        txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        view.findViewById(R.id.share_this_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareAppHostpotActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }

    /**
     * The "create" data is stored before HotspotUtil.startHotspot runs, because startHotspot goes
     * through startMonitoringHotspotClients to showHotspotNotification, which reads that data and
     * skips the notification when it is missing.
     */
    public void createHotspot(wifiHotSpots hotutil) {
        // 0 reads the current wifi state
        wifiStateBeforeHotspot = wifiStatus.checkWifi(0);
        String hotspotname = HotspotUtil.getHotspotName();
        storeDataForHotspot("create", hotspotname);
        HotspotUtil.startHotspot();
        Intent intent = new Intent(NavigationActivity2.HOTSPOT_PAGE_REFRESH);
        intent.putExtra("IsJoinFlow", true);
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
    }

    /**
     * The keys "type", "name" and "wifiState" are the ones HotspotUtil.showHotspotNotification and
     * setConnected read back.
     */
    private void storeDataForHotspot(String type, String name) {
        HashMap<String, String> dataForHotspot = new HashMap<>();
        dataForHotspot.put("type", type);
        dataForHotspot.put("name", name);
        dataForHotspot.put("wifiState", wifiStateBeforeHotspot.toString());
        HotspotUtil.storeHotspotData(dataForHotspot);
    }

    /**
     * Keeps SSIDs that start with "sb_" after trimming, ignoring case, drops exact duplicates and
     * sorts them. For example, ["SB_b", "home", "sb_a", "SB_b"] becomes ["SB_b", "sb_a"], because
     * uppercase sorts first. A null scan gives an empty list.
     */
    private ArrayList<String> getConnectedHotspotList() {
        List<ScanResult> results = hotutil.getHotspotsList();
        ArrayList<String> sbHotspotList = new ArrayList<String>();
        if (results != null) {
            for (ScanResult result : results) {
                Console.log("results" + result);
                if (result.SSID.trim().toLowerCase().startsWith("sb_")) {
                    if (!sbHotspotList.contains(result.SSID))
                        sbHotspotList.add(result.SSID);
                }
            }
            Collections.sort(sbHotspotList);
            return sbHotspotList;
        }
        return sbHotspotList;
    }

    /**
     * The spinner stays visible while nothing has been found. A new adapter is set on each call,
     * so the list always mirrors the latest scan.
     */
    private synchronized void updateListWithWifiResult() {
        ArrayList<String> sbHotspotList = getConnectedHotspotList();
        lastHotspotList = sbHotspotList;
        if (lastHotspotList.size() > 0) {
            dialogProgressBar.setVisibility(View.GONE);
        } else {
            dialogProgressBar.setVisibility(View.VISIBLE);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, sbHotspotList);
        hotspotListView.setAdapter(adapter);
    }

    /**
     * The buttons use their own anonymous listeners, so this interface method does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Closes the dialog and stops the rescans, so the timer thread does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (timer != null && refreshTask != null) {
            refreshTask.cancel();
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the Timer's thread, so the list update is posted to the UI thread. getActivity is
     * checked again inside, because the fragment can detach between posting and running.
     */
    class HotspotListRefreshTask extends TimerTask {

        @Override
        public void run() {
            Console.log("HotspotRefreshTask");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        updateListWithWifiResult();
                    }
                }
            });

        }

    }


}
