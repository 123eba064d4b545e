/*
 * Turns a layout XML stream into one attribute map per element and hands each map to the local
 * device's renderer as the SAX parser reaches it. Only "element" tags inside an "elements" block
 * count, tracked by a flag that the start and end of "elements" set and clear. Attribute names
 * become RemoteCommand keys. Values for type, the stick3 keys and text position are resolved to
 * RemoteCommand objects, while every other value stays as its string.
 */
package app.storage;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.network.ActionListener;
import app.remote.DeviceDiscovery;
import app.remote.ProtocolKeyword;
import app.remote.RemoteCommand;

class ElementsXmlHandler extends DefaultHandler {
	/**
	 * True only between the start and end of an "elements" tag, so "element" tags outside that
	 * block are ignored.
	 */
	private boolean inElements;

	@Override
	public void startDocument() {

	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Compares the local name, which the namespace-aware reader built in XmlIo fills in.
		if (localName.equals("elements")) {
			inElements = true;
		} else if (localName.equals("element") && inElements) {
			HashMap<RemoteCommand, Object> elementsAttributes = new HashMap<RemoteCommand, Object>();

			for (int i = 0; i < attributes.getLength(); i++) {
				RemoteCommand localNameCommand = RemoteCommand.findOrCreate(attributes.getLocalName(i));
				if (localNameCommand == null) {
					// Stops at the first name findOrCreate cannot resolve; attributes after it are
					// dropped, but the map built so far is still sent.
					break;
				}
				Object attributesValue;
				if (localNameCommand.equals(RemoteCommand.fromKeyword(ProtocolKeyword.TYPE))) {
					attributesValue = RemoteCommand.findOrCreate(attributes.getValue(i));
				} else if (localNameCommand.equals(RemoteCommand
						.fromKeyword(ProtocolKeyword.STICK3_BUTTON))
						|| localNameCommand.equals(RemoteCommand
										.fromKeyword(ProtocolKeyword.STICK3_SLIDER))
						|| localNameCommand.equals(RemoteCommand
										.fromKeyword(ProtocolKeyword.STICK3_COLOR_WHEEL))
						|| localNameCommand.equals(RemoteCommand
										.fromKeyword(ProtocolKeyword.STICK3_LABEL))
						|| localNameCommand
								.equals(RemoteCommand.fromKeyword(ProtocolKeyword.STICK3_DIAL))) {
					attributesValue = RemoteCommand.findOrCreate(attributes.getValue(i));
				} else if (localNameCommand.equals(RemoteCommand
						.fromKeyword(ProtocolKeyword.SCENE_INDEX))) {
					attributesValue = attributes.getValue(i);
				} else if (localNameCommand.equals(RemoteCommand.fromKeyword(ProtocolKeyword.TEXT_POSITION))) {
					attributesValue = RemoteCommand.findOrCreate(attributes.getValue(i));
				} else {
					attributesValue = attributes.getValue(i);
				}
				elementsAttributes.put(localNameCommand, attributesValue);
			}
			
			// With no renderer on the local device the parsed element is discarded.
			ActionListener listener = DeviceDiscovery.localDevice.getRenderer();
			if (listener != null) listener.onAddElement(elementsAttributes);
		}
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("elements"))
			inElements = false;
	}
}
