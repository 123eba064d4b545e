/*
 * Gives a visual walk through the first screens against five loopback devices on two discovery
 * ports, saving each step as a PNG. Three devices answer on StickRemote's port and two on the
 * remote server client's. Once all five are listed, the first StickRemote entry is tapped, its
 * secret typed and confirmed, and the test waits until the three elements of LAYOUT are in the
 * registry. Its own idle and await advance the main looper and real time together in 50 ms steps,
 * so work on other threads gets real time while the looper catches up.
 */
package lordaZa.project;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.network.RemoteServerClient;
import app.network.StickRemote;
import app.res.ViewIds;
import app.ui.dialog.SecretDialog;
import lordaZa.project.elements.ElementRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AutoServerStandIn;
import standin.LearnServerStandIn;
import standin.LoopbackBroadcast;
import standin.SiudiStandIn;
import standin.StickU1StandIn;
import standin.StickRemoteStandIn;

/**
 * The app's start here: Robolectric, its host, launches MainActivity with the stand-ins of stubs/
 * (an Auto server, a learn server, a Siudi 7B, a Stick_U1 and a StickRemote) on loopback, and
 * goes through what a user does first (the server list refreshed, a device tapped, its remote
 * screen shown), writing a screenshot of each screen to target/screenshots.
 * Run it with: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class StartApp
{
	/**
	 * Three page-0 elements: a bistate button, a slider and a label.
	 */
	private static final String LAYOUT = "<elements>"
			+ "<element id=\"1\" type=\"btn\" page=\"0\" x=\"40\" y=\"60\" width=\"220\" height=\"120\" name=\"Lights\" is_bistate=\"1\"/>"
			+ "<element id=\"2\" type=\"sld\" page=\"0\" x=\"320\" y=\"40\" width=\"120\" height=\"420\" name=\"Level\"/>"
			+ "<element id=\"3\" type=\"lbl\" page=\"0\" x=\"40\" y=\"220\" width=\"220\" height=\"60\" name=\"Stage\"/>"
			+ "</elements>";
	/**
	 * Relative to the working directory the test runs in.
	 */
	private final File screenshots = new File("target/screenshots");
	private MainActivity activity;

	@Test
	public void start() throws Exception
	{
		// Both broadcasts close when the walk ends, whether it passes or throws.
		try (LoopbackBroadcast broadcast = new LoopbackBroadcast(StickRemote.enumeratePort);
				LoopbackBroadcast servers = new LoopbackBroadcast(RemoteServerClient.getEnumeratePort()))
		{
			// Only this device serves a layout, LAYOUT's bytes in the platform's default charset;
			// its secret is the one typed below.
			broadcast.add(new StickRemoteStandIn("127.0.0.13", StickRemote.enumeratePort, "Stage", "1234", LAYOUT.getBytes()));
			broadcast.add(new SiudiStandIn("127.0.0.14", StickRemote.enumeratePort, "Siudi"));
			broadcast.add(new StickU1StandIn("127.0.0.15", StickRemote.enumeratePort, "Stick"));
			servers.add(new AutoServerStandIn("127.0.0.16", RemoteServerClient.getEnumeratePort(), "Auto", null, null));
			servers.add(new LearnServerStandIn("127.0.0.17", RemoteServerClient.getEnumeratePort(), "Learn"));
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The grant and its result are given after setup, as if the user had accepted the
			// permission prompt.
			shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			activity.onRequestPermissionsResult(0, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });

			ListView list = activity.findViewById(ViewIds.serverList);
			View spinner = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
			// Six rows: the spinner's header row plus one for each of the five devices.
			await(() -> spinner.getVisibility() == View.GONE && list.getCount() == 6);
			screenshot("1-server-list", activity.getWindow().getDecorView());

			// Row 0 is the header, so the search starts at 1 and stops at the first StickRemote.
			int stage = 1;
			while (!(list.getItemAtPosition(stage) instanceof StickRemote))
				stage++;
			list.performItemClick(null, stage, 0);
			// Both the fragment and its Dialog must exist before the dialog's views can be used.
			await(() -> secretDialog() != null && secretDialog().getDialog() != null);
			idle(1000);
			// The activity's own window, drawn without the prompt, which has a window of its own.
			screenshot("2-remote-screen", activity.getWindow().getDecorView());
			Dialog dialog = secretDialog().getDialog();
			((EditText) dialog.findViewById(ViewIds.textInputField)).setText("1234");
			// Drawn from the dialog's own window, with the secret filled in.
			screenshot("3-secret-dialog", dialog.getWindow().getDecorView());

			dialog.findViewById(ViewIds.textInputConfirm).performClick();
			await(() -> ElementRegistry.getInstance().getSortedElements().size() == 3);
			idle(1000);
			screenshot("4-layout-shown", activity.getWindow().getDecorView());
		}
	}

	private DialogFragment secretDialog()
	{
		Fragment screen = activity.getSupportFragmentManager().findFragmentByTag("pages_fragment");
		// null while the remote screen is not yet shown, which await treats as not there yet.
		return screen == null ? null : (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(SecretDialog.TAG);
	}

	/**
	 * Sleeps and advances the looper in 50 ms steps, so both clocks move together; a time that is
	 * not a multiple of 50 rounds up, so 70 gives two steps, or 100 ms.
	 */
	private static void idle(long millis) throws InterruptedException
	{
		for (long waited = 0; waited < millis; waited += 50)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Gives up after 200 rounds of 50 ms, about ten seconds, with an AssertionError.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			idle(50);
		if (!condition.getAsBoolean())
			throw new AssertionError("the app did not get there");
	}

	private void screenshot(String name, View view) throws Exception
	{
		// The view must already be laid out, as createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		screenshots.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(screenshots, name + ".png")))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + new File(screenshots, name + ".png").getAbsolutePath());
	}
}
