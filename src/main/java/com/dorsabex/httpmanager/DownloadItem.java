/*
 * Holds the state of one queued download: its URL, the request sent for it, and the local file
 * name. DownloadManager takes that name from the text after the URL's last slash, and it may be
 * null.
 */
package com.dorsabex.httpmanager;

public class DownloadItem 
{
	String downloadUrl = null;
	HttpRequest request = null;
	/**
	 * The fields are package-private, so other classes in this package can reach them without the
	 * getters.
	 */
	String downloadPath = null;
	String errCode = null;
	String errDescription = null;
	
	public String getDownloadUrl()
	{
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	public HttpRequest getRequest()
	{
		return request;
	}
	public void setRequest(HttpRequest request)
	{
		this.request = request;
	}
	public String getDownloadPath()
	{
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath)
	{
		this.downloadPath = downloadPath;
	}
	
	public String getErrCode()
	{
		return errCode;
	}
	public void setErrCode(String errCode)
	{
		this.errCode = errCode;
	}

	public String getErrDescription()
	{
		return errDescription;
	}
	public void setErrDescription(String errDescription)
	{
		this.errDescription = errDescription;
	}
	
	
}
