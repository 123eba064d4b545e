package app.permission;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.f_2;
import androidx.lifecycle.m_2;

import app.collection.ExtraStore;

import app.keyevent.KeyEventHelper;

/**
 * Activity base that routes key events through KeyEventHelper.
 */
public abstract class BaseActivity extends Activity implements f_2, KeyEventHelper.Component {
	private ExtraStore keyDispatcher = new ExtraStore();
	private androidx.lifecycle.g_2 lifecycleRegistry = new androidx.lifecycle.g_2(this);

	@Override
	public boolean superDispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View decor = getWindow().getDecorView();
		// An event consumed here never reaches the view hierarchy.
		if (decor != null && KeyEventHelper.dispatchBeforeHierarchy(decor, event)) {
			return true;
		}
		return KeyEventHelper.dispatchKeyEvent(this, decor, this, event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		View decor = getWindow().getDecorView();
		if (decor != null && KeyEventHelper.dispatchBeforeHierarchy(decor, event)) {
			return true;
		}
		// Shortcut events skip the helper's main dispatch and go to the default handling.
		return super.dispatchKeyShortcutEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_2.e(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		lifecycleRegistry.k(androidx.lifecycle.c_2.b_2.CREATED);
		super.onSaveInstanceState(outState);
	}
}
