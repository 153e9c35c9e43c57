/*
 * Each value is URL-encoded as UTF-8 before it is joined, so JSON braces and quotes survive in the
 * query string.
 */
package com.belbedor.utils;

import com.belbedor.context.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the server's GET request URLs.
 */
public class BelbedorTools {

	/** addr?serviceName=S&method=M&parameters=<url-encoded JSON>&token=T */
	public static String appendUrlWithToken(String addr, String serviceName, String method,
			String paramJson, String token) {
		return addr + "?" + AppContext.SERVICENAME + "=" + encode(serviceName)
				+ "&" + AppContext.METHOD + "=" + encode(method)
				+ "&" + AppContext.PARAMETERS + "=" + encode(paramJson)
				+ "&" + AppContext.TOKEN + "=" + encode(token);
	}

	private static String encode(String value) {
		// A null value becomes an empty value, but its key is still written.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
