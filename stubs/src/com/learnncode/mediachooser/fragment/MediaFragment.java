/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.fragment;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The files of one kind in the bucket the host was started for (its "name" extra; all of them
 * without it), newest first; a tap selects a file or clears it.
 */
abstract class MediaFragment extends Fragment {

	private final List<String> selected = new ArrayList<String>();

	abstract Uri contentUri();

	abstract String bucketColumn();

	abstract String dataColumn();

	abstract void loadThumbnail(ImageView view, String path, ArrayAdapter<String> adapter);

	abstract void selectionChanged(int count);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String bucket = getActivity().getIntent().getStringExtra("name");
		List<String> paths = new ArrayList<String>();
		Cursor cursor = getActivity().getContentResolver().query(contentUri(), new String[] { dataColumn() },
				bucket == null ? null : bucketColumn() + " = ?", bucket == null ? null : new String[] { bucket },
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		final int size = (int) (100 * getResources().getDisplayMetrics().density);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(size);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 0, paths) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = new ImageView(getContext());
				cell.setLayoutParams(new GridView.LayoutParams(size, size));
				cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String path = getItem(position);
				cell.setPadding(selected.contains(path) ? size / 10 : 0, selected.contains(path) ? size / 10 : 0, 0, 0);
				cell.setBackgroundColor(selected.contains(path) ? 0xff32a948 : Color.LTGRAY);
				loadThumbnail(cell, path, this);
				return cell;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = adapter.getItem(position);
				if (!selected.remove(path)) {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				selectionChanged(selected.size());
			}
		});
		return grid;
	}

	List<String> selected() {
		return selected;
	}
}
