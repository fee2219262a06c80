/*
 * Sends an HTTP request and returns an HttpResponse holding either the body bytes or an error
 * text. sendASyncRequest stores the request and starts this thread, whose run sends it and then
 * hands the result to the delegate; sendSyncRequest does the same work on the caller's thread.
 * Above Froyo, sendHttpSyncRequest builds the URL and opens an HttpURLConnection. For POST it
 * encodes a form, JSON or multipart body and writes it, then reads a 200 reply byte by byte while
 * reporting progress and checking the cancel flag.
 */
package com.dorsabex.httpmanager;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class HttpConnection extends Thread
{
    private static final String HEADER_CONTENTLENGTH = "Content-Length";
	private static final String HEADER_CONTENTTYPE = "Content-Type";
    private static final String HEADER_USERAGENT = "User-Agent";
    
    /**
     * Minimum number of bytes, 30 KB, that must build up before a progress callback fires.
     */
    private static final int INFORM_CAP = 30 * 1024;
    /**
     * Starting size of the response buffer; ByteArrayOutputStream grows past it as needed.
     */
    private static final int RESPONSE_INITIAL_CAPACITY = 50 * 1024;
    /**
     * Fixed size of the multipart body buffer, 2000 KB. A larger body makes ByteBuffer.put throw,
     * and the caller records that as a sendMultiPart error.
     */
    private static final int MULTIPART_INITIAL_CAPACITY = 2000 * 1024;
    
    public static final String GET = "GET";
    public static final String POST = "POST";
    
    /**
     * Set true by run only after the response exists and before the delegate is told; synchronous
     * sends leave it unchanged.
     */
    private boolean isFinished;

    /**
     * Receives completion and progress callbacks; when null, none are made.
     */
    HttpConnectionInterface delegate;
    
	/**
	 * Volatile because cancel is called from a thread other than the one reading; the read loop
	 * checks it after each byte.
	 */
	volatile boolean cancelConnection = false;
	/**
	 * Set by sendASyncRequest for run to send; synchronous sends leave it as it was.
	 */
	HttpRequest request = null;
	
	public boolean isFinished() {
		return isFinished;
	}



	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}



	public HttpRequest getRequest() {
		return request;
	}



	public HttpConnection()
    {
        delegate = null;
        setFinished(false);
        
    }
    
    public HttpConnection(HttpConnectionInterface del)
    {
        delegate = del;
        setFinished(false);
    }
    
    /**
     * Installs one process-wide CookieManager as the default handler when the class loads, so
     * HttpURLConnection keeps and resends cookies across connections. Froyo and older skip this.
     */
    static
    {
    	if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
    	{
    		CookieManager cookieManager = new CookieManager();
        	CookieHandler.setDefault(cookieManager);
    	}
    }
    

    /**
     * Works once per instance, since a Thread cannot be started twice. The result arrives through
     * delegate.HttpConnectionCompleted on the new thread.
     */
    public void sendASyncRequest(HttpRequest req)
    {
    	request = req;
        start(); 
    }
    
    /**
     * Blocks the caller until done. Unlike run it neither sets finished nor calls the completion
     * callback, though progress callbacks still fire on the HttpURLConnection path.
     */
    public HttpResponse sendSyncRequest(HttpRequest req)
    {
    	HttpResponse resp;
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
        {
            resp = sendHttpSyncRequest(req);
        }
        else
        {
            HttpApacheConnection conn = new HttpApacheConnection();
            resp = conn.sendHttpRequest(req);
        }
        return resp;
    }
    
	/**
	 * A null request returns a fresh response whose error is still the initial text. Each failure
	 * is written as the error, and later steps are skipped only when they need the missing URL or
	 * connection.
	 */
	public HttpResponse sendHttpSyncRequest(HttpRequest req)
	{
		HttpResponse resp = new HttpResponse();
		if (req!=null)
		{
			URL url = null;
			try {
				url = new URL(req.getRequestUrl());
			} catch (MalformedURLException e1) {
				if (e1!=null && e1.getMessage()!=null)
				{
					resp.setResponseError("createURL::" + e1.getMessage());
					e1.printStackTrace();
				}
			}
			catch (Exception ex)
			{
				if (ex!=null && ex.getMessage()!=null)
				{
					resp.setResponseError("createURL::" + ex.getMessage());
				}
			}
            HttpURLConnection connection = null;
            if (url!=null)
            {
                try {
                    connection = (HttpURLConnection)url.openConnection();
                    // Only the connect timeout comes from the request; no read timeout is set, so
                    // reads use HttpURLConnection's default.
                    connection.setConnectTimeout(req.getRequestTimeOut());
                } catch (IOException e1) {
                    resp.setResponseError("openConnection::" + e1.getMessage());
                    e1.printStackTrace();
                }
                catch (Exception ex)
                {
                    if (ex!=null && ex.getMessage()!=null)
                    {
                    	resp.setResponseError("openConnection::" + ex.getMessage());
                    }
                }
            }
			if (connection!=null)
			{
				// The method is never set explicitly: HttpURLConnection sends POST because output
				// is enabled below. Any other method sends no body.
				if (req.getRequestMethod().equals(POST))
				{
					String requestType = req.getContentType();
					byte[] dataToSend = null;
					Hashtable<String, Object> httpParams = req.getParams();
					
					// The content type picks the encoder. Form and JSON are matched exactly;
					// anything else is sent as multipart, with the boundary appended to the
					// header.
					if (requestType.equals(HttpRequest.FORM_CONTENTTYPE))
					{
						try
						{
							dataToSend = sendFormRequest(httpParams);
						}
						catch (Exception e)
						{
							resp.setResponseError("sendFormRequest::" + e.getMessage());
							Log.d("com.dorsabex.httpmanager", "sendFormRequest::" + e.getMessage());
						}
					}
					else if (requestType.equals(HttpRequest.JSON_CONTENTTYPE))
					{
						// The JSON body comes ready-made from setRequestPostData, and the params
						// are ignored.
						dataToSend = req.getRequestPostData();
					}
					else
					{
						try
						{
							// The boundary in the header and the one written between parts come
							// from the same constant, so they match.
							requestType = requestType + "; boundary=" + GenerateMultiPartBoundry();
							dataToSend = sendMultiPartForm(httpParams);
						}
						catch (Exception e)
						{
							resp.setResponseError("sendMultiPart::" + e.getLocalizedMessage());
							Log.d("com.dorsabex.httpmanager", "sendMultiPart::" + e.getMessage());
						}
					}
					// A null body (empty params, no JSON data or an encoding failure) leaves
					// output off, so the request goes out as a GET.
					if (dataToSend!=null)
					{
						String contentLength = Integer.toString(dataToSend.length);
						
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        // Fixed-length streaming sends the body without buffering it inside the
                        // connection and requires exactly this many bytes to be written.
                        connection.setFixedLengthStreamingMode(dataToSend.length);
						
						connection.setRequestProperty(HEADER_CONTENTLENGTH, contentLength);
						connection.setRequestProperty(HEADER_CONTENTTYPE, requestType);
						connection.setRequestProperty(HEADER_USERAGENT, HttpRequest.REQUEST_USERAGENT);
						
						try
						{
                            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                            writeStream(out, dataToSend);
						}
						catch (Exception e)
						{
							resp.setResponseError(e.getLocalizedMessage());
						}
					}
				}
				
				try
				{
					// Sends the request if it has not gone yet and blocks until the reply status
					// arrives.
					int status = connection.getResponseCode();
                    // Only 200 is read; any other status becomes the error "response code = N"
                    // with no data.
                    if (status == HttpURLConnection.HTTP_OK)
					{
                        resp.setResponseType(connection.getContentType());
                        InputStream inputStream = connection.getInputStream();
						BufferedInputStream bufferedInput = new  BufferedInputStream(inputStream);
						
						// Content-Length, or -1 when the server sends none; it is passed unchanged
						// to the progress callback.
						int total = connection.getContentLength();
						int dowloaded = 0;
						
						long current = System.currentTimeMillis();
						ByteArrayOutputStream baos = new ByteArrayOutputStream(RESPONSE_INITIAL_CAPACITY);
						
						int data = bufferedInput.read();
						while (data!= -1)
						{
							baos.write(data);
							
							dowloaded++;
							
							// report progress to the delegate at most every 120 ms
							if (Math.abs(System.currentTimeMillis() - current)>120)
							{
								// Both a gap of over 120 ms and more than 30 KB since the last
								// report are needed. dowloaded then resets, so each callback
								// carries only the bytes since the previous one, for example 40000
								// then 35000, not a running total.
								if (dowloaded>INFORM_CAP) 
								{
									if (delegate!=null) delegate.HttpConnectionDownloadedBytes(this, dowloaded, total);
									current = System.currentTimeMillis();
									dowloaded = 0;
								}
							}
							
							// Cancel is checked per byte, so it stops a download but not a connect
							// or a read that is blocked.
							if (cancelConnection) break;
							data = bufferedInput.read();
						}
						
						if (!cancelConnection)
						{
							resp.setResponseData(baos.toByteArray());
                            // Clearing the error marks success, and it also discards any error
                            // recorded while building the POST body.
                            resp.setResponseError(null);
						}
						else
						{
							// Bytes already read are dropped on cancel.
							resp.setResponseError("Download Cancelled by Interrupt");
						}
					}
					else
					{
						resp.setResponseError("response code = " + status);
					}
				}
				catch (Exception e)
				{
					resp.setResponseError(e.getLocalizedMessage());
				}
				finally
				{
					// Runs on success and on failure, releasing the connection.
					connection.disconnect();
				}
        	}
		}
		return resp;
	}
	
	/**
	 * Closing the stream after writing ends the fixed-length body; null data writes nothing and
	 * leaves the stream open.
	 */
	private void writeStream(OutputStream out, byte[] datafrom) throws IOException 
	{
		if (datafrom!=null)
		{
			out.write(datafrom);
			out.flush();
			out.close();
		}
	}
	
	/**
	 * Runs on the thread started by sendASyncRequest. The version check repeats the one in
	 * sendSyncRequest, so either branch sends the request the same way.
	 */
	public void run()
    {
		HttpResponse resp;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO )
        {
            resp = sendSyncRequest(request);
        }
        else
        {
            HttpApacheConnection conn = new HttpApacheConnection();
            resp = conn.sendHttpRequest(request);
        }
    	setFinished(true);
        if(delegate!=null) delegate.HttpConnectionCompleted(this, resp);
    }
	
	/**
	 * Joins the params as key=value pairs separated by '&', URL-encoding only the values, so name
	 * "a b" becomes "name=a+b". Values must be Strings or the cast throws. Returns null for empty
	 * params, and pair order follows Hashtable enumeration.
	 */
	private byte[] sendFormRequest(Hashtable<String, Object> httpParams) throws IOException, UnsupportedEncodingException
    {
    	byte[] postData = null;
		int count = 0;
		
		StringBuilder encPostData = new StringBuilder();
		Enumeration<String> keys = httpParams.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			String value = (String)httpParams.get(key);
			
			if (count>0) encPostData.append('&');
			
			encPostData.append(key);
			encPostData.append('=');
			encPostData.append(URLEncoder.encode(value));
			
			count++;
		}
		if (count>0)	postData = encPostData.toString().getBytes("UTF-8");
		
		return postData;
	}
	
	private String GenerateMultiPartBoundry()
	{
		return "------------0xKhTmLbOuNdArY";
	}
	   
	/**
	 * Writes each param as a part between boundary lines. byte[] values become a file part whose
	 * filename is the key; other values are cast to String and sent as plain fields. Headers and
	 * strings use the platform default charset. Returns null for no params, otherwise the bytes up
	 * to the buffer position after the closing boundary.
	 */
	private byte[] sendMultiPartForm(Hashtable<String, Object> httpParams) throws IOException, UnsupportedEncodingException
    {
		byte[] postData = null;
		int count = 0;
		
		String boundary = GenerateMultiPartBoundry();
		ByteBuffer bBuff = ByteBuffer.allocate(MULTIPART_INITIAL_CAPACITY);
		
		Enumeration<String> keys = httpParams.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			Object data = httpParams.get(key);
			
			bBuff.put(("--" + boundary + "\r\n").getBytes());
			
			if (data.getClass().isArray())
			{
				bBuff.put(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + key + "\"\r\n").getBytes());
				bBuff.put("Content-Type: application/octet-stream\r\n\r\n".getBytes());
				
				byte[] buf = (byte[])httpParams.get(key);
				bBuff.put(buf);
			}
			else
			{
				String value = (String)httpParams.get(key);
				bBuff.put(("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n").getBytes());
				bBuff.put(value.getBytes());
			}
			bBuff.put("\r\n".getBytes());
			count++;
		}
		
		if (count>0)
		{
			String endBoundary = "--" + boundary + "--\r\n";
			bBuff.put(endBoundary.getBytes());
			postData = Arrays.copyOf(bBuff.array(), bBuff.position());
		}
		
		return postData;
	}

    /**
     * Only sets the flag; the read loop sees it at its next byte.
     */
    public void cancel()
    {
    	cancelConnection = true;
    }
}
