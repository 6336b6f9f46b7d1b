/*
 * Each test writes its input files, runs convert.main with scripted answers while standard error
 * is captured, then checks the files as raw text or as trees read back through XMLFileReader,
 * along with the printed messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import XML.XMLFileReader;
import XML.XMLObject;

/**
 * Runs convert.main on files in a temporary folder, with the answers piped in.
 */
public class ConvertTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	//main keeps the answers for the whole run, so each test starts afresh
	@Before
	public void resetAnswers() {
		convert.applyToAll_ = false;
		convert.backup_ = false;
		convert.fileExistsApplyToAll_ = false;
		// Every answer field starts false except fileExistsBackupAnyway_, which starts true.
		convert.fileExistsBackupAnyway_ = true;
		convert.ignoreImport_ = false;
		convert.importAll_ = false;
		convert.quit_ = false;
	}

	private File file(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	private static XMLObject tree(File file) {
		return new XMLFileReader(file.getPath()).readObject();
	}

	//returns what convert printed on standard error
	private static String run(String answers, File... files) {
		// Standard input and error are swapped for buffers around main and put back in the finally
		// even if main throws, so later tests see the real streams; every answer string in these
		// tests ends in a line feed.
		String[] args = new String[files.length];
		for (int i = 0; i < files.length; i++)
			args[i] = files[i].getPath();
		InputStream in = System.in;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(answers.getBytes()));
		System.setErr(new PrintStream(printed, true));
		try {
			convert.main(args);
		} finally {
			System.setIn(in);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void convertsInPlaceFlatteningEditorSettings() throws IOException {
		File file = file("a.xml", "<Class type=\"P\"><!--c--><EditorSettings icon=\"i\"><!--s-->"
				+ "<Label label=\"L\"/><Action name=\"m\"><EditorSettings k=\"v\"/></Action><Other/>"
				+ "<CustomEditor class=\"E\"/></EditorSettings><Field>0 &lt; 1</Field></Class>");
		String printed = run("n\n", file);
		// The EditorSettings under Class is gone: its icon joins Class and its comment follows c,
		// Label and Other are dropped, CustomEditor stays, and the EditorSettings inside Action
		// becomes k on Action; the text 0 < 1 is escaped again when written.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Class type=\"P\" icon=\"i\">\n"
				+ "\t<!--c-->\n\t<!--s-->\n\t<Action name=\"m\" k=\"v\"/>\n"
				+ "\t<CustomEditor class=\"E\"/>\n\t<Field>0 &lt; 1</Field>\n</Class>\n", read(file));
		assertTrue(printed.contains("File " + file + " has been converted"));
	}

	@Test
	public void labelsMastersFromTheirChildAndFromImportedClasses() throws IOException {
		file("lib.xml", "<L><Class type=\"T\"><EditorSettings><Label label=\"Ts\"/>"
				+ "</EditorSettings></Class></L>");
		File main = file("main.xml", "<R><Import filename=\"lib.xml\"/>"
				+ "<Array><Master><C><EditorSettings><Label label=\"Own\"/></EditorSettings></C>"
				+ "</Master></Array><Array><Master><T/></Master></Array></R>");
		run("n\ny\nn\n", main);
		XMLObject converted = tree(main);
		// getChild(int) counts elements only, so index 1 is the first Array after the Import; the
		// second Master's label Ts comes from the class T in the imported lib.xml.
		assertEquals("Own", converted.getChild(1).getChild("Master").getAttribute("label"));
		assertEquals("Ts", converted.getChild(2).getChild("Master").getAttribute("label"));
	}

	@Test
	public void backsUpRepeatsUnknownAnswersAndSkips() throws IOException {
		String old = "<A><EditorSettings/></A>";
		File backedUp = file("a.xml", old), kept = file("b.xml", old), skipped = file("c.xml", old);
		File existing = file("b.xml.bak", "earlier");
		// b.xml.bak keeping earlier while b.xml is still converted shows an existing backup is not
		// overwritten; the -1 limit in the count below keeps a trailing empty piece, so a prompt
		// ending the output still counts.
		String printed = run("maybe\ny\ny\nn\ns\n", backedUp, kept, skipped);
		assertEquals(old, read(new File(backedUp + ".bak")));
		assertNull(tree(backedUp).getChild("EditorSettings"));
		assertEquals("earlier", read(existing));
		assertNull(tree(kept).getChild("EditorSettings"));
		assertEquals(old, read(skipped));
		//maybe is asked again: a.xml twice, b.xml and c.xml once
		assertEquals(4, printed.split("\\(s\\)kip/", -1).length - 1);
	}

	@Test
	public void followsImportsBesideTheImportingFile() throws IOException {
		String old = "<A><EditorSettings/></A>";
		File beside = file("beside.xml", old), refused = file("refused.xml", old);
		File main = file("main.xml", "<R><Import filename=\"beside.xml\"/>"
				+ "<Import filename=\"refused.xml\"/><Import filename=\"missing.xml\"/></R>");
		// Imports are looked up in the importing file's folder; beside.xml is converted,
		// refused.xml is left as it was, and missing.xml is reported by the name written in the
		// Import, not a full path.
		String printed = run("n\ny\nn\nn\ny\n", main);
		assertNull(tree(beside).getChild("EditorSettings"));
		assertEquals(old, read(refused));
		assertTrue(printed.contains("Error importing file: missing.xml"));
		assertTrue(printed.contains("File " + beside + " has been converted"));
	}

	@Test
	public void takesFilesThatImportEachOtherOnce() throws IOException {
		File main = file("a.xml", "<A><Import filename=\"b.xml\"/></A>");
		file("b.xml", "<B><Import filename=\"c.xml\"/><Import filename=\"a.xml\"/></B>");
		file("c.xml", "<C><Import filename=\"b.xml\"/></C>");
		// The three files import one another in a cycle, yet each is converted once; split without
		// a limit drops a trailing empty piece, so four pieces mean three messages only when more
		// output follows the last.
		String printed = run("na\nya\n", main);
		//a.xml, b.xml and c.xml
		assertEquals(4, printed.split("has been converted").length);
	}

	@Test
	public void reportsMissingAndUnparsableFilesAndGoesOn() throws IOException {
		File missing = new File(folder.getRoot(), "missing.xml");
		File broken = file("broken.xml", "<A><B>"), good = file("good.xml", "<A><EditorSettings/></A>");
		// A missing and an unparsable file are each reported while the run goes on to good.xml; no
		// file is created for the missing one and broken.xml is left byte for byte.
		String printed = run("n\n", missing, broken, good);
		assertTrue(printed.contains("Error reading in file: " + missing));
		assertTrue(printed.contains("Error reading in file: " + broken));
		assertFalse(missing.exists());
		assertEquals("<A><B>", read(broken));
		assertNull(tree(good).getChild("EditorSettings"));
	}
}
