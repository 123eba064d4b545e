/*
 * Requests runtime permissions from an Activity: from API 23 the platform request is made, while
 * on older versions an Activity implementing RequestResultCallback gets the current grant states
 * as if a request had finished, and other Activities get nothing.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

public abstract class PermissionCompat extends ContextCompat {

	public interface PermissionRequestListener {
		void onPermissionRequest(int requestCode);
	}

	public interface RequestResultCallback {
		void onRequestPermissionsResult(int requestCode, String[] permissions,
										int[] grantResults);
	}

	public interface PermissionHost {

	}

	public static PermissionHost getPermissionHost() {
		return null;
	}

	public static void requestPermissions(final Activity activity,
										  final String[] permissions, final int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The listener hears the request code before the platform request starts.
			if (activity instanceof PermissionRequestListener) {
				((PermissionRequestListener) activity)
						.onPermissionRequest(requestCode);
			}
			activity.requestPermissions(permissions, requestCode);
		} else if (activity instanceof RequestResultCallback) {
			// Posting to the main looper delivers the result after this method returns, as the
			// platform does.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					int[] grantResults = new int[permissions.length];
					PackageManager packageManager = activity
							.getPackageManager();
					String packageName = activity.getPackageName();
					int permissionCount = permissions.length;
					for (int i = 0; i < permissionCount; i++) {
						// Each entry is PERMISSION_GRANTED or PERMISSION_DENIED, in the same order
						// as permissions.
						grantResults[i] = packageManager.checkPermission(
								permissions[i], packageName);
					}
					((RequestResultCallback) activity)
							.onRequestPermissionsResult(requestCode,
									permissions, grantResults);
				}
			});
		}
	}
}
