/*
 * Shows the left page and places the menu fragment in its menu container. It reuses an instance
 * already registered under MenuFragment.TAG in the activity's fragment manager, or creates a new
 * one.
 */
package app.ui.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import menu.MenuFragment;
import app.res.LayoutIds;
import app.res.ViewIds;

public class LeftPageFragment extends Fragment
{

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.leftPage, container, false);
		// Assumes the fragment is attached, because getActivity is dereferenced without a check.
		MenuFragment menuFragment = (MenuFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
		if (menuFragment == null)
		{
			menuFragment = new MenuFragment();
		}
		// The transaction uses the activity's manager rather than a child manager. commit
		// schedules the replacement instead of running it at once, so the container is filled
		// after onCreateView returns.
		getActivity().getSupportFragmentManager().beginTransaction().replace(ViewIds.menuContainer, menuFragment).commit();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// super runs first so the check only adds the boolean when the base class saved nothing.
		super.onSaveInstanceState(outState);
		if (outState.isEmpty())
		{
			// Keep the saved state from being empty
			outState.putBoolean("bug:fix", true);
		}
	}
}
