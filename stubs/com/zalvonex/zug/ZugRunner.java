/*
 * Stand-in for the ZUG test engine's step runner (ZUG is not on any registry). It plays the host's
 * part only: reads a steps file, keeps context variables in ZugLib, creates each operation class
 * and calls its atom through AtomExecutor.dispatch.
 *
 *   set NAME=VALUE                       defines a context variable
 *   print NAME                           prints NAME=value
 *   zstring.StringOperation.upperCase hello|out
 *                                        a step: class under com.zalvonex.zuoz.inprocess, atom,
 *                                        arguments split at '|', ${NAME} replaced by its value
 */
package com.zalvonex.zug;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZugRunner {

	private static final String PACKAGE = "com.zalvonex.zuoz.inprocess.";
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	public static void main(String[] args) throws Exception {
		boolean passed = true;
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("set ")) {
				String definition = line.substring(4);
				int equals = definition.indexOf('=');
				ZugLib.setContextVar(definition.substring(0, equals).trim(), definition.substring(equals + 1));
			} else if (line.startsWith("print ")) {
				String name = line.substring(6).trim();
				System.out.println(name + "=" + ZugLib.getContextVar(name));
			} else {
				passed &= runStep(line);
			}
		}
		System.exit(passed ? 0 : 1);
	}

	private static boolean runStep(String step) {
		int space = step.indexOf(' ');
		String target = space < 0 ? step : step.substring(0, space);
		ArrayList<String> inputs = new ArrayList<String>();
		if (space >= 0) {
			for (String argument : step.substring(space + 1).split("\\|", -1)) {
				inputs.add(substitute(argument));
			}
		}
		int dot = target.lastIndexOf('.');
		try {
			AtomExecutor executor = (AtomExecutor) Class.forName(PACKAGE + target.substring(0, dot))
					.getDeclaredConstructor().newInstance();
			executor.dispatch(target.substring(dot + 1), inputs);
			System.out.println("OK " + step);
			return true;
		} catch (Exception e) {
			Throwable reason = e.getCause() != null ? e.getCause() : e;
			System.out.println("FAILED " + step + ": " + reason.getMessage());
			return false;
		}
	}

	private static String substitute(String argument) {
		Matcher matcher = VARIABLE.matcher(argument);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = ZugLib.getContextVar(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
