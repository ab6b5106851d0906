/*
 * Shows a grid of video files whose paths arrive in the launching intent, lets the user tick some,
 * and returns the ticked paths as the activity result. Unlike the image gallery, the adapter is
 * built once in onCreate, and thumbnails come from VideoLoadAsync on MediaAsync's thread pool
 * executor. Each cell is a CheckableLayout. A tap flips the cell's look and the path's entry in
 * selectedItemForRemove together, and getView restores ticks from that list. The remove menu item
 * returns the selection with RESULT_OK, or toasts when it is empty.
 */
package com.norvatec.fileshare.filepicker.alreadyshared;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.learnncode.mediachooser.async.MediaAsync;
import com.learnncode.mediachooser.async.VideoLoadAsync;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlreadySharedVideo extends Activity {
	public static final String EXTRA_FILE_PATH = "file_path";
	GridView mGrid;
	GalleryAdapter galleryAdapter;
	private MaterialMenuIcon materialMenu;
	/**
	 * Ticked paths, shared by the click listener, the adapter's toggle and getView; not saved
	 * across activity recreation.
	 */
	private final ArrayList<String> selectedItemForRemove = new ArrayList<>();
	private FileDataSource fileDataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_gridview);
		mGrid = (GridView) findViewById(R.id.gallery);

		ArrayList<String> filepaths = new ArrayList<>();
		if(getIntent() != null){
			 // The path list comes from the extra keyed "AlreadySharedVideos" and is read only
			 // once, here.
			 filepaths = getIntent().getStringArrayListExtra("AlreadySharedVideos");
		}

		galleryAdapter = new GalleryAdapter(this, filepaths);
		mGrid.setEmptyView(findViewById(R.id.empty));
		mGrid.setAdapter(galleryAdapter);
		// The cast holds because getView always returns a CheckableLayout; getItemAtPosition gives
		// the path at that position.
		mGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
									long id) {
				((CheckableLayout) v).toggle();
				galleryAdapter.toggleCheckBox((String) mGrid
						.getItemAtPosition(position));
			}
		});

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Shared Videos");
		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Pairs with onSaveInstanceState below to keep the up-arrow icon state.
		materialMenu.syncState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		materialMenu.onSaveInstanceState(outState);
	}

	/**
	 * Grid cell: child 0 is the thumbnail image, and child 1 is a centered tick icon.
	 */
	public class CheckableLayout extends FrameLayout implements Checkable {
		private boolean mChecked;
		private Context mContext;
		private ImageView tick;

		public CheckableLayout(Context context, ImageView imageView) {
			super(context);
			mContext = context;
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			addView(imageView);

			setPadding(2, 2, 2, 2);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			tick = new ImageView(context);
			tick.setImageResource(R.drawable.ic_check_selected);
			tick.setLayoutParams(layoutParams);
			addView(tick);
		}

		/**
		 * Besides the checked look, this sizes the cell to a square a third of the display width
		 * minus 7 px, e.g. 720 px wide gives 233 x 233. It edits in place the layout params set in
		 * the constructor.
		 */
		public void setChecked(boolean checked) {
			mChecked = checked;

			setBackgroundColor(checked ? Color.parseColor("#000000")
					: Color.parseColor("#00000000"));

			Display display = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay();
			int mWidth = display.getWidth(); // deprecated
			getLayoutParams().height = mWidth / 3 - 7;
			getLayoutParams().width = mWidth / 3 - 7;

			// Child 0 is the thumbnail; dimming it to 60% makes the tick readable.
			final View v = getChildAt(0);
			if (checked) {
				v.setAlpha(0.6f);
				tick.setVisibility(View.VISIBLE);
			} else {
				v.setAlpha(1.0f);
				// GONE so the unchecked tick takes no space.
				tick.setVisibility(View.GONE);
			}

		}

		public boolean isChecked() {
			return mChecked;
		}

		public void toggle() {
			setChecked(!mChecked);
		}

	}

	/**
	 * Adapter over the path list; count and ids come straight from that list, and each id is its
	 * position.
	 */
	public class GalleryAdapter extends ArrayAdapter<String> {
		private final List<String> filePaths;

		public GalleryAdapter(Context context, List<String> filePaths) {
			// The row layout and text1 id are unused because getView is overridden.
			super(context, R.layout.file_picker_list_item, android.R.id.text1,
					filePaths);
			this.filePaths = filePaths;
		}

		public final int getCount() {
			return filePaths.size();
		}

		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Membership uses equals, so duplicate paths share one entry, and remove drops the first
		 * match.
		 */
		public void toggleCheckBox(String filePath) {
			if (selectedItemForRemove.contains(filePath)) {
				selectedItemForRemove.remove(filePath);
			} else {
				selectedItemForRemove.add(filePath);
			}
		}

		/**
		 * Builds a fresh cell each call and ignores the recycled view, so tick state must be
		 * restored below from the selection list.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			final String filePath = filePaths.get(position);
			ImageView imageView = new ImageView(AlreadySharedVideo.this);
			if (imageView != null) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setAdjustViewBounds(true);
			}

			CheckableLayout layout = new CheckableLayout(
					AlreadySharedVideo.this, imageView);

			if (selectedItemForRemove.contains(filePath)) {
				layout.setChecked(true);
			} else {
				layout.setChecked(false);
			}

			File fileThumbnail;
			if (imageView != null) {
				// Placeholder until the video thumbnail loads, or for good when the file is
				// absent.
				imageView.setImageResource(R.drawable.file_image_grey);
				fileThumbnail = new File(filePath);
				if (fileThumbnail.exists()) {
					// 100 dp thumbnail size in pixels. Running on MediaAsync's pool lets several
					// cells load at once. The adapter itself is passed to the task as its last
					// argument.
					int thumb = CommonUtil.convertDPToPixel(AlreadySharedVideo.this, 100);
					new VideoLoadAsync(AlreadySharedVideo.this, imageView, false, thumb, this)
							.executeOnExecutor(
									MediaAsync.THREAD_POOL_EXECUTOR, filePath);
				} else {
					imageView.setImageResource(R.drawable.file_image_grey);
				}

			}

			return layout;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mysharefragmentmenu, menu);
		return true;
	}

	/**
	 * Home acts as back; remove returns results only when something is ticked, otherwise it shows
	 * a toast.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				break;
			case R.id.removesharemenu:
				if (selectedItemForRemove.size() < 1) {
					Toast.makeText(this, "Nothing Selected", Toast.LENGTH_SHORT).show();
				} else {
					returnResults();
				}
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void returnResults() {
		Intent extra = new Intent();
		// The ArrayList is stored through the Serializable overload of putExtra under
		// EXTRA_FILE_PATH, and then the activity finishes.
		extra.putExtra(EXTRA_FILE_PATH, selectedItemForRemove);
		setResult(Activity.RESULT_OK, extra);
		finish();
	}

}
