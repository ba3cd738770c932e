package com.zalvonex.zuoz.inprocess;

import static org.junit.Assert.fail;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calls atoms the way the host does: dispatch with string arguments, context variables in ZugLib.
 */
public final class Atoms {

	private Atoms() {
	}

	public static void define(String... names) {
		for (String name : names) {
			ZugLib.setContextVar(name, "");
		}
	}

	public static void call(AtomExecutor operation, String atom, String... args) throws Exception {
		operation.dispatch(atom, new ArrayList<String>(Arrays.asList(args)));
	}

	public static String get(String name) {
		return ZugLib.getContextVar(name);
	}

	/**
	 * Calls an atom that must fail and returns the atom's own exception, unwrapped from Dispatcher's.
	 */
	public static Throwable failure(AtomExecutor operation, String atom, String... args) throws Exception {
		try {
			call(operation, atom, args);
		} catch (AtomExecutionException e) {
			return e.getCause() != null ? e.getCause() : e;
		}
		fail(atom + " did not fail");
		return null;
	}

	public static String fails(AtomExecutor operation, String atom, String... args) throws Exception {
		return failure(operation, atom, args).getMessage();
	}
}
