/*
 * Reads a text file fully into memory as an array of lines, then serves them one by one through a
 * cursor. readFile must run before getLine or getContents, and each call replaces the lines and
 * rewinds the cursor.
 */
package rs.ac.bg.etf.kdp.shared;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class FileHandler {

	private int lineIndex;
	private String fileName;
	private String[] contents;

	public FileHandler(String fileName) {
		this.fileName = fileName;
	}

	public void readFile() throws IOException {
		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);

		ArrayList<String> al = new ArrayList<String>(16);
		String s;
		while ((s = br.readLine()) != null)
			al.add(s);

		br.close();
		fr.close();

		contents = new String[al.size()];
		al.toArray(contents);

		lineIndex = 0;
	}

	public String getLine() {
		// Null signals the end of the file; resetLineIndex restarts from the first line.
		if (lineIndex == contents.length)
			return null;
		return contents[lineIndex++];
	}

	public String[] getContents() {
		return contents;
	}

	public void resetLineIndex() {
		lineIndex = 0;
	}
}
