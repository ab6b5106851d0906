package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.apk.updatehandler.ApplicationUpdateActivity;
import com.norvatec.fileshare.menuactivity.MyDownloadActivity;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.PlatformUtil;

/** The main screen with its tabs, share button and menu, and the update gate before it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	@Before
	public void network() {
		AppTestSupport.wifiConnected();
		ContactsProviderStandIn.install();
	}

	@After
	public void stop() {
		AppTestSupport.stopServers();
	}

	@Test
	public void theMainScreenShowsItsTabsStartsTheServiceAndOpensItsMenu() throws Exception {
		AppTestSupport.startServers();
		AppTestSupport.registeredOnMaster("5550000051");
		NavigationActivity2 main = Robolectric.buildActivity(NavigationActivity2.class).setup().get();
		assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(SBFileService.class.getName(), service.getComponent().getClassName());

		main.getSharemenu().expand();
		assertTrue(main.getSharemenu().isExpanded());

		// the menu button at the end of the tab strip
		((ViewGroup) main.findViewById(R.id.sharetabs)).getChildAt(1).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.home_downloads));
		assertEquals(MyDownloadActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.rate_us));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Us Five Star?", shadowOf(rating).getTitle().toString());

		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.home_mydevices));
		assertEquals("My devices", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aBuildBelowTheMinimumVersionOnlyGetsTheUpdateScreen() throws Exception {
		AppTestSupport.startServers(99);
		AppTestSupport.registeredOnMaster("5550000052");
		PlatformUtil.initializeSBPeer();
		NavigationActivity2 main = Robolectric.buildActivity(NavigationActivity2.class).setup().get();
		assertEquals(ApplicationUpdateActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
