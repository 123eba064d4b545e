package images;

import java.net.URL;

/**
 * Receives the bytes of an image fetched by ImageLoader; called on the loader's background thread.
 */
public interface ImageCallback
{
	/**
	 * data is the whole response body. url is the one passed to load.
	 */
	void onImageLoaded(byte[] data, URL url);
}
