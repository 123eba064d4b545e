/*
 * Launches MainActivity under Robolectric and checks what a first launch does: the application
 * class, the files folder, the running download thread, the storage permission request and the
 * Wi-Fi notice. The second test removes Wi-Fi, then reports it present but disconnected, and
 * checks that the server list's spinner, kept in the list's first row, stays hidden.
 */
package lordaZa.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.res.ViewIds;
import app.storage.FileStore;
import app.ui.pager.MainPagerAdapter;
import app.ui.pager.ServerListFragment;
import download.DownloadThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startsItsSingletonsAsksForStorageAndTellsOfWifi()
	{
		// No Screens.start here, so storage, permissions and network keep Robolectric's defaults.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof LordaZaApplication);
		assertTrue(FileStore.directory.isDirectory());
		assertTrue(DownloadThread.getInstance().isAlive());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		AlertDialog wifiNotice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wifiNotice.isShowing());
		assertEquals("Wifi", shadowOf(wifiNotice).getTitle().toString());
	}

	@Test
	public void withoutWifiOrWithItDisconnectedTheServerListStopsSpinning()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// null removes the Wi-Fi network entirely; the notice still shows and no search spinner is
		// left running.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView list = activity.findViewById(ViewIds.serverList);
		// Row 0 of the adapter is the header, whose first child is the spinner.
		View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals(View.GONE, spinner.getVisibility());

		// pulled to refresh with Wi-Fi present but not connected
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		((ServerListFragment) MainPagerAdapter.getMiddleFragment()).startRefresh();
		// No looper task runs between startRefresh and this check, so the spinner is already
		// hidden when startRefresh returns.
		assertEquals(View.GONE, spinner.getVisibility());
	}
}
