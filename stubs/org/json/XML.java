// Stand-in for the json.org library's XML converter, written from its caller here (VideoAd), beside
// Android's own org.json. Each element becomes a key: an element with only text gives that text,
// any other gives an object of its attributes, its child elements and its text under "content".
// A repeated child element becomes a JSONArray.
package org.json;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XML {

	public static JSONObject toJSONObject(final String string) throws JSONException {
		final Element root;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(string)))
					.getDocumentElement();
		} catch (final Exception e) {
			throw new JSONException("Not XML: " + e.getMessage());
		}
		final JSONObject result = new JSONObject();
		result.put(root.getNodeName(), toValue(root));
		return result;
	}

	private static Object toValue(final Element element) throws JSONException {
		final JSONObject object = new JSONObject();
		final NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			final Node attribute = attributes.item(i);
			// Attribute values and text stay strings here, unlike json.org's XML, which turns
			// numeric and true/false text into numbers and booleans.
			object.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		final StringBuilder text = new StringBuilder();
		final NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			if (child instanceof Element) {
				final String name = child.getNodeName();
				final Object value = toValue((Element) child);
				final Object earlier = object.opt(name);
				if (earlier instanceof JSONArray) {
					((JSONArray) earlier).put(value);
				} else if (earlier != null) {
					object.put(name, new JSONArray().put(earlier).put(value));
				} else {
					object.put(name, value);
				}
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		final String content = text.toString().trim();
		if (object.length() == 0) {
			return content;
		}
		if (content.length() > 0) {
			object.put("content", content);
		}
		return object;
	}
}
