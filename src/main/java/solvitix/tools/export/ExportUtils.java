/*
 * Writes records to a UTF-8 text stream and reads them back, handing each parsed record to a
 * consumer. exportRecords writes the header, then each record's type line and its non-null fields
 * with escapes. importRecords checks the header, groups field lines under the latest type line and
 * unescapes their values.
 */
package solvitix.tools.export;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import solvitix.util.Language;

import torn.omea.framework.errors.OmeaException;
import torn.util.FileFormatException;

/**
 * The record file: a header line, then each record as a "[type]" line followed by its
 * "name=value" lines, the values with their line breaks and back slashes escaped.
 */
public class ExportUtils {

    static final String HEADER = "# jPALIO records";

    /**
     * Writes the records.
     */
    public static void exportRecords (OutputStream stream, Iterable<Record> records) throws IOException {
        Writer out = new OutputStreamWriter (stream, StandardCharsets.UTF_8);
        out.write (HEADER + "\n");
        for (Record record : records) {
            out.write ("[" + record.getType () + "]\n");
            for (Map.Entry<String, String> field : record.getFields ().entrySet ()) {
                if (field.getValue () != null) {
                    // Back slashes are doubled first so the escapes added next are not doubled
                    // again; null fields are skipped and so come back absent.
                    out.write (field.getKey () + "=" + field.getValue ().replace ("\\", "\\\\").replace ("\r", "\\r").replace ("\n", "\\n") + "\n");
                }
            }
        }
        // Flushed but not closed, so the stream stays the caller's.
        out.flush ();
    }

    /**
     * Reads the records and hands each to the consumer; a file without the header is refused.
     */
    public static void importRecords (InputStream stream, RecordConsumer consumer) throws IOException, OmeaException, FileFormatException {
        BufferedReader in = new BufferedReader (new InputStreamReader (stream, StandardCharsets.UTF_8));
        // An empty stream reads null here and is refused like a wrong header.
        if (!HEADER.equals (in.readLine ())) {
            throw new FileFormatException (Language.getText ("objects.import.bad-format"));
        }
        Record record = null;
        for (String line = in.readLine (); line != null; line = in.readLine ()) {
            if (line.startsWith ("[") && line.endsWith ("]")) {
                if (record != null) {
                    // A record is handed over only when the next type line starts, so the last one
                    // needs the call after the loop.
                    consumer.consumeRecord (record);
                }
                record = new Record (line.substring (1, line.length () - 1));
            } else if (record != null && line.indexOf ('=') > 0) {
                // The name ends at the first =, so values may hold = but names may not.
                record.setFieldValue (line.substring (0, line.indexOf ('=')), unescape (line.substring (line.indexOf ('=') + 1)));
            } else if (line.length () > 0) {
                // Field lines before any type line, and lines without a name before =, fail here;
                // blank lines are skipped.
                throw new FileFormatException (Language.getText ("objects.import.bad-line", line));
            }
        }
        if (record != null) {
            consumer.consumeRecord (record);
        }
    }

    private static String unescape (String value) {
        StringBuilder text = new StringBuilder (value.length ());
        for (int i = 0; i < value.length (); i++) {
            char c = value.charAt (i);
            // Backslash-n and backslash-r become line breaks, and any other escaped character
            // stands for itself, so a doubled back slash gives one; a lone back slash at the end
            // is kept.
            if (c == '\\' && i + 1 < value.length ()) {
                char next = value.charAt (++i);
                text.append (next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                text.append (c);
            }
        }
        return text.toString ();
    }
}
