/*
 * Base list fragment for the contact-share tabs. It inflates the list_holder layout, caches the
 * hosting ContactFolderShareTabActivity and its preview handler, and defines the row adapter that
 * subclasses install. The adapter keeps the activity's download-selection set from IFileList, so a
 * row click and a checkbox change both add or remove the same DirectoryNode in that one set. Rows
 * show a checkbox only for files, a cached thumbnail for image paths, a type icon for other files
 * and a folder icon for directories. Subclasses must assign mAdapter, since onListItemClick calls
 * it.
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
import com.sb.platform.common.preview.PreviewImageRequestHandler;
import com.sb.platform.core.SBContactInfo;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

public class FileListFragment extends ListFragment
{

	/**
	 * Assigned by subclasses in their onCreateView; null until then.
	 */
	protected MyFilePickerListAdapter mAdapter;
	PreviewImageRequestHandler previewHandler;
	ContactFolderShareTabActivity activity;
	/**
	 * Written by the adapter's constructor; getView reads its name to build thumbnail cache paths.
	 */
	SBContactInfo contact;
	public FileListFragment()
    {
    }
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        
	        View v = inflater.inflate(R.layout.list_holder, container, false);
	        activity = (ContactFolderShareTabActivity)getActivity();
			previewHandler=activity.getPreviewHandler();
	        return v;
	    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		DirectoryNode newFile = (DirectoryNode) l.getItemAtPosition(position);
		// Directories are neither selected nor opened here; only files toggle.
		if (newFile.isFile())
		{
			// The set is toggled before the box is flipped, so the box's listener then finds the
			// set already matching and changes nothing.
			mAdapter.toggleCheckBox(newFile);
			CheckBox box = (CheckBox) v.findViewById(R.id.file_picker_checkbox);
			box.setChecked(!box.isChecked());
		}

		super.onListItemClick(l, v, position, id);
	}

	// Custom adapter to handle custom list rows
	class MyFilePickerListAdapter extends ArrayAdapter<DirectoryNode>
	{
		/**
		 * Same list passed to super, so positions in getView index it directly.
		 */
		private List<DirectoryNode> mObjects;
		private LinkedHashSet<DirectoryNode> selectedItems;

		public MyFilePickerListAdapter(Context context,
				List<DirectoryNode> objects, SBContactInfo contact)
		{
			super(context, R.layout.file_picker_list_item, android.R.id.text1,
					objects);
			mObjects = objects;
			// Helps to manage a collection of boxes that are checked
			selectedItems = ((IFileList)getActivity()).getSelectedItemForDownload();
			FileListFragment.this.contact = contact;
		}

		/**
		 * Flips membership in the shared set: present nodes are removed, absent ones added.
		 */
		public void toggleCheckBox(DirectoryNode file)
		{
			if (selectedItems.contains(file))
			{
				selectedItems.remove(file);
			} else
			{
				selectedItems.add(file);
			}
		}

		public void clearBoxes()
		{
			// Empties the set shared with the activity.
			selectedItems.clear();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup) 
         
		 *    1) if content to be displayed is a folder, remove checkbox 
         
		 *    2) for files, we try to display thumbnail for image files, else 
                     icon of the file is displayed.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored, so no listener or
			// checked state carries over from another row.
			View row = inflater.inflate(R.layout.file_picker_list_item, parent,
					false);
			final DirectoryNode object = mObjects.get(position);
			ImageView image = (ImageView) row.findViewById(R.id.file_picker_image);
			TextView text = (TextView) row.findViewById(R.id.file_picker_text);
			CheckBox box = (CheckBox) row.findViewById(R.id.file_picker_checkbox);
			if(object.isDirectory()) {
				box.setVisibility(View.GONE);
			}
			TextView fileSize =  (TextView) row.findViewById(R.id.file_size);
			// Attached before setChecked below, so that call can fire it; because the box is set
			// to match set membership, the listener adds or removes nothing new.
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						if (!selectedItems.contains(object)) {
							selectedItems.add(object);
						}
					} else{
						selectedItems.remove(object);
					}

				}
			});
			if (selectedItems.contains(object))
			{
				box.setChecked(true);
			} else
			{
				box.setChecked(false);
			}
			text.setText(object.getName());
			fileSize.setText(String.valueOf(FileUtils.humanReadableByteCount(object.getFileSize(), true)));
			if (object.isFile())
			{ 
				String data = object.getPath();
				// matches must cover the whole path, case-insensitively; ".+" needs at least one
				// character before the dot, so "/pics/a.JPG" matches but a bare ".png" does not.
				if(data.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)"))
				{
					// Strips through the last '/' and then the last '\\', so both separators yield
					// the base name; if one is absent, lastIndexOf gives -1 and +1 keeps the whole
					// string, e.g. "C:\\pics\\a.jpg" becomes "a.jpg".
					String name = data.substring(data.lastIndexOf("/")+1);
					name = name.substring(name.lastIndexOf("\\")+1);
					// Cache path is thumbnail location, then contact name, then the decimal
					// hashCode of the base name, with no separator; a negative hash puts a '-' in
					// the name.
					String previewImageCachefilePath = activity.getPreferenceUtil().getThumbnailLocation() + contact.getName() + String.valueOf(name.hashCode());
					File f = new File(previewImageCachefilePath);
					if(f.exists()) {
						Picasso.with(getActivity()).load(f).into(image);
					} else {
						// No cached thumbnail means the generic image icon; this adapter sends no
						// preview request.
						image.setImageResource(R.drawable.file_image);
					}
				} else {
					int id = -1;
					id = FileUtils.getFileIcon(object.getName());
					image.setImageResource(id);
				}
			} else
			{
				image.setImageResource(R.drawable.folder);
			}

			return row;
		}
	}
}
