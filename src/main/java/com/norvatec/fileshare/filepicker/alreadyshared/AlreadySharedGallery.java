/*
 * Shows a grid of image files whose paths arrive in the launching intent, lets the user tick some
 * of them, and hands the ticked paths back to the caller as the activity result. Each cell is a
 * CheckableLayout wrapping an ImageView with a centered tick overlay. A tap toggles both the
 * cell's look and the path's entry in selectedItemForRemove, and getView reads that list back so
 * cells built again keep their state. The adapter is rebuilt from the intent on every onResume.
 * The remove menu item returns the selection with RESULT_OK, or shows a toast if nothing is
 * ticked.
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
import com.learnncode.mediachooser.async.ImageLoadAsync;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlreadySharedGallery extends Activity {
	public static final String EXTRA_FILE_PATH = "file_path";
	GridView mGrid;
	GalleryAdapter galleryAdapter;

	private MaterialMenuIcon materialMenu;

	/**
	 * Ticked paths, shared by the click listener, the adapter's toggle and getView. It outlives
	 * the adapter rebuilt in onResume, but it is not written to onSaveInstanceState.
	 */
	private final ArrayList<String> selectedItemForRemove = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_gridview);
		mGrid = (GridView) findViewById(R.id.gallery);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Shared Gallery");

		mGrid.setEmptyView(findViewById(R.id.empty));
		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
		// Cell appearance and selection list are flipped together so they stay in step; the cast
		// holds because getView always returns a CheckableLayout.
		mGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
									long id) {
				((CheckableLayout) v).toggle();
				galleryAdapter.toggleCheckBox((String) mGrid
						.getItemAtPosition(position));
			}
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Pairs with onSaveInstanceState below so the up-arrow icon state survives recreation.
		materialMenu.syncState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		materialMenu.onSaveInstanceState(outState);
	}

	/**
	 * Grid cell: child 0 is the image, and child 1 is the tick icon centered over it.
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
		 * Besides the checked look, this also forces the cell to a square a third of the display
		 * width minus 7 px, e.g. 1080 px wide gives 353 x 353. It edits getLayoutParams in place,
		 * so it relies on the params set in the constructor.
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

			// Child 0 is the image added first in the constructor; dimming it to 60% makes the
			// tick stand out.
			final View v = getChildAt(0);
			if (checked) {
				v.setAlpha(0.6f);
				tick.setVisibility(View.VISIBLE);
			} else {
				v.setAlpha(1.0f);
				// GONE rather than INVISIBLE, so the tick takes no space when unchecked.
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
	 * Adapter over the path list. getCount and getItemId read that list directly.
	 */
	public class GalleryAdapter extends ArrayAdapter<String> {
		private final List<String> filePaths;

		public GalleryAdapter(Context context, List<String> filePaths) {
			// The row layout and text1 id are never inflated because getView is overridden.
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
		 * Uses equals, so duplicate paths in the grid share one selection entry, and remove drops
		 * only the first match.
		 */
		public void toggleCheckBox(String filePath) {
			if (selectedItemForRemove.contains(filePath)){
				selectedItemForRemove.remove(filePath);
			}else{
				selectedItemForRemove.add(filePath);
			}
		}

		/**
		 * Builds a new cell on every call and ignores the recycled view, so nothing carries over
		 * between positions except what is restored here.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			final String filePath = filePaths.get(position);
			ImageView imageView = new ImageView(AlreadySharedGallery.this);
			if (imageView != null) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setAdjustViewBounds(true);
			}

			CheckableLayout layout = new CheckableLayout(
					AlreadySharedGallery.this, imageView);

			// Re-applies tick state from the selection list, e.g. when a ticked cell scrolls back
			// into view.
			if (selectedItemForRemove.contains(filePath)) {
				layout.setChecked(true);
			} else {
				layout.setChecked(false);
			}

			File fileThumbnail;
			if (imageView != null) {
				// The grey placeholder stays until the async loader replaces it, or for good if
				// the file is missing.
				imageView.setImageResource(R.drawable.file_image_grey);
				fileThumbnail = new File(filePath);
				if (fileThumbnail.exists()) {
					// Thumbnail target of 100 dp, converted to pixels for the loader.
					int thumb = CommonUtil.convertDPToPixel(AlreadySharedGallery.this, 100);
					new ImageLoadAsync(AlreadySharedGallery.this, imageView, thumb)
							.execute(filePath);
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
	 * Home acts as back; the remove item returns results only when at least one path is ticked.
	 * The super call's return value is passed on.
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

	@Override
	public void onResume() {
		super.onResume();

		ArrayList<String> filepaths = new ArrayList<>();

		if (getIntent() != null) {
			// The path list comes from the extra keyed "AlreadySharedGallery"; a fresh adapter is
			// built from it on each resume.
			filepaths = getIntent().getStringArrayListExtra("AlreadySharedGallery");
		}
		Console.log(new String[]{"On Resume filepaths" + filepaths});
		galleryAdapter = new GalleryAdapter(this, filepaths);
		mGrid.setAdapter(galleryAdapter);

	}


	private void returnResults() {
		Intent extra = new Intent();
		// The ArrayList goes through the Serializable overload of putExtra under EXTRA_FILE_PATH.
		extra.putExtra(EXTRA_FILE_PATH, selectedItemForRemove);
		setResult(Activity.RESULT_OK, extra);
		finish();
	}

}
