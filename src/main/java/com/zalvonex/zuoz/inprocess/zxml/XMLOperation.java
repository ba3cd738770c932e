/*
 * Runs XML queries and edits on XML text kept in named context variables. Each public method
 * checks its variable names, reads the XML from ZugLib under the name in xmlvariable, finds one
 * node and writes a string result under returnContextVar. The read methods get the node from
 * ZuozUtility.readXMLNodes, walk its direct children, skip children that are not elements (text,
 * comments, CDATA) and join the results with commas. The edit and extract methods parse the text
 * themselves, turn a '#'-separated path into an XPath '//a/b' query and serialise the document or
 * node back to text. Every failure is rethrown as AtomExecutionException with a step message.
 */
package com.zalvonex.zuoz.inprocess.zxml;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.json.JSON;
import net.sf.json.xml.XMLSerializer;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLOperation extends Dispatcher implements AtomExecutor 
{

	/**
	 * Path separator in keyTagName; the XPath-based methods replace this same character with '/'.
	 * Together with the two below, it also marks characters that GetTagValuesByAttribute rejects
	 * in an attribute name.
	 */
	private static final String _elementDelimiter = "#";
	private static final String _attributeDelimiter = "$";
	private static final String _listDelimiter = ";";

	/**
	 * Collects attributeName from each element child of the node found for keyTagName, in document
	 * order, joined by commas. A child without the attribute adds an empty string, so <a
	 * id='1'/><a/><a id='3'/> gives "1,,3". The call fails only when no child has the attribute.
	 */
	public void getAttributeValues(String xmlvariable, String keyTagName,
			String attributeName, String returnContextVar) throws Exception,
			AtomExecutionException {

		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);		
		String msg = "";
		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			Node elem = ZuozUtility.readXMLNodes(xmlcontent, keyTagName);
			// msg starts empty, so a failure inside readXMLNodes is reported as ". Exception ::
			// ..."; only later failures carry this step text.
			msg = "Error fetching child nodes";
			NodeList ndl = elem.getChildNodes();
			String response_attr = "";
			Boolean found_attribute = false;
			// Output values are separated by comma.
			for (int i = 0; i < ndl.getLength(); i++) {
				// Only element children are read; text, comment and CDATA children are skipped.
				if (ndl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element node_attr = (Element) ndl.item(i);
					if (node_attr.hasAttribute(attributeName))
						found_attribute = true;
					response_attr += node_attr.getAttribute(attributeName);
					response_attr += ",";
				}
			}
			// Drops the single trailing comma; with no element children the string stays empty.
			if (response_attr.endsWith(",")) {
				response_attr = response_attr.substring(0,
						response_attr.length() - 1);
			}

			// Checked after the loop, so the whole list is built first; this exception is caught
			// below and rewrapped with msg in front.
			if (!found_attribute) {
				throw new AtomExecutionException("Attribute name '"
						+ attributeName + "' not found in tag '"
						+ keyTagName + "'");
			}
			ZugLib.alterContextVar(returnContextVar, response_attr);
		} catch (Exception e) {
			// Every failure, including the not-found case above, leaves as an
			// AtomExecutionException prefixed with the last step message set.
			throw new AtomExecutionException(msg + ". Exception :: "
					+ e.getMessage());
		}
	}

	/**
	 * Same child walk as getAttributeValues, but joins each element child's trimmed text content,
	 * which includes the text of all its descendants. <k><a> x </a><b>y</b></k> gives "x,y".
	 */
	public void getTagValues(String xmlvariable, String keyTagName,
			String returnContextVar) throws Exception, AtomExecutionException {

		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);
		String msg ="";
		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			Node elem = ZuozUtility.readXMLNodes(xmlcontent, keyTagName);
			msg = "Error fetching child nodes";
			NodeList ndl = elem.getChildNodes();
			String response_tag = "";
			for (int i = 0; i < ndl.getLength(); i++) {
				if (ndl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					response_tag += ndl.item(i).getTextContent().trim();
					response_tag += ",";
				}
			}
			if (response_tag.endsWith(",")) {
				response_tag = response_tag.substring(0,
						response_tag.length() - 1);
			}
			ZugLib.alterContextVar(returnContextVar, response_tag);
		} catch (Exception e) {
			throw new AtomExecutionException(msg + ". Exception :: "
					+ e.getMessage());
		}
	}

	/**
	 * Stores the element names of the node's direct children, comma-joined with duplicates kept:
	 * <k><a/><a/><b/></k> gives "a,a,b".
	 */
	public void getTagNames(String xmlvariable, String keyTagName,
			String returnContextVar) throws Exception, AtomExecutionException {
		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);
		String msg ="";
		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			Node elem = ZuozUtility.readXMLNodes(xmlcontent, keyTagName);
			msg = "Error while getting child nodes";
			NodeList ndl = elem.getChildNodes();
			String response_tag = "";
			for (int i = 0; i < ndl.getLength(); i++) {
				if (ndl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					response_tag += ndl.item(i).getNodeName();
					response_tag += ",";
				}
			}
			if (response_tag.endsWith(",")) {
				response_tag = response_tag.substring(0,
						response_tag.length() - 1);
			}

			ZugLib.alterContextVar(returnContextVar, response_tag);
		} catch (Exception e) {
			throw new AtomExecutionException(msg + ". Exception :: "
					+ e.getMessage());
		}

	}

	/**
	 * Runs the two lookups in order. If the attribute lookup fails, no tag values are written. If
	 * getTagValues fails, the attribute result is already stored.
	 */
	public void getAttributeAndTagValues(String xmlvariable,
			String keyTagName, String attributeName,
			String returnAttrContextVars, String returnTagContextVars)
			throws Exception, AtomExecutionException {

		ZuozUtility.validateContextVar(returnTagContextVars);
		ZuozUtility.validateContextVar(returnAttrContextVars);
		ZuozUtility.validateContextVar(xmlvariable);

		try {
			getAttributeValues(xmlvariable, keyTagName, attributeName,
					returnAttrContextVars);
			getTagValues(xmlvariable, keyTagName, returnTagContextVars);
		} catch (Exception e) {
			throw new AtomExecutionException(
					"XMLOperation:GetAttributeorTagList(): " + e.getMessage());
		}

	}

	/**
	 * Picks the keyIndex-th element child, counting from 1 and ignoring other children, and
	 * stores its full text content without trimming.
	 */
	public void getTagValueByIndex(String xmlvariable, String keyTagName,
			String keyIndex, String returnContextVar) throws Exception,
			AtomExecutionException {
		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);
		String msg ="";
		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			Node elem = ZuozUtility.readXMLNodes(xmlcontent, keyTagName);
			msg ="Error while fetching children nodes";
			NodeList ndl = elem.getChildNodes();
			String response_tag = "";
			int i = 0;
			// Counts element children seen so far: each child adds one and any other child takes it
			// back.
			Integer jump = 0;
			// The index must parse as an integer above zero. A non-numeric value throws from
			// parseInt and is reported with the earlier msg, not the invalid-index text.
			if (Integer.parseInt(keyIndex) > 0) {
				for (i = 0; i < ndl.getLength(); i++) {
					jump += 1;
					if (ndl.item(i).getNodeType() != Node.ELEMENT_NODE) {
						jump -= 1;
					}
					// Example: children text, a, text, b with keyIndex 2 move jump through 0, 1,
					// 1, 2, and the loop stops at i = 3, the b element. If the index exceeds the
					// element count, the loop ends with i equal to the list length and item(i)
					// yields null, so the call fails with the index message set below.
					if (jump == Integer.parseInt(keyIndex)) {
						break;
					}
				}
				msg = "Error while fetching Tag value by Index. Index = "
						+ keyIndex;
				response_tag = ndl.item(i).getTextContent();
				ZugLib.alterContextVar(returnContextVar, response_tag);
			} else {
				throw new AtomExecutionException("XMLOperation/getTagValueByIndex:: Invalid Index " + keyIndex);

			}
		} catch (Exception e) {
			// Only msg is kept, so the cause's own message, including the invalid-index text, is
			// not passed on.
			throw new AtomExecutionException(msg);
		}

	}

	/**
	 * Scans the element children of keyTagName's node for those whose keyIdentity attribute equals
	 * keyValue, ignoring case, and stores that element's text with newlines turned into commas. If
	 * several children match, the last one wins.
	 */
	public void GetTagValuesByAttribute(String xmlvariable, String keyTagName,
			String keyIdentity, String keyValue, String returnContextVar)
			throws Exception, AtomExecutionException {
		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);

		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			Boolean key_found = false;
			// An attribute name containing any of the three delimiter characters is rejected
			// before the XML is read.
			if (keyIdentity.contains(_attributeDelimiter)
					|| keyIdentity.contains(_elementDelimiter)
					|| keyIdentity.contains(_listDelimiter)) {
				throw new AtomExecutionException(
						"GetTagValue contains illegal character");
			}
			Node elem = ZuozUtility.readXMLNodes(xmlcontent, keyTagName);
			String response_attr = "";
			NodeList nodeList = elem.getChildNodes();
			final int size = nodeList.getLength();
			for (int x = 0; x < size; x++) {
				if (nodeList.item(x).getNodeType() == Node.ELEMENT_NODE) {
					Element node_attr = (Element) nodeList.item(x);
					// getAttribute returns an empty string for a missing attribute, so an empty
					// keyValue matches children that lack keyIdentity.
					if (node_attr.getAttribute(keyIdentity).equalsIgnoreCase(
							keyValue)) {
						// Only '\n' is replaced, so text "\n  1\n  2\n" becomes ",  1,  2," with
						// the indentation kept.
						response_attr = node_attr.getTextContent().replace(
								'\n', ',');
						key_found = true;
					}
				}
			}
			if (key_found == false) {
				throw new AtomExecutionException(
						"Attribute not found with Key = " + keyIdentity
								+ " and Value = " + keyValue + " in tag ="
								+ keyTagName);
			} else {
				ZugLib.alterContextVar(returnContextVar, response_attr);
			}

		} catch (Exception e) {
			throw new AtomExecutionException("XMLPrimitive/GetTagValue(): "
					+ e.getMessage());
		}

		
	}

	/**
	 * json-lib's XMLSerializer reads the whole XML text, and the JSON is stored pretty-printed
	 * with an indent of 2.
	 */
	public void convertXMLToJSON(String xmlvariable, String returnContextVar)
			throws Exception, AtomExecutionException {

		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);
		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			XMLSerializer xmlSerializer = new XMLSerializer();
			JSON json = xmlSerializer.read(xmlcontent);
			ZugLib.alterContextVar(returnContextVar, json.toString(2));
		} catch (Exception e) {
			throw new AtomExecutionException(
					"Error while converting XML to JSON " + e.getMessage());
		}

	}

	/**
	 * Parses the XML here rather than through readXMLNodes because it needs the whole Document,
	 * both to create the attribute and to serialise the changed tree.
	 */
	public void addAttribute(String xmlvariable, String keyTagName,
			String attribute, String attribute_value, String returnContextVar)
			throws Exception, AtomExecutionException {

		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);

		String msg = "";
		try {   String xmlcontent = ZugLib.getContextVar(xmlvariable);
				Document document = null;
				try {
					DocumentBuilderFactory documentFactory = DocumentBuilderFactory
							.newInstance();
					// Do not resolve external entities or DTDs
					documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					documentFactory.setExpandEntityReferences(false);
					DocumentBuilder documentBuild = documentFactory
							.newDocumentBuilder();
					// The text is trimmed first because an XML declaration must be the first
					// characters of the input.
					InputSource input_source = new InputSource(new StringReader(
							xmlcontent.trim()));

					document = documentBuild.parse(input_source);
				} catch (Exception e) {
					throw new AtomExecutionException(
							"Can't Parse XML Content. Exception ::  "
									+ e.getMessage(), e);
				}
			// keyTagName 'root#item' becomes the query '//root/item', which matches the first such
			// element anywhere in the document.
			String elementQuery = keyTagName.replace("#", "/");
			msg = "Error while finding tag" + keyTagName;
			Node RequiredNode = XPathAPI.selectSingleNode(document, "//"
					+ elementQuery);

			if (RequiredNode == null) {
				throw new AtomExecutionException(
						"The Node is not present in XML content");
			}
			NamedNodeMap existing_attributes = RequiredNode.getAttributes();

			msg = "Error while creating attribute. Attribute" + attribute;
			Attr new_attribute =document.createAttribute(attribute);
			
			msg = "Error while setting tag value" + attribute_value;
			new_attribute.setValue(attribute_value);
			
			// setNamedItem replaces an attribute of the same name, so adding an attribute that
			// already exists updates its value.
			existing_attributes.setNamedItem(new_attribute);			

			msg = "Error while converting XML to String";
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// The whole document is serialised, declaration included, with indentation requested;
			// the result goes only to returnContextVar, and xmlvariable keeps its old text.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
			String xmlString = result.getWriter().toString();

			ZugLib.alterContextVar(returnContextVar, xmlString);

		} catch (Exception e) {
			throw new AtomExecutionException(msg + ". Exception :: "
					+ e.getMessage());
		}

	}

	/**
	 * Appends a new element named tag_name with text tag_value as the last child of the first node
	 * matching keyTagName, then stores the whole re-serialised document.
	 */
	public void addTag(String xmlvariable, String keyTagName, String tag_name,
			String tag_value, String returnContextVar) throws Exception,
			AtomExecutionException {
		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);
		
		String msg = "";
		try {
			Document document = null;

			try {
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory
						.newInstance();
				// Do not resolve external entities or DTDs
				documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuild = documentFactory
						.newDocumentBuilder();
				// The context read sits inside the parse block, so a failure here is also reported
				// as a parse error.
				String xmlcontent = ZugLib.getContextVar(xmlvariable);

				InputSource input_source = new InputSource(new StringReader(
						xmlcontent.trim()));

				document = documentBuild.parse(input_source);
			} catch (Exception e) {
				throw new AtomExecutionException(
						"XmlOperation Error:Can't Parse XML Content. Exception ::  "
								+ e.getMessage(), e);
			}
			String elementQuery = keyTagName.replace("#", "/");
			Node RequiredNode = XPathAPI.selectSingleNode(document, "//"
					+ elementQuery);

			if (RequiredNode == null) {
				throw new AtomExecutionException(
						"The Node is not present in XML content");
			}

			msg = "Error while creating tag. " + tag_name;
			Node new_tag = document.createElement(tag_name);

			msg = "Error while setting tag value. " + tag_value;
			new_tag.setTextContent(tag_value);

			msg = "Error while appending new tag.";
			RequiredNode.appendChild(new_tag);
			
			msg = "Error while converting XML to String";
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
			String xmlString = result.getWriter().toString();

			ZugLib.alterContextVar(returnContextVar, xmlString);
		} catch (Exception e) {
			// Errors at every step carry this fixed prefix followed by the cause's message.
			throw new AtomExecutionException("XMLPrimitive/GetTagValue(): "
					+ e.getMessage());
		}

	}

	/**
	 * Stores the markup of the first node matching the '#'-separated path, with its whole subtree
	 * and without an XML declaration.
	 */
	public void readXMLNode(String xmlvariable, String keyTagName, String returnContextVar) throws AtomExecutionException, TransformerException {

		ZuozUtility.validateContextVar(returnContextVar);
		ZuozUtility.validateContextVar(xmlvariable);

		Document document = null;
		try {
			String xmlcontent = ZugLib.getContextVar(xmlvariable);
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory
					.newInstance();
			// Do not resolve external entities or DTDs
			documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuild = documentFactory
					.newDocumentBuilder();
			InputSource input_source = new InputSource(new StringReader(
					xmlcontent.trim()));

			document = documentBuild.parse(input_source);
		} catch (Exception e) {
			throw new AtomExecutionException(
					"Can't Parse XML Content. Exception ::  " + e.getMessage(),
					e);
		}
		String req_node;
		try {
			String elementQuery = keyTagName.replace("#", "/");
			Node RequiredNode = XPathAPI.selectSingleNode(document, "//"
					+ elementQuery);
			if (RequiredNode == null) {
				throw new AtomExecutionException(
						"The Node is not present in XML content");
			}
			req_node = nodeToString(RequiredNode);
			ZugLib.alterContextVar(returnContextVar, req_node);
			
		} catch (Exception e) {
			// Any failure in lookup or serialisation, including a missing node, is reported with
			// the same not-present message.
			throw new AtomExecutionException("The Node is not present in XML content");
		}

	}

	/**
	 * Serialises one node and its subtree through an identity Transformer into a StringWriter,
	 * omitting the XML declaration. It also prints node.toString() to standard output first.
	 */
	private String nodeToString(Node node) throws AtomExecutionException {
		System.out.println("node:::"+node.toString());
	    StringWriter sw = new StringWriter();
	    try {
	      Transformer t = TransformerFactory.newInstance().newTransformer();
	      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      t.transform(new DOMSource(node), new StreamResult(sw));
	    } catch (Exception e) {
	    	throw new AtomExecutionException("Error transforming node to string");
	    }
	    return sw.toString();
	  }
}
