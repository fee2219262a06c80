/*
 * Builds a promotional offer from one JSON object: header, price, currency, image paths, display
 * order, tag size and a display window. Its Productid decides whether ready-made ticket or tour
 * search criteria are also built from the same object; the ticket case fills departure and arrival
 * codes, dates, default passengers and the default cabin class from the shared DataManager.
 * checkValidity then tells whether the current time falls inside the window.
 */
package com.dalbelia.prontotour.data;

import com.dalbelia.prontotour.data.ticket.PassengerType;
import com.dalbelia.prontotour.data.ticket.TicketClassType;
import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;
import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvantageItem {
	
	/**
	 * Productid values that select tour or ticket criteria; any other value builds no criteria.
	 */
	public static final int TourAdvantageType = 6;
	public static final int TicketAdvantageType = 8;
	
	public static final int TagBigType = 1;
	public static final int TagSmallType = 2;
	
	public Date advStartDate;
	public Date advEndDate;
	public int advantageOrder;
	public int advantageTagType;
	public int advantageTagSize;
	public boolean oneWayTrip;
	public String advantageTitle;
	public String advantagePriceTag;
	public String advantagePriceCurrency;
	public String advantageBigImageUrl;
	public String advantageSmallImageUrl;
	public String advantagePackageId;
	public TicketSearchCriteria ticketCriteria;
	public TourSearchCriteria tourCriteria;
	
	
	/**
	 * Header, Price, Currencycode and Productid are required: getString and getInt throw
	 * JSONException when they are absent, leaving the item partly filled. A null object leaves
	 * every field unchanged.
	 */
	public void toObject(JSONObject jsonObject) throws JSONException {
		if ( jsonObject != null) {
			advantageTitle = jsonObject.getString("Header");
			advantagePriceTag = jsonObject.getString("Price");
			advantagePriceCurrency = jsonObject.getString("Currencycode");
			advantageBigImageUrl = jsonObject.optString("BigImagePath");
			advantageSmallImageUrl = jsonObject.optString("SmallImagePath");

			advantagePackageId = jsonObject.optString("packageID");
			advantageTagType = jsonObject.getInt("Productid");
			
			String order = jsonObject.optString("ViewOrder");
			String isBigTag = jsonObject.optString("isBigView");
			String isSmallTag = jsonObject.optString("isSmallView");
			
			String startDate = jsonObject.optString("ViewDate1");
			String endDate = jsonObject.optString("ViewDate2");
			// Without ViewDate1 the window starts now; without ViewDate2 it ends one day after the
			// start, so a start at 09:00 on one day ends at 09:00 the next.
			if ( (startDate != null) && (startDate.length() > 0) ) {
				advStartDate = AppUtility.stringToDate(startDate, "dd/MM/yyyy hh:mm:ss");
			} else {
				advStartDate = new Date();
			}
			if ( (endDate != null) && (endDate.length() > 0) ) {
				advEndDate = AppUtility.stringToDate(endDate, "dd/MM/yyyy hh:mm:ss");
			} else {
				advEndDate = AppUtility.addToDate(advStartDate, Calendar.DAY_OF_YEAR, 1);
			}
			
			// An empty ViewOrder leaves advantageOrder at its default 0; a non-numeric one sets it
			// to 1.
			if ( (order != null) && (order.length() > 0) ) {
				try {
					advantageOrder = Integer.parseInt(order);
				} catch (Exception e) {
					advantageOrder = 1;
				}
			}
			
			if ( (isSmallTag != null) && (isSmallTag.equals("1")) ) {
				advantageTagSize = AdvantageItem.TagSmallType;
			} else {
				advantageTagSize = AdvantageItem.TagBigType;
			}
			
			if ( (isBigTag != null) && (isBigTag.equals("1")) ) {
				advantageTagSize = AdvantageItem.TagBigType; 
			} else {
				advantageTagSize = AdvantageItem.TagSmallType;
			}
			
			// Runs last because it branches on advantageTagType read above.
			createAdvantageCriteria(jsonObject);
		}
	}
	
	private void createAdvantageCriteria(JSONObject jsonObject) {
		
		if ( this.advantageTagType == AdvantageItem.TicketAdvantageType ) {
			
			this.getTicketCriteria(jsonObject);
			
		} else if ( this.advantageTagType == AdvantageItem.TourAdvantageType ) {
		
			this.getTourCriteria(jsonObject);
		}
	}
	
	private void getTicketCriteria(JSONObject jsonObject) {
		
		TicketSearchCriteria criteria = new TicketSearchCriteria();
		this.ticketCriteria = criteria;
		
		// Leg 0 takes startDate as its departure date; leg 1 takes endDate only when ArrivalCode
		// holds two entries.
		String startDate = jsonObject.optString("startDate");
		String endDate = jsonObject.optString("endDate");
		String airlineCode;
		
		boolean isCity;
		JSONArray airlineNode;
		int airlineCount;
		
		
		if (startDate != null) {
			
			Date sDate = null;
			// An unparseable start date falls back to the current time.
			try {
				sDate = AppUtility.stringToDate(startDate, "dd/MM/yyyy hh:mm:ss");
			} catch (Exception e) { 
				sDate = new Date();
			}
			criteria.addDepartureDate(sDate , 0);
		}
		
		
		
		// looking for departures nodes
		airlineNode = jsonObject.optJSONArray("DepartureCode");
		if ( airlineNode != null) {
			
			airlineCount = airlineNode.length();
			
			// Only object entries are kept, so the counts below refer to JSON objects; any count
			// other than one or two adds no departure codes.
			List<JSONObject> departureObjects = new ArrayList<JSONObject>();
			for (int k=0; k < airlineCount; k++) {
				JSONObject temp = airlineNode.optJSONObject(k);
				if (temp != null) {
					departureObjects.add(temp);
				}
			}
			
			// creating departure anbd return criteria from object...
			airlineCount = departureObjects.size();
			// Two departures mean a round trip: entry 0 is the origin of leg 0 and entry 1 the
			// origin of leg 1. CityInd is passed on as isCity, false when absent.
			if ( airlineCount == 2 ) {
				
				// returned trip...
				JSONObject airlineCodeInfo = departureObjects.get(0);
				this.oneWayTrip = false;
				if ( airlineCodeInfo != null  ) {
					
					airlineCode = airlineCodeInfo.optString("Code");
					isCity = airlineCodeInfo.optBoolean("CityInd", false);

					criteria.addDepartureCode(isCity, airlineCode, 0);
				}

				// this is return depart trip code...
				airlineCodeInfo = departureObjects.get(1);
				if ( airlineCodeInfo != null  ) {
					airlineCode = airlineCodeInfo.optString("Code");
					isCity = airlineCodeInfo.optBoolean("CityInd", false);
					criteria.addDepartureCode(isCity, airlineCode, 1);
					criteria.oneWaySearch = false;
				}
			} else if ( airlineCount == 1 ) {
				// this is one way trip...
				JSONObject airlineCodeInfo = departureObjects.get(0);
				if ( airlineCodeInfo != null  ) {
					airlineCode = airlineCodeInfo.optString("Code");
					isCity = airlineCodeInfo.optBoolean("CityInd", false);
					criteria.addDepartureCode(isCity, airlineCode, 0);
					criteria.oneWaySearch = true;
					this.oneWayTrip = true;
				}
			}
		}
		
		
		//looking for arrivals
		airlineNode = jsonObject.optJSONArray("ArrivalCode");
		if ( airlineNode != null) {
			
			airlineCount = airlineNode.length();
			
			List<JSONObject> arrivalObjects = new ArrayList<JSONObject>();
			for (int k=0; k < airlineCount; k++) {
				JSONObject temp = airlineNode.optJSONObject(k);
				if (temp != null) {
					arrivalObjects.add(temp);
				}
			}
			
			// creating returned departure and arrivals criteria from object 
			airlineCount = arrivalObjects.size();
			
			// Two arrivals set the destinations of leg 0 and leg 1 and use endDate as the
			// departure date of leg 1; a single arrival sets only leg 0.
			if ( airlineCount == 2 ) {
				JSONObject airlineCodeInfo = arrivalObjects.get(0);
				if ( airlineCodeInfo != null  ) {
					airlineCode = airlineCodeInfo.optString("Code");
					isCity = airlineCodeInfo.optBoolean("CityInd", false);
					criteria.addArrivalCode(isCity, airlineCode, 0);
				}
				
				airlineCodeInfo = arrivalObjects.get(1);
				if ( airlineCodeInfo != null  ) {
					airlineCode = airlineCodeInfo.optString("Code");
					isCity = airlineCodeInfo.optBoolean("CityInd", false);
					criteria.addArrivalCode(isCity, airlineCode, 1);
				}
				
				if (endDate != null) {
					
					Date eDate = null;
					try {
						eDate = AppUtility.stringToDate(endDate, "dd/MM/yyyy hh:mm:ss");
					} catch (Exception e) { 
						eDate = new Date();
					}
					criteria.addDepartureDate(eDate, 1);
				}
				
			} else if ( airlineCount == 1 ) {
				JSONObject airlineCodeInfo = arrivalObjects.get(0);
				if ( airlineCodeInfo != null  ) {
					airlineCode = airlineCodeInfo.optString("Code");
					isCity = airlineCodeInfo.optBoolean("CityInd", false);
					criteria.addArrivalCode(isCity, airlineCode, 0);
				}
			}
		}
		
		// looking passenger numbers
		DataManager dm = DataManager.getSharedInstance();
		// Each passenger type with a positive default count becomes one row of PassengerTypeID and
		// PassengerCount, so a default of 2 adds count "2"; types with 0 are left out.
		ArrayList<PassengerType> passengerTypes = dm.getPassengerList();
		int passengerTypeCount = 0;
		if (passengerTypes != null) {
			passengerTypeCount = passengerTypes.size();
		}
		
		for (int k = 0; k < passengerTypeCount; k++) {
			PassengerType passType = passengerTypes.get(k);
			if (passType.defaultValue > 0) {
				Hashtable<String, String> rowData = new Hashtable<String, String>();
				rowData.put("PassengerTypeID", passType.passengerTypeID);
				rowData.put("PassengerCount", String.valueOf(passType.defaultValue));
				criteria.passengerPieceInfo.add( rowData );
			}
		}
		criteria.directFlightsOnly = false;
		
		// The cabin class keeps its initial value when DataManager has no default class type.
		TicketClassType classType = dm.getDefaultTicketClassType();
		if ( classType != null) {
			criteria.cabinClass = classType.classTypeCode;
		}
		
	}
	
	
	/**
	 * Missing code fields default to "0"; startDate, endDate and keyword are copied as strings.
	 */
	private void getTourCriteria(JSONObject jsonObject) {
		this.tourCriteria = new TourSearchCriteria();
		
		String keyword = jsonObject.optString("Keyword");
		String regionCode = jsonObject.optString("regionCode", "0");
		String regionGroupCode = jsonObject.optString("regionGroupCode", "0");
		String cityCode = jsonObject.optString("cityCode", "0");
		String countryCode = jsonObject.optString("countryCode", "0");
		String startDate = jsonObject.optString("startDate");
		String endDate = jsonObject.optString("endDate");
		 

		if (startDate != null) {
			this.tourCriteria.startDate = startDate;   
		}
		
		if (endDate != null) {
			this.tourCriteria.endDate = endDate;   
		}
		
		if (keyword != null) { 
			this.tourCriteria.keyword = keyword;  
		} else {
			this.tourCriteria.keyword = "";
		}
		 
		// Non-numeric region and region group codes become 0.
		try { 
			this.tourCriteria.regionCode = Integer.parseInt(regionCode);
		} catch (Exception e) { 
			this.tourCriteria.regionCode = 0;
		} 
		
		try {
			this.tourCriteria.regionGroupCode = Integer.parseInt(regionGroupCode);
			
		} catch (Exception e) { 
			this.tourCriteria.regionGroupCode = 0;
		}
		
		// A positive region code searches by region; otherwise the search goes by country and city
		// codes.
		if (this.tourCriteria.regionCode > 0) {
			this.tourCriteria.regionType = "Region";
		} else {
			this.tourCriteria.regionType = "CountryCity";
		}
		
		// Empty city or country codes are replaced with "0".
		if (cityCode.length() > 0) {
			this.tourCriteria.cityCode = cityCode;
		} else {
			this.tourCriteria.cityCode = "0";
		}

		if (countryCode.length() > 0) {
			this.tourCriteria.countryCode = countryCode;
		} else {
			this.tourCriteria.countryCode = "0";
		}
	}
	
	/**
	 * True only when the start is strictly before now and the end strictly after; both dates must
	 * be non-null, as toObject sets them.
	 */
	public boolean checkValidity() {
		
		boolean isValid = false;
		Date nowDt = new Date();
		
		if (this.advStartDate.compareTo(nowDt) < 0) {
			if (this.advEndDate.compareTo(nowDt) > 0) {
				isValid = true;
			}
		}
		
		return isValid;
	}
	
	
}
