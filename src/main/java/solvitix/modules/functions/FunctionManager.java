package solvitix.modules.functions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.WeakHashMap;

import solvitix.project.Session;

/**
 * The catalogue of the jPALIO functions a session's objects can call, read from functions.properties
 * (name=description).
 */
public class FunctionManager {

	private static final Map<Session, FunctionManager> managers = new WeakHashMap<Session, FunctionManager>();

	private final Map<String, FunctionInfo> functions = new TreeMap<String, FunctionInfo>();

	public static synchronized FunctionManager getFunctionManager(Session session) {
		return managers.computeIfAbsent(session, s -> new FunctionManager());
	}

	private FunctionManager() {
		Properties catalogue = new Properties();
		try (InputStream in = FunctionManager.class.getResourceAsStream("functions.properties")) {
			catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String name : catalogue.stringPropertyNames())
			functions.put(name, new FunctionInfo(name, catalogue.getProperty(name)));
	}

	/** The function of the name, or null when there is none. */
	public FunctionInfo getFunctionInfo(String name) {
		return functions.get(name);
	}

	/** The names of all functions, in order. */
	public Iterable<String> getFunctionNames() {
		return functions.keySet();
	}
}
