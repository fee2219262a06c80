/*
 * Parses three kinds of flight-service replies: airport completions, flight search results and
 * login settings. Each one unwraps "ServiceResult" through getResponseObject and then an optional
 * "d" wrapper before reading its own keys. They treat an "Error" object differently: airport
 * completion throws it, flight search stores it on the returned list, and login ignores it. A
 * JSONException during reading is logged or printed, and the method returns whatever it has built,
 * possibly null. Login parsing also writes the session id and request timeout into the shared
 * DataManager instance.
 */
package com.dalbelia.prontotour.webservice.ticket;

import android.util.Log;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dalbelia.prontotour.data.ticket.LoginResultItem;
import com.dalbelia.prontotour.data.ticket.PassengerType;
import com.dalbelia.prontotour.data.ticket.TicketClassType;
import com.dalbelia.prontotour.data.ticket.TicketResultList;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dorsabex.json.JSONResult;
import com.dorsabex.webservice.JSONServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketJsonOperations {

  public static ArrayList<AirportItem> getAirportCompletionResults(JSONServiceResponse response)
      throws JSONWebServiceException
  {
    ArrayList<AirportItem> list = null;
    // The response's error code is not consulted here; when the result or its object is absent,
    // the method returns null.
    JSONResult result = response.getResponseResult();
    
    JSONObject contentJSON=null;
    try {
      contentJSON = getResponseObject(result);
      if(contentJSON != null){
      JSONObject dResponse = contentJSON.optJSONObject("d");
      if(dResponse != null){
        contentJSON = dResponse;
      }
      JSONArray itemsArray = contentJSON.optJSONArray("Items");
      if(itemsArray != null){
        list = new ArrayList<AirportItem>();
        JSONObject itemJsonObject = null;
        int count = itemsArray.length();
        for (int i=0; i<count; i++) {
        	// Only each entry's nested "LocationInfo" is parsed. An entry lacking it throws
        	// JSONException, which ends the loop and returns the airports collected so far.
        	itemJsonObject = itemsArray.getJSONObject(i).getJSONObject("LocationInfo");
        	AirportItem airportItem = new AirportItem();
        	airportItem.toObject(itemJsonObject);
        	list.add(airportItem);
        }
      }
      JSONObject errorJson = contentJSON.optJSONObject("Error");
      // An error discards any airports already parsed and is raised with the service's number as
      // code and its description as message.
      if(errorJson != null)
      {
      
          String errDesc = errorJson.optString("ErrorDescription");
          String errNumber = errorJson.optString("ErrorNumber");
          JSONWebServiceException ex = new JSONWebServiceException();
          ex.setErrorCode(errNumber);
          ex.setErrorMessage(errDesc);
          throw ex;
      }
      }
    } catch (JSONException e) {
      Log.d("AirportCompletionResults Exception",e.getMessage());
    }
    return list;
  }
  
  public static TicketResultList getTicketResultList(JSONServiceResponse response)
      throws JSONWebServiceException
  {
    TicketResultList ticketResultList = null;
    
    JSONResult result = response.getResponseResult();
    
    JSONObject contentJSON=null;
    
    try {
      
        contentJSON = getResponseObject(result);
        if(contentJSON != null){
        JSONObject dResponse = contentJSON.optJSONObject("d");
        if(dResponse != null){
          contentJSON = dResponse;
        }
        // Created as soon as content exists, so a non-null return may hold only error fields or
        // nothing at all.
        ticketResultList = new TicketResultList();
        JSONObject resultSetJsonObject = contentJSON.optJSONObject("FlightSearchResultSet");
        JSONObject errorJson = contentJSON.optJSONObject("Error");
        if((errorJson != null))
        {
            ticketResultList.error = errorJson.optString("ErrorDescription");
            ticketResultList.errorNumber = errorJson.optString("ErrorNumber");
        }
        // When both DomesticResult and InternationalResult are present, flights from both go into
        // one list. The international block runs second, so its session id, search id, currency
        // and domestic flag of false are the values that remain.
        if(resultSetJsonObject != null){
          JSONObject domesticJsonObject = resultSetJsonObject.optJSONObject("DomesticResult");
          JSONObject intJsonObject = resultSetJsonObject.optJSONObject("InternationalResult");
          JSONArray flights;
          if (domesticJsonObject != null) {
        	  // Session and search ids come from the content object, not from the result set.
        	  ticketResultList.referenceId = contentJSON.optString("SessionID");
        	  ticketResultList.flightSearchId = contentJSON.optString("FlightSearchID");
        	  ticketResultList.setDomestic(true);
        	  ticketResultList.currency = domesticJsonObject.optString("Currency");
        	  // Domestic flights sit under "Items" and international ones under "Options"; entries
        	  // that are not objects are skipped.
        	  flights = domesticJsonObject.optJSONArray("Items");
        	  if (flights != null) {
        		  int count = flights.length();
        		  for (int i=0; i<count; i++)
        		  {
        			  JSONObject flightJsonObject = flights.optJSONObject(i);
        			  if(flightJsonObject != null){
        				  ticketResultList.addTicketToList(flightJsonObject);
        			  }
        		  }
        	  }
          }
          if (intJsonObject != null)
          {
        	  ticketResultList.referenceId = contentJSON.optString("SessionID");
        	  ticketResultList.flightSearchId = contentJSON.optString("FlightSearchID");
        	  ticketResultList.setDomestic(false);
        	  ticketResultList.currency = intJsonObject.optString("Currency");
        	  flights = intJsonObject.optJSONArray("Options");
        	  if (flights != null) {
        		  int count = flights.length();
        		  for(int i=0;i<count; i++){
        			  JSONObject flightJsonObject = flights.optJSONObject(i);
        			  if(flightJsonObject != null){
        				  ticketResultList.addTicketToList(flightJsonObject);
        			  }
        		  }
        	  }
          } 
        	
        }
      }
      
    } catch (JSONException e) {
      // The exception is only logged, and the list built up to that point is returned.
      Log.d("TicketResult Exception",e.getMessage());
    }
    return ticketResultList;
  }
  
public static LoginResultItem getLoginResultItem(JSONServiceResponse response)throws JSONWebServiceException
{
  LoginResultItem item = null;
  JSONResult result = response.getResponseResult();
  JSONObject contentJSON=null;
  try {
    contentJSON = getResponseObject(result);
    if(contentJSON != null){
    JSONObject dResponse = contentJSON.optJSONObject("d");
    if(dResponse != null){
      contentJSON = dResponse;
    }
    // The item exists once content is present, so missing sections leave its collections and
    // fields at their initial state.
    item = new LoginResultItem();
    JSONObject flightDetailJsonObject = contentJSON.optJSONObject("Detail");
    if (flightDetailJsonObject != null) {
    	// Passenger types are read before class types. Each array appends to the item's list in
    	// array order, and an absent array adds nothing.
    	getFlightPassengerInfoTypes(item, flightDetailJsonObject);
    	getFlightClassTypes(item, flightDetailJsonObject);
      JSONObject globalParams = flightDetailJsonObject.optJSONObject("FlightGlobalParamater");
      if(globalParams != null)
      {
    	  String domesticString = globalParams.optString("DomesticImageFolder");
    	  String internationalString = globalParams.optString("InternationalImageFolder");
    	  String internationalImageExtension = globalParams.optString("InternationalImageExtension");
	      // optString yields an empty string for a missing key, so these entries are put whenever
	      // the parameters object exists.
	      if (internationalImageExtension != null) {
	    	  item.globalParameters.put("InternationalImageExtension", internationalImageExtension);
	      }
	      if (internationalString != null) {
	    	  item.globalParameters.put("InternationalImageFolder", internationalString);
	      }
	      if (domesticString != null) {
	    	  item.globalParameters.put("DomesticImageFolder", domesticString);
	      }
     
          String b2cUrl = globalParams.optString("B2CURL");
          String b2cVirtualDir = globalParams.optString("B2CVirtualDir");
          if(b2cUrl != null && b2cVirtualDir != null)
          {
            // The stored B2CURL is the two values joined without a separator, e.g. "base/" and
            // "b2c" give "base/b2c".
            item.globalParameters.put("B2CURL",b2cUrl + b2cVirtualDir);
          }

      }
      JSONObject defaultTicketJsonObject = flightDetailJsonObject.optJSONObject("DefaultFlightClassType");
      if (defaultTicketJsonObject != null) {
        item.defaultClassTypes.toObject(defaultTicketJsonObject);
      }
    }

    // Read from the content whether or not "Detail" was present. The session id and timeout go to
    // the shared DataManager rather than the item, so parsing a login reply changes global state.
    String sessionId = contentJSON.optString("SessionID");
    String version = contentJSON.optString("Version");   
    String timeout = contentJSON.optString("ProcessTimeOut");
    if(sessionId != null)
      DataManager.getSharedInstance().setSessionId(sessionId);
    if(version != null)
      item.wsVersion = version;
    if (timeout != null)
        DataManager.getSharedInstance().setWsRequestTimeout(timeout);
    }
  } catch (JSONException e) {
    e.printStackTrace();
  }
  return item;
}

	private static void getFlightClassTypes(LoginResultItem item,
			JSONObject flightDetailJsonObject) throws JSONException {
		JSONArray flightClassTypes = flightDetailJsonObject.optJSONArray("FlightClassType");
		if(flightClassTypes != null)
		 {
		   int count = flightClassTypes.length();
		   for(int i=0;i<count;i++)
		   {
		     TicketClassType cType = new TicketClassType();
		     cType.toObject((JSONObject)flightClassTypes.get(i));
		     item.classTypes.add(cType);
		   }
		 }
	}

	private static void getFlightPassengerInfoTypes(LoginResultItem item,
			JSONObject flightDetailJsonObject) throws JSONException {
		JSONArray flightPassengerTypes = flightDetailJsonObject.optJSONArray("FlightPassengerType");
		if(flightPassengerTypes != null)
		 {
		   int count = flightPassengerTypes.length();
		   for(int i=0;i<count;i++)
		   {
		     PassengerType pType = new PassengerType();
		     pType.toObject((JSONObject)flightPassengerTypes.get(i));
		     item.passengerTypes.add(pType);
		   }
		 }
	}

  /**
   * Returns null when the result or its object is absent, but throws JSONException when the object
   * lacks "ServiceResult"; each caller catches that exception and logs it.
   */
  private static JSONObject getResponseObject(JSONResult result) throws
      JSONException
  {
    JSONObject responseJSON = null;
    if(result != null){
      JSONObject jsonObject = result.getObjectResult();
      if (jsonObject != null) {
        responseJSON = jsonObject.getJSONObject("ServiceResult");
      }
    }
    return responseJSON;
  }

}
