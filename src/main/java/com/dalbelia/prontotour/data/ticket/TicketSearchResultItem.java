/*
 * Turns one flight search result from JSON into flat display fields, reading a domestic or an
 * international layout chosen by the constructor flag. toObject picks the parser. Each parser
 * fills flightInfos and derives the route, dates, airline and price. The icon name those steps
 * leave behind is then turned into a logo URL. flightInfos is shared state: the segment helpers
 * append to it or sort it in place, and the route comes from its first and last entries.
 */
package com.dalbelia.prontotour.data.ticket;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.FlightInfoComparator;
import com.dalbelia.prontotour.data.PriceInfoComparator;
import com.dalbelia.prontotour.data.ResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketSearchResultItem extends ResultItem {
	
	public boolean isDomestic;
	public String airlineCode;
	public String airlineName;
	public String airlineLogo;
	public String direction;
	public int transferCount;
	public float price;
	public String currency;
	public String deptAirportCode;
	public String deptAirportName;
	public String arrvAirportCode;
	public String arrvAirportName;
	public Date deptDate;
	public Date arrvDate;
	public String elapsedTime;
	public int quotaCount;
	public String serviceCode;
	public String referenceNumber;
	
	/**
	 * Filled only by the domestic path, from FareInfo.PricingInfos; stays empty for international
	 * results.
	 */
	ArrayList<PriceInfo> priceInfos = new ArrayList<PriceInfo>();
	public ArrayList<FlightInfo> flightInfos = new ArrayList<FlightInfo>();
	public int sequenceNo;
	/**
	 * One table per Combinations entry, holding IndexList and ServiceFee as strings; null unless
	 * an international result carries Combinations.
	 */
	ArrayList<Hashtable<String, String>> combinations;
	
	/**
	 * The domestic parser never sets sequenceNo, so domestic results keep -1.
	 */
	public TicketSearchResultItem(boolean isDomestic) {
		this.isDomestic = isDomestic;
		price = 0;
		sequenceNo = -1;
	}
	
	public void toObject(JSONObject jsonObject) throws JSONException {
		if(isDomestic){
			getDomesticFlightInfo(jsonObject);
		}else{
			getInternationalFlightInfo(jsonObject);
		}
		
		// Must run after parsing, because the parsers set the icon name used here.
		updateLogoUrl(getIconName());
	}

	private void getDomesticFlightInfo(JSONObject jsonObject)
			throws JSONException {
		airlineCode = jsonObject.getString("ServiceCode");
		airlineName = jsonObject.getString("ServiceDesc");
		transferCount = jsonObject.getInt("TransferCount");
		direction = jsonObject.getString("Direction");
		
		// Segments is optional; without it, flightInfos stays empty and the route and date fields
		// stay null.
		JSONArray segments = jsonObject.optJSONArray("Segments");
		getSegmentFlightInfos(segments);
		
		JSONObject fareInfo = jsonObject.optJSONObject("FareInfo");
		if(fareInfo != null){
			JSONArray pricing = fareInfo.optJSONArray("PricingInfos");
			getFarePriceInfos(pricing);
		}
		
		clearUnwantedChars();
	}
	
	private void getInternationalFlightInfo(JSONObject jsonObject)
			throws JSONException {
		sequenceNo = jsonObject.getInt("SeqNo");
		elapsedTime = jsonObject.optString("ElapsedTime");
		serviceCode = jsonObject.getString("ServiceCode");
		direction = jsonObject.getString("DirectionId");
		price = (float)jsonObject.getDouble("TotalPrice");
		referenceNumber = jsonObject.optString("RefNumber");
		
		JSONArray segments = jsonObject.optJSONArray("FlightSegments");
		if (segments != null) {
			int count = segments.length();
			flightInfos = new ArrayList<FlightInfo>();
			// 10000 marks "no quantity parsed yet", and quantities that fail to parse are skipped
			// by the empty catch; for quantities "4", "9" and "x", minQuota ends at 4.
			int minQuota = 10000;

			for (int i = 0; i < count; i++) {
				FlightSegments fInfo = new FlightSegments();
				fInfo.toObject(segments.getJSONObject(i));
				if (fInfo.classAvailable != null
						&& fInfo.classAvailable.desigQuantity != null) {
					try {
						int quantity = Integer
								.parseInt(fInfo.classAvailable.desigQuantity);
						if (minQuota > quantity) {
							minQuota = quantity;
						}
					} catch (Exception e) {
					}
				}
				flightInfos.add(fInfo);
			}
			
			// quotaCount changes only when some quantity parsed and the smallest is positive.
			if (minQuota != 10000) {
				if (minQuota > 0) {
					quotaCount = minQuota;
				}
			}
			
			// Here transferCount is the number of segments, not a value read from the JSON as in
			// the domestic path.
			transferCount = count;
			// Airline fields come from the first segment in JSON order, before the list is sorted;
			// the icon name set here is replaced at the end by the first segment after sorting.
			FlightSegments fInfo = (FlightSegments) flightInfos.get(0);
			airlineCode = fInfo.marAirlineCode;
			airlineName = fInfo.marAirlineDesc;
			setIconName(fInfo.airlineImg);
			
			clearUnwantedChars();
		}
		
		JSONArray combinationsArray = jsonObject.optJSONArray("Combinations");
		if (combinationsArray != null) {
			int count = combinationsArray.length();
			combinations = new ArrayList<Hashtable<String,String>>();
			for (int i = 0; i < count; i++) {
				Hashtable<String, String> comb = new Hashtable<String, String>();
				JSONObject comJson = combinationsArray.getJSONObject(i);
				String indexList = comJson.getString("IndexList");
				float serviceFee = (float) comJson.getDouble("ServiceFee");
				comb.put("IndexList", indexList);
				// The fee is stored as text, e.g. a ServiceFee of 12.5 becomes "12.5".
				comb.put("ServiceFee", String.valueOf(serviceFee));
				
				combinations.add(comb);
			}
		}
		
		// Also runs when FlightSegments was absent; flightInfos is then the empty list from
		// construction and no route fields are set.
		getSegmentFlightInfos(flightInfos);
	}

	/**
	 * Parses every pricing entry into priceInfos, then picks the fare that sets price, quotaCount
	 * and referenceNumber. A single entry is taken as is, even at zero price. With several
	 * entries, the list is sorted with PriceInfoComparator and the first entry whose totalPrice is
	 * above 0 wins; totals 0, 120.5, 150 in that order give 120.5. If no entry is positive, the
	 * fields keep their earlier values.
	 */
	private void getFarePriceInfos(JSONArray pricing) throws JSONException {
		if(pricing != null){
			int count = pricing.length();
			
			for(int i = 0; i< count; i++){
				JSONObject json = pricing.getJSONObject(i);
				PriceInfo pInfo = new PriceInfo();
				pInfo.toObject(json);
				priceInfos.add(pInfo);
			}
			
			if( count == 1){
				PriceInfo pInfo = priceInfos.get(0);
				price = pInfo.totalPrice;
				quotaCount = pInfo.quota;
				referenceNumber = pInfo.referenceID;
			}else if(count > 1){
				Collections.sort(priceInfos, new PriceInfoComparator());
				
				for(int i = 0; i < count; i++){
					PriceInfo pInfo = priceInfos.get(i);
					if(pInfo.totalPrice > 0){
						price = pInfo.totalPrice;
						quotaCount = pInfo.quota;
						referenceNumber = pInfo.referenceID;
						break;
					}
				}
			}
				
		}
		
	}
	
	/**
	 * The count comes from the argument but entries are read from the flightInfos field, so
	 * callers must pass that same list. With one segment nothing is sorted; with several,
	 * flightInfos is sorted in place, the first entry gives departure and the last gives arrival.
	 */
	private void getSegmentFlightInfos(ArrayList<FlightInfo> segments) {
		if(segments != null){
			int count = segments.size();
			if(count == 1){
				FlightInfo flightInfo = flightInfos.get(0);
				deptDate = flightInfo.deptDate;
				arrvDate = flightInfo.arrvDate;
				deptAirportCode = flightInfo.deptCode;
				deptAirportName = flightInfo.deptDesc;
				arrvAirportCode = flightInfo.arrvCode;
				arrvAirportName = flightInfo.arrvDesc;
				setIconName(flightInfo.airlineImg);
			}else if(count > 1){
				Collections.sort(flightInfos, new FlightInfoComparator());
								
				FlightInfo firstFlight = flightInfos.get(0);
				FlightInfo lastFlight = flightInfos.get(count - 1);
				
				deptDate = firstFlight.deptDate;
				arrvDate = lastFlight.arrvDate;
				
				deptAirportCode = firstFlight.deptCode;
				deptAirportName = firstFlight.deptDesc;
				
				arrvAirportCode = lastFlight.arrvCode;
				arrvAirportName = lastFlight.arrvDesc;
				setIconName(firstFlight.airlineImg);
			}
		}
	}
	
	
	/**
	 * Appends each JSON segment to flightInfos, then derives the route as the list overload does.
	 * count is the JSON length, so flightInfos must be empty beforehand for get(0) and get(count -
	 * 1) to be these segments.
	 */
	private void getSegmentFlightInfos(JSONArray segments) throws JSONException {
		if(segments != null){
			int count = segments.length();
			for(int i = 0; i< count; i++){
				JSONObject json = segments.getJSONObject(i);
				FlightInfo flightInfo = new FlightInfo();
				flightInfo.toObject(json);
				flightInfos.add(flightInfo);
			}
			
			if(count == 1){
				FlightInfo flightInfo = flightInfos.get(0);
				deptDate = flightInfo.deptDate;
				arrvDate = flightInfo.arrvDate;
				deptAirportCode = flightInfo.deptCode;
				deptAirportName = flightInfo.deptDesc;
				arrvAirportCode = flightInfo.arrvCode;
				arrvAirportName = flightInfo.arrvDesc;
				setIconName(flightInfo.airlineImg);
			}else if(count > 1){
				Collections.sort(flightInfos, new FlightInfoComparator());
								
				FlightInfo firstFlight = flightInfos.get(0);
				FlightInfo lastFlight = flightInfos.get(count - 1);
				
				deptDate = firstFlight.deptDate;
				arrvDate = lastFlight.arrvDate;
				
				deptAirportCode = firstFlight.deptCode;
				deptAirportName = firstFlight.deptDesc;
				
				arrvAirportCode = lastFlight.arrvCode;
				arrvAirportName = lastFlight.arrvDesc;
				setIconName(firstFlight.airlineImg);
			}
		}
	}
	
	/**
	 * Both fields must be non-null here; every '|' becomes a space.
	 */
	private void clearUnwantedChars(){
		airlineCode = airlineCode.replace('|',' ');
		airlineName = airlineName.replace('|',' ');
	}
	
	/**
	 * The URL comes from the shared DataManager with isDomestic passed along, and is stored in
	 * airlineLogo and as the inherited icon URL; an empty name skips both.
	 */
	void updateLogoUrl(String imgName){
		DataManager dm = DataManager.getSharedInstance();
		if(imgName.length() > 0){
			airlineLogo = dm.getImagePathUrl(imgName,isDomestic);
			setIconUrl(airlineLogo);
		}		
	}

}
