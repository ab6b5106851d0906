/*
 * Browses the contact's shared folder tree as a drill-down list, starting from a copy of the
 * activity's top-level folder list. Clicking a directory swaps in its children, sorted with
 * FileComparator and given a ".." entry. Clicking ".." shows the children of the displayed
 * directory's parent. Selection is kept in two places: each DirectoryNode's selected flag and the
 * activity's download set held as selectedItems. Rows are recycled through ViewHolder, and image
 * files without a cached thumbnail show a default and, on one pager page, ask the preview handler
 * for it. The list refreshes when the tab becomes visible after its view exists.
 */
package com.norvatec.fileshare.fragments.contactshare;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileComparator;
import com.sb.platform.common.preview.PreviewImageRequestHandler;
import com.sb.platform.core.SBContactInfo;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;
import com.norvatec.fileshare.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FolderFragment extends ListFragment implements IRefresh
{

	ContactFolderShareTabActivity activity;
	protected MyFilePickerListAdapter mAdapter;
	PreviewImageRequestHandler previewHandler;
	/**
	 * The activity's own download-selection set, taken in onCreateView; not a copy.
	 */
	private Set<DirectoryNode> selectedItems;
	private FragmentTracker tracker;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can call this before the view exists, and refresh needs getListView, which
		// only works once the content view is created.
		if (isVisibleToUser)
		{
			// we check that the fragment is becoming visible
			if (getView() != null)
			{
				refresh();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// The activity is attached by onCreate, so the handler is fetched here and reused by every
		// row.
		previewHandler = ((ContactFolderShareTabActivity)getActivity()).getPreviewHandler();
		tracker = new FragmentTracker(getActivity(), "&cd",getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		activity = ((ContactFolderShareTabActivity) getActivity());
		DirectoryNode node = new DirectoryNode("ROOT", false, 0, "/");
		node.setRoot(true);
		node.setChilds(activity.getFolderList());

		selectedItems = activity.getSelectedItemForDownload();
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// A copy of the folder list, so clear and addAll during navigation change only the
		// adapter's list, never activity.getFolderList(); mObjects is that same copy, keeping
		// positions aligned.
		mAdapter = new MyFilePickerListAdapter(getActivity(),
				new ArrayList<DirectoryNode>(activity.getFolderList()), activity.getContact().getName());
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
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		DirectoryNode newFile = (DirectoryNode) l.getItemAtPosition(position);
		if (newFile.isFile())
		{
			// The new state is the inverse of the node's own selected flag, not of set membership.
			boolean isCheckd = !newFile.isSelected();
			if (isCheckd)
			{
				selectedItems.add(newFile);
			} else
			{
				selectedItems.remove(newFile);
			}
			CheckBox box = (CheckBox) v.findViewById(R.id.file_picker_checkbox);
			// setChecked fires the row listener, which finds the node by the tag position and
			// writes the same state to the flag and set again.
			box.setChecked(isCheckd);
			newFile.setSelected(isCheckd);
		} else
		{
			List<DirectoryNode> newNodes;
			// The ".." node's parent is the directory shown, so the grandparent's children are the
			// level above; e.g. inside A/B, ".." → B → A, listing A's children. Relies on the
			// shown directory's getParent() being set.
			if (newFile.getPath().equals(".."))
			{
				newNodes = newFile.getParent().getParent().getChilds();
			} else
			{
				newNodes = getChildren(newFile);
			}
			// Sorts the node's own child list in place, since getChildren returns file.getChilds()
			// itself rather than a copy.
			Collections.sort(newNodes, new FileComparator());
			// clear and addAll copy the nodes into the adapter's list, leaving the tree's child
			// lists untouched by later navigation.
			mAdapter.clear();
			mAdapter.addAll(newNodes);
			mAdapter.notifyDataSetChanged();

		}

		super.onListItemClick(l, v, position, id);
	}

	private ArrayList<DirectoryNode> getChildren(DirectoryNode file)
	{
		// Makes sure the children start with a ".." entry pointing back up
		ArrayList<DirectoryNode> childs = (ArrayList<DirectoryNode>) file
				.getChilds();
		// An empty directory also gets "..", so the user can still go back from it; a list already
		// starting with ".." is not given a second one.
		if (childs.size() == 0 || !childs.get(0).getName().equals(".."))
		{
			DirectoryNode node = new DirectoryNode("..", false, -1, "..");
			node.setParent(file);
			file.getChilds().add(0, node);
		}
		return childs;
	}

	public boolean goBack()
	{

		return false;
	}

	@Override
	public void refresh()
	{
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
		setFragmentEmptyView();
	}

	/**
	 * Unlike the other tabs, this sets "No files shared" every time, without checking the other
	 * category lists.
	 */
	public void setFragmentEmptyView()
	{
		String name = "";
		SBContactInfo contact = activity.getContact();
		if (contact != null && contact.getName() != null) {
			name = " by " + contact.getName();
		}

		getListView().setEmptyView(
				activity.noItems("No files shared" + name,
						getActivity(), getListView()));
	}

	class MyFilePickerListAdapter extends ArrayAdapter<DirectoryNode>
	{
		private List<DirectoryNode> mObjects;
		// Custom adapter to handle custom list rows
		ViewHolder holder;
		/**
		 * Overwritten on each getView; the checkbox listener looks up its node by tag instead,
		 * because this field holds whichever row was drawn last.
		 */
		DirectoryNode model;
		private String prefix;
		private LayoutInflater inflater;

		public MyFilePickerListAdapter(Context context,
				List<DirectoryNode> objects, String contactName)
		{
			super(context, R.layout.file_picker_list_item, android.R.id.text1,
					objects);
			mObjects = objects;
			// Computed once; each row appends the base name's hashCode, matching the path format
			// in FileListFragment.
			prefix = activity.getPreferenceUtil().getThumbnailLocation() + contactName;
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			model = mObjects.get(position);
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.file_picker_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.thumbNail = new ThumbnailImageView(activity, (ImageView) convertView
						.findViewById(R.id.file_picker_image),
						R.drawable.file_image);
				
				holder.textView = (TextView) convertView.findViewById(R.id.file_picker_text);
				holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.file_picker_checkbox);
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked)
							{
								// the row may be recycled, so the current position is kept in the tag
								DirectoryNode node = mObjects.get((Integer) buttonView.getTag());
								node.setSelected(isChecked);
								if (isChecked)
								{
									selectedItems.add(node);
								} else
								{
									selectedItems.remove(node);
								}
							}
						});
				// The holder rides on the row, so recycled rows skip findViewById and keep their
				// single listener.
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Set before setChecked below, so the listener fired by that call resolves this
			// position's node, not the row's previous one.
			holder.checkBox.setTag(position);
			// Reset because a recycled row may have had its box hidden for a folder.
			holder.checkBox.setVisibility(View.VISIBLE);
			if (model.isFile())
			{
				String data = model.getPath();
				if (data.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)"))
				{
					// Reduces a path using either separator to its base name, as in
					// FileListFragment.
					String name = data.substring(data.lastIndexOf("/") + 1);
					name = name.substring(name.lastIndexOf("\\")+1);
					String previewImageCachefilePath = prefix
							+ String.valueOf(name.hashCode());
					File f = new File(previewImageCachefilePath);
					if (f.exists())
					{
						holder.thumbNail.loadImage(f);
					} else
					{
						holder.thumbNail.loadDefault();
						ContactFolderShareTabActivity act = (ContactFolderShareTabActivity)getActivity();
						// A preview is requested only while the pager's current item is 4;
						// otherwise the default image stays until the row is redrawn.
						if(act.getPager().getCurrentItem() == 4) {
						previewHandler.handleRequest(model.getDeviceId(),
								holder.thumbNail, model.getPath());
						}
					}
				} else
				{
					int id = FileUtils.getFileIcon(model.getName());
					holder.thumbNail.setImageResource(id);
				}

			} else
			{
				holder.thumbNail.setImageResource(R.drawable.folder);
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.textView.setText(model.getName());
			// Zero or negative sizes, such as folders and the ".." entry, show an empty size
			// label.
			if (model.getFileSize() > 0)
			{
				holder.sizeView.setText(String.valueOf(FileUtils
						.humanReadableByteCount(model.getFileSize(), true)));
			} else
			{
				holder.sizeView.setText("");
			}

			// Restores the box from the node's flag, as a recycled view may carry another node's
			// state.
			holder.checkBox.setChecked(model.isSelected());
			return convertView;
		}

	}

	/**
	 * Holds the views found once per inflated row so getView can reuse them.
	 */
	private static class ViewHolder
	{
		public ThumbnailImageView thumbNail;
		public TextView textView;
		public TextView sizeView;
		public CheckBox checkBox;

	}
}
