// Stand-in for the jPALIO library: versions "major.minor.patch" coded as major*1000 + minor*100 + patch.
package pl.com.torn.jpalio.util;

public class VersionUtils {

	public static int decodeVersion(String version) {
		String[] parts = version.split("\\.");
		int code = 0, weight = 1000;
		for (int i = 0; i < parts.length && i < 3; i++, weight = weight == 1000 ? 100 : 1)
			code += Integer.parseInt(parts[i].replaceAll("\\D.*", "")) * weight;
		return code;
	}

	public static String encodeVersion(int version) {
		return version / 1000 + "." + version % 1000 / 100 + "." + version % 100;
	}

	public static int compareVersions(String a, String b) {
		return Integer.compare(decodeVersion(a), decodeVersion(b));
	}
}
