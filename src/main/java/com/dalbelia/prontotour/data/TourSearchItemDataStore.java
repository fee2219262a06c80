/*
 * Keeps a short list of recent tour search results and stores it as JSON in tours.json, in the
 * app's private files directory. Build it with a Context and call openDataStore once to load
 * earlier entries. Each saveTourItem call then appends an entry and rewrites the file with the
 * full list. Loading parses the file and fills each element through TourCompletionResult.toObject.
 * Saving turns every item into a dictionary and wraps the list under dataObjects. Errors are
 * logged or skipped, and the in-memory list is kept.
 */
package com.dalbelia.prontotour.data;

import android.content.Context;
import android.util.Log;

import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dorsabex.filesystem.FileManager;
import com.dorsabex.json.JSONHandler;
import com.dorsabex.json.JSONResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourSearchItemDataStore {
	/**
	 * File name, relative to context.getFilesDir(), that both readConfigFile and
	 * saveConfigObjectToFile use.
	 */
	private final static String TOUR_FILE = "tours.json";
	/**
	 * Most entries saveTourItem keeps before it drops the oldest.
	 */
	private final static int topX  = 10;
	/**
	 * Entries in insertion order, oldest first, so index 0 is removed when the cap is reached.
	 */
	ArrayList<TourCompletionResult> tourList;
	/**
	 * Needed only to find getFilesDir() for reading and writing the file.
	 */
	Context context;
		
	public ArrayList<TourCompletionResult> getTourList() {
		return tourList;
	}

	public TourSearchItemDataStore(Context context)
	{
		this.context = context;
		tourList = new ArrayList<TourCompletionResult>();
	}
	
	/**
	 * Adds the stored entries to tourList without clearing it, so calling this twice loads them
	 * twice. A missing or unparsable file, or one with no ServiceResult object, leaves the list
	 * unchanged.
	 */
	public void openDataStore()
	{
		String contentData = readConfigFile();
		if (contentData != null)
		{
			JSONResult result = JSONHandler.stringToObject(contentData);
			if (result.getErrorCode() == null && result.getObjectResult() != null)
			{
				JSONObject jsonObject = result.getObjectResult().optJSONObject("ServiceResult");
				if (jsonObject == null)
				{
					return;
				}
				else
				{
					JSONArray classJsonArray = jsonObject.optJSONArray("dataObjects");
					if (classJsonArray != null)
					{
						int count = classJsonArray.length();
						for ( int i = 0; i < count; i++)
						{
							TourCompletionResult aItem = new TourCompletionResult();
							try
							{
								// If toObject throws JSONException, this element is skipped and
								// the loop goes on.
								aItem.toObject((JSONObject)classJsonArray.get(i));
							}
							catch (JSONException jex)
							{
								aItem = null;
							}
							if (aItem != null) tourList.add(aItem);
						}
					}
				}
			}
		}
	}
	
	/**
	 * A repeat changes neither the list nor the file. Otherwise the item goes to the end and the
	 * whole list is written again. For example, a list of ten entries T1..T10 plus a new T11
	 * becomes T2..T11, and all ten are written.
	 */
	public void saveTourItem(TourCompletionResult item)
	{
		if (!itemExists(item))
		{
			if (tourList.size() > 0)
			{
				// At 10 entries the oldest, at index 0, is removed before appending, so the list
				// never exceeds topX.
				if (tourList.size() == topX)
				{
					tourList.remove(0);				
				}
			}
			tourList.add(item);
			
			int count = tourList.size();
			ArrayList<Hashtable<String,Object>> array = new ArrayList<Hashtable<String,Object>>();
					
			for (int i = 0; i < count; i++)
			{
				TourCompletionResult aItem = tourList.get(i);
				array.add(aItem.toDictionary());
			}
			
			fromObjectTofile(array);
		}				
	}
	
	/**
	 * Two results match only when groupID, subGroupID and resultType are all equal.
	 */
	private boolean itemExists(TourCompletionResult item)
	{
		boolean result = false;
		int count = tourList.size();
		for (int i = 0; i < count; i++)
		{
			TourCompletionResult aItem = tourList.get(i);
			if (item.groupID == aItem.groupID && item.subGroupID == aItem.subGroupID && item.resultType == aItem.resultType)
			{
				result = true;
				break;
			}
		}
		return result;
	}		
	
	/**
	 * Wraps the list under the key dataObjects; if JSONHandler reports an error code, nothing is
	 * written.
	 */
	private void fromObjectTofile(Object dataObject)
	{
		Hashtable<String, Object> writeDataObject = new Hashtable<String, Object>();
		writeDataObject.put("dataObjects", dataObject);
		JSONResult result = JSONHandler.objectsToJsonString(writeDataObject);
		if (result.getErrorCode() == null)
		{
			saveConfigObjectToFile(result.getStringResult());
		}
	}
	
	/**
	 * Replaces tours.json with the UTF-8 bytes of the string. Exceptions are only logged, so the
	 * list in memory can differ from the file.
	 */
	private void saveConfigObjectToFile(String contentString)
	{
		try {
			if (contentString != null)
			{
				byte[] jsonContentData = contentString.getBytes("UTF-8");
				if (jsonContentData != null)
				{
					File dbFilePath = context.getFilesDir();
					FileManager.overwriteFile(dbFilePath.getAbsolutePath(), TOUR_FILE, jsonContentData);
				}
			}
		}catch (Exception ex)
		{
			Log.d("com.pronto.data", "saveConfigObjectToFile::" + ex.getMessage());
		}
	}
	
	/**
	 * Read configuration json string from the app's files directory
	 */
	private String readConfigFile()
	{
		String contentString = null;
		try {
			File dbFilePath = context.getFilesDir();
			
			// The result stays null when readFile returns null or throws, and openDataStore treats
			// that as no saved tours.
			byte[] jsonData = FileManager.readFile(dbFilePath.getAbsolutePath(), TOUR_FILE);					
			if (jsonData != null)
			{
				contentString = new String(jsonData, "UTF-8");				
			}
		}
		catch (Exception e)
		{
			Log.d("com.pronto.data", "readConfigFile::" + e.getMessage());
		}
		return contentString;
	}
}
