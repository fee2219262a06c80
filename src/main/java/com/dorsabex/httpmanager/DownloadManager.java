package com.dorsabex.httpmanager;

import android.os.Environment;

import com.dorsabex.filesystem.FileManager;
import com.dorsabex.utility.AppUtility;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Queues file downloads and runs them one at a time. Each response is saved under a cache
 * directory and reported to one delegate per URL. Delegates are keyed by URL, so the same URL
 * cannot be awaited twice at once.
 */
public class DownloadManager implements HttpConnectionInterface 
{

	private Hashtable<String, DownloadManagerInterface> delegates; 
	/**
	 * Only one request is sent at a time, and the queue head is taken to be the one in flight.
	 */
	private static final int simultaneousDownloadLimit = 1;
	private LinkedList<DownloadItem> requestQueue = new LinkedList<DownloadItem>();
	private int downloadInProgress = 0;
	/**
	 * Set by cancel and cleared when a new download is asked for. While set, progress callbacks
	 * cancel their connections.
	 */
	private boolean cancelDownload = false;
	
	/**
	 * Read-only media counts as available here; isExternalStorageWriteable is the stricter check.
	 */
	public static boolean isExternalStorageAvaliable()
	{	  
	  boolean mExternalStorageAvailable = false;
	  String state = Environment.getExternalStorageState();

	  if (Environment.MEDIA_MOUNTED.equals(state))
	  {
	    // We can read and write the media
	    mExternalStorageAvailable = true;
	  } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	  {
	    // We can only read the media
	    mExternalStorageAvailable = true;
	  } else
	  {
	    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	    mExternalStorageAvailable = false;
	  }  
	  
	  return mExternalStorageAvailable;
	}

	public static boolean isExternalStorageWriteable()
	{
	  boolean mExternalStorageWriteable = false;
	  String state = Environment.getExternalStorageState();

	  if (Environment.MEDIA_MOUNTED.equals(state))
	  {
	    // We can read and write the media
	    mExternalStorageWriteable = true;
	  } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	  {
	    // We can only read the media
	    mExternalStorageWriteable = false;
	  } else
	  {
	    // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	    mExternalStorageWriteable = false;
	  }
	  
	  return mExternalStorageWriteable;
	}
    
    /**
     * Prefers the external cache when it is writable, otherwise the internal cache.
     */
    public static String getDownloadDirPath() 
    {
    	String path;
    	if (isExternalStorageWriteable())
    	{
    	   File f = AppUtility.getAppContext().getExternalCacheDir();
    	   path = f.getAbsolutePath(); 	
    	}
    	else
    	{
    	   File f = AppUtility.getAppContext().getCacheDir(); 
    	   path = f.getAbsolutePath();
    	}
       
        return path;
    }
    
    private String getDownloadPath(String downloadUrl)
    {
    	String path = null;
    	if ((downloadUrl != null) && (downloadUrl.length()>0))
    	{
    		int index = downloadUrl.lastIndexOf('/');
    		if ((index != -1) && (index != (downloadUrl.length() - 1)))
    		{
    			String appName = downloadUrl.substring(index + 1);
    			if (appName.length() > 0)
    			  path = appName; 
    		}
    	}
    	return path;
    }
    
    /**
     * Returns false when a delegate is already registered for this URL. The item then leaves the
     * queue again, so it is not fetched a second time without a delegate.
     */
    public boolean downloadFile(DownloadManagerInterface delegate, String downloadUrl) 
    {
       boolean success = true;
       	   
       HttpRequest request = new HttpRequest();
       request.setRequestType(HttpRequest.ASYNC_REQUEST);
       request.setRequestMethod("GET");
       request.setRequestUrl(downloadUrl);
       
       cancelDownload = false;
       DownloadItem downloadItem = new DownloadItem();
       downloadItem.setDownloadUrl(downloadUrl);
       downloadItem.setDownloadPath(getDownloadPath(downloadUrl));
       downloadItem.setRequest(request);
        
       requestQueue.add(downloadItem);

       if (delegates == null)
    	  delegates = new Hashtable<String, DownloadManagerInterface>(5);
       
       if (!delegates.containsKey(downloadUrl))
       {
    	   delegates.put(downloadUrl, delegate);
    	   sendDownloadRequest();
       }    	      
       else    
       {
    	   synchronized(requestQueue)
    	   {
    		   requestQueue.remove(downloadItem);
    	   }
    	   success = false;
       }

       return success;
    }
    
    /**
     * Starts the head item if fewer downloads than the limit are running. An empty queue instead
     * notifies and drops every delegate.
     */
    private void sendDownloadRequest()
    {
		synchronized(requestQueue)
        {
    	   DownloadItem downloadItem = null;
    	   try
    	   {
    	      if(requestQueue.size() == 0)
    	      {
    		     informDelegatesListEmpty();
    	      }
              else
              {
            	 // The item is not removed here; HttpConnectionCompleted matches the response
            	 // against this head.
            	 downloadItem = requestQueue.getFirst();    	  
              }
    	   }
    	   catch (Exception e) 
    	   {
		   }
		
    	   if(downloadItem != null)
    	   {
    	      if (downloadInProgress < simultaneousDownloadLimit)
    	      {
    	         HttpRequest request = downloadItem.getRequest();
    	         if (request != null)
    	         {
		            informDelegateDownloadStarted(downloadItem);
		            HttpConnection conn = new HttpConnection(this);
		            conn.sendASyncRequest(request);
		            downloadInProgress++;
    	         }
    	      }
    	   }
        }// synchronized 
    }
    
    public boolean isQueueEmpty()
    {
    	return requestQueue.size() == 0;
    }   

    /**
     * Tells every delegate the queue is empty, then forgets them all.
     */
    private void informDelegatesListEmpty()
    {
    	if (delegates != null)
 	    {
 		  Enumeration<String> keys = delegates.keys();
 		  while (keys.hasMoreElements())
          {
 		     String k = keys.nextElement();
 		     DownloadManagerInterface del = delegates.get(k);
       	     del.downloadManagerDownloadQueueEmpty();
          }
          delegates.clear();      
 	    }
    }
    
    public void informDelegateDownloadStarted(DownloadItem downloadItem)
    {
    	String dUrl = downloadItem.getDownloadUrl();
        DownloadManagerInterface del = delegates.get(dUrl); 
        if (del != null)
        {
           del.downloadManagerDownloadStarted(dUrl);
        }
    }
    
    public void informDelegateDownloadCompleted(DownloadItem downloadItem)
    {
    	String dUrl = downloadItem.getDownloadUrl();
        DownloadManagerInterface del = delegates.get(dUrl); 
        if (del != null)
        {
           del.downloadManagerDownloadCompleted(dUrl, getDownloadDirPath() + "/" + downloadItem.getDownloadPath());
        }
        // The finished head item leaves the queue. Its delegate stays until the queue is empty,
        // which then frees the URL so it can be downloaded again.
        synchronized(requestQueue)
        {
           requestQueue.removeFirst();
           if (downloadInProgress > 0)
        	   downloadInProgress--;
        }
    }
    
    public void informDelegateDownloadProgress(String dUrl, int totalbytes, int progress)
    {
        DownloadManagerInterface del = delegates.get(dUrl); 
        if (del != null)
        {
           del.downloadManagerBytesReceived(dUrl, totalbytes, progress);
        }
    }
    
    /**
     * A null URL means the queue itself failed, so every delegate gets the error and the queue is
     * reset. Otherwise the head item is dropped, the in-progress count released, and only that
     * URL's delegate is told.
     */
    private void informDelegatesErrorOccured(String downloadUrl, String errCode, String desc)
    {
    	if (downloadUrl == null)
    	   resetDelegates(errCode, desc);
    	else
    	{
	       synchronized(requestQueue)
	       {
	          try
	          {
	             // The failing download is taken to be the head item.
	             requestQueue.removeFirst();
	             if (downloadInProgress > 0)
	            	 downloadInProgress--;
	             
	             DownloadManagerInterface del = delegates.get(downloadUrl);
	             del.downloadManagerErrorOccured(downloadUrl, errCode, desc);
	             delegates.remove(downloadUrl);       		             
	          }
	          catch (Exception e) 
	          {
	        	 // Any failure here, including no delegate for the URL, turns into a reset of all
	        	 // delegates.
	        	 resetDelegates("DownloadManagerError", "Request Queue is not accessible");	        	 
			  }
	       }
    	}
    }
    
    /**
     * Reports the error to every delegate, then empties the queue and zeroes the in-progress count
     * so new downloads can start.
     */
    private void resetDelegates(String errCode, String desc)
    {
	     if (delegates != null)
	 	 {
	 		 Enumeration<String> keys = delegates.keys();
	 		 while (keys.hasMoreElements())
	         {
	 		    String k = keys.nextElement();
	 		    DownloadManagerInterface del = delegates.get(k);
	       	    del.downloadManagerErrorOccured(k, errCode, desc);
	         }
	         delegates.clear();      
	     }
 	     // Emptied in place, so every thread keeps locking the same queue.
 	     requestQueue.clear();
  	     downloadInProgress = 0;	
    }

	/**
	 * Runs when a request finishes. A response whose URL differs from the head item is not
	 * handled, but the next request is still tried.
	 */
	@Override
	public void HttpConnectionCompleted(HttpConnection httpConn, HttpResponse resp) 
	{
		String downloadUrl = httpConn.getRequest().getRequestUrl();
		DownloadItem downloadItem = null;
		synchronized(requestQueue)
		{		
		   try
		   {
		      downloadItem = requestQueue.getFirst();
		   }
		   catch (Exception e)
		   {
			  informDelegatesErrorOccured(null, "DownloadManagerError", "Request Queue is not accessible");
		   }
		}//synchronized
		
		if (downloadItem != null)
		{
			if (downloadItem.getDownloadUrl().equals(downloadUrl))
			{
			   String errStatus = resp.getResponseError();
			   if (errStatus == null)
			   {
				   String downloadPath = getDownloadDirPath();
				   String downloadName = downloadItem.getDownloadPath();
				   boolean saveOk = false;
				   // A null body is reported as an error. saveOk then stays false, and the check
				   // on the body below keeps that error from being sent twice.
				   // A URL that ends with a slash has no file name, so nothing can be saved.
				   if (resp.getResponseData() != null)
				      saveOk = downloadName != null && FileManager.overwriteFile(downloadPath, downloadName, resp.getResponseData());
				   else
					  informDelegatesErrorOccured(downloadUrl, "MemoryError", "Download buffer is empty");
				   
				   if (saveOk)
					   informDelegateDownloadCompleted(downloadItem); 
				   else if (resp.getResponseData() != null)
					   informDelegatesErrorOccured(downloadUrl, "FileSystemError", "DownloadManager cannot save file to storage");					   
			   }
			   else
				   informDelegatesErrorOccured(downloadUrl, "HttpConnectionError", errStatus);
			}

	    	// Tries to start the next queued item, or reports an empty queue.
	    	sendDownloadRequest();
		}
	}

	@Override
	public void HttpConnectionDownloadedBytes(HttpConnection httpConn, int downloaded, int total) 
	{
		String downloadUrl = httpConn.getRequest().getRequestUrl();
		// After cancel, every progress callback aborts its connection instead of reporting.
		if (cancelDownload)
		{
			 httpConn.cancel();    	    			
		}
		else
			informDelegateDownloadProgress(downloadUrl, total, downloaded);
	}
		
	/**
	 * Delegates are errored out and the queue emptied first. In-flight transfers stop at their
	 * next progress callback once the flag is set.
	 */
	public void cancel()
	{
		resetDelegates("InterruptCancelError", "Download cancelled by system interrupt");
		cancelDownload = true;
	}

}
