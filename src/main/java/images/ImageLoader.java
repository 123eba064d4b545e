package images;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the bytes behind a URL off the UI thread and hands them to the callback. A load that
 * fails is logged and never reaches the callback.
 */
public class ImageLoader
{
	private static ImageLoader instance;
	private ThreadPoolExecutor executor;

	private ImageLoader()
	{
		// Two threads at most; the unbounded queue holds the remaining loads in order.
		executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Idle threads end after 30 seconds, so an unused loader holds no threads.
		executor.allowCoreThreadTimeOut(true);
	}

	public static void init()
	{
		instance = new ImageLoader();
	}

	public static ImageLoader getInstance()
	{
		// Null until init has run.
		return instance;
	}

	/**
	 * Drops the loads that have not started yet; the loader stays usable.
	 */
	public static void clear()
	{
		if (instance != null)
			instance.executor.getQueue().clear();
	}

	public void load(final URL url, final ImageCallback callback)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream in = url.openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int count;
					try
					{
						while ((count = in.read(buffer)) != -1)
							out.write(buffer, 0, count);
					} finally
					{
						// Closed in finally, so a failed read still releases the stream.
						in.close();
					}
					// Runs on a pool thread; the callback must move UI work to the UI thread
					// itself.
					callback.onImageLoaded(out.toByteArray(), url);
				} catch (IOException e)
				{
					// Only IOException is caught here. On failure the callback is never called.
					Log.e("ImageLoader", Log.getStackTraceString(e));
				}
			}
		});
	}
}
