/*
 * Carries a failed call's error code, message and operation type in fields set after construction.
 * It does not override getMessage, so callers read getErrorMessage.
 */
package com.dalbelia.prontotour.webservice;

/**
 * A service call that failed: the error code, the message to show and the operation type.
 */
public class JSONWebServiceException extends Exception {
	private static final long serialVersionUID = 1L;
	String errorCode;
	String errorMessage;
	int operationType;
	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
	public void setOperationType(int operationType) { this.operationType = operationType; }
}
