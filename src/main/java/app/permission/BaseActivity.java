/*
 * Serves as a base Activity that owns a LifecycleRegistry for LifecycleOwner and passes key events
 * through KeyEventDispatcher, so listeners registered on the decor view run before the view
 * hierarchy and the Activity's own handling.
 */
package app.permission;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

/**
 * Activity base that routes key events through KeyEventDispatcher.
 */
public abstract class BaseActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
	private SimpleArrayMap extraStore = new SimpleArrayMap();
	private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

	/**
	 * Gives KeyEventDispatcher the plain Activity dispatch; handing it the override below instead
	 * would loop back into that override.
	 */
	@Override
	public boolean superDispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View decor = getWindow().getDecorView();
		// A null decor view skips the before-hierarchy step and goes straight to normal dispatch.
		if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
			return true;
		}
		return KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		View decor = getWindow().getDecorView();
		if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
			return true;
		}
		return super.dispatchKeyShortcutEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment that reports this Activity's lifecycle events to its registry.
		ReportFragment.injectIfNeededIn(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Observers see the CREATED state before the instance state is written out.
		lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}
}
