/*
 * Reads and writes layout XML files. create() builds the single instance with a SAX reader bound
 * to one ElementsXmlHandler, and getInstance returns null before create or after reset. parseFile
 * streams a file through that reader, so the handler passes each element to the renderer while the
 * parse runs. exportElements serializes the registry's sorted elements as attributes of "element"
 * tags inside an "elements" root. It buffers them in memory and then writes fileName.xml directly
 * into FileStore.directory.
 */
package app.storage;

import android.util.Log;
import android.util.Xml;

import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

import lordaZa.project.elements.BaseElement;
import lordaZa.project.elements.BistateButton;
import lordaZa.project.elements.CircularSlider;
import lordaZa.project.elements.ElementRegistry;
import lordaZa.project.elements.SliderWidget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class XmlIo {
	/**
	 * One reader and one handler are reused for every parse.
	 */
	private XMLReader reader;

	private static XmlIo instance;

	private XmlIo() {
		SAXParserFactory sf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill in localName, which ElementsXmlHandler
		// compares against tag names.
		sf.setNamespaceAware(true);

		SAXParser saxParser = null;
		try {
			saxParser = sf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		try {
			reader = saxParser.getXMLReader();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// Bound once, so every later parseFile call sends its events to this same handler.
		reader.setContentHandler(new ElementsXmlHandler());

		// Don't resolve external entities from loaded layout files
		try {
			// A parser that does not recognise a feature throws a SAXException subclass, which is
			// ignored; the parser then keeps its defaults.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// The parser doesn't support these features
		}
	}

	public static void reset() {
		instance = null;
	}

	public static XmlIo getInstance() {
		return instance;
	}

	public static void create() {
		instance = new XmlIo();
	}

	/**
	 * Returns true only if the whole parse completes, and false for a null file. Elements reported
	 * before a parse error have already reached the renderer.
	 */
	public boolean parseFile(File file) {
		if (file != null) {
			try (FileInputStream fis = new FileInputStream(file)) {
				reader.parse(new InputSource(fis));

				return true;
			} catch (IOException e) {
				Log.v("debug", Log.getStackTraceString(e));
				return false;
			} catch (SAXException e) {
				Log.v("debug", Log.getStackTraceString(e));
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes every registered element to <fileName>.xml in the main directory. Returns null if
	 * serialization or writing the file fails.
	 */
	public File exportElements(String fileName) {

		// Stays null unless the code gets as far as creating the file object.
		File file = null;
		// Create an Output Stream
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// The serializer writes into the memory buffer, so nothing reaches the file unless
		// serialization finishes first.
		XmlSerializer xmlSerializer = Xml.newSerializer();

		try {
			xmlSerializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			xmlSerializer.setOutput(outputStream, "UTF-8");
			// Writes the declaration with standalone set to "no"; the encoding comes from
			// setOutput.
			xmlSerializer.startDocument(null, Boolean.valueOf(false));

			// Create a "elements" element
			xmlSerializer.startTag(null, "elements");

			ElementRegistry.getInstance().resetAll();

			// Get a sorted list of elements currently present in the layout and
			// scan it
			for (BaseElement elem : (ArrayList<BaseElement>) ElementRegistry.getInstance()
					.getSortedElements()) {
				// Reset their "changed" status
				elem.clearChanged();

				// Create an "element" element
				xmlSerializer.startTag(null, "element");

				// Serialize every attribute of the element
				xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.ID).toString(), ""
						+ elem.getId());

				xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.TYPE).toString(),
						elem.getType().toString());
				xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.PAGE).toString(), ""
						+ elem.getIdPage());

				xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.X).toString(), ""
						+ elem.getLeft());
				xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.Y).toString(), ""
						+ elem.getTop());

				// Buttons, sliders, labels, wheels and groups store width and height. Pan-tilt, color
				// wheel and dial store their width as grid size or diameter instead.
				if (elem.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON))
						|| elem.getType().equals(
								RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER))
						|| elem.getType().equals(
								RemoteCommand.fromKeyword(ProtocolKeyword.LABEL))
						|| elem.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.INCREMENT_WHEEL))
						|| elem.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.GROUP))) {
					// The else-if chain below is separate from this block, so buttons and sliders
					// get width and height as well as their flag. A bistate button 100 wide and 40
					// high gets width="100", height="40" and is_bistate="1".
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.WIDTH).toString(),
							"" + elem.getWidth());
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.HEIGHT)
							.toString(), "" + elem.getHeight());
				}
				if (elem.getType().equals(
						RemoteCommand.fromKeyword(ProtocolKeyword.PAN_TILT))) {
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.GRID_SIZE).toString(), ""
							+ elem.getWidth());
				} else if (elem.getType().equals(
						RemoteCommand.fromKeyword(ProtocolKeyword.COLOR_WHEEL))) {
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.DIAMETER).toString(), ""
							+ elem.getWidth());
				} else if (elem.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.DIAL))) {
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.DIAMETER).toString(), ""
							+ elem.getWidth());
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.DIAMETER_BUTTON).toString(), ""
							+ ((CircularSlider) elem).getDiameterButton());
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.OFFSET_ANGLE).toString(), ""
							+ ((CircularSlider) elem).getOffsetAngle());
				} else if (elem.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.BUTTON))) {
					// Booleans are stored as 1 or 0.
					int i = (((BistateButton) elem).isBistate() ? 1 : 0);
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.IS_BISTATE).toString(), "" + i);
				} else if (elem.getType().equals(RemoteCommand.fromKeyword(ProtocolKeyword.SLIDER))) {
					int i = (((SliderWidget) elem).isHorizontal() ? 1 : 0);
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(
							ProtocolKeyword.IS_HORIZONTAL).toString(), "" + i);
				}

				// Properties different for each element
				for (RemoteCommand command : elem.getListCommand()) {
					// Only non-null properties are written, each as its toString text under the
					// command's name.
					if (elem.getProperty(command) != null) {
						xmlSerializer.attribute(null, command
								.toString(), ""
								+ elem.getProperty(command).toString());
					}
				}

				// Scene index is written here from the element's properties, whether or not
				// getListCommand lists it.
				if (elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX)) != null)
					xmlSerializer.attribute(null, RemoteCommand
							.fromKeyword(ProtocolKeyword.SCENE_INDEX).toString(), ""
							+ elem.getProperty(
									RemoteCommand.fromKeyword(ProtocolKeyword.SCENE_INDEX))
									.toString());

				// A grouped button keeps its group, which no settings row lists.
				if (elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MASTER_GROUP)) != null)
					xmlSerializer.attribute(null, RemoteCommand.fromKeyword(ProtocolKeyword.MASTER_GROUP).toString(),
							elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.MASTER_GROUP)).toString());

				elem.getProperty(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_POSITION));

				xmlSerializer.endTag(null, "element");
			}
			xmlSerializer.endTag(null, "elements");

			xmlSerializer.endDocument();
			// Pushes any pending serializer output into the buffer before its bytes are copied
			// out.
			xmlSerializer.flush();
			// TODO: use generic try/catch/finally
			outputStream.close();

			// The file goes straight into FileStore.directory, not into its save folder.
			file = new File(FileStore.directory, fileName + ".xml");

			Log.v("debug", "Delete result : " + file.createNewFile());

			// Write the document
			FileOutputStream fos = new FileOutputStream(file);

			// FileOutputStream truncates an existing file, so an earlier layout with the same name
			// is fully replaced.
			fos.write(outputStream.toByteArray());
			fos.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException from any step, including opening or writing the file, makes the
			// method return null.
			file = null;
		}
		return file;
	}
}
