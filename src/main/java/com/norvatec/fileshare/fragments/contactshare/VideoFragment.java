/*
 * Video tab of the contact share screen: a FileListFragment whose list adapter is built from the
 * host's video list through IFileList. refresh() only notifies the adapter and then rebuilds the
 * empty-view label. It uses the same rule as the gallery tab: "No files shared" only when all five
 * categories are empty, otherwise a hint to swipe to other tabs.
 */
package com.norvatec.fileshare.fragments.contactshare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sb.platform.core.SBContactInfo;

public class VideoFragment extends FileListFragment implements IRefresh {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        IFileList iFileList = (IFileList) (getActivity());
        // This runs after the superclass has built the view, and it makes a new adapter each time
        // the view is recreated.
        mAdapter = new MyFilePickerListAdapter(getActivity(), iFileList.getVideoList(), iFileList.getContact());
        setListAdapter(mAdapter);
        return rootView;
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    public void refresh() {
        // The adapter is only notified, not reloaded, so new items must already be in the list it
        // was given.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        setFragmentEmptyView();
    }


    /**
     * Uses getListView(), so this can only run after the view exists.
     */
    private void setFragmentEmptyView() {
        IFileList iFileList = (IFileList) (getActivity());

        int totalsize = iFileList.getGalleryList().size() + iFileList.getAudioList().size() + iFileList.getDocumentList().size() + iFileList.getFolderList().size() + iFileList.getVideoList().size();

        String text = "";

        SBContactInfo contact = iFileList.getContact();
        if (contact != null && contact.getName() != null) {
            text = " by " + contact.getName();
        }

        if (totalsize == 0) {
            getListView().setEmptyView(iFileList.noItems("No files shared" + text, getActivity(), getListView()));
        } else {
            getListView().setEmptyView(iFileList.noItems("Swipe tabs to check shared files", getActivity(), getListView()));
        }

    }
}
