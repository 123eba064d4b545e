package app.storage;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.jdom2.output.Format;

/**
 * Keeps one list of file names in save/<name>.xml, chosen by load(); every change is written
 * straight back to disk.
 */
public class SaveStore {
	private Element document;
	private Document xmlDocument;
	private SAXBuilder builder;
	private String currentName;

	// Singleton managing
	private static SaveStore instance;

	private SaveStore() {
		builder = new SAXBuilder();
	}

	/**
	 * Creates save/ and a file with an empty files root so load() always has something to parse.
	 * Returns false only when creation throws.
	 */
	private boolean ensureSaveFile(String name) {
		try {
			// Create a "/save/" folder in EasyRemotes directory if it isn't
			// already there
			File folder = new File(FileStore.directory + "/save");
			if (!folder.exists()) {
				Log.d("debug", "Result mkdir : " + folder.mkdir());
			}

			// Create the save file if it doesn't already exist
			File load = new File(FileStore.directory, "/save/" + name + ".xml");
			if (!load.exists()) {
				Log.v("debug", "Delete result : " + load.createNewFile());
				// Instantiate a BufferedWriter
				BufferedWriter writer = new BufferedWriter(new FileWriter(load));

				// Write the declaration and an empty root element
				writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
						+ "<files/>");
				writer.flush();
				writer.close();
			}
			return true;
		} catch (IOException e) {
			Log.v("console", Log.getStackTraceString(e));
			// File creation failed, something happened
			return false;
		}
	}

	public static SaveStore getInstance() {
		// Return the singleton's instance or create it if it isn't already
		// instanciated
		if (instance == null) {
			instance = new SaveStore();
		}
		return instance;
	}

	/**
	 * Writes to the file named by currentName, so load() must run first.
	 */
	private void writeDocument() {
		try (FileOutputStream out = new FileOutputStream(new File(FileStore.directory,
				"/save/" + currentName + ".xml"))) {
			XMLOutputter xmlOutput = new XMLOutputter(
					Format.getPrettyFormat());
			xmlOutput.output(xmlDocument, out);
		} catch (IOException e) {
			Log.e("error", Log.getStackTraceString(e));
		}
	}

	/**
	 * Does nothing until load() has read a document, and adds a name only once, so repeated calls
	 * write nothing new.
	 */
	public void addFile(String name) {
		// If there was no document loaded
		if (document == null)
			return;

		boolean alreadyInFile = false;
		// For each "file" children
		for (Element file : document.getChildren("file")) {
			// Compare with given name
			if (file.getAttributeValue("name").equals(name))
				alreadyInFile = true;
		}

		if (!alreadyInFile) {
			// Create a new "file" element with "name" attribute set as given
			Element fileElem = new Element("file");
			fileElem.setAttribute("name", name);

			// Add it to the list
			document.addContent(fileElem);

			writeDocument();
		}
	}

	/**
	 * Returns only entries whose layout file still exists in the main directory; dangling entries
	 * are removed from the save file as they are met.
	 */
	public List listFiles() {
		List files = new ArrayList();

		// If document is not loaded
		if (document == null)
			return files;
		List fileList = new ArrayList(document.getChildren("file"));

		try {
			for (Element file : (List<Element>) fileList) {
				String name = file.getAttributeValue("name");
				File f = new File(FileStore.directory, "/" + name + ".xml");

				if (f.exists())
					files.add(f);
				else {
					// Delete the reference to the now absent file
					try {
						// The loop runs over a copy, so removeFile can change the child list.
						removeFile(name);
					} catch (Exception e) {
						Log.d("debug", "Parser is busy");
					}
				}
			}
		} catch (Exception e) {
			Log.d("debug", "Parser is busy");
		}
		return files;
	}

	/**
	 * The previous document is dropped before the read, so if parsing fails no document is loaded
	 * and nothing is written to this name until a later load succeeds.
	 */
	public void load(String name) {
		// Update the current working file
		currentName = name;
		xmlDocument = null;
		document = null;

		if (!ensureSaveFile(name))
			return;
		// Read the file
		try {
			xmlDocument = builder.build(new File(FileStore.directory, "/save/"
					+ name + ".xml"));
		} catch (Exception e) {
			Log.v("console", Log.getStackTraceString(e));
		}

		// In case the document wasn't opened
		if (xmlDocument == null)
			return;

		document = xmlDocument.getRootElement();
	}

	/**
	 * Removes every entry with this name, writing the file once per match.
	 */
	void removeFile(String name) {
		// If no document was loaded
		if (document == null)
			return;

		// For each "file" tags, over a copy since matches are removed from the list
		List fileList = new ArrayList(document.getChildren("file"));
		for (Element file : (List<Element>) fileList) {
			// Compare with given name
			if (file.getAttributeValue("name").equals(name))
				// Remove element
				removeElement(file);
		}
	}

	void removeElement(Element elem) {
		// If there was no document loaded
		if (document == null)
			return;

		document.removeContent(elem);

		writeDocument();
	}
}
