/*
 * Shows the about page and fills its version text with the installed package's version code and
 * version name.
 */
package app.ui.pager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.res.LayoutIds;
import app.res.ViewIds;

public class AboutFragment extends Fragment {

    /**
     * When true, " Beta" is appended after the version name in the version text.
     */
    private boolean beta = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.aboutPage, container, false);

        PackageInfo packageInfo = null;
        try {
            // Looks up the app's own package. On failure the exception is only printed,
            // packageInfo stays null and the text view keeps whatever the layout defines.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionName = view.findViewById(ViewIds.versionText);
        if (packageInfo != null)
            versionName.setText("© Copyright 2017 - 2020\nEXAMPLE CORP" + "\n\nVersion code : " + packageInfo.versionCode + "\nVersion name : " + packageInfo.versionName + (beta ? " Beta" : ""));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // super runs first so the emptiness check sees everything the base class saved; the extra
        // boolean is only added when nothing else was.
        super.onSaveInstanceState(outState);
        if (outState.isEmpty())
        {
            // Keep the saved state from being empty
            outState.putBoolean("bug:fix", true);
        }
    }
}
