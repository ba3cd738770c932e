/*
 * Exercises WebServiceOperation against an in-process echo server that is started once for the
 * class: restClient with every HTTP method and transfer mode, cookie handling, and the helpers
 * that format and read headers and bodies. restClient takes the URL and method, then request and
 * response arguments as the mode requires, then a header string or default, then the names of the
 * variables that receive the response headers and status. Cookies from responses are kept between
 * calls and sent back to the same host, so each test starts by flushing them. Response headers are
 * stored as name=value pairs joined by &&.
 */
package com.zalvonex.zuoz.inprocess.zrest;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvonex.zug.api.ZugLib;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebServiceOperationTest {

	/**
	 * Shared by all tests; base holds the scheme, host and chosen port with no trailing slash.
	 */
	private static HttpServer server;
	private static String base;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final WebServiceOperation rest = new WebServiceOperation();

	/**
	 * A loopback server: /cookies sets two cookies, /missing answers 404, every other path echoes
	 * the method, path, X-Custom and Cookie headers and the body.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free loopback port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", WebServiceOperationTest::answer);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		// An absent header comes back from getFirst as null and is echoed as the text null, which
		// the assertions use to tell whether a header or cookie was sent.
		byte[] body = (exchange.getRequestMethod() + " " + path + " X-Custom=" + exchange.getRequestHeaders().getFirst("X-Custom")
				+ " Cookie=" + exchange.getRequestHeaders().getFirst("Cookie") + " Body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.UTF_8);
		if (path.equals("/cookies")) {
			// Two Set-Cookie headers let the tests check that both cookies are stored and sent
			// back.
			exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			exchange.getResponseHeaders().add("Set-Cookie", "lang=en");
		}
		int status = path.equals("/missing") ? 404 : 200;
		// A HEAD answer carries no body, so its length is given as -1.
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void defineVariables() throws Exception {
		define("out", "header", "status");
		// The request variable supplies the body for the CV2CV and CV2FILE modes.
		ZugLib.setContextVar("request", "hello");
		// Flushing before each test keeps cookies from an earlier test out of the Cookie header
		// that the echo reports.
		call(rest, "flushAllCookies");
	}

	/**
	 * With null content only the path is built, for use as a response file that restClient creates
	 * along with any missing directory.
	 */
	private String file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		if (content != null) {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
		return file.getPath();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void postAndPutInEveryMode() throws Exception {
		// CV2CV sends the value of a context variable and stores the reply in another one.
		call(rest, "restClient", base + "/a", "POST", "request", "out", "CV2CV", "default", "header", "status");
		assertEquals("POST /a X-Custom=null Cookie=null Body=hello", get("out"));
		assertEquals("200", get("status"));
		// The status line has no header name, so it is stored first under the name null.
		assertTrue(get("header").startsWith("null=HTTP/1.1 200 OK&&"));
		String response = file("out/b.txt", null);
		// Lower-case method names are accepted; CV2FILE writes the reply to a file and creates the
		// missing out directory.
		call(rest, "restClient", base + "/b", "put", "request", response, "CV2FILE", "default", "header", "status");
		assertEquals("PUT /b X-Custom=null Cookie=null Body=hello", read(response));
		String request = file("request.txt", "from file");
		// In FILE2CV and FILE2FILE the request argument is a file path, and the file's content is
		// sent as the body.
		call(rest, "restClient", base + "/c", "POST", request, "out", "FILE2CV", "default", "header", "status");
		assertEquals("POST /c X-Custom=null Cookie=null Body=from file", get("out"));
		call(rest, "restClient", base + "/d", "PUT", request, response, "FILE2FILE", "default", "header", "status");
		assertEquals("PUT /d X-Custom=null Cookie=null Body=from file", read(response));
	}

	@Test
	public void getAndDeleteInCvAndFile() throws Exception {
		// GET and DELETE take no request argument, so the argument list is one shorter; the mode
		// name file is accepted in lower case.
		call(rest, "restClient", base + "/g", "GET", "out", "CV", "default", "header", "status");
		assertEquals("GET /g X-Custom=null Cookie=null Body=", get("out"));
		String response = file("d.txt", null);
		call(rest, "restClient", base + "/d", "DELETE", response, "file", "default", "header", "status");
		assertEquals("DELETE /d X-Custom=null Cookie=null Body=", read(response));
	}

	@Test
	public void headStoresStatusAndHeadersOnly() throws Exception {
		// HEAD takes neither a request nor a response argument, and out keeps the empty value it
		// was given before the test.
		call(rest, "restClient", base + "/h", "HEAD", "default", "header", "status");
		assertEquals("200", get("status"));
		assertTrue(get("header").startsWith("null=HTTP/1.1 200 OK&&"));
		assertEquals("", get("out"));
	}

	@Test
	public void failuresStoreStatusAndNameTheMethodOrMode() throws Exception {
		// A 404 fails the call but still stores the status.
		assertTrue(fails(rest, "restClient", base + "/missing", "GET", "out", "CV", "default", "header", "status").startsWith("Could Not Connect to Webservice:"));
		assertEquals("404", get("status"));
		// Each mode accepts only certain methods: the two-part modes need POST or PUT, CV and FILE
		// need GET or DELETE, and the short form needs HEAD.
		assertEquals("Invalid method:GET HTTP POST/PUT method expected!", fails(rest, "restClient", base, "GET", "request", "out", "CV2CV", "default", "header", "status"));
		assertEquals("Invalid method:POST HTTP GET/DELETE method expected!", fails(rest, "restClient", base, "POST", "out", "CV", "default", "header", "status"));
		assertEquals("Invalid method:GET HTTP HEAD method expected!", fails(rest, "restClient", base, "GET", "default", "header", "status"));
		// Unknown modes are reported by name.
		assertEquals("Invalid mode: CV2XML", fails(rest, "restClient", base, "POST", "request", "out", "CV2XML", "default", "header", "status"));
		assertEquals("Invalid mode: XML", fails(rest, "restClient", base, "GET", "out", "XML", "default", "header", "status"));
		// A header string that is neither default nor name=value pairs cannot be parsed.
		assertTrue(fails(rest, "restClient", base, "GET", "out", "CV", "Accept", "header", "status").contains("Cannot parse request header"));
	}

	@Test
	public void cookiesAreKeptPerHostModifiedAndFlushed() throws Exception {
		call(rest, "restClient", base + "/cookies", "GET", "out", "CV", "default", "header", "status");
		// getCookieFromHeader reads a cookie's value out of the stored header string.
		call(rest, "getCookieFromHeader", get("header"), "sid", "out");
		assertEquals("abc", get("out"));
		call(rest, "restClient", base + "/e", "GET", "out", "CV", "default", "header", "status");
		// Both cookies from the earlier response are sent back to the same host.
		assertEquals("GET /e X-Custom=null Cookie=sid=abc; lang=en Body=", get("out"));
		call(rest, "modifyCookieValue", base, "sid", "xyz");
		call(rest, "restClient", base + "/e", "GET", "out", "CV", "default", "header", "status");
		// After sid is modified, it is sent with the new value and now follows lang.
		assertEquals("GET /e X-Custom=null Cookie=lang=en; sid=xyz Body=", get("out"));
		assertEquals("Cookie name =nope not found", fails(rest, "modifyCookieValue", base, "nope", "1"));
		call(rest, "flushAllCookies");
		call(rest, "restClient", base + "/e", "GET", "out", "CV", "default", "header", "status");
		assertEquals("GET /e X-Custom=null Cookie=null Body=", get("out"));
	}

	@Test
	public void formatBodyAndHeaderThenSendTheHeader() throws Exception {
		// Names and values are colon-separated lists with trailing colons that are paired into a
		// form body; when the counts differ, the result is empty.
		call(rest, "formatHTTPRequestBody", "out", "a:b:", "1:2:");
		assertEquals("a=1&b=2", get("out"));
		call(rest, "formatHTTPRequestBody", "out", "a:b", "1");
		assertEquals("", get("out"));
		// Header names and values are separated by &&, and a value may itself contain =, as v=1
		// does.
		call(rest, "formatHTTPRequestHeader", "out", "X-Custom&&Accept&&", "v=1&&text/plain&&");
		assertEquals("X-Custom=v=1&&Accept=text/plain", get("out"));
		// The formatted string is passed as restClient's header argument, and the echo shows that
		// X-Custom reached the server.
		call(rest, "restClient", base + "/x", "GET", "out", "CV", get("out"), "header", "status");
		assertEquals("GET /x X-Custom=v=1 Cookie=null Body=", get("out"));
	}

	@Test
	public void getValueFromHeader() throws Exception {
		// Key lookup ignores case and joins every match with commas; only the first = splits a
		// pair, so a=3=4 yields 3=4.
		call(rest, "getValueFromHeader", "A=1&&B=2&&a=3=4", "a", "out");
		assertEquals("1,3=4", get("out"));
		assertEquals("Key not found in Header list ", fails(rest, "getValueFromHeader", "A=1", "C", "out"));
	}

	@Test
	public void getCookieFromHeaderByNameAndAttribute() throws Exception {
		// Every Set-Cookie entry is searched for the named cookie, and the other headers are
		// skipped.
		call(rest, "getCookieFromHeader", "Set-Cookie=sid=9; Path=/&&X=1&&Set-Cookie=id=4", "id", "out");
		assertEquals("4", get("out"));
		assertEquals("Cookie name =lang not found", fails(rest, "getCookieFromHeader", "Set-Cookie=sid=9", "lang", "out"));
		assertTrue(fails(rest, "getCookieFromHeader", "X=1", "id", "out").startsWith("Set-Cookie not found in Header :"));
		// With an attribute name, the value of that attribute of the named cookie is returned,
		// here the Path of sid.
		call(rest, "getCookieFromHeader", "Set-Cookie=sid=9; Path=/app; Domain=x&&Set-Cookie=lang=en; Path=/", "sid", "Path", "out");
		assertEquals("/app", get("out"));
		assertEquals("Cookie attribute=Expires not found in Header :", fails(rest, "getCookieFromHeader", "Set-Cookie=sid=9; Path=/", "sid", "Expires", "out"));
	}

	@Test
	public void cookieContainerKeepsSetCookieValues() throws Exception {
		CookieContainer container = new CookieContainer();
		// Set-Cookie entries are found without regard to case and their values joined by &&; a
		// host with no entry gives an empty string.
		container.updateCookieMap("host:1", "Set-Cookie=a=1&&X=2&&set-cookie=b=2");
		assertEquals("a=1&&b=2", container.getCookieFromMap("host:1"));
		assertEquals("", container.getCookieFromMap("host:2"));
		try {
			// A header with no Set-Cookie entry is an error rather than a no-op.
			container.updateCookieMap("host:1", "X=2");
			fail();
		} catch (Exception e) {
			assertEquals("Cannot update cookie for url =host:1 with response header =X=2", e.getMessage());
		}
		// cookie_map is static and shared across instances, so it is cleared to keep this state
		// out of later tests.
		CookieContainer.cookie_map.clear();
	}
}
