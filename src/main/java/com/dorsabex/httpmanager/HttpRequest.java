/*
 * Holds the settings of one HTTP request (URL, method, content type, timeout, params and a raw
 * body), with defaults of GET, form encoding and 15 seconds. HttpConnection reads it through the
 * getters; for GET, getRequestUrl folds the params into the query string.
 */
package com.dorsabex.httpmanager;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest {

	public final static int ASYNC_REQUEST = 1;
	public final static int SYNC_REQUEST = 2;

	public static final String FILE_CONTENTTYPE = "multipart/form-data";
	public static final String FORM_CONTENTTYPE = "application/x-www-form-urlencoded";
	public static final String JSON_CONTENTTYPE = "application/json";
	
	public static final String REQUEST_USERAGENT = "Pronto Android Client v.1.00";
	
	/**
	 * Values are Strings or byte[]. Hashtable rejects null keys and values, and a repeated key
	 * replaces the earlier value.
	 */
	Hashtable<String, Object> params = new Hashtable<String, Object>(5);
	String requestUrl = null;
	String requestMethod = "GET";
	String contentType = FORM_CONTENTTYPE;
	
	int requestType = ASYNC_REQUEST;
	/**
	 * In milliseconds; HttpConnection uses it only as the connect timeout.
	 */
	int requestTimeOut = 15000;
	
	/**
	 * Sent as-is, and only when the content type is JSON.
	 */
	byte[] requestPostData = null;
	
	public byte[] getRequestPostData() {
		return requestPostData;
	}

	public void setRequestPostData(byte[] requestPostData) {
		this.requestPostData = requestPostData;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public Hashtable<String, Object> getParams() {
		return params;
	}

	/**
	 * For GET, appends the params as ?key=value and then &key=value, URL-encoding only the values,
	 * so base "/p" with q "a b" gives "/p?q=a+b". Order follows Hashtable enumeration, and a
	 * byte[] value makes the String cast throw. Other methods return the URL unchanged.
	 */
	public String getRequestUrl() {
		String requestUrl;
		if (requestMethod.equals(HttpConnection.GET))
		{
			requestUrl = this.requestUrl;
			int count = 0;
			
			Enumeration<String> keys = params.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				String value = (String)params.get(key);
				
				if (count==0)
				{
					requestUrl += "?" + key + "=" + URLEncoder.encode(value);
				}
				else
				{
					requestUrl += "&" + key + "=" + URLEncoder.encode(value);
				}
				count++;
			}
		}
		else
		{
			requestUrl = this.requestUrl;
		}
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setRequestTimeOut(int i)
	{
		requestTimeOut = i;
	}
	
	/**
	 * Null data is skipped, so a param cannot be set to null; a null key still throws from
	 * Hashtable.
	 */
	public void AddHttpParameter(String paramKey, Object paramData)
	{
		if (paramData!=null) params.put(paramKey, paramData);
	}

	public int getRequestTimeOut() {
		return requestTimeOut;
	}

}
