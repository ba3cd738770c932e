/*
 * Exercises FileOperation in a temporary folder created for each test: whole-file read and write,
 * size, checksums, column aggregates over a delimited file, rename and delete, line counts, and
 * record-wise open, append, read and close. Results land in the out context variable, declared
 * before each test, and failures are checked through the message that fails returns. The open-file
 * operations depend on call order: a path opened for writing accepts only appends until it is
 * closed, and a path opened for reading yields one record per call until end of file.
 */
package com.zalvonex.zuoz.inprocess.zfileops;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.api.ZugLib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperationTest {

	/**
	 * Expected text uses the platform line separator because the operations join written and read
	 * lines with it.
	 */
	private static final String NL = System.getProperty("line.separator");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final FileOperation files = new FileOperation();

	@Before
	public void defineOutput() {
		define("out");
	}

	/**
	 * Writes content as UTF-8 bytes into the temporary folder and returns the file's path, which
	 * is the argument form the operations take.
	 */
	private String write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void writeAndReadFileContent() throws Exception {
		String path = new File(folder.getRoot(), "new/dir/a.txt").getPath();
		// writeFileContent takes the name of a context variable, not the text itself, and creates
		// the missing new/dir directories.
		ZugLib.setContextVar("text", " one \n\ntwo");
		call(files, "writeFileContent", "text", path);
		call(files, "readFileContent", path, "out");
		// Reading back trims each line and ends every line with NL, so " one \n\ntwo" becomes one,
		// an empty line, then two.
		assertEquals("one" + NL + NL + "two" + NL, get("out"));
		assertTrue(fails(files, "readFileContent", path + ".missing", "out").contains("File path not right: FileNotFound"));
		// A file of 2 * 1048576 single-byte characters is 2048 KB, which is over the 1 MB read
		// limit, and the error reports that size.
		String large = write("large.txt", new String(new char[2 * 1048576]).replace('\0', 'x'));
		assertTrue(fails(files, "readFileContent", large, "out").contains("File Size is Greater than 1 MB File Size is :: 2048 KB"));
	}

	@Test
	public void getFileSizeBothForms() throws Exception {
		String path = write("a.txt", "abc");
		call(files, "getFileSize", path, "out");
		assertEquals("3", get("out"));
		// Without an output variable getFileSize still succeeds, but for a missing file it reports
		// a different message than the three-argument form.
		call(files, "getFileSize", path);
		assertTrue(fails(files, "getFileSize", path + ".missing").contains("File does not exists!"));
		assertTrue(fails(files, "getFileSize", path + ".missing", "out").contains("FileNotFound"));
	}

	@Test
	public void computeChecksum() throws Exception {
		String path = write("a.txt", "abc");
		// Format names are matched without regard to case; these are the standard MD5 and SHA-1
		// digests of abc, and SHA256 is not accepted.
		call(files, "computeChecksum", path, "md5", "out");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", get("out"));
		call(files, "computeChecksum", path, "SHA1", "out");
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", get("out"));
		assertEquals("Unknown checksum format ::SHA256", fails(files, "computeChecksum", path, "SHA256", "out"));
	}

	@Test
	public void aggregateEachColumnOverItsOwnValues() throws Exception {
		File file = folder.newFile("scores.csv");
		// The file is UTF-16 and contains a blank line that the aggregate must skip. Each column
		// is aggregated on its own: score 10 and 20 average to 15, and age 30 and 40 average to
		// 35.
		Files.write(file.toPath(), "name,score,age\nann,10,30\n\nbob,20,40\n".getBytes(StandardCharsets.UTF_16));
		call(files, "getAggregateByColumnNamesFromFile", "score,age", file.getPath(), ",", "avg", "out");
		assertEquals("score=15,age=35", get("out"));
		call(files, "getAggregateByColumnNamesFromFile", "score,age", file.getPath(), ",", "MAX", "out");
		assertEquals("score=20,age=40", get("out"));
		call(files, "getAggregateByColumnNamesFromFile", "age", file.getPath(), ",", "min", "out");
		assertEquals("age=30", get("out"));
		// The sum aggregate fails with this message.
		assertEquals("Exception while formatting to decimal format.",
				fails(files, "getAggregateByColumnNamesFromFile", "age", file.getPath(), ",", "sum", "out"));
		// Negative and zero values check that max and min come from the data: the max of -5 and -2
		// must be -2, and the min of 0 and 7 must be 0.
		Files.write(file.toPath(), "name,score,age\nann,-5,0\nbob,-2,7\n".getBytes(StandardCharsets.UTF_16));
		call(files, "getAggregateByColumnNamesFromFile", "score", file.getPath(), ",", "max", "out");
		assertEquals("score=-2", get("out"));
		call(files, "getAggregateByColumnNamesFromFile", "age", file.getPath(), ",", "min", "out");
		assertEquals("age=0", get("out"));
	}

	@Test
	public void renameAndDeleteFile() throws Exception {
		String source = write("a.txt", "abc");
		String taken = write("b.txt", "b");
		String target = new File(folder.getRoot(), "c.txt").getPath();
		// Rename refuses an existing destination and leaves the source in place, so the following
		// rename to target still succeeds.
		assertTrue(fails(files, "renameFile", source, taken).contains("Destination file already exists!"));
		call(files, "renameFile", source, target);
		assertFalse(new File(source).exists());
		call(files, "deleteFile", target);
		assertFalse(new File(target).exists());
		// After the delete, both delete and rename report the missing file.
		assertTrue(fails(files, "deleteFile", target).contains("File does not exists!"));
		assertTrue(fails(files, "renameFile", source, target).contains("Source file does not exists!"));
	}

	@Test
	public void getLineCountAndSeparator() throws Exception {
		call(files, "getLineCount", write("a.txt", "1\n2\n3\n"), "out");
		assertEquals("3", get("out"));
		// getseparator returns File.separator directly, and it can also be invoked by name with no
		// arguments.
		assertEquals(File.separator, files.getseparator());
		call(files, "getseparator");
	}

	@Test
	public void openAppendReadNextClose() throws Exception {
		String path = new File(folder.getRoot(), "records.txt").getPath();
		// A path opened for writing cannot be opened again for reading until it is closed.
		call(files, "openFile", path, "write");
		assertTrue(fails(files, "openFile", path, "read").contains("already opened in Write  mode"));
		call(files, "appendToFile", path, "one");
		call(files, "appendToFile", path, "two");
		// Records cannot be read from a file that is held in write mode.
		assertTrue(fails(files, "readFileNextRecord", path, "out").contains("File has not been initialized or has been opened in write mode"));
		call(files, "closeFile", path);
		// Appended records are joined by NL, with no separator after the last one.
		assertEquals("one" + NL + "two", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		// Mode names are matched without regard to case, as READ after write shows.
		call(files, "openFile", path, "READ");
		call(files, "readFileNextRecord", path, "out");
		assertEquals("one", get("out"));
		call(files, "readFileNextRecord", path, "out");
		assertEquals("two", get("out"));
		// The third read runs past the two records.
		assertTrue(fails(files, "readFileNextRecord", path, "out").contains("Reached end of file."));
		assertTrue(fails(files, "appendToFile", path, "three").contains("File has not been initialized or has been opened in read mode"));
		call(files, "closeFile", path);
		// After the first close no open file remains for the path, so a second close fails.
		assertTrue(fails(files, "closeFile", path).contains("File was not initialized"));
		// Only the read and write modes are accepted.
		assertTrue(fails(files, "openFile", path, "append").contains("Invalid mode. Mode=append"));
		assertTrue(fails(files, "openFile", path + ".missing", "read").contains("File does not exists"));
	}
}
