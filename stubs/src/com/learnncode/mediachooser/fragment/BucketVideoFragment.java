/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.fragment;

import android.provider.MediaStore;

/** The video folders (id, name, a file), in the columns PROJECTION_BUCKET names. */
public abstract class BucketVideoFragment extends BucketFragment {

	protected static final String[] PROJECTION_BUCKET = { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA };
}
