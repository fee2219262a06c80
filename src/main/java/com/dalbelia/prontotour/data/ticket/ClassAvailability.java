/*
 * Reads one class-availability entry from JSON. DesigCabinCode and DesigQuantity are required, and
 * getString throws JSONException when either is missing.
 */
package com.dalbelia.prontotour.data.ticket;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAvailability {

	public String desigCabinCode;
	public String desigQuantity;
	public String classType;
	public String fareBasis;
	public String desigCode;
	
	public void toObject(JSONObject jsonObject) throws JSONException {
		desigCabinCode = jsonObject.getString("DesigCabinCode"); 
		desigQuantity = jsonObject.getString("DesigQuantity"); 
		
		
		// Without FareBasis the field keeps its earlier value, which is null on a new instance.
		// ClassType below falls back to an empty string instead.
		if(jsonObject.has("FareBasis")) 
			fareBasis = jsonObject.getString("FareBasis");
		
		
		classType = jsonObject.optString("ClassType");
		
	}
	
}
