/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.fragment;

import android.provider.MediaStore;

/** The albums (id, name, a file), in the columns PROJECTION_BUCKET names. */
public abstract class BucketAudioFragment extends BucketFragment {

	protected static final String[] PROJECTION_BUCKET = { MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA };
}
