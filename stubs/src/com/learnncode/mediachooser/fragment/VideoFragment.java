/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.fragment;

import java.util.List;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.learnncode.mediachooser.async.MediaAsync;
import com.learnncode.mediachooser.async.VideoLoadAsync;

/** The videos of a bucket to pick from; the host hears of each change of the selection. */
public class VideoFragment extends MediaFragment {

	public interface OnVideoSelectedListener {
		void onVideoSelected(int count);
	}

	public List<String> getSelectedVideoList() {
		return selected();
	}

	Uri contentUri() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	String bucketColumn() {
		return MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
	}

	String dataColumn() {
		return MediaStore.Video.Media.DATA;
	}

	void loadThumbnail(ImageView view, String path, ArrayAdapter<String> adapter) {
		new VideoLoadAsync(getActivity(), view, false, view.getLayoutParams().width, adapter)
				.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, path);
	}

	void selectionChanged(int count) {
		if (getActivity() instanceof OnVideoSelectedListener) {
			((OnVideoSelectedListener) getActivity()).onVideoSelected(count);
		}
	}
}
