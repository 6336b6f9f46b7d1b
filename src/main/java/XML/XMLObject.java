package XML;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One XML element: its tag, its attributes in order, and all that stands inside it in document
 * order, an XMLObject for a child element, a String for a comment and a Content for text.
 */
public class XMLObject {
	private String tag_;
	private LinkedHashMap<String, String> attributes_ = new LinkedHashMap<String, String>();
	/**
	 * The writer tells the entries apart by type: anything not an XMLObject or a Content is
	 * written as a comment.
	 */
	private ArrayList<Object> fileContents_ = new ArrayList<Object>();

	public XMLObject(String tag) {
		tag_ = tag;
	}

	public String getTag() {
		return tag_;
	}

	public String[] getKeyList() {
		// A fresh array in insertion order each call; changing it leaves the element as it is.
		return attributes_.keySet().toArray(new String[0]);
	}

	//a key already there keeps its place and takes the new value
	public void addAttribute(String key, String value) {
		attributes_.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes_.get(key);
	}

	public boolean hasAttribute(String key) {
		return attributes_.containsKey(key);
	}

	/**
	 * The element's text runs joined by line feeds, with the line breaks inside them kept; ""
	 * when it has none.
	 */
	public String getContentWithLinefeeds() {
		StringBuilder content = new StringBuilder();
		for (Object data : fileContents_) {
			if (!(data instanceof Content))
				continue;
			// The line feed goes only between runs, so a single run comes back unchanged.
			if (content.length() > 0)
				content.append('\n');
			content.append(data);
		}
		return content.toString();
	}

	public void addContent(String text) {
		fileContents_.add(new Content(text));
	}

	public void addComment(String text) {
		fileContents_.add(text);
	}

	public void addChild(XMLObject child) {
		fileContents_.add(child);
	}

	public int numFileContents() {
		return fileContents_.size();
	}

	public Object getFileContents(int i) {
		return fileContents_.get(i);
	}

	public int numChildren() {
		// Counts the same entries that getChild(int) indexes.
		int count = 0;
		for (Object data : fileContents_)
			if (data instanceof XMLObject)
				count++;
		return count;
	}

	//the i-th child element, or null past the last one
	public XMLObject getChild(int i) {
		for (Object data : fileContents_)
			if (data instanceof XMLObject && i-- == 0)
				return (XMLObject) data;
		return null;
	}

	//the first child element with this tag, or null
	public XMLObject getChild(String tag) {
		for (Object data : fileContents_)
			if (data instanceof XMLObject && ((XMLObject) data).getTag().equals(tag))
				return (XMLObject) data;
		return null;
	}
}
