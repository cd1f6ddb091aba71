package foo.bar.tetctf;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Utils {
	public static Document parseXML(String data) {
		preParsingValidation(data);
		DocumentBuilderFactory factory =
			DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			Reader reader = new StringReader(data);
			try {
				// Reject any DTD, wherever it appears in the document
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				return builder.parse(new InputSource(reader));
			} catch (Exception e) {
				throw new TetCtfException("DocumentBuilder exception");
			}
		} catch (Exception e1) {
			throw new TetCtfException("Exception");
		}
	}

	private static void preParsingValidation(String xmlString) {
		if (xmlString == null || xmlString.length() <= 0) {
			return;
		}
		int len = xmlString.length();
		// Loop through the characters of the message data
		// until we find the first '<' character.
		int i = 0;
		boolean done = false;
		while ((i < len) && (!done)) {
			char curChar = xmlString.charAt(i);
			if (curChar == '<') {
				if (i + 5 < len) {
					// For now, we're only checking for
					// comments and processing instructions
					// that can come directly after
					// the <?xml Processing Instruction.
					// If the first characters are "<!--"
					// then we have a comment.
					if ("<!--".equals(xmlString.substring(i, i + 4))) {
						i += 4;
						// Found a comment...now loop through this comment
						// until we find the comment closing tag (-->)
						// then continue from there.
						while (i + 3 < len &&
							(!"-->".equals(xmlString.substring(i, i + 3)))) {
							i++;
						}
						i += 3;
					} else if ("<?xml"
						.equals(xmlString.substring(i, i + 5))) {

						// Found the xml processing instruction...
						// now loop through this processing instruction
						// until we find the ?> characters
						// then continue from there.
						i += 5;
						while (i + 3 < len &&
							(!"?>".equals(xmlString.substring(i, i + 2)))) {
							i++;
						}
						i += 2;
					} else {
						// We found another character so there is
						// nothing left to check.
						done = true;
					}
				} else {
					// If there are not 5 characters after the
					// '<' character then we didn't start our
					// comment so we are done.
					done = true;
				}
			} else if (!((curChar == ' ') ||
				(curChar == '\t') ||
				(curChar == '\n') ||
				(curChar == '\r'))) {
				done = true;
			} else {
				i++;
			}
		}

		// Now check to see if there is a <!DOCTYPE
		// after the current position.
		int minLength = i + "<!DOCTYPE".length();
		if (xmlString.length() >= minLength &&
			"<!DOCTYPE".equals(xmlString.substring(i, minLength))) {
			throw new TetCtfException("SECURITY WARNING: Potential DOS attack " +
				"detected. The XML message contains a DTD. Therefore, the message is rejected.");
		}
	}

	public static void transform(final String doc) throws TransformerException {
		final Document document = parseXML(doc);
		DOMSource domSource = new DOMSource(document);
		TransformerFactory tFactory = TransformerFactory.newInstance();
		tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		Transformer transformer = tFactory.newTransformer(domSource);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		transformer.transform(domSource, new StreamResult(byteArrayOutputStream));
	}
}
