/*
 * Calls a remote sales service for three operations (airport-name completion, flight search and
 * login), each either blocking with a parsed result or asynchronous with the result delivered to a
 * delegate. Every call first stores its operation code in ticketOperation. getServiceUrl reads
 * that code to pick the endpoint, and JSONServiceCallCompleted reads it to pick the parser and the
 * delegate method. Each request carries the language, agency code, user name and password fields,
 * which start from the class constants and can be replaced through setters before a call. Because
 * one ticketOperation is shared per instance, an async reply is routed by whichever operation was
 * started last on that instance.
 */
package com.dalbelia.prontotour.webservice.ticket;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dalbelia.prontotour.data.ticket.LoginResultItem;
import com.dalbelia.prontotour.data.ticket.TicketResultList;
import com.dalbelia.prontotour.data.ticket.TicketSearchCriteria;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dorsabex.webservice.JSONService;
import com.dorsabex.webservice.JSONServiceInterface;
import com.dorsabex.webservice.JSONServiceRequest;
import com.dorsabex.webservice.JSONServiceResponse;

import java.util.ArrayList;

import org.json.JSONException;

public class TicketWebService implements JSONServiceInterface {

	/**
	 * Operation codes stored in ticketOperation. The value 0, set by both constructors, matches
	 * none of them, so getServiceUrl returns the bare base URL and the completion callback does
	 * nothing.
	 */
	public static final int AirportCompletionOperation = 1;
	public static final int SearchTicketOperation = 2;
	public static final int LoginOperation = 3;
	
	private static final String LANGUAGE_ID = "tr";
	private static final String AGENCY_CODE = "PRN";
	private static final String USERNAME = "mobil";
	private static final String PASSWORD = "YOUR_PASSWORD";
	
	/**
	 * Per-instance request fields sent with every call; a change through a setter applies only to
	 * requests built afterwards.
	 */
	String languageID = LANGUAGE_ID;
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

	public TicketWebServiceInterface getDelegate() {
		return delegate;
	}
	public void setDelegate(TicketWebServiceInterface delegate) {
		this.delegate = delegate;
	}
	
	TicketWebServiceInterface delegate;
	/**
	 * The operation this instance last started. It must be assigned before getServiceUrl is
	 * called, because the URL suffix is chosen from it.
	 */
	int ticketOperation;
	
	public TicketWebService(){
		this.delegate = null;
		this.ticketOperation = 0;
	}
	
	public TicketWebService(TicketWebServiceInterface del) {
		this.delegate = del;
		this.ticketOperation = 0;
	}
	
	/**
	 * Starts an airport completion lookup for prefix without waiting; the parsed list or an error
	 * arrives later at the delegate through JSONServiceCallCompleted.
	 */
	public void getAirportCompletionListASync(String prefix) {
		this.ticketOperation = AirportCompletionOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		String wsURL = getServiceUrl();
		request.setRequestURL(wsURL);
		request.addRequestParameter("languageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("SearchCriteria", prefix);
		ws.callServiceASync(request);
	}
	
	public void loginASync() {
		this.ticketOperation = LoginOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		String wsURL = getServiceUrl();
		request.setRequestURL(wsURL);
		request.addRequestParameter("LanguageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		ws.setCallTimeOut(DataManager.getTimeout());
		ws.callServiceASync(request);
	}

	/**
	 * Sends the login request and blocks until the reply. Returns null when the service gives no
	 * response, otherwise the item parsed by TicketJsonOperations, whose failures surface as
	 * JSONWebServiceException.
	 */
	public LoginResultItem login() throws JSONWebServiceException {
		LoginResultItem resultItem = null;
		this.ticketOperation = LoginOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		String wsURL = getServiceUrl();
		request.setRequestURL(wsURL);
		request.addRequestParameter("LanguageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		ws.setCallTimeOut(DataManager.getTimeout());
		JSONServiceResponse response = ws.callService(request);
		
		if (response != null) {
			resultItem = TicketJsonOperations.getLoginResultItem(response);
		}
		
		return resultItem;
	}

	/**
	 * Blocking form of the airport lookup: returns null if no response arrives, else the parsed
	 * list.
	 */
	public ArrayList<AirportItem> getAirportCompletionList(String prefix) throws JSONWebServiceException {
		ArrayList<AirportItem> list = null;
		this.ticketOperation = AirportCompletionOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		String wsURL = getServiceUrl();
		request.setRequestURL(wsURL);
		request.addRequestParameter("languageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("SearchCriteria", prefix);
		ws.setCallTimeOut(DataManager.getTimeout());
		JSONServiceResponse response = ws.callService(request);
		
		if (response != null) {
			list = TicketJsonOperations.getAirportCompletionResults(response);
		}
		return list;
	}
	
	/**
	 * Starts a flight search; the criteria are converted by toHashTable and sent as the
	 * SearchCriteria parameter, and the outcome reaches the delegate as a TicketResultList or an
	 * error.
	 */
	public void getFlightTicketResultsASync(TicketSearchCriteria criteria)
			throws JSONWebServiceException, JSONException {
		this.ticketOperation = SearchTicketOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		String wsURL = getServiceUrl();
		request.setRequestURL(wsURL);
		request.addRequestParameter("languageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("SearchCriteria", criteria.toHashTable());
		ws.setCallTimeOut(DataManager.getTimeout());
		ws.callServiceASync(request);
	}
	
	/**
	 * Blocking flight search. Null means no response; otherwise the parsed TicketResultList is
	 * returned, and its error fields may be set by the parser.
	 */
	public TicketResultList getFlightTicketResults(TicketSearchCriteria criteria)
			throws JSONWebServiceException, JSONException {
		TicketResultList list = null;
		this.ticketOperation = SearchTicketOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		String wsURL = getServiceUrl();
		request.setRequestURL(wsURL);
		request.addRequestParameter("languageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("SearchCriteria", criteria.toHashTable());
		ws.setCallTimeOut(DataManager.getTimeout());
		JSONServiceResponse response = ws.callService(request);
		if (response != null) {
			list = TicketJsonOperations.getTicketResultList(response);		
		}
		return list;
	}
	
	/**
	 * Builds the endpoint from the prontotour.saleService system property, or the built-in
	 * default, by appending the method name for the current operation. For example, with
	 * ticketOperation 2 the result is the base followed by SearchFlightJSON.
	 */
	private String getServiceUrl() {
		String wsBase = System.getProperty("prontotour.saleService", "https://www.agency-sales.example/PSSaleWebService/SaleSystem.asmx/");
		String wsURL = wsBase;
		if (this.ticketOperation == AirportCompletionOperation) {
			wsURL = wsBase.concat("GetAirportListJSON");
		}
		else if (this.ticketOperation == SearchTicketOperation) {
			wsURL = wsBase.concat("SearchFlightJSON");
		}
		else if (this.ticketOperation == LoginOperation){
			wsURL = wsBase.concat("LoginWSJSON");
		}
		return wsURL;
	}

	/**
	 * Entry point for async replies, dispatched on ticketOperation. A null response is reported as
	 * an error with code 500, and a parse failure is reported with the exception's message and
	 * code 100.
	 */
	@Override
	public void JSONServiceCallCompleted(JSONService service,
			JSONServiceResponse response) {
		if (this.ticketOperation == AirportCompletionOperation) {
			if (response != null) {
				try {
					ArrayList<AirportItem> list = TicketJsonOperations.getAirportCompletionResults(response);
					informOperation(list);
				} catch (JSONWebServiceException ex) {
					informError(ex.getErrorMessage(),"100");
				}
			}
			else {
				informError("Bağlantıda bir sorun yaşanıyor.","500");
			}
		}
		else if (this.ticketOperation == SearchTicketOperation) {
			if (response != null) {
				// A transport-level error code is not raised as an error here. It is copied into a
				// new TicketResultList and delivered as a normal result, so the delegate must
				// check that list's error fields.
				if (response.getErrorCode() == null) {
					try {
						TicketResultList list = TicketJsonOperations.getTicketResultList(response);
						// A list that carries a server error goes to the error callback with its
						// own number, while a null list is still forwarded as a result.
						if (list != null) {
							if (list.error == null) {
								informOperation(list);
							}
							else {
								informError(list.error,list.errorNumber);
							}
						} else {
							informOperation(list);
						}
					} catch (JSONWebServiceException ex) {
						informError(ex.getErrorMessage(),"100");
					}
				}
				else {
					TicketResultList list = new TicketResultList();
					list.errorNumber = response.getErrorCode();
					list.error = response.getErrorDescription();
					informOperation(list);
				}				
			}
			else {
				informError("Bağlantıda bir sorun yaşanıyor.","500");
			}
		}
		else if (this.ticketOperation == LoginOperation) {
			if (response != null) {
				try {
					LoginResultItem resultItem = TicketJsonOperations.getLoginResultItem(response);
					informOperation(resultItem);
				} catch (JSONWebServiceException ex) {
					informError(ex.getErrorMessage(),"100");
				}
			}
			else {
				informError("Bağlantıda bir sorun yaşanıyor.","500");
			}
		}
	}
	
	/**
	 * Error and result notifications are dropped when no delegate is set.
	 */
	private void informError(String errMessage, String errorCode) {
		if (this.delegate != null) {
			this.delegate.ticketServiceErrorOccured(this, errMessage, errorCode);
		}
	}
	
	/**
	 * Each informOperation overload also checks that ticketOperation still matches its result type
	 * before calling the delegate, so on a mismatch nothing is delivered.
	 */
	private void informOperation(ArrayList<AirportItem> data) {
		if (this.delegate != null) {
			if (this.ticketOperation == AirportCompletionOperation) {
				this.delegate.ticketAirportListReceived(this, data);
			}
		}
	}

	private void informOperation(LoginResultItem data) {
		if (this.delegate != null) {
			if (this.ticketOperation == LoginOperation) {
				this.delegate.loginSucceed(this, data);
			}
		}
	}
	
	private void informOperation(TicketResultList data) {
		if (this.delegate != null) {
			if (this.ticketOperation == SearchTicketOperation) {
				this.delegate.ticketResultListReceived(this, data);			
			}
		}
	} 

	
}
