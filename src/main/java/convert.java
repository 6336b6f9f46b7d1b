import XML.Content;
import XML.XMLFileReader;
import XML.XMLFileWriter;
import XML.XMLObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Converts XML files from the old format to the new format
 */
public class convert {
	public static final int CONTINUE = 0;
	public static final int SKIP = 1;
	public static final int QUIT = 2;
	
	static Hashtable labelList_;//label list

	static Hashtable importXML_; //import list
	static Stack currentFile_; //current file being processed
	
	static boolean applyToAll_ = false;//user doesn't want to apply their choice to all files
	static boolean backup_ = false;//overwrite files and don't save backup
	
	static boolean fileExistsApplyToAll_ = false;
	static boolean fileExistsBackupAnyway_ = true;

	static boolean ignoreImport_ = false;
	static boolean importAll_ = false;
	static boolean quit_ = false;//user quit at an import's backup prompt

	static BufferedReader input_;

	/**
	 * @param args
	 *            Files to convert. Sets up initial variables.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err
					.println("Error: There should be arguments listing the paths of the files to convert");
			System.exit(1);
		}
		input_ = new BufferedReader(new InputStreamReader(System.in));
		XMLObject newObject, original;
		String backupFileName;
		int result;
		for (int i = 0; i < args.length; i++) {
			if (!new File(args[i]).exists()) {
				System.err.println("Error reading in file: " + args[i]);
				continue;
			}
			XMLFileReader reader = new XMLFileReader(args[i]);
			original = reader.readObject();
			if (original == null) {
				System.err.println("Error reading in file: " + args[i]);
				continue;
			}
			backupFileName = args[i].trim() + ".bak";

			// Backup is asked only after the file parses, so an unreadable file is never renamed
			// away; QUIT ends the whole run before any later file is touched.
			result = tryBackup(args[i], backupFileName);
			if (result == QUIT)
				return;
			if (result == SKIP)
				continue;

			//reset labels
			labelList_ = new Hashtable();

			// reset for next iteration
			importXML_ = new Hashtable();
			currentFile_ = new Stack();
			currentFile_.push(args[i]);
			newObject = convertXML(original, args[i]);
			fixLabels(newObject);
			XMLFileWriter writer = new XMLFileWriter(args[i]);
			// The source file is overwritten in place; when backup was chosen, tryBackup has
			// already renamed the original to the .bak name, so this write recreates the path.
			writer.writeObject(newObject);
			System.err.println("\nFile " + args[i] + " has been converted\n");
			// Imported files are written only after the main file, and each one gets fixLabels so
			// arrays there can use labels collected from any file in this run.
			Object[] importList = importXML_.keySet().toArray();
			for (int j = 0; j < importList.length; j++) {
				XMLObject importEntry = (XMLObject) importXML_
						.get(importList[j]);
				fixLabels(importEntry);
				writer = new XMLFileWriter(importList[j].toString());
				writer.writeObject(importEntry);
				System.err.println("\nFile " + importList[j].toString()
						+ " has been converted\n");
			}
			if (quit_)
				return;
		}
	}

	/**
	 * Builds a converted copy of one element tree. Content nodes are dropped, String entries
	 * become comments, and EditorSettings children are flattened into their parent rather than
	 * copied.
	 */
	static XMLObject convertXML(XMLObject original, String currentFile) {
		XMLObject newObject = new XMLObject(original.getTag());
		String[] keylist = original.getKeyList();
		for (int j = 0; j < keylist.length; j++)
			newObject.addAttribute(keylist[j], original.getAttribute(keylist[j]));
		String content = original.getContentWithLinefeeds();

		if (content.length() > 0)
			newObject.addContent(content);
		Object data;
		for (int i = 0; i < original.numFileContents(); i++) {
			data = original.getFileContents(i);
			if (data instanceof Content)
				continue;
			if (data instanceof String) {
				newObject.addComment(data.toString());
				continue;
			}
			XMLObject object = (XMLObject) data;

			//collapse keys of EditorSettings into original
			if (object.getTag().equals("EditorSettings")) {
				keylist = object.getKeyList();
				for (int j = 0; j < keylist.length; j++)
					newObject.addAttribute(keylist[j], object
							.getAttribute(keylist[j]));
				for (int j = 0; j < object.numFileContents(); j++) {
					data = object.getFileContents(j);
					if (!(data instanceof XMLObject))//comment
						newObject.addComment(data.toString());
					else {
						//only Action children are stored
						XMLObject child = (XMLObject) data;
						if (child.getTag().equals("Action"))
							newObject.addChild(convertXML(child, currentFile));
					}
				}
				if (object.getChild("CustomEditor") != null)
					newObject.addChild(object.getChild("CustomEditor"));

				//fills in label for arrays
				XMLObject labelChild = object.getChild("Label");
				if (labelChild != null) {
					String newLabel = labelChild.getAttribute("label");
					// Only a Label under a Class is recorded, keyed by the class type; fixLabels
					// later uses this to label array Masters whose first child has that tag.
					if (original.getTag().equals("Class")) {
						labelList_.put(original.getAttribute("type"), newLabel);
					}
				}
			} else {
				newObject.addChild(convertXML(object, currentFile));

				//import any statement encountered
				if (object.getTag().equals("Import"))
					 importFile(object.getAttribute("filename"), currentFile);
			}
		}
		//fix labels for Master children of arrays
		if (original.getTag().equals("Master") && original.numChildren() > 0) {
			XMLObject labelChild = original.getChild(0).getChild(
					"EditorSettings");
			if (labelChild != null) {

				labelChild = labelChild.getChild("Label");
				if (labelChild != null)
					newObject.addAttribute("label", labelChild
							.getAttribute("label"));
			}
		}
		return newObject;
	}

	/**
	 * Walks the tree and gives each Array's Master a label from labelList_ unless it already has
	 * one; nested Arrays under an Array are not visited.
	 */
	static void fixLabels(XMLObject object) {
		if (!object.getTag().equals("Array")) {
			for (int i = 0; i < object.numChildren(); i++)
				fixLabels(object.getChild(i));
			return;
		}
		XMLObject child = object.getChild("Master");
		if (child == null)
			return;
		if (child.getChild(0) == null)
			return;
		if (child.hasAttribute("label"))
			return;
		String type = child.getChild(0).getTag();
		if (labelList_.containsKey(type))
			child.addAttribute("label", labelList_.get(type).toString());

	}

	/**
	 * Queues a converted copy of an imported file in importXML_. A "na" answer sets ignoreImport_,
	 * which is never cleared, so later imports in every file are skipped too.
	 */
	static void importFile(String filename, String currentFile) {
		if (ignoreImport_)
			return;
		boolean go;
		if (filename == null)
			return;

		if (!importAll_) {
			System.err.println("There is an import statement to import the file " + filename);
			System.err.println("Do you wish to process this file?");
			go = false;
			do {
				System.err.println("(y)es/(n)o/(ya) yes for all/(na) no for all:");
				String answer;
				try {
					// End of input makes readLine return null and this line throw, ending the
					// program; unrecognised answers just repeat the prompt.
					answer = input_.readLine().trim();
				} catch (IOException e) {
					continue;
				}
				if (answer.compareToIgnoreCase("ya") == 0) {
					importAll_ = true;
					ignoreImport_ = false;
					break;
				}
				if (answer.compareToIgnoreCase("na") == 0) {
					importAll_ = false;
					ignoreImport_ = true;
					return;
				}
				if (answer.compareToIgnoreCase("y") == 0) {
					break;
				}
				if (answer.compareToIgnoreCase("n") == 0)
					return;
			} while (!go);
		} 
			try {
				// A path that cannot be read as given is retried relative to the directory of the
				// file that holds the import. A file already taken up in this run counts as found,
				// since its backup may have renamed it away.
				if (!new File(filename).canRead() && !alreadyConverted(filename)) {
					String originDir = new File(currentFile).getParent();
					File importFile =  new File(originDir, filename);
					if (!importFile.canRead() && !alreadyConverted(importFile.toString())) {
						System.err.println("Error importing file: " + filename);
						return;
					}
					filename = importFile.toString();
				}
			} catch (Exception e) {
				System.err.println("Error importing file: " + filename);
				return;
			}
		
		

		// A file imported twice, or imported back by a file it imports, is taken only once
		if (alreadyConverted(filename))
			return;
		XMLFileReader importReader = new XMLFileReader(filename);
		XMLObject importOriginal = importReader.readObject(), importNew;
		// Backup is asked only after the file parses, so an unreadable file is never renamed away
		if (importOriginal == null) {
			System.err.println("Error importing file: " + filename);
			return;
		}
		int result = tryBackup(filename, filename + ".bak");
		// QUIT inside an import leaves it and later imports alone; main still writes what is
		// converted, so no file stays renamed away, and then ends the run.
		if (result == QUIT) {
			ignoreImport_ = quit_ = true;
			return;
		}
		if (result == SKIP)
			return;
		currentFile_.push(filename);
		importNew = convertXML(importOriginal, filename);
		currentFile_.pop();
		importXML_.put(filename, importNew);

	}

	//true when the file is converted, or being converted, for the current main file or is that file
	static boolean alreadyConverted(String filename) {
		return importXML_.containsKey(filename) || currentFile_.contains(filename);
	}

	/**
	 * Returns CONTINUE, SKIP or QUIT. A "ya" or "na" answer is remembered in applyToAll_ and
	 * backup_ for all later files, imports included.
	 */
	static int tryBackup(String oldFile, String backupFile) {
		//first ask if they wish to save a backup or not
		if (!applyToAll_) {
			System.err.println("Converting " + oldFile
					+ " will overwrite the old version.");
			System.err.println("Do you wish to save a backup to "
					+ backupFile + "?");
			boolean go = false;
			String answer;
			do {
				System.err
						.println("(y)es/(n)o/(s)kip/(q)uit/(ya) yes for all/(na) no for all:");
				try {
					answer = input_.readLine().trim();
				} catch (IOException e) {
					continue;
				}
				if (answer.compareToIgnoreCase("ya") == 0) {
					applyToAll_ = true;
					backup_ = true;
					go = true;
					break;
				}
				if (answer.compareToIgnoreCase("na") == 0) {
					applyToAll_ = true;
					backup_ = false;
					go = true;
					break;
				}
				if (answer.compareToIgnoreCase("y") == 0) {
					applyToAll_ = false;
					backup_ = true;
					go = true;
					break;
				}
				if (answer.compareToIgnoreCase("n") == 0) {
					applyToAll_ = false;
					backup_ = false;
					go = true;
					break;
				}
				if (answer.compareToIgnoreCase("s") == 0)
					return SKIP;
				if (answer.compareToIgnoreCase("q") == 0)
					return QUIT;
			} while (!go);

		}
		if (backup_) {
			int result = backupFile(oldFile, backupFile);
			if (result == SKIP)
				return SKIP;
			if (result == QUIT)
				return QUIT;
		}
		return CONTINUE;
	}

	//try to backup the file by renaming it to the backup name
	static int backupFile(String origName, String backupName) {
		String answer;
		File oldFile = new File(origName), backupFile = new File(backupName);
		boolean go = false, success = true, doBackup = true;
		if (backupFile.exists()) {
			if (!fileExistsApplyToAll_) {
				System.err.println("The file " + backupName
						+ " already exists.");
				System.err.println("Do you still want to backup this file?");
				do {
					System.err
							.println("(y)es/(n)o/(s)kip this file/(q)uit/(ya) yes for all/(na) no for all:");
					try {
						answer = input_.readLine().trim();
					} catch (IOException e) {
						continue;
					}
					if (answer.compareToIgnoreCase("ya") == 0) {
						fileExistsApplyToAll_ = true;
						fileExistsBackupAnyway_ = true;
						go = true;
						break;
					}
					if (answer.compareToIgnoreCase("na") == 0) {
						fileExistsApplyToAll_ = true;
						fileExistsBackupAnyway_ = false;
						go = true;
						break;
					}
					if (answer.compareToIgnoreCase("y") == 0) {
						fileExistsApplyToAll_ = false;
						fileExistsBackupAnyway_ = true;
						go = true;
						break;
					}
					if (answer.compareToIgnoreCase("n") == 0) {
						fileExistsApplyToAll_ = false;
						fileExistsBackupAnyway_ = false;
						go = true;
						break;
					}
					if (answer.compareToIgnoreCase("s") == 0)
						return SKIP;
					if (answer.compareToIgnoreCase("q") == 0)
						return QUIT;
				} while (!go);
			}
			// When the backup file already exists the stored answer decides; with "n" no rename
			// happens and success stays true, so conversion goes on without a backup.
			doBackup = fileExistsBackupAnyway_;
		}
		if (doBackup) {
			try {
				// renameTo may fail when the target exists on some platforms; a false result leads
				// to the continue/skip/quit prompt.
				success = oldFile.renameTo(backupFile);
			} catch (Exception e) {
				success = false;
			}
		}
		if (!success) {
			go = false;
			System.err.println("Could not backup this file, What do you want to do?");
			do {
				System.err
						.println("(c)ontinue without backup/(s)kip this file/(q)uit:");
				try {
					answer = input_.readLine().trim();
				} catch (IOException e) {
					continue;
				}
				
				if (answer.compareToIgnoreCase("c") == 0)
					return CONTINUE;
				if (answer.compareToIgnoreCase("s") == 0)
					return SKIP;
				if (answer.compareToIgnoreCase("q") == 0)
					return QUIT;
			} while (!go);		
		}
		return CONTINUE;
	}
}
