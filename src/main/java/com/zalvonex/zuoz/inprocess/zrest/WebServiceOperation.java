/*
 * Provides REST client atoms that send GET, POST, PUT, DELETE and HEAD requests through one shared
 * path, sendRequestOnce, and move request and response data between context variables and files.
 * Each restClient overload first checks the method and its context variable names, then builds the
 * request bytes and calls sendRequestOnce. That method attaches the cookies stored for the host,
 * applies the "&&"-separated custom headers, writes a body only for POST/PUT and reads the
 * response. It also records the status code and the flattened response headers in context
 * variables. Cookies live in the static map of CookieContainer, keyed by host or host:port, so
 * they persist across requests and instances until modifyCookieValue edits them or flushAllCookies
 * clears them. The other atoms build or parse the "key=value&&key=value" strings these requests
 * use.
 */
package com.zalvonex.zuoz.inprocess.zrest;

import com.zalvonex.zug.api.AtomExecutor;
import com.zalvonex.zug.api.ZugLib;
import com.zalvonex.zug.exceptions.AtomExecutionException;
import com.zalvonex.zuoz.inprocess.dispatch.Dispatcher;
import com.zalvonex.zuoz.inprocess.utils.ZuozUtility;
import com.zalvonex.zuoz.inprocess.zfileops.FileOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides atoms of REST client (HTTP GET, POST, PUT, HEAD & DELETE)
 * which can be used to call REST based web service over HTTP/HTTPS protocol.
 * This class also provides atoms for formatting HTTP request body & request
 * header, getting a specific value from HTTP response header, modifying a
 * cookie value & flushing the cookie container
 */

public class WebServiceOperation extends Dispatcher implements AtomExecutor {

	/**
	 * Separator for the key and value lists in formatHTTPRequestBody; String.split reads it as a
	 * regex, and ':' has no special meaning there.
	 */
	private final String _separator = ":";
	/**
	 * Used only to read cookies; the cookie data itself is the static map shared by all instances.
	 */
	CookieContainer COOKIE_CONTAINER = new CookieContainer();

	/**
	 * Creates the url
	 * 
	 * @param url
	 *            <p>
	 *            e.g. http://example.com or https://example.com; a url without
	 *            HTTP or HTTPS prefix gets http:// prepended
	 *            </p>
	 * @return returns the url object
	 * @throws AtomExecutionException
	 */

	private URL createURL(String url) throws AtomExecutionException {
		// Stays empty for a url without a scheme, so a failure in that branch reports only the
		// exception text.
		String msg = "";
		try {
			if (url.startsWith("http://") || url.startsWith("HTTP://")) {
				msg = "Url is not Valid " + url;
				return new URL(url);
			} else if (url.startsWith("https://") || url.startsWith("HTTPS://")) {
				msg = "Url is not Valid " + url;
				return new URL(url);
			} else {
				url = "http://" + url;
				return new URL(url);
			}
		} catch (Exception e) {
			throw new AtomExecutionException(msg + ". Exception :: " + e.getMessage());
		}
	}

	private static void printMessage(Object obj) {
		System.out.println(obj);
	}

	/**
	 * Sends request to the server and returns the response body as a byte array.
	 * This method provides HTTP/HTTPS based REST Web Service connection using the
	 * URL provided. <br>
	 * Stored cookies for the host are sent with the request and cookies received
	 * from the server are stored back. The response code is stored in the status
	 * context variable and the response headers in the response_header context
	 * variable. Exceptions are thrown if failure occurs during opening the
	 * connection, setting request method or headers, writing the request body or
	 * reading the response.
	 * 
	 * @param serverUrl
	 * @param method
	 * @param requestBody
	 * @param request_header
	 * @param response_header
	 * @param status
	 */

	protected byte[] sendRequestOnce(String serverUrl, String method, byte[] requestBody, String request_header,
			String response_header, String status) throws AtomExecutionException, IOException {
    
		HttpURLConnection connection = null; 
		String hostname = null;
		byte[] buffer;
		hostname = (createURL(serverUrl).getPort() > 0 ? createURL(serverUrl).getHost()+":" +createURL(serverUrl).getPort() : createURL(serverUrl).getHost());
		try {

			// Unlike createURL, this scheme test ignores case, and a url without a scheme takes
			// the else branch; both branches store into the same HttpURLConnection variable.
			if (serverUrl.toLowerCase().startsWith("https://")) {
				connection = (HttpsURLConnection) createURL(serverUrl).openConnection();}
			else {
				connection = (HttpURLConnection) createURL(serverUrl).openConnection();}
			} 
		
		catch (Exception e) {
				throw new AtomExecutionException(
						"Connection Failure! Could Not Open Connection : " + serverUrl + e.getMessage());}
		
		
		
		try {
			// setRequestMethod rejects unknown method names with ProtocolException, which the
			// outer catch reports as an invalid connection.
			connection.setRequestMethod(method.toUpperCase());
			// All cookies stored for this host key are sent as one Cookie header, in the
			// "name=value; name=value" form built by the Set-Cookie handling below.
			if (CookieContainer.cookie_map.containsKey(hostname)) {
				try {

					String cookieToBeSentToServer = COOKIE_CONTAINER.getCookieFromMap(hostname);
					connection.setRequestProperty("Cookie", cookieToBeSentToServer);
				}

				catch (Exception e) {
					throw new AtomExecutionException(e.getMessage());
				}
			}
			// code for setting request headers
			try {
				// The literal "default", in any case, means no custom headers. Each pair is cut at
				// its first '=', and key_val[1] is recomputed so that values containing '=' keep
				// them; e.g. "Authorization=Basic ab==" sets "Basic ab==". A pair with no value,
				// such as "Accept" or "Accept=", leaves key_val without index 1 and is reported as
				// a header parse failure.
				if (!request_header.equalsIgnoreCase("default")) {
					String[] headers = request_header.split("&&");
					for (String pair : headers) {
						String[] key_val = pair.split("=");
						key_val[1] = pair.substring(pair.indexOf("=") + 1, pair.length());
						connection.setRequestProperty(key_val[0], key_val[1]);
					}
				}
			} catch (Exception f) {
				throw new AtomExecutionException("Cannot parse request header .Request header=" + request_header);
			}

		} catch (Exception e) {
			// Also catches the header parse exception above, so its message ends up after the
			// "Invalid connection." prefix.
			throw new AtomExecutionException("Invalid connection." + e.getMessage());
		}

		// Only POST and PUT send a body; the empty arrays passed for GET, DELETE and HEAD are
		// never written. setDoOutput(true) must come before getOutputStream, which otherwise
		// throws.
		if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
			try {

				connection.setDoOutput(true);
				OutputStream output = connection.getOutputStream();

				output.write(requestBody);
				output.close();
			} catch (Exception e) {
				throw new AtomExecutionException("Could not write " + method + " data to output stream." + e.getMessage());
			}
		}

		try {
			// Has no effect when getOutputStream has already opened the connection.
			connection.connect();

			// The status is stored before getInputStream because getInputStream throws for error
			// codes (400 and up). The code is then already recorded when the method exits through
			// the catch below.
			ZugLib.setContextVar(status, Integer.toString(connection.getResponseCode()));

			InputStream responseStream = connection.getInputStream(); 
			ZugLib.setContextVar(status, Integer.toString(connection.getResponseCode()));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int nextByte;
			// Reads one byte at a time until end of stream and keeps the whole body in memory.
			while ((nextByte = responseStream.read()) != -1) {
				bos.write(nextByte);
			}
			bos.flush(); 
			buffer = bos.toByteArray();
			if(bos != null){
				bos.close();
			}
			responseStream.close();
			String headerName = "";
					// Starts at index 1 because index 0 holds the status line, whose key is null;
					// the loop stops at the first null key.
					for (int i = 1; (headerName = connection.getHeaderFieldKey(i)) != null; i++) {

						// The key is "Set-Cookie" in any letter case; each value is cut at its first
						// ';', so attributes such as Path or Expires are dropped and only
						// "name=value" is stored.
						if (headerName.equalsIgnoreCase("Set-Cookie")) {
							String cookie_key_val_pair = "";
							String cookie = connection.getHeaderField(i);
							
							int attributes_start = cookie.indexOf(";");
							if (attributes_start >= 0) {
								cookie = cookie.substring(0, attributes_start); // keeps the string till ";"
							}

							// A Set-Cookie value with no '=' makes indexOf return -1, and the
							// substring call then throws into the catch below.
							String cookieName = cookie.substring(0, cookie.indexOf("=")); // takes the string till "=" sign
							
							// Merges into the stored string. The second loop walks a fresh split,
							// so removing from the list does not disturb the iteration. Entries
							// whose text starts with the new name and '=' are removed, and the new pair is
							// appended at the end; e.g. stored "a=1; b=2" plus "a=3" becomes "b=2;
							// a=3".
							if (CookieContainer.cookie_map.containsKey(hostname)) {
								ArrayList<String> splittedStringFromMap = new ArrayList<String>();

								for (String substring : CookieContainer.cookie_map.get(hostname).split("; ")) {

									splittedStringFromMap.add(substring);
								}

								for (String substring : CookieContainer.cookie_map.get(hostname).split("; ")) {
									if (substring.startsWith(cookieName + "=")) {
										splittedStringFromMap.remove(substring);
									}
								}
								splittedStringFromMap.add(cookie);

								for (String data : splittedStringFromMap) {

									cookie_key_val_pair = cookie_key_val_pair+data + "; ";
								}
								/**
								 * this is to delete the last ; after iterating over
								 * splittedStringFromMap
								 */
								cookie_key_val_pair = cookie_key_val_pair.substring(0,cookie_key_val_pair.length() - 2); 
								// The list always holds at least the new cookie, so the preceding
								// cut of the final "; " leaves a non-empty string.
								CookieContainer.cookie_map.put(hostname, cookie_key_val_pair);
							}
							else {
								// The first cookie seen for this host is stored as the bare
								// "name=value".
								CookieContainer.cookie_map.put(hostname, cookie);
							}
						}
					}

					ZugLib.setContextVar(status, Integer.toString(connection.getResponseCode()));
					// code for setting response header

					String key_val_pair = "";
					String header_key = "";
					String header_value = "";

					// Each header line is appended as key=value&& and the result ends with "&&".
					// Position 0 has a null key and the status line as its value, so a typical
					// string starts "null=HTTP/1.1 200 OK&&". Repeated names such as Set-Cookie
					// appear once for each line, each with its own value.
					for (int i = 0; connection.getHeaderField(i) != null; i++) {
						header_key = connection.getHeaderFieldKey(i);
						header_value = connection.getHeaderField(i);
						key_val_pair += header_key + "=" + header_value + "&&";
					}

					// getValueFromHeader and the getCookieFromHeader atoms parse strings in this
					// format.
					ZugLib.setContextVar(response_header, key_val_pair);

					ZugLib.setContextVar(status, Integer.toString(connection.getResponseCode()));
					connection.disconnect();
					

		} catch (Exception e) {
			// Any failure after the request is sent ends here, including an error status from
			// getInputStream; the status variable has been set by then.
			connection.disconnect();
			throw new AtomExecutionException("Could Not Connect to Webservice:" + e.getMessage());
		}
		return buffer;
	}

	/**
	 * REST HTTP POST or PUT method <br>
	 * This atom can be used to send HTTP POST or PUT request to target rest based
	 * web service. Input is taken from filesystem or context variable based on the
	 * Mode type. Output can be written to filesystem or context variable based on
	 * whether Mode type is CV2CV OR CV2FILE OR FILE2CV OR FILE2FILE. Request header
	 * & response header is handled accordingly. Exceptions are thrown if atom is
	 * invoked with other than HTTP POST or PUT Method
	 * 
	 * @param serverUrl
	 *            <p>
	 *            e.g. http://example.com or https://example.com valid should start
	 *            with HTTP or HTTPS
	 *            </p>
	 * @param method
	 *            Http method
	 * @param requestBody
	 *            <p>
	 *            Request text to be sent to target server - content provided by
	 *            this variable if mode is CV2CV OR CV2FILE. If mode is FILE2CV OR
	 *            FILE2FILE then this denotes the filesystem location of request
	 *            file
	 *            </p>
	 * @param responseContainer
	 *            <p>
	 *            Response data will be stored in this variable (mode is CV2CV or
	 *            FILE2CV) OR it will denote the location of response file (mode is
	 *            CV2FILE OR FILE2FILE)
	 *            </p>
	 * @param mode
	 *            <p>
	 *            Mode is of 4 types -CV2CV OR CV2FILE OR FILE2CV OR FILE2FILE
	 *            </p>
	 * @param request_header
	 *            <p>
	 *            Any custom Http headers can be given using this atom. Request
	 *            header should be of the format key1=value1&&key2=value2, or
	 *            "default" for no custom headers
	 *            </p>
	 * @param response_header
	 *            <p>
	 *            Stores the response header(key,value) into the given context
	 *            variable
	 *            </p>
	 * @param status
	 *            Stores the response code from server
	 * @throws AtomExecutionException
	 * @throws Exception
	 */
	public void restClient(String serverUrl, String method, String requestBody, String responseContainer, String mode,
			String request_header, String response_header, String status) throws AtomExecutionException, Exception {

		// Context variable names are checked before any file or network I/O.
		ZuozUtility.validateContextVar(status);
		ZuozUtility.validateContextVar(response_header);

		// Empty statement: only POST and PUT, in any case, get past this check; any other method
		// throws before a request is made.
		if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT"))

			;

		else
			throw new AtomExecutionException("Invalid method:" + method + " HTTP POST/PUT method expected!");

		// byte array to store the request data
		byte[] request = null;
		byte[] response = null;

		// Getting the request based on mode
		if (mode.equalsIgnoreCase("CV2CV") || mode.equalsIgnoreCase("CV2FILE")) {

			// for mode type = CV2CV or CV2FILE : take the request data from context
			// variable
			ZuozUtility.validateContextVar(requestBody);
			String request_text = ZugLib.getContextVar(requestBody);
			// getBytes uses the platform default charset, and the response is decoded the same way
			// below.
			request = request_text.getBytes(); // * converting the request data from String format to byte array

		} else if (mode.equalsIgnoreCase("FILE2CV") || mode.equalsIgnoreCase("FILE2FILE")) {
			// The path is resolved through ZugLib.getBWD, and the file is read into an array sized
			// by file.length() cast to int.
			try {
				// for mode type = FILE2CV or FILE2FILE : take the request data from relative
				// working directory
				requestBody = ZugLib.getBWD(requestBody);

				/* Created the file object using the request xml location */
				File file = new File(requestBody);

				/* Created a FileInputStream object and will read from file */
				FileInputStream fin = new FileInputStream(file);

				/* Creating an byte array using the length of the file */ // although this is a problem when the file is
																			// really large
				request = new byte[(int) file.length()];

				// reading the request xml to the byte array
				fin.read(request);
				fin.close();

			} catch (FileNotFoundException e) {
				throw new AtomExecutionException("File not found" + e);
			} catch (IOException ioe) {
				throw new AtomExecutionException("Exception while reading the file " + ioe);
			} catch (Exception ex) {
				throw new AtomExecutionException(ex.getMessage());
			}
		} else
			throw new AtomExecutionException("Invalid mode: " + mode);

		// Any failure in sendRequestOnce propagates unwrapped; on success status and
		// response_header are already filled.
		response = sendRequestOnce(serverUrl, method, request, request_header, response_header, status);

		// Writing the response to the context variable or relative working directory
		// xml file based on mode type
		try {
			// The output half of the mode: CV2CV and FILE2CV store the decoded text in a context
			// variable, while CV2FILE and FILE2FILE write the raw bytes to a file.
			if (mode.equalsIgnoreCase("CV2CV") || mode.equalsIgnoreCase("FILE2CV")) {
				// for mode type = CV2CV or FILE2CV: write the response data to context variable
				String res = new String(response);
				ZugLib.setContextVar(responseContainer, res);
			} else if (mode.equalsIgnoreCase("CV2FILE") || mode.equalsIgnoreCase("FILE2FILE")) {
				// for mode type = CV2FILE or FILE2FILE: write the response data to file

				responseContainer = ZugLib.getBWD(responseContainer);
				FileOperation obj = new FileOperation();
				String separator = obj.getseparator();
				// The parent directory is the text before the last separator from
				// FileOperation.getseparator; e.g. "out/res/a.xml" with "/" gives "out/res", which
				// mkdirs creates if it is absent. A path with no separator makes the index -1, and
				// substring throws into the catch below.
				int i = StringUtils.lastIndexOf(responseContainer, separator);

				String dir_name = responseContainer.substring(0, i);

				File f = new File(dir_name);
				f.mkdirs();

				/* Creating the file object using the relative working directory */
				File outfile = new File(responseContainer);

				/* Creating a FileOutputStream object and will write to file */
				FileOutputStream fout = new FileOutputStream(outfile);

				// writing the responseData byte array to the outfile specified
				fout.write(response, 0, response.length);
				fout.close();

			} else
				throw new AtomExecutionException("Invalid mode: " + mode);

		} catch (Exception e) {
			// Keeps only the message, so the original exception type and cause are lost.
			throw new AtomExecutionException(e.getMessage());
		}
	}

	/**
	 * REST client HTTP GET /DELETE method <br>
	 * This atom can be used to send HTTP GET or DELETE request to target rest based
	 * web service. Output from server can be written to filesystem or context
	 * variable based on mode type.Request header & response header is handled
	 * accordingly. During invocation of this atom, if HTTP method other than GET or
	 * DELETE is given, an exception is thrown
	 * 
	 * @param serverUrl
	 *            <p>
	 *            e.g. http://example.com or https://example.com valid should start
	 *            with HTTP or HTTPS
	 *            </p>
	 * @param method
	 * @param responseContainer
	 *            <p>
	 *            Response data will be stored in this variable (mode is CV) OR it
	 *            will denote the location of response file (mode is FILE)
	 *            </p>
	 * @param mode
	 *            <p>
	 *            Mode is of 2 types - CV (Context Variable) OR FILE
	 *            </p>
	 * @param request_header
	 *            <p>
	 *            Any custom Http headers can be given using this atom. Request
	 *            header should be of the format key1=value1&&key2=value2, or
	 *            "default" for no custom headers
	 *            </p>
	 * @param response_header
	 *            <p>
	 *            Stores the response header(key,value) into the given context
	 *            variable
	 *            </p>
	 * @param status
	 *            Stores the response code from server
	 * @throws AtomExecutionException
	 * @throws Exception
	 */

	public void restClient(String serverUrl, String method, String responseContainer, String mode, String request_header,
			String response_header, String status) throws AtomExecutionException, Exception {

		ZuozUtility.validateContextVar(status);
		ZuozUtility.validateContextVar(response_header);

		// Only GET and DELETE, in any case, pass; any other method throws before a request is
		// made.
		if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE"))

			;
		else
			throw new AtomExecutionException("Invalid method:" + method + " HTTP GET/DELETE method expected!");

		// An empty body; sendRequestOnce writes a body only for POST and PUT.
		String request = "";
		byte[] response = null;

		response = sendRequestOnce(serverUrl, method, request.getBytes(), request_header, response_header, status);

		// Writing the response to the context variable or relative working directory
		// xml file based on mode type
		try {
			// CV stores the decoded response text. FILE resolves the path through getBWD and
			// creates the parent directory the same way as the POST/PUT overload.
			if (mode.equalsIgnoreCase("CV")) {

				// for mode type = CV : write the response data to context variable
				String res = new String(response);
				ZugLib.setContextVar(responseContainer, res);
			} else if (mode.equalsIgnoreCase("FILE")) {

				// for mode type = FILE: write the response data to file

				responseContainer = ZugLib.getBWD(responseContainer);
				FileOperation obj = new FileOperation();
				String separator = obj.getseparator();
				int i = StringUtils.lastIndexOf(responseContainer, separator);

				String dir_name = responseContainer.substring(0, i);

				File f = new File(dir_name);
				f.mkdirs();

				/* Creating the file object using the relative working directory */
				File outfile = new File(responseContainer);

				/* Creating a FileOutputStream object and will write to file */
				FileOutputStream fout = new FileOutputStream(outfile);

				// writing the responseData byte array to the outfile specified
				fout.write(response, 0, response.length);
				fout.close();
			}

			else
				throw new AtomExecutionException("Invalid mode: " + mode);

		} catch (Exception e) {
			throw new AtomExecutionException(e.getMessage());
		}
	}

	/**
	 * REST client HTTP HEAD Method <br>
	 * This atom can be used to send HTTP HEAD request to target rest based web
	 * service. Request header & response header is handled accordingly. During
	 * invocation of this atom, if HTTP method other than HEAD is given, an
	 * exception is thrown
	 * 
	 * @param serverUrl
	 *            <p>
	 *            e.g. http://example.com or https://example.com valid should start
	 *            with HTTP or HTTPS
	 *            </p>
	 * @param method
	 * @param request_header
	 *            <p>
	 *            Any custom Http headers can be given using this atom. Request
	 *            header should be of the format key1=value1&&key2=value2, or
	 *            "default" for no custom headers
	 *            </p>
	 * @param response_header
	 *            <p>
	 *            Stores the response header(key,value) into the given context
	 *            variable
	 *            </p>
	 * @param status
	 *            Stores the response code from server
	 * @throws AtomExecutionException
	 * @throws Exception
	 */

	public void restClient(String serverUrl, String method, String request_header, String response_header, String status)
			throws AtomExecutionException, Exception {

		// HEAD records only the status and response headers in context variables; no response body
		// is stored anywhere.
		ZuozUtility.validateContextVar(response_header);
		ZuozUtility.validateContextVar(status);
		if (method.equalsIgnoreCase("HEAD"))

			;

		else
			throw new AtomExecutionException("Invalid method:" + method + " HTTP HEAD method expected!");

		try {

			// Any failure, including IOException, is rethrown as AtomExecutionException with the
			// same message.
			sendRequestOnce(serverUrl, method, "".getBytes(), request_header, response_header, status);
		} catch (Exception e) {
			throw new AtomExecutionException(e.getMessage());
		}
	}

	/**
	 * Creating HTTP Request body in key1=value1&key2=value2 format<br>
	 * 
	 * @param requestContextvariable
	 *            <p>
	 *            Context variable containing request data which will be used while
	 *            sending request to server
	 *            </p>
	 * @param keylist
	 *            <p>
	 *            Keylist should be given in this format key1:key2:
	 *            </p>
	 * @param valuelist
	 *            <p>
	 *            Value list should be given in this format value1:value2:
	 *            </p>
	 * @throws AtomExecutionException
	 * @throws Exception
	 */

	public void formatHTTPRequestBody(String requestContextvariable, String keylist, String valuelist)
			throws AtomExecutionException, Exception {

		ZuozUtility.validateContextVar(requestContextvariable);

		try {

			String completeString = ""; // empty string to hold the complete string
			// String.split drops trailing empty strings, so "a:b:" gives [a, b]; e.g. keys "a:b:"
			// with values "1:2:" produce "a=1&b=2". Keys and values are joined as given, with no
			// URL encoding.
			String[] keypair = keylist.split(_separator);
			String[] valuepair = valuelist.split(_separator);

			// creating the key1=value1&key2=value2 format

			if (keypair.length == valuepair.length)

				for (int i = 0; i < keypair.length; i++) {
					// Reached only when both lists have the same length; otherwise completeString
					// stays empty, and that empty value is still written to the context variable.
					completeString += keypair[i] + "=" + valuepair[i];

					// '&' goes only between pairs, so the result has no trailing separator.
					if (i < (keypair.length - 1))
						completeString += "&";
				}

			/* writing back to the context variable */
			ZugLib.setContextVar(requestContextvariable, completeString);

		} catch (Exception e) {
			// Any failure, including an invalid context variable on write, is reported with the
			// value list only.
			throw new AtomExecutionException("Exception in Formatting String: " + valuelist);
		}
	}

	/**
	 * Creating HTTP Request header in key1=value1&&key2=value2 format<br>
	 * 
	 * @param requestContextvariable
	 *            <p>
	 *            Context variable containing request, data which will be used while
	 *            sending request to server
	 *            </p>
	 * @param keylist
	 *            <p>
	 *            Keylist should be given in this format key1&&key2&&
	 *            </p>
	 * @param valuelist
	 *            <p>
	 *            Valuelist should be given in this format value1&&value2&&
	 *            </p>
	 * @throws AtomExecutionException
	 * @throws Exception
	 */

	public void formatHTTPRequestHeader(String requestContextvariable, String keylist, String valuelist)
			throws AtomExecutionException, Exception {

		ZuozUtility.validateContextVar(requestContextvariable);

		try {

			String completeString = ""; // empty string to hold the complete string
			// Trailing empty strings are dropped, so "Accept&&X-Id&&" with "text/xml&&7&&" gives
			// "Accept=text/xml&&X-Id=7", the form sendRequestOnce parses. On a length mismatch an
			// empty string is written instead.
			String[] keypair = keylist.split("&&");
			String[] valuepair = valuelist.split("&&");

			// creating the key1=value1&&key2=value2 format

			if (keypair.length == valuepair.length)

				for (int i = 0; i < keypair.length; i++) {
					completeString += keypair[i] + "=" + valuepair[i];

					if (i < (keypair.length - 1))
						completeString += "&&";
				}

			/* writing back to the context variable */
			ZugLib.setContextVar(requestContextvariable, completeString);

		} catch (Exception e) {
			throw new AtomExecutionException("Exception in Formatting String: " + valuelist);
		}
	}

	/**
	 * Parsing response header & searching for key provide in input & returns it's
	 * corresponding value <br>
	 * 
	 * @param header
	 *            <p>
	 *            Header is of the format key1=value1&&key2=value2
	 *            </p>
	 * @param key
	 *            e.g. key="Host"
	 * @param contextvar_value
	 *            <p>
	 *            This atom parses the given response header, based on the given
	 *            key, & the comma separated values are stored in this context
	 *            variable.
	 *            </p>
	 * @throws AtomExecutionException
	 */

	public void getValueFromHeader(String header, String key, String contextvar_value) throws AtomExecutionException {
		ZuozUtility.validateContextVar(contextvar_value);
		try {
			boolean foundkey = false;
			// Keys are compared, ignoring case, with the text before each pair's first '='. Every
			// match contributes the text after that '=', and matches are joined by commas; e.g.
			// "A=1&&B=2&&a=3" with key "a" gives "1,3".
			String[] headers = header.split("&&");
			String sb = "";
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].split("=")[0].equalsIgnoreCase(key)) {
					sb = sb + headers[i].substring(headers[i].indexOf("=") + 1, headers[i].length()) + ",";
					foundkey = true;
				}
			}
			// foundkey is autoboxed, so this is a plain not-found test; the exception is caught
			// below and rethrown with the same message.
			if (Boolean.FALSE.equals(foundkey)) {
				throw new AtomExecutionException("Key not found in Header list ");
			}
			// Removes the trailing comma; reached only after at least one match.
			String ss = sb.substring(0, sb.length() - 1);
			ZugLib.alterContextVar(contextvar_value, ss);

		} catch (Exception e) {
			throw new AtomExecutionException(e.getMessage(), e);
		}
	}

	/**
	 * Parsing response header & searching for key provide in input & returns it's
	 * corresponding value <br>
	 * 
	 * @param header_cv
	 *            <p>
	 *            Header is of the format key1=value1&&key2=value2 e.g. Response
	 *            header should be Set-Cookie=value&&key=value
	 *            </p>
	 * @param cookie_name
	 *            e.g. key="cookie name"
	 * @param cookie_value_cv
	 *            <p>
	 *            This atom parses the given response header, based on the given
	 *            key, & value is stored in 'cookie_value_cv' variable provided in
	 *            input.
	 *            </p>
	 * @throws AtomExecutionException
	 */

	public void getCookieFromHeader(String header_cv, String cookie_name, String cookie_value_cv) throws AtomExecutionException {
		// header is of the format Set-cookie="Cookie name";Domain="champ";Path="ID";
		// expires = "values" ref BNF
		ZuozUtility.validateContextVar(cookie_value_cv);
		try {
			String segment_value="";
			boolean set_cookie_flag = false;
			boolean cookie_name_flag = false;
			
			// Works on the header string with cookie attributes intact, as stored in the
			// response_header variable. Each Set-Cookie value is split on ';', and every segment
			// whose trimmed name equals cookie_name adds its value. E.g. "Set-Cookie=sid=9;
			// Path=/&&Set-Cookie=id=4" with "id" gives "4".
			String[] headers = header_cv.split("&&");
			String sb="";
			String sb1="";
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].split("=")[0].equalsIgnoreCase("Set-Cookie")) {
				
					sb = headers[i].substring(headers[i].indexOf("=") + 1, headers[i].length());
					set_cookie_flag =true;
					String[] cookie_segments = sb.split(";");
					for (int j = 0; j < cookie_segments.length; j++) {
						if (cookie_segments[j].split("=")[0].trim().equals(cookie_name)) {
							segment_value = cookie_segments[j].substring(cookie_segments[j].indexOf("=") + 1, cookie_segments[j].length());
							sb1 = sb1+ segment_value+",";
							cookie_name_flag = true;
						}
					}
				}
				
				
			}
			if (!set_cookie_flag) {
				throw new AtomExecutionException("Set-Cookie not found in Header :" + header_cv);
			}
			// Checked once every Set-Cookie entry has been searched.
			if (!cookie_name_flag) {
				throw new AtomExecutionException("Cookie name ="+cookie_name+" not found" );
			}
			
			
			// Removes the trailing comma; sb1 is non-empty here because both flags were checked.
			ZugLib.alterContextVar(cookie_value_cv, sb1.substring(0,sb1.length()-1));
			
		} catch (Exception e) {
			throw new AtomExecutionException(e.getMessage(), e);
		}
	}

	/**
	 * This function parses cookie attribute values from response header<br>
	 * 
	 * @param header_cv
	 *            <p>
	 *            Header should be given in this format(key1=value1&&key2=value2)
	 *            </p>
	 * @param cookie_name
	 *            <p>
	 *            name of the cookie
	 *            </p>
	 * @param cookie_attribute
	 *            <p>
	 *            path, domain or other cookie attributes
	 *            </p>
	 * @param cookie_value_cv
	 *            <p>
	 *            Context variable in which the comma separated attribute values
	 *            are stored
	 *            </p>
	 * @throws AtomExecutionException
	 */

	public void getCookieFromHeader(String header_cv, String cookie_name, String cookie_attribute,
			String cookie_value_cv) throws AtomExecutionException {
		// header is of the format Set-cookie="Cookie name";Domain="champ";Path="ID";
		// expires = "values" ref BNF
		ZuozUtility.validateContextVar(cookie_value_cv);
		try {
			String segment_value="";
			boolean set_cookie_flag = false;
			boolean cookie_attribute_flag = false;
			
			String[] headers = header_cv.split("&&");
			String sb="";
			String sb1="";
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].split("=")[0].equalsIgnoreCase("Set-Cookie")) {
				
					sb = headers[i].substring(headers[i].indexOf("=") + 1, headers[i].length());
					set_cookie_flag =true;
					String[] cookie_segments = sb.split(";");
					// Only entries whose first segment name equals cookie_name are searched.
					// Within them, any segment whose name contains cookie_attribute adds its
					// value, case-sensitively. E.g. "Set-Cookie=sid=9; Path=/app; Domain=x" with
					// name "sid" and attribute "Path" gives "/app", because " Path" keeps its
					// leading space and still contains "Path".
					if(cookie_segments[0].split("=")[0].trim().equals(cookie_name))
					{
						for (int j = 0; j < cookie_segments.length; j++) {
							if (cookie_segments[j].split("=")[0].contains(cookie_attribute)) {
								segment_value = cookie_segments[j].substring(cookie_segments[j].indexOf("=") + 1, cookie_segments[j].length());
								sb1 = sb1+ segment_value+",";
								cookie_attribute_flag = true;
							}
						}
						
					}
				}
				
				
			}
			// Tells apart a header with no Set-Cookie at all from one where no matching cookie had
			// the attribute.
			if (!set_cookie_flag) {
				throw new AtomExecutionException("Set-Cookie not found in Header :" + header_cv);
			}
			else if (!cookie_attribute_flag) {
				throw new AtomExecutionException("Cookie attribute="+cookie_attribute+" not found in Header :" );
			}
			
			
			
			
			ZugLib.alterContextVar(cookie_value_cv, sb1.substring(0,sb1.length()-1));
			
		} catch (Exception e) {
			throw new AtomExecutionException(e.getMessage(), e);
		}
	}
	/*
	 * 
	 * Modifies the cookie value
	 * 
	 * @param url
	 * @param cookie_name
	 * 		name of cookie
	 * @param new_cookie_value
	 * 		new value for the same cookie
	 * @throws AtomExecutionException
	 * @throws Exception
	 * */
	public void modifyCookieValue(String url, String cookie_name, String new_cookie_value) throws AtomExecutionException, Exception {
		boolean cookie_name_flag = false;
		String cookie_key_val_pair = "";
		String hostname = (createURL(url).getPort() > 0 ? createURL(url).getHost()+":" +createURL(url).getPort() : createURL(url).getHost());
		// When nothing is stored for the host, nothing changes and no exception is raised.
		if(CookieContainer.cookie_map.containsKey(hostname)) {
			
		ArrayList<String> splittedStringFromMap = new ArrayList<String>(); // creating empty arraylist to hold the cookies
		for(String data : CookieContainer.cookie_map.get(hostname).split("; "))
		{
		
			splittedStringFromMap.add(data);
		}
		
		// Walks a fresh split so that removing from the list does not disturb the iteration; every
		// entry whose text starts with cookie_name and '=' is removed.
		for(String data : CookieContainer.cookie_map.get(hostname).split("; "))
		{
			if(data.startsWith(cookie_name + "=")) 
			{
				cookie_name_flag = true;
				splittedStringFromMap.remove(data);
			}
		}
			// The new pair is appended even when no entry matched; e.g. stored "a=1; b=2" with a
			// set to 5 becomes "b=2; a=5".
			splittedStringFromMap.add(cookie_name+"="+new_cookie_value);
			
			  for(String data : splittedStringFromMap)
			  {
				cookie_key_val_pair = cookie_key_val_pair+data + "; ";
			}
			/*this is to delete the last ; after iterating over splittedStringFromMap  */  
			cookie_key_val_pair = cookie_key_val_pair.substring(0, cookie_key_val_pair.length() - 2);
			CookieContainer.cookie_map.put(hostname, cookie_key_val_pair);
			 // The map is already updated before this throws, so an unmatched name stays stored as
			 // a new cookie.
			 if (!cookie_name_flag) {
	                throw new AtomExecutionException("Cookie name ="+cookie_name+" not found" );
			 }
	            
		}
		
	}
	
	/**
	 * Flushes cookie storage
	 * 
	 * @throws AtomExecutionException
	 */

	public void flushAllCookies() throws AtomExecutionException {
		// removes all the cookies from the container
		try {
			// Clears the static map, so the cookies of every host and instance are removed.
			CookieContainer.cookie_map.clear();
		} catch (Exception e) {
			throw new AtomExecutionException("Could not flush cookies." + e.getMessage());
		}
	}
}
