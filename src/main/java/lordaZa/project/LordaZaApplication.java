/*
 * Releases the app-wide singletons when the application terminates: the image loader, element
 * registry, theme helper, file store and XML store, then cancels and interrupts the download
 * thread.
 */
package lordaZa.project;

import android.app.Application;

import app.storage.FileStore;
import app.storage.XmlIo;

import lordaZa.project.elements.ElementRegistry;

import images.ImageLoader;

import download.DownloadThread;

import utils.ThemeHelper;

public class LordaZaApplication extends Application{
	 @Override
     public void onCreate() {
         super.onCreate();
     }
	 
	 @Override
	public void onTerminate() {
		super.onTerminate();
		 
    	ImageLoader.clear();
    	ElementRegistry.release();
    	ThemeHelper.clear();
    	FileStore.reset();
    	XmlIo.reset();
 	    DownloadThread.getInstance().cancel();
	    DownloadThread.getInstance().interrupt();
	}
}
