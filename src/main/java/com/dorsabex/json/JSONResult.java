/*
 * Carries the outcome of one JSONHandler call: the handler fills either the string or the object
 * result on success, or the error code on failure.
 */
package com.dorsabex.json;

import org.json.JSONObject;

public class JSONResult
{
	String stringResult;
	JSONObject objectResult;
	/**
	 * Holds the exception message text rather than a code, so it can be null even after a failure
	 * whose exception had no message.
	 */
	String errorCode;
	public String getStringResult() { return stringResult; }
	public void setStringResult(String stringResult) { this.stringResult = stringResult; }
	public JSONObject getObjectResult() { return objectResult; }
	public void setObjectResult(JSONObject objectResult) {	this.objectResult = objectResult; }
	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public JSONResult()
	{
		stringResult = null;
		objectResult = null;
		errorCode = null;
	}
}
