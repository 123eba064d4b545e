package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes to a bitmap of the requested size. Undecodable bytes give null; a width or
 * height of 0 (a view not laid out yet) keeps the image's own size.
 */
public class BitmapDecoder
{
	public static Bitmap decode(byte[] data, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads the size first, so a large image is subsampled instead of decoded in full.
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no bitmap is built; only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Halves while the result stays at least the target size. Example: 2000x1500 to 400x300
		// gives 4, decoding 500x375.
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		// Scaled to exactly width x height, so the aspect ratio may change.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
