/*
 * Pairs a JSONServiceRequest with its outcome. The constructor starts the response as failed with
 * no result or error, and the setters then fill in either the parsed JSONResult or the error code
 * and description.
 */
package com.dorsabex.webservice;

import com.dorsabex.json.JSONResult;

/**
 * The outcome of one JSONService call: the request it answers, whether it succeeded, the parsed
 * result, or an error code and description.
 */
public class JSONServiceResponse 
{
	JSONServiceRequest request;
	boolean successful;
	JSONResult responseResult;
	String errorCode;
	String errorDescription;
	public void setSuccessful(boolean successful) { this.successful = successful; }
	public JSONResult getResponseResult() { return responseResult; }
	public void setResponseResult(JSONResult responseResult) { this.responseResult = responseResult; }
	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }
	
	public JSONServiceResponse(JSONServiceRequest request)
	{
		this.request = request;
		// These repeat Java's own field defaults, so a response counts as failed until
		// setSuccessful(true) is called.
		successful = false;
		responseResult = null;
		errorCode = null;
		errorDescription = null;
	}
}
