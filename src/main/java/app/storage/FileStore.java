package app.storage;

import android.os.Environment;
import android.util.Log;

import lordaZa.project.elements.ElementRegistry;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the public LordaZa directory and the current layout file, created by init() and dropped
 * by reset(), so getInstance() returns null before init() or after reset().
 */
public class FileStore {
	public static int RESULT_FILE_EXISTS = -1;
	public static int RESULT_NOT_WRITABLE = -2;

	public static File directory = Environment
			.getExternalStoragePublicDirectory("LordaZa");
	private static FileStore instance;
	private static ArrayList xmlFiles;

	public File currentFile;
	private static boolean readable = false;
	private static boolean writable = false;

	private FileStore() {

	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Rescans the directory on every call, so files added or removed outside this class are seen,
	 * at the cost of a full listing per check.
	 */
	private boolean containsFileName(String name) {
		scanXmlFiles();
		boolean contains = false;
		for (int i = 0; i < xmlFiles.size(); i++)
			if (((File) (xmlFiles.get(i))).getName().contentEquals(name))
				contains = true;

		return contains;
	}

	// Usa questo metodo per ottenere l'istanza della classe FileStore da usare
	// all'interno del programma
	public static FileStore getInstance() {
		return instance;
	}

	/**
	 * The list must exist before scanXmlFiles(), which clears it first; init() is the only place
	 * that creates it.
	 */
	public static void init() {
		instance = new FileStore();
		instance.updateStorageState();
		xmlFiles = new ArrayList();
		instance.scanXmlFiles();
	}

	/**
	 * Appends "-1", "-2"... to n until no ".xml" file has that name, e.g. "remote" with remote.xml
	 * and remote-1.xml present gives "remote-2". The suffix always goes on the base n, never on
	 * the previous try.
	 */
	public String uniqueName(String n) {
		String name = n;
		int count = 1;
		while (containsFileName(name + ".xml")) {
			name = n + "-" + count;
			count++;
		}
		return name;
	}

	/**
	 * Called again before each write because the media can be mounted or unmounted while the app
	 * runs. The directory is only created when the media is writable.
	 */
	void updateStorageState() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			writable = true;
			readable = true;
			Log.d("debug", "Result mkdir : " + directory.mkdirs());
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
			// We can only read the media
			readable = true;
			writable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			writable = false;
			readable = false;
		}
	}

	public void deleteFile(File file) {

		// Compares paths, so a File from a fresh listing clears currentFile too.
		if (file.equals(currentFile))
			currentFile = null;

		Log.v("debug", "Delete result : " + file.delete());
	}

	/**
	 * The registry is emptied before parsing because the SAX handler adds elements as it reads;
	 * without this, the loaded layout would be merged into the current one.
	 */
	public boolean loadFile(File file) {
		ElementRegistry.getInstance().resetAll();
		ElementRegistry.getInstance().clear();

		currentFile = file;
		return XmlIo.getInstance().parseFile(file);
	}

	public void scanXmlFiles() {
		xmlFiles.clear();
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".xml"))
					xmlFiles.add(file);
			}
		}
	}

	/**
	 * Returns 0 on success or RESULT_NOT_WRITABLE, also when writing failed; currentFile becomes
	 * whatever exportElements returns, which is null if writing failed.
	 */
	public int createFile(String name) {
		updateStorageState();
		if (readable && writable) {
			currentFile = XmlIo.getInstance().exportElements(name);
			return currentFile != null ? 0 : RESULT_NOT_WRITABLE;
		} else {
			return RESULT_NOT_WRITABLE;
		}
	}
}
