/*
 * Shows the contact's shared document list as a checkable list, using the adapter from
 * FileListFragment. The hosting activity, reached through IFileList, supplies both the list and
 * the contact. The fragment is retained across configuration changes and starts its tracker on
 * each resume. Refresh redraws the rows and swaps the empty view for a "nothing shared" message
 * when all five category lists are empty, or a swipe hint otherwise.
 */
package com.norvatec.fileshare.fragments.contactshare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sb.platform.core.SBContactInfo;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;

public class DocumentFragment extends FileListFragment implements IRefresh
{

	private FragmentTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// Built once here, because a retained instance keeps its tracker; onResume restarts
		// tracking each time.
		tracker = new FragmentTracker(getActivity(), "&cd",getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		IFileList act = ((IFileList) getActivity());
		// Wraps the activity's document list object itself, so later changes to that list appear
		// after notifyDataSetChanged.
		mAdapter = new MyFilePickerListAdapter(getActivity(),
				act.getDocumentList(), act.getContact());

		setListAdapter(mAdapter);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		tracker.startTracking();
	}
	
	@Override
	public void refresh()
	{
		// Guards against refresh arriving before onCreateView has created the adapter.
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}

		setFragmentEmptyView();
	}

	private void setFragmentEmptyView()
	{
		IFileList act = (IFileList) getActivity();
		String name = "";
		// Example: 2 images, no audio, documents, folders or videos gives total 2, so the swipe
		// hint is shown even though this tab is empty.
		int total = act.getGalleryList().size() + act.getAudioList().size()
				+ act.getDocumentList().size() + act.getFolderList().size()
				+ act.getVideoList().size();
		SBContactInfo contact = act.getContact();
		// With no contact or no name the suffix stays empty and the text is plain "No files
		// shared".
		if (contact != null && contact.getName() != null) {
			name = " by " + contact.getName();
		}
		if(total == 0) {
			getListView().setEmptyView(
					act.noItems("No files shared" + name,
							getActivity(), getListView()));
		} else {
			getListView().setEmptyView(
					act.noItems("Swipe tabs to check shared files",
							getActivity(), getListView()));
		}
	}
}
