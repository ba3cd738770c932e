package com.zalvonex.zuoz.inprocess.zxml;

import static com.zalvonex.zuoz.inprocess.Atoms.*;
import static org.junit.Assert.*;

import com.zalvonex.zug.api.ZugLib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class XMLOperationTest {

	private final XMLOperation xml = new XMLOperation();

	@Before
	public void defineDocument() {
		ZugLib.setContextVar("doc", "<shop><items><!--stock--><item id=\"7\" kind=\"a\">pen</item><item id=\"9\">ink</item></items></shop>");
		define("out", "tags");
	}

	@Test
	public void getAttributeValues() throws Exception {
		call(xml, "getAttributeValues", "doc", "shop#items", "id", "out");
		assertEquals("7,9", get("out"));
		call(xml, "getAttributeValues", "doc", "items", "kind", "out");
		assertEquals("a,", get("out"));
		assertTrue(fails(xml, "getAttributeValues", "doc", "items", "color", "out").contains("Attribute name 'color' not found in tag 'items'"));
		assertTrue(fails(xml, "getAttributeValues", "doc", "shop#none", "id", "out").contains("The Node is not present in XML content"));
	}

	@Test
	public void getTagValuesAndNames() throws Exception {
		call(xml, "getTagValues", "doc", "shop#items", "out");
		assertEquals("pen,ink", get("out"));
		call(xml, "getTagNames", "doc", "shop", "out");
		assertEquals("items", get("out"));
		call(xml, "getTagNames", "doc", "shop#items", "out");
		assertEquals("item,item", get("out"));
	}

	@Test
	public void getAttributeAndTagValues() throws Exception {
		call(xml, "getAttributeAndTagValues", "doc", "shop#items", "id", "out", "tags");
		assertEquals("7,9", get("out"));
		assertEquals("pen,ink", get("tags"));
	}

	@Test
	public void getTagValueByIndex() throws Exception {
		call(xml, "getTagValueByIndex", "doc", "shop#items", "2", "out");
		assertEquals("ink", get("out"));
		assertEquals("Error while fetching children nodes", fails(xml, "getTagValueByIndex", "doc", "shop#items", "0", "out"));
		assertEquals("Error while fetching Tag value by Index. Index = 3", fails(xml, "getTagValueByIndex", "doc", "shop#items", "3", "out"));
	}

	@Test
	public void getTagValuesByAttribute() throws Exception {
		call(xml, "GetTagValuesByAttribute", "doc", "shop#items", "id", "9", "out");
		assertEquals("ink", get("out"));
		assertTrue(fails(xml, "GetTagValuesByAttribute", "doc", "shop#items", "id", "8", "out").contains("Attribute not found with Key = id and Value = 8"));
		assertTrue(fails(xml, "GetTagValuesByAttribute", "doc", "shop#items", "i#d", "9", "out").contains("illegal character"));
	}

	@Test
	public void convertXMLToJSON() throws Exception {
		ZugLib.setContextVar("small", "<a><b>1</b><c>x</c></a>");
		call(xml, "convertXMLToJSON", "small", "out");
		JSONObject converted = new JSONObject(get("out"));
		assertEquals("1", converted.getString("b"));
		assertEquals("x", converted.getString("c"));
	}

	@Test
	public void addAttributeAndTag() throws Exception {
		call(xml, "addAttribute", "doc", "shop#items#item", "id", "8", "out");
		ZugLib.setContextVar("changed", get("out"));
		call(xml, "getAttributeValues", "changed", "items", "id", "out");
		assertEquals("8,9", get("out"));
		call(xml, "addTag", "doc", "shop#items", "item", "cap", "out");
		ZugLib.setContextVar("changed", get("out"));
		call(xml, "getTagValues", "changed", "items", "out");
		assertEquals("pen,ink,cap", get("out"));
		assertTrue(fails(xml, "addTag", "doc", "shop#none", "item", "cap", "out").contains("The Node is not present in XML content"));
	}

	@Test
	public void readXMLNode() throws Exception {
		call(xml, "readXMLNode", "doc", "items#item", "out");
		assertEquals("<item id=\"7\" kind=\"a\">pen</item>", get("out"));
		assertEquals("The Node is not present in XML content", fails(xml, "readXMLNode", "doc", "items#box", "out"));
	}
}
