/*
 * Turns a list of BaseDriver servers into ServerItemView rows for a list view. getView reuses the
 * recycled row when one is given, or builds a new row with a fixed pixel height. It then copies
 * the server's label, address and visibility flag into the row and picks its icon: a remote image,
 * the item's own bitmap or the default icon.
 */
package lordaZa.project.graphics.mainScreen.pager.listServers;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.res.ViewIds;
import images.ImageLoader;
import app.network.BaseDriver;

import java.util.List;

public class ServerListAdapter extends ArrayAdapter<BaseDriver> {

	private float itemHeight = 70f;
	private Context context;
	private FragmentManager fragmentManager;

	public ServerListAdapter(Context context, FragmentManager fragmentManager, List<BaseDriver> deviceList) {
		super(context, 0, deviceList);
		// This converts 70 dp to pixels for the current display, e.g. 140 px at density 2.0, so
		// from here on the field holds pixels.
		itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, context.getResources().getDisplayMetrics());
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is cast directly, so every recycled row handed back must be a ServerItemView
		// made by this adapter.
		ServerItemView serverView = (ServerItemView) convertView;

		if (serverView == null) {
			// New rows get MATCH_PARENT width, and the pixel itemHeight, truncated to an int, as
			// their row height.
			serverView = new ServerItemView(context, fragmentManager, getItem(position));
			// force layout
			serverView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight));
		}

		// Set info
		serverView.setName(getItem(position).getLabel());
		serverView.setIP(getItem(position).getAddress());
		serverView.setPortraitMode(getItem(position).isVisible());
		serverView.setLearnMode(getItem(position).isVisible());

		// A remote image is requested only when the item has a URL and no bitmap yet; an item's
		// own bitmap is shown, and every other case shows the default icon.
		if (getItem(position).getUrl() != null && getItem(position).getBitmap() == null) {
			// The row is passed as the ImageCallback, so its onImageLoaded later decodes the
			// loaded bytes into its icon.
			ImageLoader.getInstance().load(getItem(position).getUrl(), serverView);
		}
		else if (getItem(position).getBitmap() != null) {
			((ImageView) serverView.findViewById(ViewIds.serverIcon)).setImageBitmap(getItem(position).getBitmap());
		}
		else {
			serverView.showDefaultImage();
		}

		// A redraw is scheduled after the text and icon of the row have changed.
		serverView.postInvalidate();
		return serverView;
	}
}
