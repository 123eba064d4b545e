package download;

import android.util.Log;

import app.storage.FileStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The background thread that downloads layouts: each URL handed to download() is saved as
 * save/tmp-downloaded-file-auto.xml in the LordaZa directory and its listener gets
 * onDownloadResult; with nothing left to do it gets onIdle.
 */
public class DownloadThread extends Thread {
    /**
     * A Thread can start only once, so a cancelled instance is replaced, not restarted.
     */
    private static DownloadThread instance;
    private final LinkedBlockingQueue<URL> queue = new LinkedBlockingQueue<>();
    private volatile ThreadListener listener;
    /**
     * cancel only sets this flag. The loop sees it after the current download, or after an
     * interrupt ends the wait in take.
     */
    private volatile boolean cancelled;

    public static DownloadThread getInstance() {
        if (instance == null)
            instance = new DownloadThread();
        return instance;
    }

    /**
     * Starts the thread, or a new one in place of a cancelled one.
     */
    public static void startInstance() {
        if (instance != null && instance.cancelled)
            instance = null;
        if (!getInstance().isAlive())
            getInstance().start();
    }

    /**
     * The listener added last, the remote screen showing now, takes the place of those before it,
     * which are gone.
     */
    public void addListener(ThreadListener listener) {
        // A single field, volatile because run reads it from the download thread.
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void download(URL url) {
        queue.add(url);
    }

    @Override
    public void run() {
        while (!cancelled) {
            URL url;
            try {
                url = queue.take();
            } catch (InterruptedException ex) {
                continue;
            }
            // Every download writes the same file, so each one replaces the last. Listeners get
            // only the name.
            File file = new File(FileStore.directory, "/save/tmp-downloaded-file-auto.xml");
            boolean success = false;
            try (InputStream in = url.openStream()) {
                // Runs only after the URL opened, so a failed open creates no directories.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    // Stops when read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
                success = true;
            } catch (Exception ex) {
                Log.e("download", Log.getStackTraceString(ex));
            }
            // Read once, so the result and onIdle reach the same listener even if it is replaced
            // meanwhile.
            ThreadListener current = listener;
            if (current == null)
                continue;
            current.onDownloadResult(success, file.getName());
            // onIdle follows a result only when nothing more is queued at that moment.
            if (queue.isEmpty())
                current.onIdle();
        }
    }
}
