/*
 * Shows one server as a list row with an icon, a name and an address, which the adapter fills
 * through the setters. As an ImageCallback it receives downloaded image bytes, decodes them to the
 * icon's current size and sets the bitmap on the UI thread. showDefaultImage shows the built-in
 * icon instead.
 */
package lordaZa.project.graphics.mainScreen.pager.listServers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.util.BitmapDecoder;
import images.ImageCallback;
import app.network.BaseDriver;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.net.URL;

public class ServerItemView extends LinearLayout implements ImageCallback {

	private TextView nameView, ipView;
	private ImageView iconView;
	private boolean portraitMode = false, learnMode = false;

	public ServerItemView(Context context, FragmentManager fragmentManager, BaseDriver server) {
		super(context);

		// Inflate the layout
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as the root attaches the layout's children to it and returns
		// this view, so the child lookups below search this row.
		final LinearLayout view = (LinearLayout) inflater.inflate(LayoutIds.serverItem, this);

		iconView = view.findViewById(ViewIds.serverIcon);
		nameView = view.findViewById(ViewIds.serverName);
		ipView = view.findViewById(ViewIds.serverIp);
	}

	@Override // called for images
	public void onImageLoaded(byte[] data, URL url) {
		// The bytes are decoded to the icon view's current width and height, and the bitmap is set
		// through the Activity's UI thread, so the context must be an Activity. When decoding
		// yields null, the icon stays as it was.
		final Bitmap bitmap = BitmapDecoder.decode(data, iconView.getWidth(), iconView.getHeight());
		if (bitmap != null) {
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					iconView.setImageBitmap(bitmap);
				}
			});
		}
	}

	public void showDefaultImage() {
		iconView.setImageResource(DrawableIds.defaultServerIcon);
		// postInvalidate schedules a redraw and may be called from any thread.
		postInvalidate();
	}

	/** Returns the IP of this server */
	public String getIP() {
		return (String) ipView.getText();
	}

	/** Returns the name of this server */
	public String getName() {
		return (String) nameView.getText();
	}

	/** Sets the IP address of the server in the target view */
	public void setIP(String ip) {
		ipView.setText(ip);
	}

	public void setLearnMode(boolean learnMode) {
		this.learnMode = learnMode;
	}

	/** Sets the name of the server in the target view */
	public void setName(String name) {
		nameView.setText(name);
	}

	public void setPortraitMode(boolean portraitMode) {
		this.portraitMode = portraitMode;
	}
}
