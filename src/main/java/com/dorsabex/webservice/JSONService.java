/*
 * Sends JSON requests through HttpConnection and turns the replies into JSONServiceResponse
 * objects. callService blocks and returns the response. callServiceASync returns at once and hands
 * the response to the listener's JSONServiceCallCompleted, either from HttpConnectionCompleted or
 * directly when setup throws. Request parameters are serialized by JSONHandler into a UTF-8 body.
 * Reply bytes are decoded as UTF-8 and parsed by JSONHandler.stringToObject. The timeout is stored
 * in milliseconds but set and read in seconds.
 */
package com.dorsabex.webservice;

import com.dorsabex.httpmanager.HttpConnection;
import com.dorsabex.httpmanager.HttpConnectionInterface;
import com.dorsabex.httpmanager.HttpRequest;
import com.dorsabex.httpmanager.HttpResponse;
import com.dorsabex.json.JSONHandler;
import com.dorsabex.json.JSONResult;

import java.util.Hashtable;

public class JSONService implements HttpConnectionInterface
{
	/**
	 * Receives every async outcome, including setup failures, so it must be non-null before
	 * callServiceASync is used.
	 */
	JSONServiceInterface delegate;
	/**
	 * The latest request. An async response is built against the request of its own connection,
	 * kept in asyncRequests until it completes, so overlapping calls on one instance stay apart.
	 */
	JSONServiceRequest jsonServiceRequest;
	/**
	 * An entry is added just before each async send and removed in HttpConnectionCompleted, which
	 * pairs each reply with its own request.
	 */
	Hashtable<HttpConnection, JSONServiceRequest> asyncRequests = new Hashtable<HttpConnection, JSONServiceRequest>();
	int callTimeOut;
	
	public int getCallTimeOut() { return callTimeOut / 1000; }
	/**
	 * For example, setCallTimeOut(15) stores 15000, and getCallTimeOut() divides it back to 15.
	 */
	public void setCallTimeOut(int callTimeOut)	{ this.callTimeOut = callTimeOut * 1000; }
	
	public JSONService(JSONServiceInterface listener)
	{
		delegate = listener;
		jsonServiceRequest = null;
		callTimeOut = 30 * 1000;
	}
	
	private HttpConnection createHttpConnection()
	{
		HttpConnection conn = new HttpConnection(this);
		return conn;
	}
	
	/**
	 * Returns null when jRequest is null or when building the body throws. A request type other
	 * than the two constants leaves HttpRequest's own default in place.
	 */
	private HttpRequest jsonRequestToHttpRequest(JSONServiceRequest jRequest)
	{
		HttpRequest httpRequest = null;
		
		if(jRequest != null)
		{
			httpRequest = new HttpRequest();
			httpRequest.setRequestMethod(jRequest.getRequestMethod());
			httpRequest.setRequestUrl(jRequest.getRequestURL());
			httpRequest.setContentType("application/json");
			httpRequest.setRequestTimeOut(callTimeOut);
			
			if(jRequest.getRequestType() == JSONServiceRequest.ASYNC_REQUEST_TYPE) {
				httpRequest.setRequestType(HttpRequest.ASYNC_REQUEST);
			}
			else if (jRequest.getRequestType() == JSONServiceRequest.SYNC_REQUEST_TYPE) {
				httpRequest.setRequestType(HttpRequest.SYNC_REQUEST);
			}
			
			Hashtable<String, Object> params = jRequest.getRequestParams();
			if(params != null)
			{
				try
				{
					JSONResult result = JSONHandler.objectsToJsonString(params);
					// When Gson failed, getStringResult() is null, so getBytes throws and the
					// catch below drops the whole request.
					if(result != null)
					{
						httpRequest.setRequestPostData(result.getStringResult().getBytes("UTF-8"));
					}	
				}
				catch (Exception ex)
				{
					httpRequest = null;
				}
			}
		}		
		
		return httpRequest;
	}
	
	/**
	 * Yields one of three outcomes. A non-null responseError gives ResponseHTTPConnectionError
	 * with a fixed user-facing message. Unparseable text gives JsonFormatError with the parser's
	 * message. Otherwise the response is marked successful and carries the parsed result.
	 */
	private JSONServiceResponse httpResponseToJsonResponse(HttpResponse httpResponse, JSONServiceRequest request)
	{
		JSONServiceResponse jsonResponse = new JSONServiceResponse(request);
		
		String errStatus = httpResponse.getResponseError();
		if(errStatus == null)
		{
			String jsonString;
			try
			{
				jsonString = new String(httpResponse.getResponseData(), "UTF-8");
				JSONResult jsonResult = JSONHandler.stringToObject(jsonString);
				if(jsonResult.getErrorCode() != null)
				{
					jsonResponse.setErrorCode("JsonFormatError");
					jsonResponse.setErrorDescription(jsonResult.getErrorCode());
				}
				else 
				{
					jsonResponse.setResponseResult(jsonResult);
					jsonResponse.setSuccessful(true);
				}
			}
			catch (Exception e) {
				// Also reached when the response data is null, since decoding a null byte array
				// throws.
				jsonResponse.setErrorCode("ResponseEncodingError");
				if(e != null) {
					jsonResponse.setErrorDescription(e.getMessage());		
				}
			}
		}
		else 
		{
			jsonResponse.setErrorCode("ResponseHTTPConnectionError");
			jsonResponse.setErrorDescription("Bağlantı hatası! Lütfen telefonunuzun internet bağlantısını kontrol edin.");
		}
		
		return jsonResponse;
	}
	
	/**
	 * The request's own type is sent as it is, and its default is async. A failure while building
	 * or sending is reported to the delegate on the calling thread with code "5000".
	 */
	public void callServiceASync(JSONServiceRequest request)
	{
		if(request != null)
		{
			try
			{
				jsonServiceRequest = request;
				HttpRequest httpRequest = jsonRequestToHttpRequest(request);
				HttpConnection httpConnection = createHttpConnection();
				// Registered before sending, so the completion callback can find the request even
				// if it fires at once.
				asyncRequests.put(httpConnection, request);
				httpConnection.sendASyncRequest(httpRequest);
			}
			catch (Exception ex)
			{
				JSONServiceResponse response = new JSONServiceResponse(request);
				response.setErrorCode("5000");
				if(ex != null && ex.getMessage() != null)
				{
					response.setErrorDescription(ex.getMessage());
				}
				else 
				{
					response.setErrorDescription("Bağlantı hatası! Lütfen telefonunuzun internet bağlantısını kontrol edin.");
				}
				delegate.JSONServiceCallCompleted(this, response);
			}
		}	
	}
	
	/**
	 * Overwrites the caller's request type with sync. Returns null when request is null or the
	 * connection returns no response.
	 */
	public JSONServiceResponse callService(JSONServiceRequest request)
	{	
		JSONServiceResponse response = null;
		
		if(request != null)
		{
			try
			{
				request.requestType = JSONServiceRequest.SYNC_REQUEST_TYPE;
				jsonServiceRequest = request;
				HttpRequest httpRequest = jsonRequestToHttpRequest(request);
				HttpConnection httpConnection = createHttpConnection();
				
				HttpResponse httpResponse = httpConnection.sendSyncRequest(httpRequest);
				
				if(httpResponse != null)
				{
					response = httpResponseToJsonResponse(httpResponse, request);
				}
			}
			catch (Exception ex)
			{
				response = new JSONServiceResponse(request);
				response.setErrorCode("5000");
				if(ex != null && ex.getMessage() != null)
				{
					response.setErrorDescription(ex.getMessage());
				}
				else 
				{
					response.setErrorDescription("Bağlantı hatası! Lütfen telefonunuzun internet bağlantısını kontrol edin.");
				}
			}
		}	
		
		return response;
	}

	@Override
	public void HttpConnectionDownloadedBytes(HttpConnection httpConn,
			int downloaded, int total) {}

	@Override
	public void HttpConnectionCompleted(HttpConnection httpConn, HttpResponse resp)
	{
		// remove both looks up the request and drops the entry. An unknown connection yields null,
		// which is passed on to the response constructor.
		JSONServiceResponse response = httpResponseToJsonResponse(resp, asyncRequests.remove(httpConn));
		delegate.JSONServiceCallCompleted(this, response);
	}
}
