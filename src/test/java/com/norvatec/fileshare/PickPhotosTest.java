package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.norvatec.fileshare.filepicker.GalleryPickerActivity;
import com.norvatec.fileshare.filepicker.GalleryShareActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;

/** Photos picked from a folder go to the circle selection, and none is refused. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {

	@Test
	public void photosPickedFromAFolderReachTheCircleSelection() throws Exception {
		MediaStoreStandIn.photos.add(new String[] { "Camera", "/sdcard/DCIM/1.jpg" });
		MediaStoreStandIn.photos.add(new String[] { "Camera", "/sdcard/DCIM/2.jpg" });
		MediaStoreStandIn.photos.add(new String[] { "Downloads", "/sdcard/Download/3.jpg" });
		MediaStoreStandIn.install();
		Activity folders = Robolectric.buildActivity(GalleryPickerActivity.class).setup().get();
		GridView buckets = (GridView) folders.findViewById(R.id.buckets);
		assertEquals(2, buckets.getAdapter().getCount());
		buckets.performItemClick(null, 0, 0);
		Intent cameraFolder = nextStarted(folders);
		assertEquals(GalleryShareActivity.class.getName(), cameraFolder.getComponent().getClassName());

		Activity photos = Robolectric.buildActivity(GalleryShareActivity.class, cameraFolder).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(photos).clickMenuItem(R.id.shareselected);
		assertEquals("Please select photo!", ShadowToast.getTextOfLatestToast());
		GridView grid = findGrid(photos.getWindow().getDecorView());
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		shadowOf(photos).clickMenuItem(R.id.shareselected);
		Intent toCircles = nextStarted(photos);
		assertEquals(ShareCircleActivity.class.getName(), toCircles.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<File> picked = (List<File>) toCircles.getSerializableExtra("AlreadySharedFiles");
		assertEquals(Arrays.asList(new File("/sdcard/DCIM/2.jpg")), picked);
	}

	private static GridView findGrid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
				if (grid != null) {
					return grid;
				}
			}
		}
		return null;
	}
}
