/*
 * Keeps a short list of recently chosen airports and stores it as JSON in the app's private files
 * directory. Build it with a Context and call openDataStore once to load entries saved earlier.
 * After that, each saveAirportItem call appends a new entry and rewrites the whole file. Loading
 * reads the file, parses it with JSONHandler and fills each element through AirportItem.toObject.
 * Saving turns every item into a dictionary, wraps the list under dataObjects and writes UTF-8
 * bytes. Read and write failures are only logged or skipped, and the in-memory list stays as it
 * was.
 */
package com.dalbelia.prontotour.data;

import android.content.Context;
import android.util.Log;

import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dorsabex.filesystem.FileManager;
import com.dorsabex.json.JSONHandler;
import com.dorsabex.json.JSONResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportDataStore {
	/**
	 * File name, relative to context.getFilesDir(), that both readConfigFile and
	 * saveConfigObjectToFile use.
	 */
	private final static String AIRPORT_FILE = "airports.json";
	/**
	 * Most entries saveAirportItem keeps; when the list reaches this size, the oldest entry is
	 * dropped first.
	 */
	private final static int topX  = 10;
	/**
	 * Entries in insertion order, oldest first, so index 0 is the one removed when the cap is
	 * reached.
	 */
	ArrayList<AirportItem> airportList;
	/**
	 * Needed only to find getFilesDir() for reading and writing the file.
	 */
	Context context;
		
	public ArrayList<AirportItem> getAirportList() {
		return airportList;
	}

	public AirportDataStore(Context context)
	{
		this.context = context;
		airportList = new ArrayList<AirportItem>();
	}
	
	/**
	 * Adds the file's entries to airportList without clearing it, so a second call appends them
	 * again. A missing or unparsable file, or one with no ServiceResult object, leaves the list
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
							AirportItem aItem = new AirportItem();
							try
							{
								// If toObject throws JSONException, only this element is skipped
								// and the loop goes on to the next one.
								aItem.toObject((JSONObject)classJsonArray.get(i));
							}
							catch (JSONException jex)
							{
								aItem = null;
							}
							if (aItem != null) airportList.add(aItem);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Two items match when their cityIndicator values and their codes are both equal;
	 * saveAirportItem uses this to ignore repeats.
	 */
	private boolean itemExists(AirportItem item)
	{
		boolean result = false;
		int count = airportList.size();
		for (int i = 0; i < count; i++)
		{
			AirportItem aItem = airportList.get(i);
			if (item.cityIndicator == aItem.cityIndicator && item.code.equals(aItem.code))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * A repeat leaves both the list order and the file unchanged. Otherwise the item goes to the
	 * end and the full list is written out, so saving a fifth airport writes all five.
	 */
	public void saveAirportItem(AirportItem item)
	{
		if (!itemExists(item))
		{
			if (airportList.size() > 0)
			{
				// At 10 entries the oldest, at index 0, is removed before appending, which keeps the
				// list at most topX long.
				if (airportList.size() == topX)
				{
					airportList.remove(0);				
				}
			}
			airportList.add(item);
			
			int count = airportList.size();
			ArrayList<Hashtable<String,Object>> array = new ArrayList<Hashtable<String,Object>>();
					
			for (int i = 0; i < count; i++)
			{
				AirportItem aItem = airportList.get(i);
				array.add(aItem.toDictionary());
			}
			
			fromObjectTofile(array);
		}				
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
	 * Replaces airports.json with the UTF-8 bytes of the string. Any exception is only logged, so
	 * the in-memory list can then differ from the file.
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
					FileManager.overwriteFile(dbFilePath.getAbsolutePath(), AIRPORT_FILE, jsonContentData);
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
			// that as no saved entries.
			byte[] jsonData = FileManager.readFile(dbFilePath.getAbsolutePath(), AIRPORT_FILE);					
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
