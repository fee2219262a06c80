/*
 * Builds the body of a ticket request from the chosen search results and passenger counts. Callers
 * set the session and search ids, call addFlights once per chosen result and addPassengersData
 * once per passenger type, and then call toJsonString. toJsonString goes through toDictionary,
 * which sorts passengers and adds values from the shared DataManager before JSONHandler serializes
 * the result.
 */
package com.dalbelia.prontotour.data.ticket;

import android.content.Context;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.PassengerTypeComparator;
import com.dorsabex.json.JSONHandler;
import com.dorsabex.json.JSONResult;
import com.dorsabex.utility.AppUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TicketRequest {
	String sessionId 		= "";
	String flightSearchId  = "";
	/**
	 * Each entry is a map describing one chosen result, with a nested FlightInfos list. Both lists
	 * only grow.
	 */
	ArrayList<HashMap<String, Object>>  flights;
	ArrayList<HashMap<String, Object>>  passengers ;
	
	
	public TicketRequest() {
		super();
		flights = new ArrayList<HashMap<String, Object>>();
		passengers = new ArrayList<HashMap<String, Object>>();
	}	
	
	public String getFlightSearchId() {
		return flightSearchId;
	}

	public void setFlightSearchId(String flightSearchId) {
		this.flightSearchId = flightSearchId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	/**
	 * Appends one map for tsr holding its reference, direction, transfer count, airline, sequence
	 * and service code, plus one map per flight leg. A null tsr adds nothing, and a null
	 * flightInfos list gives an empty FlightInfos entry.
	 */
	public void addFlights(TicketSearchResultItem tsr, TicketSearchCriteria tsc) {
		int count = 0;
	
		if (tsr != null) {
			
			if (tsr.flightInfos != null) {
				count 				= tsr.flightInfos.size();
			}
			
			HashMap<String, Object> dict = new HashMap<String, Object>();
	
			dict.put("ReferenceId", 		tsr.referenceNumber);
			
			// Direction is written as "0" when the result's direction is the digit 0 or the letter
			// O, and as "1" for any other value.
			if (tsr.direction.equals("0") || tsr.direction.equals("O")){
				dict.put("Direction", 			"0");
			}
			else {
				dict.put("Direction", 			"1");
			}
			dict.put("TransferCount", 		tsr.transferCount);
			dict.put("AirlineCode", 		tsr.airlineCode);
			dict.put("AirlineLogo", 		tsr.airlineLogo);
			dict.put("AirlineName", 		tsr.airlineName);
			// A sequenceNo of -1 is sent as a JSON null.
			if (tsr.sequenceNo == -1) {
				dict.put("SequenceNo", 		null);
			} else 
				dict.put("SequenceNo", 		tsr.sequenceNo);
			
			dict.put("ServiceCode", 		tsr.serviceCode);
			
			ArrayList<HashMap<String, Object>> flightInfos = new ArrayList<HashMap<String,Object>>();
			for (int i = 0; i < count; i++) {
				
				HashMap<String, Object> infoMap = new HashMap<String, Object>();
				
				
				FlightInfo info = tsr.flightInfos.get(i);
				
				// Legs with isDomestic false are cast to FlightSegments, so any such leg must be
				// of that type or the cast throws ClassCastException.
				if( !info.isDomestic){
					
					FlightSegments fs = (FlightSegments)info;
					
					infoMap.put("AirlineImg", 		fs.airlineImg);
					// The marketing airline code is prefixed to the flight number, so "XY" and
					// "123" give "XY 123".
					infoMap.put("FlightNo",	fs.marAirlineCode + " " + fs.flightNo);  
					infoMap.put("Airline", 			fs.marAirlineDesc);
					
					String classType = "";
					// The class type comes from the segment's class availability, or stays empty
					// when there is none.
					if(fs.classAvailable != null   && fs.classAvailable.classType != null  )
					{
						classType = fs.classAvailable.classType;
					}
					
					infoMap.put("Equipment", 			fs.equipTypeDesc);	
					
					infoMap.put("ClassType", classType);
				}else {
					infoMap.put("AirlineImg", 		info.airlineImg);
					infoMap.put("FlightNo", 			info.flightNo);  
					infoMap.put("Airline", 			info.operAirline);
					infoMap.put("Equipment", 	"");
					
					
					
					// Domestic legs take the cabin class from the search criteria, and fall back
					// to "E" when tsc or its cabinClass is null.
					if (tsc != null && tsc.cabinClass != null) {
						infoMap.put("ClassType", tsc.cabinClass);	
					} else
						infoMap.put("ClassType", "E");	
				}
				
				infoMap.put("ArrvDesc", 		info.arrvDesc);
				infoMap.put("ArrvCode", 		info.arrvCode);
				// Dates are written in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern, where T and Z are
				// literal text.
				infoMap.put("ArrvDate", 		AppUtility.dateToString(info.arrvDate, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
				
				
				
				infoMap.put("DeptDesc", 		info.deptDesc);
				infoMap.put("DeptCode", 		info.deptCode);
				infoMap.put("DeptDate", 		AppUtility.dateToString(info.deptDate, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
				
				flightInfos.add(infoMap);
				
			}
			
			dict.put("FlightInfos", flightInfos);
			flights.add(dict);
		}
	}
	
	/**
	 * Looks up passId in DataManager's passenger list by linear search and appends the first
	 * match's type and id with the given count. An unknown id adds nothing, and calling twice with
	 * the same id adds two entries.
	 */
	public void addPassengersData(String passId, int passCount) {
		PassengerType info = null;
		int i;
		DataManager dm = DataManager.getSharedInstance();
		int count = dm.getPassengerList().size();
		for (i = 0; i < count; i++) {
			PassengerType temp = dm.getPassengerList().get(i);
			if (temp.passengerTypeID.equals(passId)) {
				info = temp;
				break;
			}
		}
		if (info != null) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			dict.put("PassengerType", info.passengerType);
			dict.put("PassengerCount", passCount);
			dict.put("PassengerTypeID", info.passengerTypeID);	
			passengers.add(dict);
		}
	}
	
	
	/**
	 * Sorts passengers in place with PassengerTypeComparator before building the map, so the
	 * stored list stays sorted afterwards. Besides the ids and lists, it adds the B2C URL and the
	 * customer code from DataManager, using an empty string when the code is null.
	 */
	public HashMap<String, Object> toDictionary(Context context) {

		this.sortPassengers();
		
		HashMap<String, Object> jsonDictionary = new HashMap<String, Object>();
		jsonDictionary.put("SessionId", sessionId);
		jsonDictionary.put("FlightSearchID", flightSearchId);
		jsonDictionary.put("Flights", flights);
		jsonDictionary.put("Passengers", passengers);
		jsonDictionary.put("B2CURL", DataManager.getSharedInstance().getB2CUrl());
		String customerCode = DataManager.getSharedInstance().getCustomerCode(context);
		if (customerCode != null)
			jsonDictionary.put("CustomerCode", customerCode);
		else
			jsonDictionary.put("CustomerCode", "");
		return jsonDictionary;
		
	}
	
	/**
	 * Serializes the toDictionary map through JSONHandler and returns its string result.
	 */
	public String toJsonString(Context context) {
		final HashMap<String, Object> jsonDictionary = toDictionary(context);
		JSONResult result = JSONHandler.objectsToJsonString(jsonDictionary);
		return result.getStringResult();
	}

	void sortPassengers() {
		if (passengers != null)
			Collections.sort(passengers, new PassengerTypeComparator());
		
	}

}
