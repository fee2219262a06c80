/*
 * Carries the result of one request: body bytes, the server's content type and an error text.
 * HttpConnection sets the error to null on success.
 */
package com.dorsabex.httpmanager;

public class HttpResponse {

	byte[] responseData = null;
	/**
	 * Stays at this text when no request was given.
	 */
	String responseError = "No Request Made";
	String responseType = "";
	
	public String getResponseError() {
		return responseError;
	}

	public void setResponseError(String responseError) {
		this.responseError = responseError;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String type) {
		this.responseType = type;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	/**
	 * True whenever no body was stored, as after an error or a cancel in HttpConnection.
	 */
	public boolean isNull()
	{
		return (responseData==null);
	}
	
	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

}
