/*
 * DownloadThread calls these on its own thread, after each download.
 */
package download;

public interface ThreadListener {
    void onIdle();

    void onDownloadResult(boolean success, String fileName);
}
