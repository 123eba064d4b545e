package lordaZa.project.graphics.mainScreen;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.remote.DeviceDiscovery;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.CommandIcon;
import app.res.ViewIds;
import app.storage.ServerListStore;
import app.ui.pager.MainPagerAdapter;

import lordaZa.project.MainActivity;
import lordaZa.project.graphics.mainScreen.pager.listServers.PagerTransformer;

import app.network.BaseDriver;

import java.util.List;

public class MainFragment extends Fragment {

	private View rootView;
	// The {@link ViewPager} that will host the section contents.
	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;

	private static int screenWidth;
	private static int screenHeight;
	private int tabOffset;

	private final int defaultPage = 1;
	// Holds the delayed auto-connect, which is removed when the view is destroyed.
	private final Handler handler = new Handler();

	/**
	 * Returns a power of two no smaller than 1; it stays 1 when the image already fits. Example:
	 * 2000x1000 raw, 300x300 required gives halves 1000x500, which doubles to 2 (500x250 fails the
	 * height test), so 2 is returned.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
		// Raw height and width of image
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		int inSampleSize = 1;
		// Either dimension exceeding its target starts the halving, but the loop stops as soon as
		// one halved side would drop to the target or below.
		if (rawHeight > requiredHeight || rawWidth > requiredWidth) {
			final int halfHeight = rawHeight / 2;
			final int halfWidth = rawWidth / 2;
			// Calculates the largest sampleSize of 2 powers which keeps
			// the half size above the wanted width/height
			while ((halfHeight / inSampleSize) > requiredHeight && (halfWidth / inSampleSize) > requiredWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes so the full-size bitmap is never allocated; the result may still be
	 * larger than requested, by less than a factor of two.
	 */
	public static Bitmap decodeScaledBitmap(Resources res, int resourceID, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// First check the image dimensions without loading it on the memory
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set this call fills only outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeResource(res, resourceID, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds must be cleared first, or this second call would again return no
		// bitmap.
		return BitmapFactory.decodeResource(res, resourceID, options);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.mainFragment, container, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Keep the bundle from being empty
		if (savedInstanceState.isEmpty())
			savedInstanceState.putBoolean("bug:fix", true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final LinearLayout headerView = rootView.findViewById(ViewIds.header);
		final ImageView imageView = headerView.findViewById(ViewIds.headerImage);

		// Get and store display dimensions
		final Point size = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		// Scale the header image to the screen height
		imageView.setImageBitmap(MainFragment.decodeScaledBitmap(getResources(), DrawableIds.headerLogo, screenHeight, screenHeight));
		viewPager = view.findViewById(ViewIds.viewPager);
		final PagerTabStrip pagerTabStrip = view.findViewById(ViewIds.pagerTabStrip);

		viewPager.setCurrentItem(defaultPage);

		viewPager.setPageTransformer(true, new PagerTransformer());

		// Fades the header image while the pager is scrolled
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int offset;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// screenWidth and screenHeight are static, so they hold whatever the last created
				// instance measured.
				final int pageWidth = screenWidth - tabOffset;
				// Divide by number of pages to get width of single leg
				final int legWidth = pageWidth / pagerAdapter.getCount();

				// Distance from the default page in pixels, scaled to one leg
				final int horizontalOffset = positionOffsetPixels * pageWidth / screenWidth * legWidth / pageWidth + (position - 1) * legWidth;
				offset = (horizontalOffset >= 0) ? horizontalOffset : ((-1) * horizontalOffset);
				// Alpha falls from 255 at the default page to 0 one leg away; it goes negative
				// beyond one leg, and legWidth of zero would divide by zero.
				imageView.setAlpha((255 - ((255 * offset) / legWidth)));
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});

		pagerTabStrip.setTabIndicatorColor(Color.LTGRAY);

		pagerTabStrip.setDrawFullUnderline(false);// underscore

		pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22); // set size of label

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		final boolean autoConnect = sharedPreferences.getBoolean(getResources().getString(CommandIcon.prefAutoConnect), false);
		if (autoConnect == true) {
			// Auto-connect uses only the first saved server; an empty list skips it.
			final List<BaseDriver> servers = ServerListStore.getInstance().loadServers();

			if (servers.size() > 0) {
				// Connect to the first saved server after a short delay, off the main thread
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The chosen server becomes the shared DeviceDiscovery.localDevice
								// before connect is tried, and stays set even if connecting fails.
								DeviceDiscovery.localDevice = servers.get(0);
								if (DeviceDiscovery.localDevice.connect()) {
									// The pages are shown on the main thread, unless the view has gone meanwhile.
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (getActivity() != null)
												((MainActivity) getActivity()).showPagesFragment();
										}
									});
								}
							}
						}).start();
					}
				}, 300);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		pagerAdapter = new MainPagerAdapter(getActivity().getSupportFragmentManager(), getActivity());
		// Set up the ViewPager with the sections adapter.
		viewPager.setAdapter(pagerAdapter);
		// Repeated after setAdapter because the earlier setCurrentItem ran while the pager may
		// have had no adapter.
		viewPager.setCurrentItem(defaultPage);
	}
}
