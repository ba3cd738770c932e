/*
 * Keeps one process-wide map from a host key to a cookie string, held in a static field so every
 * instance and the REST operations see the same cookies. Values are read with getCookieFromMap and
 * replaced with updateCookieMap, which pulls the Set-Cookie values out of a header string made of
 * key=value pairs joined by "&&".
 */
package com.zalvonex.zuoz.inprocess.zrest;

import java.util.HashMap;

public class CookieContainer {
	/**
	 * Static, so all instances share one store; keys are whatever callers pass, and the REST
	 * operations use host or host:port.
	 */
	public static HashMap<String, String> cookie_map = new HashMap<String, String>();
	
	/**
	 * This method parses the string which contains the response header and returns the cookie alone
	 * @return cookie value
	 * @throws Exception 
	 */
	private String getCookieValueFromResponseHeader(String header_cv) throws Exception {
		try {
			boolean set_cookie_flag =false;
			
			String[] headers = header_cv.split("&&");
			String sb="";
			for (int i = 0; i < headers.length; i++) {
				// Only the text before the first '=' is compared, ignoring case, and the value
				// keeps everything after that first '='; e.g. "Set-Cookie=a=1&&X=2" collects
				// "a=1&&", which is then trimmed to "a=1".
				if (headers[i].split("=")[0].equalsIgnoreCase("Set-Cookie")) {
				sb = sb + headers[i].substring(headers[i].indexOf("=") + 1, headers[i].length()) + "&&";
				set_cookie_flag =true;
			}
			}
			if (!set_cookie_flag) {
				throw new Exception("Set-Cookie not found in Header :" + header_cv);
			}
			String ss = sb.substring(0, sb.length() - 2);
			return ss;
		} 
		catch (Exception e) {
			// Every failure, including the not-found case above, is rethrown with this message
			// only.
			throw new Exception("Cannot parse cookie values from header ="+header_cv);
		}
	}
	/**
	 * this method returns the cookie for corresponding url
	 * @param url
	 * @return returns the cookie
	 * @throws Exception
	 */
	public String getCookieFromMap(String url) throws Exception {
		try {
			String cookie_value="";
			// An unknown url yields an empty string, not null.
			if (cookie_map.containsKey(url)) {
				cookie_value= cookie_map.get(url);
			}
			return cookie_value;
		} 
		catch(Exception e) {
			throw new Exception("Cannot retrieve cookies for url ="+url);
		}
	}

	/**
	 * updates the map with the cookie found in the response header
	 * @param url
	 * @param header_cv
	 * @throws Exception
	 */
	public void updateCookieMap(String url,String header_cv) throws Exception {
		try {
			cookie_map.put(url, getCookieValueFromResponseHeader(header_cv));
		}
		catch(Exception e) {
			throw new Exception("Cannot update cookie for url ="+url+ " with response header ="+header_cv);
		}
	}
}
