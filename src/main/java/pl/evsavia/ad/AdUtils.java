/*
 * Downloads an ad description as XML over HTTPS and parses it into a DOM with external entities
 * blanked out. It then maps the first config, img and link elements onto an Ad. getAdForUri does
 * the network and parsing work and hands the Document to getAdFromXmlDocument, which can also be
 * called on a document that is already parsed.
 */
package pl.evsavia.ad;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import pl.evsavia.data.json.HttpsClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.evsavia.data.Ad;
import pl.evsavia.data.AdType;

/**
 * Utilities for obtaining and parsing ad information.
 */
public final class AdUtils {
	private AdUtils() {
	}
	
	/**
	 * Requires config, img and link elements, with src on img and url on link; only the first
	 * element of each tag is read.
	 */
	public static Ad getAdFromXmlDocument(Document doc) throws SAXException {
		Ad ad = new Ad();
		Node configNode = doc.getElementsByTagName("config").item(0);
		Node typeNode = configNode.getAttributes().getNamedItem("type");
		// type="Video" gives AD_TYPE_VIDEO because matching ignores case; a missing or unknown
		// type gives AD_TYPE_NONE.
		if (typeNode == null) {
			ad.type = AdType.AD_TYPE_NONE;
		}
		else if ("url".equalsIgnoreCase(typeNode.getNodeValue())) {
			ad.type = AdType.AD_TYPE_URL;
		}
		else if ("video".equalsIgnoreCase(typeNode.getNodeValue())) {
			ad.type = AdType.AD_TYPE_VIDEO;
		}
		else {
			ad.type = AdType.AD_TYPE_NONE;
		}
		Node delayNode = configNode.getAttributes().getNamedItem("delay");
		// delay="5" gives 5 and a missing attribute gives 0; a non-numeric value throws
		// NumberFormatException.
		ad.delay = delayNode == null ? 0 : Integer.parseInt(delayNode.getNodeValue());
		Node closeNode = configNode.getAttributes().getNamedItem("close");
		// Only "YES", in any case, sets close; "true" or "1" leave it false.
		ad.close = closeNode == null ? false : "YES".equalsIgnoreCase(closeNode.getNodeValue());
		Node imgNode = doc.getElementsByTagName("img").item(0);
		ad.imgUri = Uri.parse(imgNode.getAttributes().getNamedItem("src").getNodeValue());
		Node linkNode = doc.getElementsByTagName("link").item(0);
		ad.link = Uri.parse(linkNode.getAttributes().getNamedItem("url").getNodeValue());
		
		return ad;
	}
	
	public static Ad getAdForUri(Uri uri) throws IOException, SAXException, ParserConfigurationException {
		HttpClient httpClient = new HttpsClient();
		HttpGet getRequest = new HttpGet(uri.toString());
		HttpResponse response = httpClient.execute(getRequest);
		HttpEntity entity = response.getEntity();
		InputStream inputStream = entity.getContent();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// Never resolve external entities from downloaded documents
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning an empty source instead of null keeps the parser from opening the
				// systemId itself.
				return new InputSource(new StringReader(""));
			}
		});
		Document xmlDoc;
		try {
			xmlDoc = builder.parse(inputStream);
		} finally {
			// Runs whether parsing succeeds or throws, so the connection is released either way;
			// the DOM is already in memory, so mapping it afterwards needs no connection.
			httpClient.getConnectionManager().shutdown();
		}
		return getAdFromXmlDocument(xmlDoc);
	}
}
