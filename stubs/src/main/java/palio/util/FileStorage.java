// Stand-in for the palio utilities: reading a whole text.
package palio.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileStorage {

	/** The stream's text, UTF-8; the stream is closed. */
	public static String readText(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("no such resource");
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
