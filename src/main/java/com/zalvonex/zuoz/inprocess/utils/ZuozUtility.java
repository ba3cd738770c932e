/*
 * Static helpers shared by the operation classes: checking that a context variable exists,
 * recording browser details and the installed version read from the Windows registry, and finding
 * a node in an XML string. browserVersion writes its results into public static fields, so callers
 * read them after the call and each call overwrites the last one. readXMLNodes parses the text and
 * turns a '#'-separated tag path into an XPath query.
 */
package com.zalvonex.zuoz.inprocess.utils;

import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This module provides API for all utility methods for Zuoz
 */
public class ZuozUtility {

	private static final ZuozUtility INSTANCE = new ZuozUtility();

	/**
	 * Shared results of browserVersion, read by callers after it returns.
	 */
	public static String current_version = "";
	public static String browser_name = "";
	public static String supported_version = "";
	/**
	 * Separator in tag paths passed to readXMLNodes; each one becomes an XPath '/'.
	 */
	private static final String _XMLelementDelimiter = "#";

	private ZuozUtility() {
	}

	/**
	 * Checks whether the context variable is present or not
	 * 
	 * @param contextvariable_name
	 * @throws AtomExecutionException
	 */
	public static void validateContextVar(String contextvariable_name) throws AtomExecutionException {
		try {
			// The not-found exception thrown here is caught just below and rethrown with its
			// message only.
			boolean cv_flag = ZugLib.checkForContextVar(contextvariable_name);
			if (!cv_flag) {
				throw new AtomExecutionException("Context Variable " + contextvariable_name + " not found .");
			}
		} catch (Exception e) {
			throw new AtomExecutionException(e.getMessage());
		}
	}

	// Registry hive -2147483647 is HKEY_CURRENT_USER
	public static void browserVersion(String browser) {
		// Browser names other than firefox, chrome and ie leave all three fields unchanged.
		if (browser.equalsIgnoreCase("firefox")) {
			browser_name = "Firefox ";
			supported_version = "Firefox 3.0+";
			try {
				// Only Windows XP and Windows 7 read the registry; on any other system
				// current_version stays empty.
				current_version = "";
				if (System.getProperty("os.name").contains("Windows XP")) {
					current_version = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, "Software\\Mozilla\\Mozilla Firefox", "CurrentVersion");
					supported_version = "Firefox 3.0+";
				} else if (System.getProperty("os.name").contains("Windows 7")) {
					current_version = WinRegistry.readString(-2147483647, "Software\\Mozilla\\Mozilla Firefox", "CurrentVersion");
				}

			} catch (IllegalArgumentException e) {
				// Reflection failures are only printed, so current_version stays empty.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else if ((browser.equalsIgnoreCase("chrome"))) {
			browser_name = "Google Chrome ";
			supported_version = "Chrome 12.0.712.0 +";
			try {
				current_version = "";
				if (System.getProperty("os.name").contains("Windows XP")) {
					current_version = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Google Chrome", "Version");
				} else if (System.getProperty("os.name").contains("Windows 7")) {
					current_version = WinRegistry.readString(-2147483647, "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Google Chrome", "Version");
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else if ((browser.equalsIgnoreCase("ie"))) {
			browser_name = "Microsoft Internet Explorer ";
			supported_version = "Microsoft Internet Explorer 6+";
			try {
				// Reads the same hive whatever the operating system.
				current_version = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, "Software\\Microsoft\\Internet Explorer", "Version");

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the XML content and returns the first node matching the '#'-separated tag path
	 * 
	 * @param xmlcontent
	 * @param keyTagName
	 * @return
	 */
	public static Node readXMLNodes(String xmlcontent, String keyTagName) throws AtomExecutionException, TransformerException {
		Document document = null;
		try {
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			// Turns off external entities and external DTD loading, so parsing reads only the
			// given string.
			documentFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentBuild = documentFactory.newDocumentBuilder();
			// Trimmed because the parser rejects text before the XML declaration.
			InputSource input_source = new InputSource(new StringReader(xmlcontent.trim()));
			document = documentBuild.parse(input_source);
		} catch (Exception e) {
			throw new AtomExecutionException("XmlOperation Error:Can't Parse XML Content. Exception ::  " + e.getMessage(), e);
		}

		// For example, "Results#Row#NAME" becomes "//Results/Row/NAME". This matches the first
		// such node anywhere in the document, in document order.
		String elementQuery = keyTagName.replace(_XMLelementDelimiter, "/");
		// A TransformerException from the XPath evaluation is passed to the caller unwrapped.
		Node RequiredNode = XPathAPI.selectSingleNode(document, "//" + elementQuery);
		if (RequiredNode == null) {
			throw new AtomExecutionException("The Node is not present in XML content");
		}

		return RequiredNode;
	}
}
