/*
 * Runs the browser atoms on HtmlUnit against pages from PageServer. Before each test a fresh
 * browser is opened on form.html with its handle in w, and afterwards every handle still in
 * BrowserOperation.wdrivermap is closed. Waiting time and browser options are set short once for
 * the class, and tests that change them restore them in finally blocks. Results come back through
 * context variables defined before each test, mostly out, and failures are checked by their
 * message text. Handles may carry a frame part after ^, and the overloads without a handle act on
 * the browser set by the handle-free initialize or by setBrowserHandle.
 */
package com.zalvonex.zuoz.inprocess.zbrowser;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.api.ZugLib;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Browser jobs on HtmlUnit, against the pages that PageServer serves.
 */
public class BrowserHtmlUnitTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BrowserOperation browser = new BrowserOperation();
	private String form;
	private String w;

	@BeforeClass
	public static void shortWaits() throws Exception {
		// These settings are made on throwaway instances, so the tests rely on them being shared
		// with the browser field's instance.
		call(new BrowserOperation(), "setAverageWaitingTime", "50");
		// Timeouts are given in seconds. implicitlyWait=0 makes a missing element fail at once,
		// which keeps the not-found checks fast.
		call(new BrowserOperation(), "setBrowserOptions", "[pageLoadTimeout=30, setScriptTimeout=30,implicitlyWait=0]");
	}

	@Before
	public void openForm() throws Exception {
		// browser_handle receives the handle from the handle-free initialize. child and frame
		// receive handles found by the window and frame atoms.
		define("w", "out", "child", "frame", "browser_handle");
		form = PageServer.url("form.html");
		call(browser, "initialize", "w", "htmlunit");
		w = get("w");
		call(browser, "goToUrl", w, form);
	}

	@After
	public void closeAll() throws Exception {
		// The keys are copied into an array first, because closing a browser takes its handle out
		// of the map while the loop runs.
		for (String handle : BrowserOperation.wdrivermap.keySet().toArray(new String[0])) {
			call(browser, "closeAllBrowsers", handle);
		}
	}

	private String text(String handle, String id) throws Exception {
		call(browser, "getTextInElement", handle, "id", id, "out");
		return get("out");
	}

	private String value(String handle, String id) throws Exception {
		call(browser, "getValueOfElement", handle, "id", id, "out");
		return get("out");
	}

	private String url(String handle) throws Exception {
		call(browser, "getURL", handle, "out");
		return get("out");
	}

	@Test
	public void initializeAndOpenBrowserWithUrl() throws Exception {
		define("other");
		// The browser name is matched in any case, and an extra maximize argument is accepted.
		call(browser, "initialize", "other", "HtmlUnit", "maximize");
		assertTrue(BrowserOperation.wdrivermap.containsKey(get("other")));
		// With the browser, the URL and the variable, the page opens into the browser whose handle
		// is stored in other.
		call(browser, "openBrowserWithUrl", "htmlunit", PageServer.url("second.html"), "other");
		assertEquals("Welcome to the second page", text(get("other"), "welcome"));
		// Called with only the URL and the variable, the atom falls back to firefox, which cannot
		// be created here, and its error names that default.
		assertTrue(fails(browser, "openBrowserWithUrl", form, "other").contains("Default Browser :firefox"));
		assertTrue(fails(browser, "initialize", "other", "lynx").contains("Error:Browser Not Found. Browser : lynx"));
		// An output variable that was never defined is rejected before any browser is created.
		assertTrue(fails(browser, "initialize", "undefinedVar", "htmlunit").contains("Context Variable undefinedVar not found ."));
	}

	@Test
	public void laterAtomsFollowTheAverageWaitingTime() throws Exception {
		try {
			// The waiting time sets a pause before each later atom. At 20 ms, getURL returns well
			// under 400 ms; at 700 ms, it takes at least 700 ms. The finally block puts back 50
			// ms.
			call(browser, "setAverageWaitingTime", "20");
			long start = System.currentTimeMillis();
			url(w);
			assertTrue(System.currentTimeMillis() - start < 400);
			call(browser, "setAverageWaitingTime", "700");
			start = System.currentTimeMillis();
			url(w);
			assertTrue(System.currentTimeMillis() - start >= 700);
		} finally {
			call(browser, "setAverageWaitingTime", "50");
		}
	}

	@Test
	public void browserOptionsReachTheNextBrowser() throws Exception {
		try {
			// The implicit wait reaches only browsers opened after it is set, so child is opened
			// again. A missing element then needs at least 1000 ms to fail.
			call(browser, "setBrowserOptions", "[implicitlyWait=1]");
			call(browser, "initialize", "child", "htmlunit");
			call(browser, "goToUrl", get("child"), form);
			long start = System.currentTimeMillis();
			assertTrue(fails(browser, "getTextInElement", get("child"), "id", "nothing", "out").startsWith("Element not found. Element id = nothing"));
			assertTrue(System.currentTimeMillis() - start >= 1000);
			call(browser, "setBrowserOptions", "proxy=127.0.0.1:9");
			call(browser, "initialize", "child", "htmlunit");
			call(browser, "goToUrl", get("child"), form);
			assertTrue(fails(browser, "verifyTextualContent", get("child"), "Ready").contains("Page do not contain text"));
		} finally {
			// The static proxy flag stays set after a proxy option, so it is cleared here. It is
			// cleared again after the failed nohost call, so later browsers do not use a proxy.
			BrowserOperation.proxy = false;
			call(browser, "setBrowserOptions", "[implicitlyWait=0]");
		}
		assertTrue(fails(browser, "setBrowserOptions", "[proxy=nohost]").startsWith("Proxy settings should have colon"));
		BrowserOperation.proxy = false;
		assertEquals("Invalid option : speed. Please refer Zuoz ref. guide", fails(browser, "setBrowserOptions", "[speed=1]"));
		// The space before 60 makes the value invalid, and the message quotes the key and the
		// value with that space.
		assertEquals("Timeout must be a number in seconds. pageLoadTimeout =  60", fails(browser, "setBrowserOptions", "[pageLoadTimeout= 60]"));
		// An option without = has no value and is rejected as a missing pair.
		assertTrue(fails(browser, "setBrowserOptions", "[implicitlyWait]").startsWith("Key value set missing!"));
	}

	@Test
	public void implicitBrowserAndOverloadsWithoutHandle() throws Exception {
		// The handle-free initialize stores its handle in browser_handle and makes that browser
		// the target of the handle-free overloads. A second such initialize fails until that
		// handle is unset.
		call(browser, "initialize", "htmlunit");
		try {
			assertTrue(fails(browser, "initialize", "htmlunit").contains("Cannot open multiple browsers without specifying window handle"));
			String handle = get("browser_handle");
			call(browser, "browseToPageByUrl", form);
			call(browser, "setTextById", "user", "bob");
			call(browser, "setTextByName", "pass", "pw");
			assertEquals("bob", value(handle, "user"));
			assertEquals("pw", value(handle, "pass"));
			// Lists are written as [a:b] and paired by position, so user gets a and pass gets b.
			// Each later list atom follows the same form.
			call(browser, "setMultipleTextById", "[user:pass]", "[a:b]");
			call(browser, "setMultipleTextByName", "[user:pass]", "[c:d]");
			call(browser, "setMultipleFieldTypesByName", "[user:color]", "[e:Blue]");
			// Indices 1 and 2 address user and pass, so user ends as f. setTextByIndex 2 then
			// writes h into pass, and only the end of pass is checked.
			call(browser, "setMultipleTextByIndex", "[1:2]", "[f:g]");
			call(browser, "setTextByIndex", "2", "h");
			assertEquals("f", value(handle, "user"));
			assertTrue(value(handle, "pass").endsWith("h"));
			call(browser, "selectFromDropDownByName", "color", "Green");
			// Match atoms compare selected entries in any case, so green matches Green. The value
			// r selects Red, as the next match confirms.
			call(browser, "matchFromDropDownByName", "color", "green");
			call(browser, "selectFromDropDownById", "color", "r");
			call(browser, "matchFromListBoxByName", "color", "Red");
			call(browser, "selectFromListBoxByName", "size", "M");
			call(browser, "selectFromListBoxById", "size", "2");
			call(browser, "selectFromDropDownByNameUsingText", "many", "y");
			call(browser, "selectFromMultipleDropDownByName", "[size:many]", "[S:x]");
			call(browser, "selectFromMultipleDropDownById", "[size:many]", "[M:y]");
			call(browser, "selectFromRadioGroupByValue", "size", "L");
			call(browser, "matchFromRadioGroupByValue", "size", "l");
			// Text matches ignore case, and findDivText also accepts the text with spaces around
			// it.
			call(browser, "matchTextByClassName", "note", "READY");
			call(browser, "matchTextByClassNameWithTimeout", "note", "Ready", "1");
			call(browser, "findDivText", "note", " ready ", "1");
			call(browser, "verifyTextualContent", "Second page");
			call(browser, "getTagAttributeValueByTagValue", "p", "b", "title", "out");
			assertEquals("second", get("out"));
			call(browser, "getLinks", "out");
			assertTrue(get("out").contains(PageServer.url("second.html")));
			call(browser, "getRowCountInTable", "t", "out");
			assertEquals("4", get("out"));
			// Called with 0 and 2, this gives pear, which the next lookup places in row 2 of the
			// Name column, column 0.
			call(browser, "getTextInTableByRowAndColumnNumber", "t", "0", "2", "out");
			assertEquals("pear", get("out"));
			call(browser, "getTableRowNrByColumnNameAndText", "t", "Name", "pear", "out");
			assertEquals("2", get("out"));
			call(browser, "getTableColumnNrByColumnName", "t", "Qty", "out");
			assertEquals("1", get("out"));
			call(browser, "getStringOccurrenceCountInTable", "t", "Name", "apple", "out");
			assertEquals("2", get("out"));
			// Names and expected values are paired lists followed by a row number; row 3 holds
			// apple under Name and x under Qty.
			call(browser, "matchRowValuesInTable", "t", "[Name:Qty]", "[apple:x]", "3");
			call(browser, "clickButtonByClassName", "btn");
			call(browser, "clickButtonByValue", "Plain");
			assertEquals("plain", text(handle, "status"));
			call(browser, "clickButtonByName", "one");
			call(browser, "clickButtonById", "one");
			call(browser, "clickButtonByText", "first");
			assertEquals("one", text(handle, "status"));
			// Clicking the link found by Hash sets status to by href. With Second page instead,
			// the same atom leads to second.html, as the loop below checks.
			call(browser, "clickLinkBySrc", "Hash");
			assertEquals("by href", text(handle, "status"));
			call(browser, "clickElement", handle, "xpath", "//button[text()='Alert']");
			// The handle-free alert atoms act on the open alert. Both timeout variants still pass
			// after acceptAlert has answered it.
			call(browser, "getTextInAlert", "out");
			assertEquals("Hi there", get("out"));
			call(browser, "getTextInAlertWithTimeout", "out", "1");
			call(browser, "matchTextInPopupByText", "hi THERE");
			call(browser, "acceptAlert");
			call(browser, "acceptAlertWithTimeOut", "1");
			call(browser, "declineAlertWithTimeOut", "1");
			call(browser, "waitForWindow", "Zuoz form", "1");
			// Each row holds an atom name and then its arguments. Every row must lead from
			// form.html to second.html, and the atom name labels a failing assertion.
			String[][] navigations = { { "clickLinkById", "link" }, { "clickLinkByHref", "second.html" }, { "clickLinkByText", "Second page" },
					{ "clickImageBySrc", "logo.png" }, { "clickImageByTitle", "Logo" }, { "clickLinkByTagValueAndAttributeNameAndValue", "Second page", "id", "link" },
					{ "clickLinkInTableByRowColumnAndLinkIndex", "t", "2", "1", "1" }, { "clickLinkBySrc", "Second page" } };
			for (String[] navigation : navigations) {
				call(browser, "browseToPageByUrl", form);
				// The atom name is dropped, and the remaining entries become the arguments.
				String[] args = new String[navigation.length - 1];
				System.arraycopy(navigation, 1, args, 0, args.length);
				call(browser, navigation[0], args);
				call(browser, "getURL", "out");
				assertEquals(navigation[0], PageServer.url("second.html"), get("out"));
			}
			// Closing the implicit browser removes its handle from the map. setBrowserHandle then
			// points the handle-free atoms at w, which is still on form.html.
			call(browser, "closeBrowser");
			assertFalse(BrowserOperation.wdrivermap.containsKey(handle));
			call(browser, "setBrowserHandle", w);
			assertTrue(fails(browser, "initialize", "htmlunit").contains("Cannot open multiple browsers"));
			call(browser, "getURL", "out");
			assertEquals(form, get("out"));
		} finally {
			// Unsetting in finally keeps the implicit handle out of later tests. Afterwards, a
			// handle-free atom fails with a NullPointerException.
			call(browser, "unSetBrowserHandle");
		}
		assertTrue(failure(browser, "getURL", "out") instanceof NullPointerException);
	}

	/**
	 * getURL on a changing page waits only until the one-second page load timeout. The JUnit
	 * timeout ends the test if the wait never stops.
	 */
	@Test(timeout = 15000)
	public void aChangingPageHoldsAnAtomOnlyUntilThePageLoadTimeout() throws Exception {
		call(browser, "goToUrl", w, PageServer.url("clock.html"));
		try {
			call(browser, "setBrowserOptions", "[pageLoadTimeout=1]");
			long start = System.currentTimeMillis();
			assertEquals(PageServer.url("clock.html"), url(w));
			assertTrue(System.currentTimeMillis() - start >= 1000);
		} finally {
			// The browser leaves the clock page before the 30-second timeout is restored, so later
			// atoms do not wait on it.
			call(browser, "goToUrl", w, form);
			call(browser, "setBrowserOptions", "[pageLoadTimeout=30]");
		}
	}

	@Test
	public void navigation() throws Exception {
		call(browser, "browseToPageByUrl", w, PageServer.url("second.html"));
		call(browser, "back", w);
		assertEquals(form, url(w));
		call(browser, "forward", w);
		assertEquals(PageServer.url("second.html"), url(w));
		call(browser, "refresh", w);
		assertEquals("Welcome to the second page", text(w, "welcome"));
		// An unknown URL scheme fails with the URL quoted at the start of the message.
		assertTrue(fails(browser, "goToUrl", w, "nowhere://x").startsWith("Error while getting to URL. URL:nowhere://x"));
	}

	@Test
	public void typing() throws Exception {
		call(browser, "setText", w, "id", "user", "bob");
		assertEquals("bob", value(w, "user"));
		// appendText adds to the current value, so by after bob gives bobby; x goes to pass.
		call(browser, "appendText", w, "name", "[user:pass]", "[by:x]");
		assertEquals("bobby", value(w, "user"));
		call(browser, "clearText", w, "id", "user");
		assertEquals("", value(w, "user"));
		// An XPath that contains its own brackets still works as a one-entry list.
		call(browser, "setMultipleText", w, "xpath", "[//input[@id='user']]", "[z]");
		assertEquals("z", value(w, "user"));
		// Two elements with one value fail, and both counts appear in the message. The same error
		// comes from appendText and setMultipleTextByIndex.
		assertEquals("Error::Unequal number of elements in each list. Element List : 2. Value List : 1",
				fails(browser, "setMultipleText", w, "id", "[user:pass]", "[a]"));
		assertTrue(fails(browser, "appendText", w, "id", "[user:pass]", "[a]").startsWith("Error::Unequal number"));
		assertTrue(fails(browser, "setMultipleTextByIndex", w, "[1:2]", "[a]").startsWith("Error::Unequal number"));
		assertEquals("Element not found. Element id = nothing", fails(browser, "setText", w, "id", "nothing", "x"));
		// label is not an accepted locator type.
		assertTrue(fails(browser, "setText", w, "label", "user", "x").startsWith("Element type not supported. Type = label."));
		// The off field is disabled, and typing into it fails instead of being skipped.
		assertEquals("Element disabled in page. Element id = off", fails(browser, "setText", w, "id", "off", "x"));
	}

	@Test
	public void clicking() throws Exception {
		call(browser, "clickElement", w, "cssselector", "button.btn");
		assertEquals("one", text(w, "status"));
		call(browser, "clickButtonByValue", w, "Plain");
		assertEquals("plain", text(w, "status"));
		call(browser, "clickRadioById", w, "yes");
		// A checked radio button reads true. Once another button in the group is clicked, the
		// attribute reads as null and out is set to null.
		call(browser, "getElementAttribute", w, "id", "yes", "checked", "out");
		assertEquals("true", get("out"));
		call(browser, "clickRadioByNameAndValue", w, "answer", "no");
		call(browser, "getElementAttribute", w, "id", "yes", "checked", "out");
		assertNull(get("out"));
		assertEquals("Cannot find the value of radio button answer. Value = maybe", fails(browser, "clickRadioByNameAndValue", w, "answer", "maybe"));
		assertEquals("Button not found! Button Value : Nothing", fails(browser, "clickButtonByValue", w, "Nothing"));
		assertEquals("Button not found. Button Text = Nothing", fails(browser, "clickButtonByText", w, "Nothing"));
		// This message begins with a dash and a space, as does the tag error checked in reading.
		assertTrue(fails(browser, "clickLinkByTagValueAndAttributeNameAndValue", w, "Nothing", "id", "x").startsWith("- Cannot find Tag with value"));
		call(browser, "clickElementByXpath", w, "//a[@id='link']");
		assertEquals(PageServer.url("second.html"), url(w));
	}

	@Test
	public void selecting() throws Exception {
		// selectElement accepts visible text, a value such as b, or an index such as 0. An
		// explicit value kind may follow the value, as in value g.
		call(browser, "selectElement", w, "id", "color", "Green");
		call(browser, "matchFromDropDownByName", w, "color", "Green");
		call(browser, "selectElement", w, "id", "color", "b");
		call(browser, "matchFromListBoxByName", w, "color", "Blue");
		call(browser, "selectElement", w, "id", "color", "0");
		call(browser, "matchFromRadioGroupByValue", w, "color", "Red");
		call(browser, "selectElement", w, "name", "color", "value", "g");
		call(browser, "matchFromDropDownByName", w, "color", "Green");
		call(browser, "SelectMultipleElement", w, "id", "[color:size]", "[Blue:M]");
		// The index kind selects by position: color at 0 and size at 2, which the match below
		// reads as L.
		call(browser, "SelectMultipleElement", w, "id", "[color:size]", "index", "[0:2]");
		call(browser, "matchFromDropDownByName", w, "size", "L");
		call(browser, "selectFromDropDownByIdAndValue", w, "color", "g");
		call(browser, "SelectMultipleFromDropDownByIdAndValue", w, "[size:many]", "[L:y]");
		// The pick dropdown at position 2 gets its entry 0, which the check reads as x in many.
		// Position 3 does not exist and fails.
		call(browser, "selectDropdownByClassNameAndRelativePosition", w, "pick", "2", "0");
		call(browser, "matchFromDropDownByName", w, "many", "x");
		call(browser, "matchFromDropDownByName", w, "size", "L");
		call(browser, "matchFromDropDownByName", w, "color", "Green");
		assertTrue(fails(browser, "matchFromDropDownByName", w, "color", "Red").contains("Values do not match. Selected Value : Green"));
		// text is not an accepted value kind for a dropdown.
		assertTrue(fails(browser, "selectElement", w, "id", "color", "text", "Red").contains("Dropdown element type not supported"));
		assertTrue(fails(browser, "selectElement", w, "id", "color", "Purple").startsWith("Error while trying to set select element with value. Element : color Value : Purple"));
		assertTrue(fails(browser, "SelectMultipleElement", w, "id", "[color:size]", "[Blue]").startsWith("Error::Unequal number"));
		assertTrue(fails(browser, "selectDropdownByClassNameAndRelativePosition", w, "pick", "3", "0").startsWith("Error finding element by position. Position = 3"));
	}

	@Test
	public void reading() throws Exception {
		// Class names locate elements too; with two elements of class twin, the atom returns the
		// text shown.
		call(browser, "getTextInElement", w, "classname", "note", "out");
		assertEquals("Ready", get("out"));
		call(browser, "GetAttributeValueInElement", w, "id", "user", "out");
		assertEquals("start", get("out"));
		assertEquals("start", value(w, "user"));
		call(browser, "getElementAttribute", w, "id", "user", "tabindex", "out");
		assertEquals("1", get("out"));
		call(browser, "getTagAttributeValueByTagValue", w, "p", "B", "title", "out");
		assertEquals("second", get("out"));
		assertEquals("- Cannot find Tag with value. Value:c", fails(browser, "getTagAttributeValueByTagValue", w, "p", "c", "title", "out"));
		call(browser, "getLinks", w, "out");
		// The links come back in braces, separated by commas, with second.html both first and
		// last.
		assertTrue(get("out"), get("out").startsWith("{" + PageServer.url("second.html") + ","));
		assertTrue(get("out"), get("out").endsWith("," + PageServer.url("second.html") + "}"));
		call(browser, "getTextInElement", w, "classname", "twin", "out");
		assertEquals("shown", get("out"));
		// show reads status into out; on the fresh form it holds none.
		call(browser, "show", w, "status", "out");
		assertEquals("none", get("out"));
	}

	@Test
	public void checking() throws Exception {
		call(browser, "matchTextByClassName", w, "note", "ready");
		call(browser, "matchTextByClassNameWithTimeout", w, "note", "Ready", "2");
		assertTrue(fails(browser, "matchTextByClassNameWithTimeout", w, "note", "Gone", "2").contains("Cannot find required text in the given element"));
		call(browser, "findDivText", w, "item", "b", "1");
		call(browser, "verifyTextualContent", w, "Ready");
		assertTrue(fails(browser, "verifyTextualContent", w, "Absent").contains("Page do not contain text. Text : Absent"));
		// verifyUrlContent passes when the page lacks the text and fails when the page contains
		// it.
		call(browser, "verifyUrlContent", w, "Absent");
		assertTrue(fails(browser, "verifyUrlContent", w, "Ready").contains("Page contains text. Text : Ready"));
		call(browser, "matchFromListBoxByName", w, "color", "red");
		assertTrue(fails(browser, "matchFromListBoxByName", w, "color", "Blue").contains("Values do not match. Selected Value : Red . Expected Value : Blue"));
		call(browser, "matchFromRadioGroupByValue", w, "size", "S");
		// The parent is given by XPath and the child by an attribute=value pair; SECOND matches in
		// any case.
		call(browser, "VerifyElementByPosition", w, "//div[@id='list']", "title=SECOND", "2");
		assertEquals("Element not found at position 1 under xpath =//div[@id='list']", fails(browser, "VerifyElementByPosition", w, "//div[@id='list']", "class=other", "1"));
		call(browser, "VerifyElementByTagNameAndPosition", w, "//div[@id='list']", "span", "class=w", "2");
		assertEquals("Element not found at position 2 under xpath =//div[@id='list'] with tag name = span",
				fails(browser, "VerifyElementByTagNameAndPosition", w, "//div[@id='list']", "span", "class=v", "2"));
		// A position that is not a number is rejected, and the message quotes its raw text.
		assertEquals("Integer value expected. Position = two", fails(browser, "VerifyElementByPosition", w, "//div[@id='list']", "class=item", "two"));
	}

	@Test
	public void alerts() throws Exception {
		// With no alert open, a read with a one-second wait gives an empty string instead of
		// failing.
		call(browser, "alert", w, "1", "read", "out");
		assertEquals("", get("out"));
		call(browser, "clickElement", w, "xpath", "//button[text()='Alert']");
		call(browser, "alert", w, "2", "read", "out");
		assertEquals("Hi there", get("out"));
		call(browser, "getTextInAlert", w, "out");
		call(browser, "getTextInAlertWithTimeout", w, "out", "1");
		assertEquals("Hi there", get("out"));
		call(browser, "matchTextInPopupByText", w, "HI there");
		assertTrue(fails(browser, "matchTextInPopupByText", w, "Bye").contains("Values do not match. Pop-up Text : Hi there"));
		call(browser, "acceptAlert", w);
		call(browser, "acceptAlertWithTimeOut", w, "1");
		call(browser, "declineAlert", w);
		call(browser, "declineAlertWithTimeOut", w, "1");
	}

	@Test
	public void windows() throws Exception {
		define("other");
		call(browser, "initialize", "other", "htmlunit");
		call(browser, "goToUrl", get("other"), PageServer.url("second.html"));
		call(browser, "clickLinkById", get("other"), "back");
		call(browser, "clickLinkById", w, "popup");
		// These atoms search all open windows, including the popup, and write the handle they find
		// into child. The last title search lands on the second page, which the URL search then
		// finds again.
		call(browser, "findBrowserWithTitle", "Zuoz form", "child");
		call(browser, "findBrowserByUrl", "form.html", "child");
		call(browser, "findBrowserWithTitle", "Second", "child");
		String child = get("child");
		assertEquals("Welcome to the second page", text(child, "welcome"));
		call(browser, "findBrowserByUrl", "second.html", "child");
		assertEquals(child, get("child"));
		// The child is stored under w as a list in braces, giving w one child. A key that is not
		// in the map fails.
		call(browser, "putWindowHandle", w, "{" + child + "}");
		assertEquals(1, BrowserOperation.wdriver_children.get(w).size());
		assertTrue(fails(browser, "putWindowHandle", "nokey", child).startsWith("Key Handle not found in Hash List"));
		call(browser, "waitForWindow", child, "Sec", "2");
		assertEquals("-Timeout has expired.Page title not found", fails(browser, "waitForWindow", w, "Second", "1"));
		// waitForWindow can also wait for an element by id, here up to 5 seconds for arrived to
		// appear; a tag locator is refused.
		call(browser, "waitForWindow", w, "id", "arrived", "5");
		assertEquals("Arrived", text(w, "arrived"));
		assertTrue(fails(browser, "waitForWindow", w, "tag", "div", "1").startsWith("Element type not supported"));
		// Closing by title removes that window, so a second close fails and both find atoms can no
		// longer find it.
		call(browser, "closeBrowserByTitle", w, "Second");
		assertEquals("Window not found with title. Title = Second", fails(browser, "closeBrowserByTitle", w, "Second"));
		assertTrue(fails(browser, "findBrowserWithTitle", "Second", "child").contains("Cannot find new window with the given title"));
		assertTrue(fails(browser, "findBrowserByUrl", "second.html", "child").contains("Cannot find new window with the given URL"));
		call(browser, "closeBrowser", w);
		assertFalse(BrowserOperation.wdrivermap.containsKey(w));
		// After closeBrowser, w is gone from the map, and any atom given it fails with the lookup
		// error.
		assertEquals("Handle not found in Hash Lists", fails(browser, "getURL", w, "out"));
	}

	@Test
	public void frames() throws Exception {
		// A frame handle is the window handle, then ^, then the frame name or index. The frame
		// found by inner.html is the same one as index 0.
		call(browser, "getFrameHandle", w, "inner", "frame");
		assertEquals(w + "^inner", get("frame"));
		assertEquals("in frame", value(get("frame"), "framed"));
		call(browser, "getFrameHandle", w, "inner.html", "frame");
		call(browser, "setText", get("frame"), "id", "framed", "typed");
		assertEquals("typed", value(w + "^0", "framed"));
		// Typing inside the frame leaves the status text on the main page unchanged.
		assertEquals("none", text(w, "status"));
		assertTrue(fails(browser, "getFrameHandle", w, "nothere", "frame").length() > 0);
		// A handle naming an unknown frame fails when used, with a message that starts with the
		// exception marker.
		assertTrue(fails(browser, "getURL", w + "^nothere", "out").startsWith(". Exception ::"));
		// A handle with nothing before ^ and an empty handle are each rejected with their own
		// message.
		assertEquals("Error while parsing window handle. Handle = ^inner", fails(browser, "getURL", "^inner", "out"));
		assertEquals("Empty Window Handle.", fails(browser, "getURL", "", "out"));
	}

	@Test
	public void tables() throws Exception {
		// Column names match in any case, so name gives column 0 and Qty gives column 1.
		call(browser, "getTextInTableByRowAndColumnNumber", w, "t", "1", "1", "out");
		assertEquals("3", get("out"));
		call(browser, "getTableRowNrByColumnNameAndText", w, "t", "Qty", "x", "out");
		assertEquals("3", get("out"));
		assertTrue(fails(browser, "getTableRowNrByColumnNameAndText", w, "t", "Name", "plum", "out").contains("Cannot find cell with the given text"));
		call(browser, "getTableColumnNrByColumnName", w, "t", "name", "out");
		assertEquals("0", get("out"));
		assertTrue(fails(browser, "getTableColumnNrByColumnName", w, "t", "Price", "out").contains("Cannot find column name"));
		call(browser, "getStringOccurrenceCountInTable", w, "t", "Name", "apple", "out");
		assertEquals("2", get("out"));
		// Occurrences are counted only in the named column, so apple counts 0 under Qty.
		call(browser, "getStringOccurrenceCountInTable", w, "t", "Qty", "apple", "out");
		assertEquals("0", get("out"));
		call(browser, "getStringOccurrenceCountInTable", w, "t", "Qty", "5", "out");
		assertEquals("1", get("out"));
		// Cell values match despite surrounding spaces and case, so " Pear " matches row 2.
		call(browser, "matchRowValuesInTable", w, "t", "[Name:Qty]", "[ Pear :5]", "2");
		assertTrue(fails(browser, "matchRowValuesInTable", w, "t", "[Name:Qty]", "[pear:6]", "2").contains("Column Name Qty does not contain value6 in row = 2"));
		assertTrue(fails(browser, "matchRowValuesInTable", w, "t", "[Name:Qty]", "[pear]", "2").startsWith("- Unequal number of values"));
		// Link index 0 finds nothing, while index 1 clicks through to second.html.
		assertTrue(fails(browser, "clickLinkInTableByRowColumnAndLinkIndex", w, "t", "2", "1", "0").contains("Error while trying to find link with this link index"));
		call(browser, "clickLinkInTableByRowColumnAndLinkIndex", w, "t", "2", "1", "1");
		assertEquals(PageServer.url("second.html"), url(w));
	}

	@Test
	public void fileUpload() throws Exception {
		File file = folder.newFile("upload.txt");
		call(browser, "fileUpload", w, "id", "upload", file.getPath());
		// Only the end of the field value is checked. A path that does not exist fails with a
		// file-not-found message.
		assertTrue(value(w, "upload").endsWith("upload.txt"));
		assertTrue(fails(browser, "fileUpload", w, "id", "upload", file.getPath() + ".missing").startsWith("File not found!"));
	}

	@Test
	public void unavailableBrowsersFailInTheirOwnBranch() throws Exception {
		// Each browser is expected to be unavailable on the test machine. phantomjs, ie and opera
		// all fail with the message that names ie, while firefox has its own.
		assertTrue(fails(browser, "initialize", "out", "phantomjs").startsWith("Error while creating ie object. Exception ::"));
		assertTrue(fails(browser, "initialize", "out", "ie").startsWith("Error while creating ie object. Exception ::"));
		assertTrue(fails(browser, "initialize", "out", "firefox").startsWith("Error while creating Firefox object. Exception ::"));
		assertTrue(fails(browser, "initialize", "out", "opera").startsWith("Error while creating ie object. Exception ::"));
	}
}
