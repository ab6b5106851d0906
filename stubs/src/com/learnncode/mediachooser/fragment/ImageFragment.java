/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.fragment;

import java.util.List;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.learnncode.mediachooser.async.ImageLoadAsync;

/** The photos of a bucket to pick from; the host hears of each change of the selection. */
public class ImageFragment extends MediaFragment {

	public interface OnImageSelectedListener {
		void onImageSelected(int count);
	}

	public List<String> getSelectedImageList() {
		return selected();
	}

	Uri contentUri() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	String bucketColumn() {
		return MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
	}

	String dataColumn() {
		return MediaStore.Images.Media.DATA;
	}

	void loadThumbnail(ImageView view, String path, ArrayAdapter<String> adapter) {
		new ImageLoadAsync(getActivity(), view, view.getLayoutParams().width).execute(path);
	}

	void selectionChanged(int count) {
		if (getActivity() instanceof OnImageSelectedListener) {
			((OnImageSelectedListener) getActivity()).onImageSelected(count);
		}
	}
}
