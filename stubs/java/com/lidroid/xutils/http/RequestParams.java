// Stand-in for xUtils 2 (com.lidroid.xutils), not served: the headers and form fields of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {

	final List<String[]> headers = new ArrayList<String[]>();

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** Replaces every header of that name. */
	public void setHeader(String name, String value) {
		for (Iterator<String[]> it = headers.iterator(); it.hasNext();) {
			if (it.next()[0].equalsIgnoreCase(name)) {
				it.remove();
			}
		}
		addHeader(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The application/x-www-form-urlencoded body (UTF-8), or null when no field was added. */
	public String getEntity() {
		if (bodyParams.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8"));
				if (p[1] != null) {
					sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
