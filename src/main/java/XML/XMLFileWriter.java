/*
 * Writes the declaration line, then write walks the tree depth first, putting each element's
 * contents out in stored order; attribute values and text go through escape, comments go out
 * unchanged.
 */
package XML;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a tree of XMLObjects as an XML file, one element a line indented by tabs, creating or
 * replacing the file.
 */
public class XMLFileWriter {
	private String path_;

	public XMLFileWriter(String path) {
		path_ = path;
	}

	/**
	 * An IOException is printed on standard error, not thrown, so a caller can't tell a failed
	 * write; the try closes and so flushes the writer.
	 */
	public void writeObject(XMLObject object) {
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path_),
				StandardCharsets.UTF_8)) {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			write(out, object, "");
		} catch (IOException e) {
			System.err.println("Error writing file: " + path_);
		}
	}

	private static void write(Writer out, XMLObject object, String indent) throws IOException {
		out.write(indent + "<" + object.getTag());
		String[] keylist = object.getKeyList();
		for (int i = 0; i < keylist.length; i++)
			out.write(" " + keylist[i] + "=\"" + escape(object.getAttribute(keylist[i])) + "\"");
		int count = object.numFileContents();
		if (count == 0) {
			out.write("/>\n");
			return;
		}
		//text alone stays on the element's line
		if (count == 1 && object.getFileContents(0) instanceof Content) {
			out.write(">" + escape(object.getFileContents(0).toString()) + "</"
					+ object.getTag() + ">\n");
			return;
		}
		out.write(">\n");
		for (int i = 0; i < count; i++) {
			Object data = object.getFileContents(i);
			// Anything not an element or a Content is written as a comment; text here gets a tab
			// indent, which XMLFileReader trims off on reading.
			if (data instanceof XMLObject)
				write(out, (XMLObject) data, indent + "\t");
			else if (data instanceof Content)
				out.write(indent + "\t" + escape(data.toString()) + "\n");
			else
				out.write(indent + "\t<!--" + data + "-->\n");
		}
		out.write(indent + "</" + object.getTag() + ">\n");
	}

	private static String escape(String text) {
		// The & goes first, so entities made by the later replacements aren't escaped twice: <
		// becomes &lt;, never &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
