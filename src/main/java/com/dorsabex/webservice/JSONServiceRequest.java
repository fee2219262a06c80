/*
 * Describes one service call: its URL, its HTTP method (POST by default), its sync or async type
 * (async by default) and optional parameters, which JSONService serializes as the JSON body.
 */
package com.dorsabex.webservice;

import java.util.Hashtable;

public class JSONServiceRequest 
{
	public static final int ASYNC_REQUEST_TYPE = 1;
	public static final int SYNC_REQUEST_TYPE = 2;
	
	int requestType;
	String requestURL;
	String requestMethod;
	Hashtable<String, Object> requestParams;
	String requestOperation;
	
	public int getRequestType()	{ return requestType; 	}
	public void setRequestType(int requestType)	{ this.requestType = requestType; 	}
	public String getRequestURL()	{ return requestURL; 	}
	public void setRequestURL(String requestURL) { this.requestURL = requestURL; 	}
	public String getRequestMethod() { return requestMethod;	}
	public void setRequestMethod(String requestMethod) { this.requestMethod = requestMethod;	}
	public String getRequestOperation(){ return requestOperation; }
	public void setRequestOperation(String requestOperation)	{ this.requestOperation = requestOperation; }
	   
    public JSONServiceRequest() 
    {
    	requestType = ASYNC_REQUEST_TYPE;
    	requestParams = null;
    	requestOperation = null;
	    requestMethod = "POST";
    }   
    
    public void addRequestParameter(String key, Object value)
    {
    	// The map is created on the first call even when the key or value is null, so afterwards
    	// getRequestParams returns an empty map and the body becomes {}.
    	if(requestParams  == null) {
    		requestParams = new Hashtable<String, Object>(20);
    	}
    	
    	// Hashtable rejects null keys and values, so such pairs are skipped instead of stored.
    	if(key != null && value != null) {
    		requestParams.put(key, value);
    	}
    }
    
    public Hashtable<String, Object> getRequestParams()	{ return requestParams; 	}
}
