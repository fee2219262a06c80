/*
 * Callback through which JSONService delivers each asynchronous response.
 */
package com.dorsabex.webservice;

public interface JSONServiceInterface
{
	public void JSONServiceCallCompleted(JSONService jsonService, JSONServiceResponse response);
}
