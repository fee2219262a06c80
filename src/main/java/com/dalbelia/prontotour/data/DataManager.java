/*
 * Process-wide holder of configuration and session values, reached through getSharedInstance.
 * Static tables cache airline names and logos by airline code. The instance holds global
 * parameters, ticket class options, passenger types and a default ticket class, and each of these
 * is saved to its own JSON file in the app's files directory. saveConfigData writes the four
 * config files and readConfigData loads them back, both while holding the instance's lock.
 * fromFileToObject picks what to fill by comparing the object passed in to the fields by identity.
 * The customer code is loaded from customer.json only while the cached value is empty.
 */
package com.dalbelia.prontotour.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.data.ticket.PassengerType;
import com.dalbelia.prontotour.data.ticket.TicketClassType;
import com.dorsabex.filesystem.FileManager;
import com.dorsabex.json.JSONHandler;
import com.dorsabex.json.JSONResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	
	/**
	 * Created on the first getSharedInstance call and reused after that.
	 */
	private static DataManager sharedManager = null;
	public static final String APP_VERSION = "1.0";
	
	/**
	 * Each config file holds one JSON object with the data under the key config, as written by
	 * fromObjectTofile.
	 */
	private static final String GLOBAL_CONFIG_FILE = "globalOptions.json";
	private static final String PASSENGER_CONFIG_FILE = "passengerOptions.json";
	private static final String CLASS_CONFIG_FILE = "classOptions.json";
	private static final String CUSTOMER_FILE = "customer.json";
	private static final String DEFAULTCLASS_CONFIG_FILE = "ticketOptions.json";
	
	/**
	 * Created on the first addToAirlineLogoTable call; until then getAirlineLogoDrawable returns
	 * null for any code.
	 */
	static private Hashtable<String, Drawable> airlineLogoTable;
	/**
	 * Airline code to display name; the first name stored for a code is kept.
	 */
	static private Hashtable<String, String> airlineTable = new Hashtable<String, String>();
	
	String sessionId;
	/**
	 * Kept as text and parsed by getTimeout.
	 */
	String wsRequestTimeout = "60";
	
	ArrayList<TicketClassType> ticketClassList = new ArrayList<TicketClassType>();
	/**
	 * Filled by fillGlobalParameters with the keys DomesticImageFolder, InternationalImageFolder,
	 * InternationalImageExtension and B2CURL.
	 */
	public Hashtable<String, String> globalParamaters = new Hashtable<String,String>();
	ArrayList<PassengerType> passengerList = new ArrayList<PassengerType>();	 
	TicketClassType defaultTicketClassType = new TicketClassType();
	
	/**
	 * An empty value means the code has not been loaded yet, and getCustomerCode then reads the
	 * file.
	 */
	private String customerCode = "";
	
	public String getWsRequestTimeout() {
		return wsRequestTimeout;
	}

	public void setWsRequestTimeout(String wsRequestTimeout) {
		this.wsRequestTimeout = wsRequestTimeout;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Parses the shared instance's timeout text. "60" gives 60; null or text that does not parse,
	 * such as "abc", gives 30.
	 */
	public static int getTimeout()
	{
		String timeOutString = getSharedInstance().getWsRequestTimeout();
		int timeout;
		try {
			timeout = Integer.parseInt(timeOutString);
		} catch (Exception ex)
		{
			timeout = 30;
		}
		return timeout;
	}
	
	public static DataManager getSharedInstance()
	{
		if (sharedManager == null)
		{
			sharedManager = new DataManager();
		}
		return sharedManager;
	}
	
	/**
	 * Only the first logo added for a code is stored, and later calls with the same code are
	 * ignored.
	 */
	public static void addToAirlineLogoTable(String airlineCode, Drawable airlineLogo)
	{
		if (airlineLogoTable == null)
		{
			airlineLogoTable = new Hashtable<String, Drawable>();
		}
		
		if (!airlineLogoTable.containsKey(airlineCode))
		{
			airlineLogoTable.put(airlineCode, airlineLogo);
		}
	}
	
	public static Drawable getAirlineLogoDrawable(String airlineCode)
	{
		if (airlineLogoTable == null) return null;
		Drawable airlineLogo = airlineLogoTable.get(airlineCode);
		return airlineLogo;
	}
	
	public static void addToAirlineTable(String airlineCode, String airlineName)
	{
		if (!airlineTable.containsKey(airlineCode))
		{
			airlineTable.put(airlineCode, airlineName);
		}
	}
	
	public static String getAirlineName(String airlineCode)
	{
		String airlineName = airlineTable.get(airlineCode);
		return airlineName;
	}
	
	/**
	 * Builds a new two-element array of fixed labels on every call.
	 */
	public String[] getStopOptions()
	{
		String[] optionsStrings = {"Aktarmalı", "Direkt"};
		return optionsStrings;
	}
	
	/**
	 * Returns a new array copied from the current list, so changes to the array do not change
	 * ticketClassList.
	 */
	public TicketClassType[] getClassOptions()
	{
		return (ticketClassList == null) ? null : ticketClassList.toArray(new TicketClassType[0]);
	}
	
	public PassengerType[] getPassengerOptions()
	{
		return (passengerList == null) ? null : passengerList.toArray(new PassengerType[0]);
	}
	
	public ArrayList<PassengerType> getPassengerList() {
		return passengerList;
	}
	
	public void setPassengerList(ArrayList<PassengerType> passengerList) {
		this.passengerList = passengerList;
	}

	public ArrayList<TicketClassType> getTicketClassList() {
		return ticketClassList;
	}
	
	public void setTicketClassList(ArrayList<TicketClassType> ticketClassList) {
		this.ticketClassList = ticketClassList;
	}
	
	/**
	 * Domestic logos are DomesticImageFolder followed by the image name. International logos are
	 * InternationalImageFolder, then the name, then InternationalImageExtension; for example
	 * folder "F/", name "TK" and extension ".png" give "F/TK.png".
	 */
	public String getImagePathUrl(String airlineImg, boolean isDomestic)
	{
		String imageFolderUrl = globalParamaters.get("DomesticImageFolder");	
		String logoUrl = imageFolderUrl + airlineImg;
		if (!isDomestic)
		{
			String extension = globalParamaters.get("InternationalImageExtension");
			String internationalImageFolder = globalParamaters.get("InternationalImageFolder");
			logoUrl = internationalImageFolder + airlineImg + extension;
		}
		return logoUrl;
	}
	
	public TicketClassType getDefaultTicketClassType() {
		return defaultTicketClassType;
	}

	public void setDefaultTicketClassType(
			TicketClassType defaultTicketClassType) {
		this.defaultTicketClassType = defaultTicketClassType;
	}
	
	/**
	 * A non-empty cached code is returned without reading the file. If the file has no config
	 * code, the cache stays empty and the next call reads again. When ServiceResult is missing,
	 * the method returns "".
	 */
	public String getCustomerCode(Context context)
	{		
		boolean readfromStore = false;
		if (customerCode != null)
		{
			if (customerCode.length() == 0)
			{
				readfromStore = true;
			}
		}
		else
		{
			customerCode = "";
			readfromStore = true;
		}
		
		if (readfromStore)
		{
			synchronized (this) {
				String jsonString = readConfigFile(context, CUSTOMER_FILE);
				if (jsonString != null)
				{
					JSONResult result = JSONHandler.stringToObject(jsonString);
					if (result.getErrorCode() == null && result.getObjectResult() != null)
					{
						JSONObject jsonObject = result.getObjectResult().optJSONObject("ServiceResult");
						if (jsonObject == null) return "";
						else
						{
							JSONObject codeObject = jsonObject.optJSONObject("config");
							if (codeObject != null)
							{
								customerCode = codeObject.optString("code", "");	
							}
						}
					}
				}								
			}	
		}
		return customerCode;	
	}		
	/**
	 * A null code is ignored. The cache is updated before the write, so later getCustomerCode
	 * calls return the new code even if the file write fails.
	 */
	public void saveCustomerCode(Context context, String code)
	{
		if (code != null)
		{
			Hashtable<String, String> codeTable = new Hashtable<String, String>();											
			codeTable.put("code", code);
			customerCode = code;
			fromObjectTofile(codeTable, context, CUSTOMER_FILE);
		}
	}
	/**
	 * Files are written in a fixed order: global, class, passenger, then default class. If a
	 * JSONException comes from converting the passenger list, the global and class files are
	 * already written and the rest are skipped without notice.
	 */
	public void saveConfigData(Context context)
	{
		synchronized (this) {
			try {
				fromObjectTofile(globalParamaters, context, GLOBAL_CONFIG_FILE);
				fromObjectTofile(toJsonArrayTicketClass(ticketClassList), context, CLASS_CONFIG_FILE);
				fromObjectTofile(toJsonArrayPassenger(passengerList), context, PASSENGER_CONFIG_FILE);
				fromObjectTofile(defaultTicketClassType.toDictionary(), context, DEFAULTCLASS_CONFIG_FILE);				
			}catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Each file is loaded on its own. A missing or unreadable file leaves that field's current
	 * value as it is.
	 */
	public void readConfigData(Context context)
	{
		synchronized (this) {
			fromFileToObject(globalParamaters, context, GLOBAL_CONFIG_FILE);
			fromFileToObject(ticketClassList, context, CLASS_CONFIG_FILE);
			fromFileToObject(passengerList, context, PASSENGER_CONFIG_FILE);
			fromFileToObject(defaultTicketClassType, context, DEFAULTCLASS_CONFIG_FILE);
		}		
	}
	
	/**
	 * Turns each passenger type into a Hashtable so that JSONHandler can serialize the list.
	 */
	private Object toJsonArrayPassenger(ArrayList<PassengerType> passengers) throws JSONException
	{
		ArrayList<Hashtable<String,Object>> array = new ArrayList<Hashtable<String,Object>>();
		int count = passengers.size();
		for (int i = 0; i < count; i++)
		{
			PassengerType passengerType = passengers.get(i);
			array.add(passengerType.toDictionary());
		}
		return array;
	}
	
	private Object toJsonArrayTicketClass(ArrayList<TicketClassType> ticketClasses) throws JSONException
	{
		ArrayList<Hashtable<String,Object>> array = new ArrayList<Hashtable<String,Object>>();
		int count = ticketClasses.size();
		for (int i = 0; i < count; i++)
		{
			TicketClassType tClassType = ticketClasses.get(i);
			array.add(tClassType.toDictionary());
		}
		return array;
	}
	
	/**
	 * The branch is chosen by reference equality with the fields, so the caller must pass the
	 * field itself and not a copy. A null ServiceResult is handled inside each fill method or by
	 * the early return.
	 */
	private void fromFileToObject(Object dataObject, Context context, String configFile)
	{
		String jsonString = readConfigFile(context, configFile);
		if (jsonString != null)
		{
			JSONResult result = JSONHandler.stringToObject(jsonString);
			if (result.getErrorCode() == null && result.getObjectResult() != null)
			{
				JSONObject jsonObject = result.getObjectResult().optJSONObject("ServiceResult");
				if (dataObject == globalParamaters)
				{
					fillGlobalParameters(jsonObject);					
				}
				else if (dataObject == ticketClassList)
				{
					fillTicketClassTypes(jsonObject);
				}
				else if (dataObject == passengerList)
				{
					fillPassengerLists(jsonObject);
				}
				else if (dataObject == defaultTicketClassType)
				{
					if(jsonObject == null) 
					{
						return;
					}
					else
					{
						JSONObject defaultTicketClass = jsonObject.optJSONObject("config");
						if (defaultTicketClass != null)
						{
							// A new instance replaces the old one before parsing. If toObject
							// throws, the new instance stays with whatever it filled before the
							// exception.
							defaultTicketClassType = new TicketClassType();
							try
							{
								defaultTicketClassType.toObject(defaultTicketClass);
							}catch (JSONException jex)
							{							
							}
						}
					}
				}
			}
		}		
	}
	
	private void fillPassengerLists(JSONObject jsonObject)
	{
		if(jsonObject == null) 
		{
			return;
		}
		else
		{
			JSONArray classJsonArray = jsonObject.optJSONArray("config");
			if (classJsonArray != null)
			{
				int count = classJsonArray.length();
				// The old list is replaced only when the array has elements, so an empty array
				// keeps the current passengers. References taken earlier from getPassengerList do
				// not see the new list.
				if (count > 0) passengerList = new ArrayList<PassengerType>();
				for ( int i = 0; i < count; i++)
				{
					PassengerType cType = new PassengerType();
					try
					{
						// An element whose toObject throws JSONException is left out, and the
						// remaining elements still load.
						cType.toObject((JSONObject)classJsonArray.get(i));
					}
					catch (JSONException jex)
					{
						cType = null;
					}
					if (cType != null) passengerList.add(cType);
				}
			}
		}		
	}
	
	
	private void fillTicketClassTypes(JSONObject jsonObject)
	{
		if(jsonObject == null) 
		{
			return;
		}
		else
		{
			JSONArray classJsonArray = jsonObject.optJSONArray("config");
			if (classJsonArray != null)
			{
				int count = classJsonArray.length();
				// As with passengers, an empty array keeps the current list, and a non-empty one
				// replaces the list with a new object.
				if (count > 0) ticketClassList = new ArrayList<TicketClassType>();
				for ( int i = 0; i < count; i++)
				{
					TicketClassType cType = new TicketClassType();
					try
					{
						cType.toObject((JSONObject)classJsonArray.get(i));
					}
					catch (JSONException jex)
					{
						cType = null;
					}
					if (cType != null) ticketClassList.add(cType);
				}
			}
		}		
	}
		
	private void fillGlobalParameters(JSONObject jsonObject)
	{
		if(jsonObject == null) 
		{
			return;
		}
		else
		{
			// optString returns "" for a missing key, so all four keys are always stored.
			JSONObject globalJsonObject = jsonObject.optJSONObject("config");
			
			String domesticString = globalJsonObject.optString("DomesticImageFolder");
			String internationalString = globalJsonObject.optString("InternationalImageFolder");			
			String internationalImageExtension = globalJsonObject.optString("InternationalImageExtension");			
			String b2cUrl = globalJsonObject.optString("B2CURL");
			
			// Clearing first removes any key other than the four stored below.
			globalParamaters.clear();
			if (b2cUrl != null) globalParamaters.put("B2CURL", b2cUrl);
			if (internationalImageExtension != null) globalParamaters.put("InternationalImageExtension", internationalImageExtension);
			if (internationalString != null) globalParamaters.put("InternationalImageFolder", internationalString);			
			if (domesticString != null) globalParamaters.put("DomesticImageFolder", domesticString);			
		}
	}
	
	/**
	 * Wraps the data under the key config; if JSONHandler reports an error code, the file is not
	 * touched.
	 */
	private void fromObjectTofile(Object dataObject, Context context, String configFile)
	{
		Hashtable<String, Object> writeDataObject = new Hashtable<String, Object>();
		writeDataObject.put("config", dataObject);
		JSONResult result = JSONHandler.objectsToJsonString(writeDataObject);
		if (result.getErrorCode() == null)
		{
			saveConfigObjectToFile(context, result.getStringResult(), configFile);
		}
	}
	
	/**
	 * Overwrites the named file in getFilesDir() with UTF-8 bytes; exceptions are only logged.
	 */
	private void saveConfigObjectToFile(Context context, String contentString, String configFile)
	{
		try {
			if (contentString != null)
			{
				byte[] jsonContentData = contentString.getBytes("UTF-8");
				if (jsonContentData != null)
				{
					File dbFilePath = context.getFilesDir();
					FileManager.overwriteFile(dbFilePath.getAbsolutePath(), configFile, jsonContentData);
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
	private String readConfigFile(Context context, String configFile)
	{
		String contentString = null;
		try {
			File dbFilePath = context.getFilesDir();
			
			// Returns null when readFile returns null or throws, and callers treat that as no
			// saved data.
			byte[] jsonData = FileManager.readFile(dbFilePath.getAbsolutePath(), configFile);					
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
	
	/**
	 * Reads the raw resource line by line and joins the lines with no separator, so line breaks
	 * are dropped. Returns null on IOException.
	 */
	public static String getResourceFileString(Context context, int resId) {		 
	   InputStream is = context.getResources().openRawResource (resId);

	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    StringBuilder  text = new StringBuilder();

	    try {
	        String line;
	        while (( line = br.readLine()) != null) {
	            text.append(line);           
	        }
	        is.close();
	        br.close();
	        return text.toString();
	    } 
	    catch (IOException e) {
	        e.printStackTrace();
	    }

	    return null;
	}
	
	/**
	 * Reads the version resource and takes ServiceResult.config.appWSVersion; optString returns ""
	 * when that key is missing.
	 */
	public static String getAppVersionString(Context context)
	{
		String appVersion = null;
		String jsonString = getResourceFileString(context, R.raw.version);
		if (jsonString != null)
		{
			JSONResult result = JSONHandler.stringToObject(jsonString);
			if (result.getErrorCode() == null && result.getObjectResult() != null)
			{
				appVersion = result.getObjectResult().optJSONObject("ServiceResult").optJSONObject("config").optString("appWSVersion");
			}
		}
		return appVersion;
	}	
	public String getB2CUrl()
	{
		// Returns "" instead of null when no B2C URL has been loaded.
		String url = globalParamaters.get("B2CURL");
		if (url == null) url = "";
		return url;
	}
}
