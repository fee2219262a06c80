/*
 * Parses one tour search result from JSON into public fields; every key except Price is required,
 * and a missing one throws JSONException.
 */
package com.dalbelia.prontotour.data.tour;

import com.dalbelia.prontotour.data.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TourSearchResultItem extends ResultItem {

	public String tourType;
	public String region;
	public String regionGroup;
	public String resultID;
	public String tourExp;
	public String imagePath;
	public String startDate;
	public String endDate;
	public TourPrice price = null;
	public int quota;
	
	public void toObject(JSONObject jsonObject) throws JSONException{
		
		tourType = jsonObject.getString("TourType");
		region = jsonObject.getString("Region");
		regionGroup = jsonObject.getString("RegionGroup");
		resultID = jsonObject.getString("ID");
		tourExp = jsonObject.getString("TourExp");
		imagePath = jsonObject.getString("ImagePath");
		startDate = jsonObject.getString("StartDate");
		endDate = jsonObject.getString("EndDate");
		quota = jsonObject.getInt("Quota");
		
		// Price is optional, so price stays null when it is absent.
		JSONObject priceJsonObject = jsonObject.optJSONObject("Price");
		if(priceJsonObject != null){
			price = new TourPrice();
			price.toObject(priceJsonObject);
		}
		
		// The icon name joins region and region group with an underscore, e.g. "Alps" and "Europe"
		// give "Alps_Europe"; the image path is used as the icon URL as is.
		setIconName(region + "_" + regionGroup);
		setIconUrl(imagePath);
	}
	
}
