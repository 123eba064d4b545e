package lordaZa.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import app.storage.FileStore;
import download.DownloadThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startsItsSingletonsAsksForStorageAndTellsOfWifi()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof LordaZaApplication);
		assertTrue(FileStore.directory.isDirectory());
		assertTrue(DownloadThread.getInstance().isAlive());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		AlertDialog wifiNotice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wifiNotice.isShowing());
		assertEquals("Wifi", shadowOf(wifiNotice).getTitle().toString());
	}
}
