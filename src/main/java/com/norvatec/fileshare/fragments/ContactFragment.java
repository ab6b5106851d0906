/*
 * Shows the user's contacts with their photo thumbnails. The list is first loaded from
 * OnlineUsersData in onActivityCreated, then replaced whenever a local "contactupdate" broadcast
 * brings a new list. Both paths sort with SortByContactStatus, pair each contact with a bitmap
 * from fetchThumbnail, store the pairs in lastOnlineMap and bind a fresh ContactAdapter.
 * Connectivity changes arrive through the NetworkChangeReceiver observable, and update then
 * toggles the no-internet view on the UI thread. The broadcast receiver and the observer are added
 * in onCreateView and removed in onDestroyView.
 */
package com.norvatec.fileshare.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.util.Utils;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.ContactAdapter;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;
import com.norvatec.fileshare.utils.ContactBitmapPair;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.NetworkChangeReceiver;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.fileshare.utils.ShareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ContactFragment extends Fragment implements Observer {

	/**
	 * Order: Shareboard users first, then contacts with new received files, then more data
	 * exchanged, then name. A size missing from HM_FILESHAREDSize counts as zero; any exception
	 * ends in the catch and the pair compares as equal.
	 */
	public class SortByContactStatus implements Comparator<SBContactInfo> {
		@Override
		public int compare(SBContactInfo p1, SBContactInfo p2) {
			try {

				// A difference in isShareboardUser decides first: the contact for which it is true
				// sorts before the other.
				boolean p1Shareboard = Utils.isShareboardUser(p1);
				if (p1Shareboard != Utils.isShareboardUser(p2))
					return p1Shareboard ? -1 : 1;

				// New files received from friends?
				if (FileUtils.NEW_FILES.containsKey(p1.getPeerId()))
					return -1;
				else if (FileUtils.NEW_FILES.containsKey(p2.getPeerId()))
					return 1;

				// else sort by amount of data exchanged (higher at top) .. or
				// keep it natural (by name)
				Long p1size = FileUtils.HM_FILESHAREDSize.get(p1.getPeerId());
				Long p2size = FileUtils.HM_FILESHAREDSize.get(p2.getPeerId());
				// Missing sizes become zero, e.g. null and 500 become 0 and 500, so p2 sorts first
				// (compare returns 1).
				if (p1size == null)
					p1size = 0L;
				if (p2size == null)
					p2size = 0L;
				if (p1size < p2size)
					return 1;
				else if (p1size > p2size)
					return -1;
				else
					return p1.getName().compareTo(p2.getName());

			} catch (Exception e) {
			}
			return 0;
		}
	}

	private static final int SEND_REQUEST_PICK_FILE = 779;

	private ContactAdapter adapter;
	private Button btnInvite;

	private TextView configure_tv;
	private final NetworkChangeReceiver receiver = new NetworkChangeReceiver();
	private ContactRefresh cr;

	private FragmentTracker tracker;
	/**
	 * Holds the last built contact/thumbnail pairs; it outlives onDestroyView, so a recreated view
	 * reuses it and skips the database query while it is non-null.
	 */
	ArrayList<ContactBitmapPair> lastOnlineMap;
	protected ListView listview;
	protected View connectionFailed, noInternetView;

	protected Object mActionMode;

	private Menu menu = null;

	private final TextView ui_notifCount = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The tracker is labelled with this class's simple name and started in onResume.
		tracker = new FragmentTracker(getActivity(), "&cd", getClass()
				.getSimpleName());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_contacts, container, false);
		cr = new ContactRefresh();
		// Registered with the view and unregistered in onDestroyView, so list updates arrive only
		// while a view exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cr, new IntentFilter("contactupdate"));
		NetworkChangeReceiver.getObservable().addObserver(this);
		return view;
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();

		// Makes onCreateOptionsMenu run again, which recomputes the refresh spinner from
		// PlatformUtil.isConnected.
		getActivity().invalidateOptionsMenu();

		// Only redraws rows from the pairs already held; the list itself is not reloaded here.
		if (lastOnlineMap != null && adapter != null)
			adapter.notifyDataSetChanged();

		tracker.startTracking();

	}
	


	@Override
	public void onDestroyView() {

		super.onDestroyView();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cr);
		// Removes every observer of the shared observable, not just this fragment.
		NetworkChangeReceiver.getObservable().deleteObservers();
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		listview = (ListView) getView().findViewById(R.id.contactList);

		// Passing the list as parent with attach false gives the footer the list's layout params
		// without adding it yet.
		View footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_layout, listview, false);
		btnInvite = (Button) footerView.findViewById(R.id.btn_share);

		btnInvite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil.shareIt(getActivity());

				Map<String, String> articleParams = new HashMap<String, String>();
				MrFlurry.logEvent("Invite_Friend", articleParams);
				tracker.trackEvent("ui_action", "button_click",
						"ReferFriend_Click", null);
			}

		});

		// Added before any setAdapter call on this list, which ListView on older platform versions
		// requires for footers.
		listview.addFooterView(footerView, null, true);

		noInternetView = getView().findViewById(R.id.nointernet);
		connectionFailed = getView().findViewById(R.id.notconnected);

		// An empty query result leaves lastOnlineMap null, so the next onActivityCreated queries
		// again.
		if (lastOnlineMap == null) {
			Map<String, SBContactInfo> onlinemap = new OnlineUsersData(getActivity()).getAllStatusDetail(PreferenceUtil.getInstance().getUidNumber160().toString());
			ArrayList<ContactBitmapPair> cbpairs = new ArrayList<ContactBitmapPair>();
			ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>(onlinemap.values());

			Collections.sort(contacts, new SortByContactStatus());

			for (SBContactInfo contact : contacts) {
				// One content query per contact; the thumbnail is null when no photo data is
				// found.
				Bitmap thumbnail = fetchThumbnail(contact.getPhotoId());
				cbpairs.add(new ContactBitmapPair(contact, thumbnail));
			}
			if (contacts.size() > 0)
				lastOnlineMap = cbpairs;
		}

		if (lastOnlineMap != null) {
			// An empty list stored by ContactRefresh can reach this point; then neither an adapter
			// nor an empty view is set.
			if (!(lastOnlineMap.size() == 0)) {
				adapter = new ContactAdapter(this, getActivity(),
						lastOnlineMap);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}

		} else {

			Console.log(" lastonlinemap here looks like first install showing empty view");
			// The empty view is looked up through the activity, not this fragment's view.
			configure_tv = (TextView) getActivity().findViewById(R.id.empty);
			configure_tv.setText("configuring... It may take few minutes...");
			listview.setEmptyView(configure_tv);
		}

	}

	@Override
	public void onStart() {

		super.onStart();

		// Only shows the warning; it is hidden again only by update when the observable reports a
		// connection.
		if (!InternetCheck.isAvailable()) {
			showNoInternetNotification();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Log.d("Does", "get called");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contactfragmentmenu, menu);
		this.menu = menu;

		// The refresh item stays hidden unless setRefreshActionButtonState turns it into a
		// progress spinner.
		menu.findItem(R.id.refreshcontacts).setVisible(false);

		if (!PlatformUtil.isConnected()) {
			setRefreshActionButtonState(true);
		}

	}

	public void onNotificationmenuSelected() {

	
	}

	

	/**
	 * With true, shows the refresh item with an indeterminate progress view; with false, clears
	 * that view and hides the item. Does nothing before onCreateOptionsMenu has stored the menu.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {

		if (menu != null) {
			final MenuItem refreshItem = menu.findItem(R.id.refreshcontacts);

			if (refreshItem != null) {

				refreshItem.setVisible(true);
				if (refreshing) {
					refreshItem.setActionView(R.layout.inderminateprogressbar);
				} else {
					refreshItem.setActionView(null);
					refreshItem.setVisible(false);
				}

			}
		}
	}

	private class ContactRefresh extends BroadcastReceiver {

		public ContactRefresh() {

		}

		@Override
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {

			// The extra may be absent, giving null; then the existing rows are only redrawn.
			ArrayList<SBContactInfo> contacts = (ArrayList<SBContactInfo>) intent
					.getSerializableExtra("contactsGotUpdated");
			// Any update broadcast ends the spinner started while the connection was down.
			setRefreshActionButtonState(false);
			if (contacts != null)
				Collections.sort(contacts, new SortByContactStatus());
			if (getView() != null) {
				listview = (ListView) getView().findViewById(R.id.contactList);

				if (listview != null) {
					if (contacts != null) {

						ArrayList<ContactBitmapPair> cbpairs = new ArrayList<ContactBitmapPair>();
						for (SBContactInfo contact : contacts) {
							Bitmap thumbnail = fetchThumbnail(contact
									.getPhotoId());
							cbpairs.add(new ContactBitmapPair(contact,
									thumbnail));
						}
						// Even an empty list is stored, so a later onActivityCreated keeps it and
						// skips the database query.
						lastOnlineMap = cbpairs;
						// For an empty list the old adapter stays bound and keeps showing the
						// previous rows.
						if (!(contacts.size() == 0)) {

							adapter = new ContactAdapter(
									ContactFragment.this, getActivity(), cbpairs);
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}

					} else {

						listview.invalidateViews();
					}

				}

			}
		}
	}

	private void showNoInternetNotification() {

		noInternetView.setVisibility(View.VISIBLE);

	}

	private void hideNoInternetNotification() {

		noInternetView.setVisibility(View.GONE);

	}

	/**
	 * Wraps a view and registers itself as that view's click and long-click listener in the
	 * constructor; subclasses supply onClick, and a long press shows the hint as a toast placed
	 * near the view.
	 */
	static abstract class MyMenuItemStuffListener implements
			OnClickListener, OnLongClickListener {
		private final String hint;
		private final View view;

		MyMenuItemStuffListener(View view, String hint) {
			this.view = view;
			this.hint = hint;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public abstract void onClick(View v);

		@Override
		public boolean onLongClick(View v) {
			final int[] screenPos = new int[2]; // origin is device display
			final Rect displayFrame = new Rect(); // includes decorations (e.g.
													// status bar)
			view.getLocationOnScreen(screenPos);
			view.getWindowVisibleDisplayFrame(displayFrame);

			final Context context = view.getContext();
			final int width = view.getWidth();
			final int height = view.getHeight();
			final int midy = screenPos[1] + height / 2;
			final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

			final Toast cheatSheet = Toast.makeText(context, hint,
					Toast.LENGTH_SHORT);
			// Views whose vertical centre lies within the visible frame get a top-right toast.
			// With screen width 1080, x 1000 and width 80, the offset is 40, so the toast's right
			// edge sits under the view's centre.
			if (midy < displayFrame.height()) {
				// Show along the top; follow action buttons
				cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT,
						screenWidth - screenPos[0] - width / 2, height);
			} else {
				// Show along the bottom center
				cheatSheet
						.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
								0, height);
			}
			cheatSheet.show();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Console.log(this, "The activity result is ", requestCode + "<>",
				String.valueOf(resultCode));

	}

	/**
	 * Treats the id as a row id in the contacts Data table and reads its Photo.PHOTO blob; returns
	 * null when there is no row or no blob, or when decoding fails. The cursor is closed in
	 * finally on every path.
	 */
	final Bitmap fetchThumbnail(int thumbnailId) {
		final String[] PHOTO_BITMAP_PROJECTION = new String[] { Photo.PHOTO };
		final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI,
				thumbnailId);
		final ContentResolver resolver = getActivity()
				.getContentResolver();
		final Cursor cursor = resolver.query(uri, PHOTO_BITMAP_PROJECTION,
				null, null, null);

		try {
			Bitmap thumbnail = null;
			if (cursor.moveToFirst()) {
				final byte[] thumbnailBytes = cursor.getBlob(0);
				if (thumbnailBytes != null) {
					thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes,
							0, thumbnailBytes.length);
				}
			}

			return thumbnail;

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void update(Observable observable, final Object data) {

		// The observable may notify from any thread, so the view work is posted to the UI thread;
		// a detached fragment has no activity and skips it.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The notification data must be a Boolean connection flag.
					boolean isInternetConnected = (Boolean) data;
					if (listview != null)
						listview.invalidateViews();
					if (isInternetConnected) {
						hideNoInternetNotification();
					} else {
						showNoInternetNotification();
					}
				}
			});

		}
	}

}
