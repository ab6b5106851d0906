/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.learnncode.mediachooser.adapter.BucketGridAdapter;

/** A grid of media buckets; init() fills it from mCursor, as each kind of media does its own way. */
public abstract class BucketFragment extends Fragment {

	protected Cursor mCursor;
	protected GridView mGridView;
	protected BucketGridAdapter mBucketAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGridView = new GridView(getActivity());
		mGridView.setNumColumns(2);
		init();
		return mGridView;
	}

	protected abstract void init();
}
