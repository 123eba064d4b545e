/*
 * Shows a downloaded image as its own background: onImageLoaded decodes the bytes to the view's
 * current size, then sets the background on the UI thread.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.net.URL;

import images.ImageCallback;
import app.util.BitmapDecoder;

public class ImageLayout extends RelativeLayout implements ImageCallback {
	
	private Context context	= null;

	public ImageLayout(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onImageLoaded(byte[] imageData, URL url) {
		final BitmapDrawable image = new BitmapDrawable(getResources(), BitmapDecoder.decode(imageData, getWidth(), getHeight()));
		// The context given to the constructor must be an Activity, or this cast fails.
		Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				setBackground(image);
				
			}
		});
	}

}
