/*
 * Reads the news feed stored inside an e-book package and turns it into News objects. getNewsList
 * makes sure the package is present locally, parses its channel.xml with the DocumentBuilder set
 * up in the constructor, and maps each entry element to one News. The private helpers find the
 * first descendant element with a given tag and read its first child's text or a named attribute.
 * The plain helpers throw SAXException when the element, text or attribute is absent, while the
 * Optional helpers return null instead, so required and optional feed fields are told apart only
 * by which helper reads them.
 */
package pl.evsavia.data.xml;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lingala.zip4j.exception.ZipException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.evsavia.data.News;
import pl.evsavia.data.epub.EPubUtils;

/**
 * Klasa wykonująca odczyt pliku xml kanału wiadomości
 */
public final class BiznesXmlParser {

	private final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private DocumentBuilder builder;
	
	public BiznesXmlParser () {
		// If the parser does not support one of these features, setFeature throws, that exception
		// is ignored, and the builder is still created with default entity handling.
		try {
			//bez rozwijania zewnętrznych encji
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
	}
	
	private Document getDocument (String pathName) throws SAXException, IOException {
		return builder.parse(new File (pathName));
	}
	
	/**
	 * Tag containing element
	 * @param tagName
	 * @return element untyped, need cast!!
	 * @throws SAXException 
	 */
	private Node getElementByTagName (Node node, String tagName) throws SAXException {
		// The cast requires an element node; getElementsByTagName searches all descendants in
		// document order, so item(0) is the first match at any depth, including one nested inside
		// another child.
		Element el = (Element)node;
		NodeList nl = el.getElementsByTagName(tagName); //zawsze tablica
        if(nl != null && nl.getLength() != 0) {
        	return nl.item(0);
        }
        throw new SAXException ("Element "+tagName+" not found in node "+node.getNodeName());
	}
	
	/**
	 * Tag containing element, no excetion thrown
	 * @param node
	 * @param tagName
	 */
	private Node getElementByTagNameOptional (Node node, String tagName) {
		Node n = null;
		
		try {
			n = getElementByTagName(node, tagName);
		} catch (SAXException e) {
		}
		
		return n;
	}
	
	/**
	 * Text element by tag name
	 * @param tagName
	 * @throws SAXException 
	 */
	private String getStringElementByTagName (Node node, String tagName) throws SAXException {
		Node el = getElementByTagName(node, tagName);
   	 	// Only the first child is read: an empty element such as <title/> has no child and raises
   	 	// the exception below, and text split by a comment yields only its first part.
   	 	Node textNode = el.getFirstChild();
   	 	if(textNode != null) {
   	 		return textNode.getNodeValue();
   	 	}
   	 	throw new SAXException ("Text element "+tagName+" not found in node "+node.getNodeName());
	}
	
	/**
	 * Text element by tag name, no excetion thrown
	 * @param tagName
	 * @throws SAXException 
	 */
	private String getStringElementByTagNameOptional (Node node, String tagName) throws SAXException {
		// Returns null both when the element is missing and when it has no content, so callers
		// cannot tell the two cases apart.
		Node el = getElementByTagNameOptional(node, tagName);
		if (el != null) {
	   	 	Node textNode = el.getFirstChild();
	   	 	if(textNode != null) {
	   	 		return textNode.getNodeValue();
	   	 	}
		}
		return null;
	}
	
	/**
	 * Text attribute by name
	 * @param attr
	 * @throws SAXException 
	 */
	private String getStringAttributeByName (Node node, String attr) throws SAXException {
   	 	Node attrNode = node.getAttributes().getNamedItem(attr);
   	 	if(attrNode != null) {
   	 		return attrNode.getNodeValue();
   	 	}
   	 	throw new SAXException ("Text attribute "+attr+" not found in node "+node.getNodeName());
	}
	
	
	/**
	 * Pobiera listę wiadomości z kanału zapisanego w epubie
	 * @param epubUri
	 * @throws SAXException 
	 * @throws IOException 
	 */
	public List<News> getNewsList(Uri epubUri) throws SAXException, IOException, URISyntaxException, ZipException {
		List <News> newsList = new ArrayList<News>();
		
		//pobranie
		if (!EPubUtils.isEPubReady(epubUri)) {
			EPubUtils.downloadEPub(epubUri);
		}
		
		//document
		String channelFile = EPubUtils.getOEBPSDirPath(epubUri)+"channel.xml";
		Document doc = getDocument(channelFile);
		// Normalizing merges adjacent text nodes, so the first-child lookups in the helpers see
		// the whole text of an element rather than a fragment.
		doc.getDocumentElement().normalize();
		NodeList entryList = doc.getElementsByTagName("entry");
		
		for(int s = 0; s < entryList.getLength() ; s++){
			News news = new News ();
			Node n = entryList.item(s);
			news.title = getStringElementByTagName(n, "title");
			Node linkNode = getElementByTagName(n, "link");
			// The link element's href becomes the address of the article's own e-book.
			String link = linkNode.getAttributes().getNamedItem("href").getNodeValue();
			news.epub = Uri.parse(link);
			news.text = getStringElementByTagNameOptional (n, "summary"); 
			news.shareLink = null;
			String timestamp = getStringElementByTagNameOptional(n, "timestamp");
			// The timestamp is taken as seconds since the epoch, e.g. "60" gives 60000 ms, one
			// minute after it. A missing timestamp falls back to the current time, and a
			// non-numeric one throws NumberFormatException out of this method.
			news.date = timestamp == null ? new Date () : new Date (1000L * Long.parseLong(timestamp));
			Node image = getElementByTagNameOptional(n, "image");
			if (image != null) {
				String thumb = getStringAttributeByName(image, "href");
				news.thumbnail = Uri.parse(thumb);
			}
			// The id hashes title plus the timestamp text; a missing timestamp appends "null",
			// e.g. "Foo" gives "Foonull". Entries with the same title and timestamp get the same
			// id.
			news.id = (news.title+timestamp).hashCode();
			newsList.add(news);
		}
		
		return newsList;
	}
	
}
