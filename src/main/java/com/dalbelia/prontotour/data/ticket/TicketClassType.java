/*
 * Describes a ticket class type by id, code and name, and converts between JSON and a Hashtable
 * keyed ClassTypeID, ClassTypeCode and ClassType. The fields start as empty strings, so toJson and
 * toDictionary work on a new instance.
 */
package com.dalbelia.prontotour.data.ticket;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketClassType {
	public String classTypeId = "";
	public String classTypeCode = "";
	public String classType = "";
	
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject  = new JSONObject();
		
		jsonObject.put("ClassTypeCode", 	this.classTypeCode);
		jsonObject.put("ClassTypeID", 		this.classTypeId);
		jsonObject.put("ClassType", 		this.classType);
		
		return jsonObject;
	}
	
	/**
	 * All three keys are required. A missing key throws JSONException after the earlier fields
	 * have already been overwritten.
	 */
	public void toObject(JSONObject jsonObject)  throws JSONException {

		this.classType = jsonObject.getString("ClassType");
		this.classTypeCode = jsonObject.getString("ClassTypeCode");
		this.classTypeId = jsonObject.getString("ClassTypeID");
		
	}
	
	public Hashtable<String,Object> toDictionary() {
		Hashtable<String,Object> jsonObject = new Hashtable<String,Object>();
		jsonObject.put("ClassTypeCode", this.classTypeCode);
		jsonObject.put("ClassTypeID", this.classTypeId);
		jsonObject.put("ClassType", this.classType);
		return jsonObject;
	}

}
