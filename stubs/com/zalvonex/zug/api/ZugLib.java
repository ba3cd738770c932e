/*
 * Stand-in for the ZUG test engine's API (ZUG is not on any registry): the host's named context
 * variables, path resolution, logging and formula evaluation, as the atoms call them.
 */
package com.zalvonex.zug.api;

import com.zalvonex.zug.exceptions.AtomExecutionException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngineManager;

public class ZugLib {

	private static final Map<String, String> context = new HashMap<String, String>();

	public static synchronized boolean checkForContextVar(String name) {
		return context.containsKey(name);
	}

	public static synchronized String getContextVar(String name) {
		return context.get(name);
	}

	public static synchronized void setContextVar(String name, String value) {
		context.put(name, value);
	}

	public static synchronized void alterContextVar(String name, String value) throws AtomExecutionException {
		if (!context.containsKey(name)) {
			throw new AtomExecutionException("Context Variable " + name + " not found .");
		}
		context.put(name, value);
	}

	public static String getBWD(String path) {
		File file = new File(path);
		return file.isAbsolute() ? path : new File(System.getProperty("user.dir"), path).getPath();
	}

	public static void log(String level, String message) {
		System.out.println("[" + level + "] " + message);
	}

	public static String getResultSetObject(String formula) throws Exception {
		Object value = new ScriptEngineManager().getEngineByName("nashorn").eval(formula);
		if (value instanceof Double && (Double) value == Math.rint((Double) value) && !Double.isInfinite((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return String.valueOf(value);
	}
}
