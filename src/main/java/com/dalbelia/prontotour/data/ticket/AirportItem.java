/*
 * Holds one airport or city entry and converts it between a JSON object and a Hashtable, both
 * using the keys Code, Desc and CityInd.
 */
package com.dalbelia.prontotour.data.ticket;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportItem {
	public boolean cityIndicator;
	public String code;
	public String desc;

	public void toObject(JSONObject jsonObject) throws JSONException {
		code   = jsonObject.getString("Code");
		desc   = jsonObject.getString("Desc");
		cityIndicator = jsonObject.getBoolean("CityInd");
	}
	
	/**
	 * Hashtable rejects null values, so code and desc must be set, for example by toObject, before
	 * this is called.
	 */
	public Hashtable<String,Object> toDictionary() {
		Hashtable<String,Object> dict  = new Hashtable<String,Object>();
		dict.put("CityInd", cityIndicator);
		dict.put("Code", code);
		dict.put("Desc", desc);	
		return dict;
	}
	
}
