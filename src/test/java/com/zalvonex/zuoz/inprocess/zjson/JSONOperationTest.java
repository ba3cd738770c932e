/*
 * Exercises JSONOperation's reading, matching and editing of a JSON document held in the doc
 * context variable, which is reset before each test. Paths are given either in a #-separated form
 * such as store#book[0]#title, optionally with a leading $, or as a dotted JSON path such as
 * $.store.book[1].price; the missing-key error shows the # form being rewritten into the dotted
 * one. Operations that change the document write the changed text to out.
 */
package com.zalvonex.zuoz.inprocess.zjson;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.api.ZugLib;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class JSONOperationTest {

	/**
	 * Holds two books, one with an integer price and one with a decimal price, plus a name;
	 * matchObject depends on that integer price.
	 */
	private static final String DOCUMENT = "{\"store\":{\"book\":[{\"title\":\"Atoms\",\"price\":10},{\"title\":\"Zug\",\"price\":12.5}],\"name\":\"shop\"}}";

	private final JSONOperation json = new JSONOperation();

	@Before
	public void defineDocument() {
		ZugLib.setContextVar("doc", DOCUMENT);
		define("out");
	}

	@Test
	public void getObjectReadJSONAndGetJsonElement() throws Exception {
		call(json, "getObject", "doc", "store#book[0]#title", "out");
		assertEquals("Atoms", get("out"));
		call(json, "readJSON", "doc", "$.store.book[1].price", "out");
		assertEquals("12.5", get("out"));
		// A leading $ without a dot is also accepted in the # form.
		call(json, "getObject", "doc", "$store#name", "out");
		assertEquals("shop", get("out"));
		call(json, "getJsonElement", "doc", "store");
		// A missing key fails, and the message shows the # path converted to $.store.missing.
		assertTrue(fails(json, "getJsonElement", "doc", "store#missing").startsWith("Error parsing JSON using key. Key = $.store.missing"));
	}

	@Test
	public void getObjectValueByKey() throws Exception {
		call(json, "getObjectValueByKey", "doc", "store", "name", "out");
		assertEquals("shop", get("out"));
	}

	@Test
	public void getObjectKeys() throws Exception {
		call(json, "getObjectKeys", "doc", "store#book[0]", "out");
		// Keys are compared as a set, so the test does not rely on their order in out.
		assertEquals(new HashSet<String>(Arrays.asList("title", "price")), new HashSet<String>(Arrays.asList(get("out").split(","))));
		// An array target is rejected because only objects have keys.
		assertTrue(fails(json, "getObjectKeys", "doc", "store#book", "out").startsWith("Not a valid JSON object"));
	}

	@Test
	public void getObjectKeyValueByIndex() throws Exception {
		// Indexes start at 1 and follow key order, which the test leaves open, so indexes 1 and 2
		// together must yield both values of the first book.
		call(json, "getObjectKeyValueByIndex", "doc", "store#book[0]", "1", "out");
		String first = get("out");
		call(json, "getObjectKeyValueByIndex", "doc", "store#book[0]", "2", "out");
		assertEquals(new HashSet<String>(Arrays.asList("Atoms", "10")), new HashSet<String>(Arrays.asList(first, get("out"))));
		call(json, "getObjectKeyValueByIndex", "doc", "store", "2", "out");
		// The second key of store is either name or the book array, whose text has two entries.
		assertTrue(get("out").equals("shop") || new JSONArray(get("out")).length() == 2);
		// Index 3 is past the two keys, and the message gives the valid range.
		assertEquals("Invalid key index. Index Range : 1 to 2", fails(json, "getObjectKeyValueByIndex", "doc", "store#book[0]", "3", "out"));
	}

	@Test
	public void getArrayLength() throws Exception {
		call(json, "getArrayLength", "doc", "store#book", "out");
		assertEquals("2", get("out"));
		// store is an object, not an array.
		assertTrue(fails(json, "getArrayLength", "doc", "store", "out").startsWith("The target is not a json array element"));
	}

	@Test
	public void convertJSONtoXML() throws Exception {
		ZugLib.setContextVar("small", "{\"a\":1,\"b\":{\"c\":\"x\"}}");
		call(json, "convertJSONtoXML", "small", "out");
		assertTrue(get("out"), get("out").contains("<a>1</a>"));
		assertTrue(get("out"), get("out").contains("<b><c>x</c></b>"));
	}

	@Test
	public void matchForElementsAndByIndex() throws Exception {
		// The list variable holds comma-separated key:value pairs in JSON syntax; here 10.0
		// matches the integer price 10.
		ZugLib.setContextVar("list", "\"title\":\"Atoms\",\"price\":10.0");
		call(json, "matchForElements", "doc", "store#book[0]", "list", "out");
		assertEquals("values matched", get("out"));
		ZugLib.setContextVar("list", "\"title\":\"Zug\"");
		// A failed match both throws and writes "values does not match" into out.
		assertTrue(fails(json, "matchForElements", "doc", "store#book[0]", "list", "out").startsWith("Could not find a match for"));
		assertEquals("values does not match", get("out"));
		ZugLib.setContextVar("list", "\"price\":12.5,\"title\":\"Zug\"");
		// The pair list matches the second book; against the first book it fails on the price
		// pair.
		call(json, "matchElementsByIndex", "doc", "store#book[1]", "list", "1");
		assertTrue(fails(json, "matchElementsByIndex", "doc", "store#book[0]", "list", "1").startsWith("Could not find a match for\"price\":12.5"));
	}

	@Test
	public void matchObject() throws Exception {
		ZugLib.setContextVar("expected", "{\"price\":10,\"title\":\"Atoms\"}");
		call(json, "matchObject", "doc", "store#book[0]", "expected");
		ZugLib.setContextVar("expected", "{\"price\":10.0,\"title\":\"Atoms\"}");
		// Unlike matchForElements, matchObject treats 10.0 as different from 10.
		assertEquals("Objects do not match.", fails(json, "matchObject", "doc", "store#book[0]", "expected"));
	}

	@Test
	public void addObjectOnKeyAndArrayIndex() throws Exception {
		// Adding under an object key inserts a new field, and a $. path replaces the value of an
		// existing one.
		call(json, "addObject", "doc", "store", "city", "Pune", "out");
		assertEquals("Pune", new JSONObject(get("out")).getJSONObject("store").getString("city"));
		call(json, "addObject", "doc", "$.store.name", "mall", "out");
		assertEquals("mall", new JSONObject(get("out")).getJSONObject("store").getString("name"));
		// An index segment replaces the array element at that position, so the array still has two
		// entries.
		call(json, "addObject", "doc", "store#book#[0]", "{\"title\":\"New\"}", "out");
		JSONArray books = new JSONObject(get("out")).getJSONObject("store").getJSONArray("book");
		assertEquals("{\"title\":\"New\"}", books.getJSONObject(0).toString());
		assertEquals(2, books.length());
		// Index 5 is outside the two-element array.
		assertEquals("Array index out of bound. Array length : 2.  Index received : 5", fails(json, "addObject", "doc", "store#book#[5]", "x", "out"));
		// store#name is a string, so there is no container to add the value to.
		assertTrue(fails(json, "addObject", "doc", "store#name#x", "y", "out").startsWith("Sub JSON type not supported"));
	}

	@Test
	public void parseWalksToChildContainer() throws Exception {
		// parse walks the given path from the root object and returns the container it reaches,
		// here the second element of first.
		Object child = json.parse(new JSONObject("{\"first\":[{\"x\":1},{\"y\":2}]}"), "first[1]");
		assertEquals("{\"y\":2}", child.toString());
		try {
			// A bare number indexes the array, and 5 exceeds its length of 2.
			json.parse(new JSONArray("[[1],[2]]"), "5");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("Array index out of bound. Array length : 2.  Index received : 5"));
		}
	}
}
