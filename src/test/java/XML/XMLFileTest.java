/*
 * Builds a tree in memory, writes it, reads it back and checks that each part survives, then
 * writes the read tree again and expects identical file text.
 */
package XML;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenTreeReadsBackTheSame() throws IOException {
		XMLObject root = new XMLObject("Root");
		root.addAttribute("z", "1");
		root.addAttribute("a", "say \"<&>\"");
		// Putting z again keeps its first place, so the keys read back as z, a with z equal to 2.
		root.addAttribute("z", "2");
		root.addContent("first line\nx < y & z");
		root.addComment(" note ");
		XMLObject child = new XMLObject("Child");
		child.addContent("text");
		root.addChild(child);
		root.addChild(new XMLObject("Empty"));
		Path file = new File(folder.getRoot(), "tree.xml").toPath();
		String path = file.toString();
		new XMLFileWriter(path).writeObject(root);

		XMLObject read = new XMLFileReader(path).readObject();
		assertArrayEquals(new String[] { "z", "a" }, read.getKeyList());
		assertEquals("2", read.getAttribute("z"));
		assertEquals("say \"<&>\"", read.getAttribute("a"));
		assertEquals(4, read.numFileContents());
		// The text is written on its own tab-indented line; the reader trims that off but keeps
		// the inner line break.
		assertEquals("first line\nx < y & z", read.getContentWithLinefeeds());
		assertEquals(" note ", read.getFileContents(1));
		assertEquals("text", read.getChild("Child").getContentWithLinefeeds());
		// Empty is the fourth content but the second element, and getChild(int) counts elements
		// only.
		assertEquals("Empty", read.getChild(1).getTag());
		String written = Files.readString(file);
		new XMLFileWriter(path).writeObject(read);
		assertEquals(written, Files.readString(file));
	}
}
