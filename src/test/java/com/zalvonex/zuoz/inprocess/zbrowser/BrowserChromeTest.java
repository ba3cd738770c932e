/*
 * Runs browser atoms in one Chromium that is opened before the first test and closed after the
 * last, against pages from PageServer. The tests share static state: the handle c, the log path
 * held in ZUG_LOGFILENAME under the class-level temporary folder, and BrowserOperation's image
 * counter. The image atoms work from a logo resource on the classpath. The last test starts the
 * runner in a new JVM and checks whether its Chromium survives the runner's exit.
 */
package com.zalvonex.zuoz.inprocess.zbrowser;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.api.ZugLib;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Browser jobs that need a real browser: headless Chromium through SikuliChromeDriver.
 */
public class BrowserChromeTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final BrowserOperation browser = new BrowserOperation();
	private static String c;
	private static String logo;

	@BeforeClass
	public static void openChrome() throws Exception {
		// Waits and options are set before initialize, so the browser opened here starts with a 50
		// ms waiting time and no implicit wait.
		call(browser, "setAverageWaitingTime", "50");
		call(browser, "setBrowserOptions", "[implicitlyWait=0]");
		// Snapshots are written under this path, which the snapshot test treats as a folder; it
		// sits inside the class rule's folder.
		ZugLib.setContextVar("ZUG_LOGFILENAME", new File(folder.getRoot(), "log").getPath());
		define("c");
		call(browser, "initialize", "c", "chrome");
		// initialize writes the new browser's handle into the variable c, and every later atom in
		// the class addresses Chromium through it.
		c = get("c");
		logo = new File(BrowserChromeTest.class.getResource("/pages/logo.png").toURI()).getPath();
	}

	@AfterClass
	public static void closeChrome() throws Exception {
		call(browser, "closeAllBrowsers", c);
	}

	@Before
	public void defineOutput() {
		define("out");
	}

	private String value(String id) throws Exception {
		call(browser, "getValueOfElement", c, "id", id, "out");
		return get("out");
	}

	private String status() throws Exception {
		call(browser, "getTextInElement", c, "id", "status", "out");
		return get("out");
	}

	@Test
	public void imageAtomsActOnThePicture() throws Exception {
		call(browser, "goToUrl", c, PageServer.url("image.html"));
		call(browser, "findImage", c, logo);
		call(browser, "clickImage", c, logo);
		assertEquals("clicked 1", status());
		call(browser, "doubleClickImage", c, logo);
		assertEquals("double", status());
		call(browser, "setTextByImage", c, logo, "abc");
		call(browser, "setText", c, "image", logo, "def");
		assertEquals("abcdef", value("typed"));
		BufferedImage absent = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		// A 10 by 10 black image with one magenta pixel is not expected on the page, so clicking
		// by it must fail with the not-found message.
		absent.setRGB(3, 3, 0xff00ff);
		File absentFile = folder.newFile("absent.png");
		ImageIO.write(absent, "png", absentFile);
		assertEquals("Image not found in the page", fails(browser, "clickImage", c, absentFile.getPath()));
		// A path to a file that does not exist fails with a message that ends with the location
		// error.
		assertTrue(fails(browser, "findImage", c, logo + ".missing").endsWith("File cannot be located on the path specified"));
	}

	@Test
	public void snapshotsGoToTheLogFolder() throws Exception {
		File log = new File(ZugLib.getContextVar("ZUG_LOGFILENAME"));
		call(browser, "goToUrl", c, PageServer.url("form.html"));
		// The folder may not exist before the first capture, so the count starts at zero in that
		// case. takeSnapshot adds one file, and a failed clickElement adds another.
		int before = log.exists() ? log.list().length : 0;
		call(browser, "takeSnapShot", c);
		assertEquals(before + 1, log.list().length);
		assertEquals("Element not found. Element id = nothing", fails(browser, "clickElement", c, "id", "nothing"));
		assertEquals(before + 2, log.list().length);
		// imageCounter is read after both captures, and the test expects it to name a file that
		// decodes as an image.
		assertNotNull(ImageIO.read(new File(log, "capture" + BrowserOperation.imageCounter + ".png")));
	}

	@Test
	public void alertsAndConfirmsAreAnswered() throws Exception {
		call(browser, "goToUrl", c, PageServer.url("form.html"));
		call(browser, "clickElement", c, "xpath", "//button[text()='Confirm']");
		// The confirm dialog's answer is written by the page into status: cancel when declined, ok
		// when accepted.
		call(browser, "declineAlert", c);
		assertEquals("cancel", status());
		call(browser, "clickElement", c, "xpath", "//button[text()='Confirm']");
		call(browser, "acceptAlertWithTimeOut", c, "2");
		assertEquals("ok", status());
		call(browser, "clickElement", c, "xpath", "//button[text()='Alert']");
		call(browser, "matchTextInPopupByText", c, "HI there");
		// The pop-up text match ignores case, so HI there passes. Bye fails with the real text
		// quoted in the message.
		assertTrue(fails(browser, "matchTextInPopupByText", c, "Bye").contains("Values do not match. Pop-up Text : Hi there"));
		call(browser, "getTextInAlertWithTimeout", c, "out", "2");
		assertEquals("Hi there", get("out"));
		call(browser, "declineAlertWithTimeOut", c, "2");
		// Index 1 addresses the user field, as the value check that follows confirms.
		call(browser, "setTextByIndex", c, "1", "typed over");
		assertEquals("typed over", value("user"));
		File file = folder.newFile("pic.png");
		call(browser, "fileUpload", c, "id", "upload", file.getPath());
		assertTrue(value("upload").endsWith("pic.png"));
	}

	@Test
	public void openBrowsersAreQuitAtExitUnlessDebug() throws Exception {
		// Without a debug step, the runner's exit must leave no Chromium running. With the debug
		// atom run first, the browser is expected to stay open.
		assertFalse(runStepsLeavesChrome("quitmark", ""));
		assertTrue(runStepsLeavesChrome("debugmark", "zbrowser.BrowserOperation.debug\n"));
	}

	/**
	 * Runs the host's runner in a new JVM that opens Chromium and exits; tells whether a Chromium
	 * process of that run is still alive afterwards, and ends any that is.
	 */
	private boolean runStepsLeavesChrome(String mark, String firstStep) throws Exception {
		// A profile folder named after the mark is passed as --user-data-dir, so that run's
		// Chromium processes can be found by that path in their command lines.
		File profile = new File(folder.getRoot(), mark);
		File steps = folder.newFile(mark + ".txt");
		// The steps file defines w, runs the optional first step, then opens Chromium into w. The
		// runner exits when the steps are done.
		Files.write(steps.toPath(), ("set w=\n" + firstStep + "zbrowser.BrowserOperation.initialize w|chrome\n").getBytes(StandardCharsets.UTF_8));
		// This JVM's chrome arguments are passed on with the profile folder appended, so the child
		// opens Chromium the same way.
		Process runner = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Dwebdriver.chrome.args=" + System.getProperty("webdriver.chrome.args") + " --user-data-dir=" + profile.getPath(),
				"com.zalvonex.zug.ZugRunner", steps.getPath()).redirectErrorStream(true).start();
		String output = new String(runner.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, runner.waitFor());
		boolean alive = false;
		// A process counts as left behind only if its command line holds the profile path and it
		// is still alive. Each such process is then ended.
		for (ProcessHandle process : ProcessHandle.allProcesses().toArray(ProcessHandle[]::new)) {
			Optional<String> line = process.info().commandLine();
			if (line.isPresent() && line.get().contains(profile.getPath()) && process.isAlive()) {
				alive = true;
				// A chromedriver parent, if present, is ended as well, so nothing from this run
				// remains for the next mark.
				process.parent().filter(parent -> parent.info().command().orElse("").contains("chromedriver")).ifPresent(ProcessHandle::destroyForcibly);
				process.destroyForcibly();
			}
		}
		return alive;
	}
}
