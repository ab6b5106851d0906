/*
 * Shows the user's share circles in a grid and, when opened in "my share" mode, a second grid of
 * single-contact circles with each contact's thumbnail. onCreateView reads the fragment arguments
 * to set isMyShare, and onActivityCreated and onResume both read that flag: the first to pick the
 * action bar subtitle, the second to decide whether the contact grid is filled or hidden. onResume
 * rebuilds both adapters from CircleUtils and OnlineUsersData every time the fragment resumes, so
 * returning to the screen shows any circle changes made elsewhere.
 */
package com.norvatec.fileshare.fragments;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.ExpandableHeightGridView;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.CirclesListAdapter;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;
import com.norvatec.fileshare.share.ContactShareListAdapter;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.Constants;
import com.norvatec.fileshare.utils.ContactBitmapPair;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCircleFragment extends Fragment {

	private FragmentTracker tracker;
	/**
	 * Defaults to false and only becomes true in onCreateView, so the mode follows the arguments
	 * of the first view creation.
	 */
	private Boolean isMyShare = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps isMyShare and the tracker across configuration changes instead
		// of starting from defaults.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		tracker = new FragmentTracker(getActivity(), "&cd", getClass()
				.getSimpleName());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only a FRAGMENT_KEY of exactly 3 selects "my share" mode; missing arguments or any other
		// value, for example 1, keep the edit-groups behaviour.
		if (getArguments() != null
				&& getArguments().getInt(Constants.FRAGMENT_KEY) == 3) {
			isMyShare = true;
		}
		View view = inflater.inflate(R.layout.activity_circles_list, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			if (isMyShare)
				actionBar.setSubtitle("Tap groups to view your shared files");
			else
				actionBar.setSubtitle("Tap groups to edit");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both grids are looked up through the activity rather than this fragment's view, and the
		// cast requires the layout to declare them as ExpandableHeightGridView.
		GridView gridview = (ExpandableHeightGridView) getActivity()
				.findViewById(R.id.circlesListView);

		((ExpandableHeightGridView) gridview).setExpanded(true);

		ArrayList<ShareCircle> circles = CircleUtils
				.getCircleWithoutContactCirclesIgnoreHotSpot();
		// A blank ShareCircle is appended, so the adapter always receives one more element than
		// CircleUtils returned, even when that list is empty.
		circles.add(new ShareCircle());

		CirclesListAdapter adapter;
		adapter = new CirclesListAdapter(getActivity(), circles, isMyShare);
		gridview.setAdapter(adapter);

		OnlineUsersData onlineUserData = new OnlineUsersData(getActivity());

		ArrayList<ContactBitmapPair> cbpairs = new ArrayList<ContactBitmapPair>();
		ArrayList<ShareCircle> contactCircles = CircleUtils
				.getContactCircleList();

		HashMap<String, ShareCircle> contactToCircleMapping = new HashMap<String, ShareCircle>();

		// Only the first peer of each contact circle is used. Circles with no peers, or whose peer
		// is unknown to OnlineUsersData, are skipped, so cbpairs can be shorter than
		// contactCircles. Two circles sharing the same first peer each add a pair, but the mapping
		// keeps only the later circle.
		for (ShareCircle c : contactCircles) {
			String[] array = c.getCirclePeers().toArray(
					new String[c.getCirclePeers().size()]);
			if (array == null || array.length == 0) {
				continue;
			}
			String peerId = array[0];
			Console.log("The peerid is" + peerId);
			SBContactInfo contact = onlineUserData.getContact(peerId);
			Console.log("The contact is " + contact);
			if (contact != null) {
				Bitmap thumbnail = null;
				// The user's own peer id, taken from preferences, gets the bundled
				// multiple-devices image instead of a contact photo.
				if (contact.getPeerId().equals(
						PreferenceUtil.getInstance().getUidNumber160()
								.toString())) {
					thumbnail = BitmapFactory.decodeResource(getResources(),
							R.drawable.multiple_devices);
				} else {

					thumbnail = CommonUtil.fetchThumbnail(contact.getPhotoId(),
							getActivity());
				}

				cbpairs.add(new ContactBitmapPair(contact, thumbnail));
				contactToCircleMapping.put(peerId, c);
			}

		}

		LinearLayout layout = (LinearLayout) getActivity().findViewById(
				R.id.contactlayout);

		// Visibility follows the number of contact circles, not the number of resolved contacts,
		// so the section can show with an empty grid.
		if (contactCircles.size() == 0) {
			layout.setVisibility(View.GONE);

		} else {
			layout.setVisibility(View.VISIBLE);
		}

		if (isMyShare) {
			GridView contactview = (ExpandableHeightGridView) getActivity()
					.findViewById(R.id.contactsListView);
			((ExpandableHeightGridView) contactview).setExpanded(true);
			ContactShareListAdapter contactAdapter = new ContactShareListAdapter(
					getActivity(), cbpairs, contactToCircleMapping);
			contactview.setAdapter(contactAdapter);
		} else {
			// Outside "my share" mode the contact section is hidden regardless of the visibility
			// set just above.
			LinearLayout lv = (LinearLayout) getActivity().findViewById(
					R.id.contactlayout);
			lv.setVisibility(View.GONE);
		}
		// Replaces the tracker created in onCreate with a new one on each resume.
		tracker = new FragmentTracker(getActivity(), "&cd", getClass()
				.getSimpleName());
	}

}
