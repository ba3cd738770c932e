/*
 * Tests the way atoms are dispatched. Each atom is called by name with string arguments through
 * the Atoms helper, and its result is read back from a context variable. A failing atom is
 * unwrapped to its own exception. The final test starts the host's runner in a separate JVM on
 * steps.txt and checks its console output.
 */
package com.zalvonex.zuoz.inprocess.dispatch;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.exceptions.AtomNotFoundException;
import com.zalvonex.zuoz.inprocess.zstring.StringOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DispatcherTest {

	@Test
	public void callsAtomByNameInAnyCaseChosenByArgumentCount() throws Exception {
		define("out");
		// The upper-case name still reaches upperCase, which writes its result into the variable
		// out defined just above.
		call(new StringOperation(), "UPPERCASE", "zuoz", "out");
		assertEquals("ZUOZ", get("out"));
		call(new StringOperation(), "getdate", "yyyy", "out");
		// Only the length is checked, because the yyyy pattern gives the current year.
		assertEquals(4, get("out").length());
	}

	@Test
	public void reportsUnknownAtomWrongCountAndUndefinedVariable() throws Exception {
		assertTrue(failure(new StringOperation(), "noSuchAtom", "a") instanceof AtomNotFoundException);
		assertEquals("Argument mismatch", fails(new StringOperation(), "upperCase", "a", "b", "c"));
		// The last argument names an output variable, and a name that was never defined fails with
		// this message.
		assertEquals("Context Variable undefinedVar not found .", fails(new StringOperation(), "upperCase", "a", "undefinedVar"));
	}

	@Test
	public void printsVersionBanner() {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// main prints to System.out, so its output is redirected into a buffer; the finally block
		// restores the real stream even if main throws.
		System.setOut(new PrintStream(out));
		try {
			Dispatcher.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		assertEquals("Zuoz Premium 7.7.8", out.toString().trim());
	}

	@Test
	public void runnerRunsStepsFile() throws Exception {
		Process runner = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "com.zalvonex.zug.ZugRunner", "steps.txt").redirectErrorStream(true).start();
		// All output is read before waitFor so the child cannot block on a full pipe. stderr is
		// merged in, so a failure's text shows in the assertion message.
		String output = new String(runner.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, runner.waitFor());
		assertTrue(output, output.contains("OK zstring.StringOperation.upperCase ${greeting}|upper"));
		assertTrue(output, output.contains("upper=HELLO ZUOZ"));
		assertTrue(output, output.contains("ids=7,9"));
	}
}
