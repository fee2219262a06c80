/*
 * Holds tour search filters and writes them to a JSONObject or a Hashtable under the same keys,
 * leaving out start and end dates that are null.
 */
package com.dalbelia.prontotour.data.tour;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TourSearchCriteria  implements Serializable{
	
	private static final long serialVersionUID = -8571972313976430007L;
	
	public String startDate;
	public String endDate;
	/**
	 * The defaults ask for all tour types, an empty keyword, "0" for country and city and 0 for
	 * region codes.
	 */
	public String tourType = "All";
	public String keyword = "";
	public String countryCode = "0";
	public String cityCode = "0";
	public float endPrice ;
	public float startPrice ;
	public int regionGroupCode = 0;
	public String regionType = "Region";
	public int regionCode = 0;
		
	public JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();		
		if(startDate != null)
			json.put("StartDate",startDate);
		if(endDate != null)
			json.put("EndDate", endDate);
		
		json.put("Keyword", keyword);
		json.put("TourType", tourType);
		json.put("CountryCode", countryCode);
		json.put("CityCode", cityCode);
		json.put("EndPrice", endPrice);
		json.put("StartPrice", startPrice);
		json.put("RegionType", regionType);
		json.put("RegionGroupCode", regionGroupCode);
		json.put("RegionCode", regionCode);

		
		return json;
	}
	
	/**
	 * Unlike toJson, this truncates prices to int, so 149.9 becomes 149. Hashtable rejects null
	 * values, so keyword, tourType, countryCode, cityCode and regionType must be non-null.
	 */
	public Hashtable<String, Object> toHashtable(){
		Hashtable<String, Object> json = new Hashtable<String, Object>();		
		if(startDate != null)
			json.put("StartDate",startDate);
		if(endDate != null)
			json.put("EndDate", endDate);
		
		json.put("Keyword", keyword);
		json.put("TourType", tourType);
		json.put("CountryCode", countryCode);
		json.put("CityCode", cityCode);
		json.put("EndPrice", (int)endPrice);
		json.put("StartPrice", (int)startPrice);
		json.put("RegionType", regionType);
		json.put("RegionGroupCode", regionGroupCode);
		json.put("RegionCode", regionCode);

		
		return json;
	}

}
