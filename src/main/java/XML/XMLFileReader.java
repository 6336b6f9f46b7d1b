package XML;

import java.io.File;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Reads an XML file into a tree of XMLObjects with the JDK's SAX parser, keeping comments and
 * text; white space alone between elements is no content.
 */
public class XMLFileReader {
	private String path_;

	public XMLFileReader(String path) {
		path_ = path;
	}

	/**
	 * Returns the file's root element, or null when the file can't be read or isn't well-formed.
	 */
	public XMLObject readObject() {
		TreeBuilder builder = new TreeBuilder();
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			// Without this lexical handler the parser never calls comment(), and comments would be
			// lost.
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
			parser.parse(new File(path_), builder);
		} catch (Exception e) {
			// A missing file, an I/O error and a parse error all end here alike.
			return null;
		}
		return builder.root_;
	}

	private static class TreeBuilder extends DefaultHandler2 {
		XMLObject root_;
		Stack<XMLObject> open_ = new Stack<XMLObject>();
		StringBuilder text_ = new StringBuilder();

		//a run of text ends where an element or a comment starts or ends
		void endText() {
			// Trimming drops white space alone between elements and the indent the writer puts
			// around text; line breaks inside the run stay.
			String text = text_.toString().trim();
			text_.setLength(0);
			if (text.length() > 0 && !open_.isEmpty())
				open_.peek().addContent(text);
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			endText();
			XMLObject object = new XMLObject(qName);
			for (int i = 0; i < attributes.getLength(); i++)
				object.addAttribute(attributes.getQName(i), attributes.getValue(i));
			// The first element started is the root; each later one is a child of the innermost
			// open element.
			if (open_.isEmpty())
				root_ = object;
			else
				open_.peek().addChild(object);
			open_.push(object);
		}

		public void endElement(String uri, String localName, String qName) {
			endText();
			open_.pop();
		}

		public void characters(char[] ch, int start, int length) {
			// The parser may hand one run of text over in several calls, so pieces gather until
			// endText.
			text_.append(ch, start, length);
		}

		public void comment(char[] ch, int start, int length) {
			endText();
			// A comment before or after the root has no element to hold it and is dropped.
			if (!open_.isEmpty())
				open_.peek().addComment(new String(ch, start, length));
		}
	}
}
