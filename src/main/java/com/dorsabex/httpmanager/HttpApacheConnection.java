/*
 * Sends one blocking HTTP request through Apache HttpClient and turns the result into an
 * HttpResponse. POST sends the request's body, content type and a fixed User-Agent, with a cookie
 * store that all instances share. Any other method is sent as a plain GET without that store.
 * Either way, the body is read into memory and errors are recorded on the response rather than
 * thrown.
 */
package com.dorsabex.httpmanager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpApacheConnection 
{
    
    public static final String GET = "GET";
    public static final String POST = "POST";
    private static final String HEADER_USERAGENT = "User-Agent"; 
    private static final String HEADER_CONTENTTYPE = "Content-Type";

    private static final int RESPONSE_INITIAL_CAPACITY = 50 * 1024;
    
    /**
     * Static, so cookies received on one POST are sent with every later POST from any instance.
     */
    static CookieStore cookieStore = new BasicCookieStore();
    
    public HttpResponse sendHttpRequest(HttpRequest request)
    {
    	HttpResponse resp = new HttpResponse();
        // A new client is made per call and its connection manager is shut down in finally, so
        // connections are never reused across calls.
        HttpClient httpclient = new DefaultHttpClient();

     	try 
     	{
     	    HttpEntity entity;
     	    int status;
     		// Only the exact string "POST" selects this branch; "GET" or any other value falls to
     		// the GET branch.
     		if (request.getRequestMethod().equals(POST))
     		{
     	        HttpPost httppost = new HttpPost(request.getRequestUrl());
     	        ByteArrayEntity postEntity = new ByteArrayEntity(request.getRequestPostData());
     	        httppost.setEntity(postEntity);
     	        httppost.setHeader(HEADER_CONTENTTYPE, request.getContentType());
     	        httppost.setHeader(HEADER_USERAGENT, "Pronto Android Client v.1.00");
		        HttpParams httpParams = new BasicHttpParams();
		        // Only the connection timeout comes from the request; no read timeout is set here.
		        HttpConnectionParams.setConnectionTimeout(httpParams, request.getRequestTimeOut());
 		        httppost.setParams(httpParams);
 		        HttpContext localContext = new BasicHttpContext();
 		        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
                org.apache.http.HttpResponse response = httpclient.execute(httppost, localContext);
                status = response.getStatusLine().getStatusCode();
                entity = response.getEntity();
     		}
     		else
     		{
                HttpGet httpGet = new HttpGet(request.getRequestUrl());
     	        HttpParams httpParams = new BasicHttpParams();
     	        HttpConnectionParams.setConnectionTimeout(httpParams, request.getRequestTimeOut());
     	        httpGet.setParams(httpParams);
                // No context is passed, so the shared cookie store is not used for GET.
                org.apache.http.HttpResponse response = httpclient.execute(httpGet);
                status = response.getStatusLine().getStatusCode();
                entity = response.getEntity();
     		}
     		               
            // When there is no entity, the method skips to the end and returns a response on which
            // it has set neither data nor an error.
            if (entity != null)
            {
               Header h = entity.getContentType();
               if (h!= null)
                 resp.setResponseType(h.getValue());
               
               InputStream inputStream = entity.getContent();
               BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
               // Initial capacity of 50 KiB; larger bodies make the buffer grow as it fills.
               ByteArrayOutputStream baos = new ByteArrayOutputStream(RESPONSE_INITIAL_CAPACITY);
               int data = bufferedInput.read();
               while (data != -1)
            	 {
		            	baos.write(data);
		            	data = bufferedInput.read();
		         }
		         // The body is kept even on a failure status; for example, a 404 page is returned
		         // as data alongside "response code = 404".
		         resp.setResponseData(baos.toByteArray());
		         // As on the other path, only 200 counts as success.
		         resp.setResponseError(status == 200 ? null : "response code = " + status);
		         return resp;
   	        }
        } 
     	catch (Exception e) 
     	{
     		// A thrown exception's message becomes the error and the type is set to "Http Error";
     		// any data already read is discarded.
     		resp.setResponseError(e.getMessage());
     		resp.setResponseType("Http Error"); 
     	} 
     	finally
     	{
     		// This runs even after the return inside try, so the client is shut down on every
     		// path.
     		if (httpclient != null)
     		{
     			if (httpclient.getConnectionManager() != null)
     			    httpclient.getConnectionManager().shutdown();
     		}
     	}

    	return resp;
    }
}
