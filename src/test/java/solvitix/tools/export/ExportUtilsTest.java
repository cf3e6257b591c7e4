/*
 * Pins the exact text that exportRecords writes for two records and checks that importRecords
 * reads it back. Input without the header line, or with a line that is no valid field, must be
 * refused with the FileFormatException message shown.
 */
package solvitix.tools.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torn.util.FileFormatException;

/**
 * The rules of the record file that the export writes and the import reads.
 */
public class ExportUtilsTest {

	/**
	 * Encodes the text as UTF-8 and collects the records in the order the import hands them over.
	 */
	private static List<Record> read(String file) throws Exception {
		List<Record> records = new ArrayList<Record>();
		ExportUtils.importRecords(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), records::add);
		return records;
	}

	@Test
	public void recordsComeBackAsWrittenWithoutTheirNullFields() throws Exception {
		Record first = new Record("objects"), second = new Record("sticky notes");
		first.setFieldValue("tag", "a=b\\n\r\n\\\u0105");
		first.setFieldValue("description", null);
		first.setFieldValue("code", "");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		ExportUtils.exportRecords(file, Arrays.asList(first, second));
		String text = file.toString("UTF-8");
		// Worked escape: a backslash becomes two, CR becomes backslash r and LF becomes backslash
		// n, while the second = and the non-ASCII letter stay as they are; the null description is
		// left out, and the empty code keeps its line.
		assertEquals("# jPALIO records\n[objects]\ntag=a=b\\\\n\\r\\n\\\\\u0105\ncode=\n[sticky notes]\n", text);
		List<Record> records = read(text + "\n");
		assertEquals(2, records.size());
		assertEquals("a=b\\n\r\n\\\u0105", records.get(0).getFieldValue("tag"));
		assertEquals("", records.get(0).getFieldValue("code"));
		assertEquals(null, records.get(0).getFieldValue("description"));
		assertEquals("sticky notes", records.get(1).getType());
	}

	@Test
	public void aFileWithoutTheHeaderOrWithAStrayLineIsRefused() throws Exception {
		for (String[] file : new String[][] {
				{ "[objects]\nid=1\n", "This is no file of jPALIO records" },
				{ "# jPALIO records\nid=1\n[objects]\n", "A wrong line in the records: id=1" },
				{ "# jPALIO records\n[objects]\n=1\n", "A wrong line in the records: =1" } })
			try {
				read(file[0]);
				// fail throws an AssertionError, which the catch of FileFormatException lets
				// through, so input that imports without error fails the test.
				fail(file[0]);
			} catch (FileFormatException e) {
				assertEquals(file[1], e.getMessage());
			}
	}
}
