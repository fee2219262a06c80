/*
 * Requests tour package results from a JSON web service, either blocking through
 * getAdvantageResults or asynchronously through getAdvantageResultsASync. The asynchronous reply
 * arrives in JSONServiceCallCompleted. Both paths send the same four credential parameters and
 * hand the reply to AdvantageJsonOperations for parsing. The advantageOperation field is shared
 * state: it must be set before the URL is built and before a completion arrives, because it picks
 * the URL suffix and gates callback handling. Asynchronous outcomes go to the delegate and are
 * dropped when no delegate is set.
 */
package com.dalbelia.prontotour.webservice.advantage;

import com.dalbelia.prontotour.data.AdvantageResultList;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dorsabex.webservice.JSONService;
import com.dorsabex.webservice.JSONServiceInterface;
import com.dorsabex.webservice.JSONServiceRequest;
import com.dorsabex.webservice.JSONServiceResponse;

import org.json.JSONException;

public class AdvantageWebService implements JSONServiceInterface{

	private static final String USERNAME = "mobil";
	private static final String AGENCY_CODE = "PRN";
	private static final String PASSWORD = "YOUR_PASSWORD";
	private static final String LANGUAGE_ID = "tr";
	
	/**
	 * Per-instance values sent as request parameters; each call reads them when it builds its
	 * request, so a setter affects only later calls.
	 */
	String languageID  = LANGUAGE_ID;
	String username = USERNAME;
	String agencyCode = AGENCY_CODE;
	String password = PASSWORD;

	public String getLanguageID() {
		return languageID;
	}
	public void setLanguageID(String languageID) {
		this.languageID = languageID;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getAgencyCode() {
		return agencyCode;
	}
	public void setAgencyCode(String agencyCode) {
		this.agencyCode = agencyCode;
	}
	public AdvantageWebServiceInterface getDelegate() {
		return delegate;
	}
	public void setDelegate(AdvantageWebServiceInterface delegate) {
		this.delegate = delegate;
	}
	
	
	
	AdvantageWebServiceInterface delegate;
	/**
	 * The only operation code; the constructors start at 0, for which getServiceUrl returns the
	 * bare base.
	 */
	public static final int AdvantagesGetOperation = 1;
	
	int advantageOperation;
	
	public AdvantageWebService(){
		delegate = null;
		advantageOperation = 0;
	}
	public AdvantageWebService(AdvantageWebServiceInterface del){
		delegate = del;
		advantageOperation = 0;
	}
	
	public void getAdvantageResultsASync() throws JSONWebServiceException, JSONException{
		// Must be set before getServiceUrl below, which appends the endpoint name only when this
		// equals AdvantagesGetOperation.
		advantageOperation = AdvantagesGetOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		request.setRequestURL(getServiceUrl());
		request.addRequestParameter("languageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		
		ws.setCallTimeOut(DataManager.getTimeout());
		// Returns at once; the reply is handed later to JSONServiceCallCompleted on this object,
		// which was passed to the JSONService constructor.
		ws.callServiceASync(request);
	}

	public AdvantageResultList getAdvantageResults()throws JSONWebServiceException, JSONException{
		AdvantageResultList list = null;
		advantageOperation = AdvantagesGetOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		request.setRequestURL(getServiceUrl());
		request.addRequestParameter("languageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		
		ws.setCallTimeOut(DataManager.getTimeout());
		
		JSONServiceResponse response = ws.callService(request);
		
		// A null response gives a null list, while parse failures propagate as
		// JSONWebServiceException.
		if (response != null) {
			list = getResultList(response);
		}
		
		return list;
	}
	
	private String getServiceUrl(){
		// The prontotour.offerService system property overrides the base; the endpoint name is
		// concatenated directly, so the base needs a trailing slash.
		String wsBase = System.getProperty("prontotour.offerService", "https://www.tour-service.example/PSSaleWebService/SaleSystem.asmx/");
		String wsURL = wsBase;
		if(advantageOperation == AdvantagesGetOperation){
			wsURL = wsBase.concat("SearchTourPackageMobileLastMinuteJSon");
		}
		return wsURL;
	}
	@Override
	public void JSONServiceCallCompleted(JSONService service,
			JSONServiceResponse response) {
		// Completions arriving while advantageOperation holds any other value are ignored, errors
		// included.
		if(advantageOperation == AdvantagesGetOperation){
			if(response != null){
				try{ 
					AdvantageResultList list = getResultList(response);
					// A non-empty error string takes the error callback even when items were
					// parsed alongside it.
					if(list.error != null && list.error.length() > 0){
						informError(list.error,list.errorNumber);
					}else{
						informOperation(list);
					}
				}
				catch(JSONWebServiceException ex){
					// Parse failures are reported with code "100", and a null response with code
					// "500".
					informError(ex.getErrorMessage(),"100");
				}
			} else {
				informError("Bağlantıda bir sorun yaşanıyor.", "500");
			}
			
		}
	}

	private void informError(String errMessage,String errorCode){
		if(delegate != null){
			delegate.advantageServiceErrorOccured(this, errMessage,errorCode);
		}
	}

	private void informOperation(AdvantageResultList data) {
		if(delegate != null && advantageOperation == AdvantagesGetOperation){
			delegate.advResultListReceived(this, data);
		}
	}

	AdvantageResultList getResultList(JSONServiceResponse response) throws JSONWebServiceException{
		AdvantageResultList list = AdvantageJsonOperations.getAdvResultList(response);
		return list;
	}
}
