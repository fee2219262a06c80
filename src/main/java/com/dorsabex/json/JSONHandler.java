/*
 * Converts between key-value maps and JSON text. The two objectsToJsonString overloads serialize a
 * Hashtable or a HashMap with Gson into the string slot of a JSONResult. stringToObject parses
 * text into an org.json JSONObject. Every method returns a new JSONResult, and on null input all
 * its fields stay null. A failure stores the exception message as the error code and logs it at
 * debug level, so callers should check getErrorCode before reading a result.
 */
package com.dorsabex.json;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler 
{
	public static JSONResult objectsToJsonString(Hashtable<String, Object> objects)
	{
		JSONResult jsonResult = new JSONResult();
		
		// A null map gives a result with neither a value nor an error set.
		if(objects != null)
		{
			try
			{
				Gson gson = new Gson();
				// Gson writes a map as a JSON object with one member per key; for example, a
				// single entry id→5 gives {"id":5}.
				jsonResult.setStringResult(gson.toJson(objects));
			}
			catch (Exception ex)
			{
				jsonResult.setErrorCode(ex.getMessage());
				Log.d("com.dorsabex.json.JSONHandler", "objectsToJsonString::" + ex.getMessage());
			}
		}
		
		return jsonResult;
	}
		
	public static JSONResult stringToObject(String jsonString)
	{
		JSONResult jsonResult = new JSONResult();
		
		if(jsonString != null)
		{
			
			// For example, the input [1,2] becomes {"ServiceResult":[1,2]}, so callers read the
			// payload under that key whatever its JSON type. An empty string becomes
			// {"ServiceResult":}, which fails to parse and ends up as the error code.
			try
			{
				// Wrap the payload so arrays and plain values also parse as a JSON object
				JSONObject jsonObject = new JSONObject("{\"ServiceResult\":" + jsonString + "}");
				jsonResult.setObjectResult(jsonObject);
			}
			catch (JSONException ex)
			{
				jsonResult.setErrorCode(ex.getMessage());
				Log.d("com.dorsabex.json.JSONHandler", "objectsToJsonString::" + ex.getMessage());
			}
			catch (Exception ex)
			{
				// Any other runtime failure is reported the same way as a parse error.
				jsonResult.setErrorCode(ex.getMessage());
				Log.d("com.dorsabex.json.JSONHandler", "objectsToJsonString::" + ex.getMessage());
			}
		}
		
		return jsonResult;
	}
	
	/**
	 * Same steps as the Hashtable overload.
	 */
	public static JSONResult objectsToJsonString(HashMap<String, Object> objects)
	{
		JSONResult jsonResult = new JSONResult();
		
		if(objects != null)
		{
			try
			{
				Gson gson = new Gson();
				jsonResult.setStringResult(gson.toJson(objects));
			}
			catch (Exception ex)
			{
				jsonResult.setErrorCode(ex.getMessage());
				Log.d("com.dorsabex.json.JSONHandler", "objectsToJsonString::" + ex.getMessage());
			}
		}
		
		return jsonResult;
	}
}
