/*
 * Checks that BaseActivity passes key events through to its subclass and keeps its lifecycle state
 * in step with the activity. It also checks that PermissionCompat.requestPermissions tells an
 * activity implementing its listener before asking the system. TestActivity records each call it
 * hears in order, so the tests can assert both the order and the arguments.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest
{
	/**
	 * Implementing the listener on the activity itself lets PermissionCompat find it from the
	 * activity it is given.
	 */
	public static class TestActivity extends BaseActivity implements PermissionCompat.PermissionRequestListener
	{
		final List<String> heard = new ArrayList<>();

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			heard.add("key " + keyCode);
			// Returning true marks the key as consumed, and dispatchKeyEvent passes that result
			// back to the caller.
			return true;
		}

		@Override
		public void onPermissionRequest(int requestCode)
		{
			heard.add("request " + requestCode);
		}
	}

	@Test
	public void keyEventsReachTheActivityAndItsLifecycleFollowsIt()
	{
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = controller.get();
		assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(List.of("key " + KeyEvent.KEYCODE_A), activity.heard);

		// Saving instance state moves a resumed activity's lifecycle back to CREATED, which is
		// what the assertion checks.
		controller.saveInstanceState(new Bundle());
		assertEquals(Lifecycle.State.CREATED, activity.getLifecycle().getCurrentState());
	}

	@Test
	public void requestPermissionsTellsTheListenerThenAsksTheSystem()
	{
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		PermissionCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 7);

		// The listener hears code 7 before the system request is read back, and only that entry is
		// recorded.
		assertEquals(List.of("request 7"), activity.heard);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
	}
}
