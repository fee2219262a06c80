/*
 * Client for the tour part of the same sales service, offering tour-name completion and package
 * search in blocking and asynchronous forms. Each call sets tourOperation before building its
 * request, because both getServiceUrl and the async callback branch on it. It then sends the
 * language, agency, user and password fields plus the operation's own parameter. Parsing is
 * delegated to TourJsonOperations, and async outcomes reach the delegate through
 * TourWebServiceInterface.
 */
package com.dalbelia.prontotour.webservice.tour;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dalbelia.prontotour.data.tour.TourResultList;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;
import com.dalbelia.prontotour.webservice.JSONWebServiceException;
import com.dorsabex.webservice.JSONService;
import com.dorsabex.webservice.JSONServiceInterface;
import com.dorsabex.webservice.JSONServiceRequest;
import com.dorsabex.webservice.JSONServiceResponse;

import java.util.ArrayList;

public class TourWebService implements JSONServiceInterface {

	/**
	 * Operation codes held in tourOperation; the initial 0 matches neither, which leaves the URL
	 * at the bare base and makes the callback do nothing.
	 */
	public static final int TourCompletionOperation = 1;
	public static final int SearchPackageOperation = 2;
	
	private static final String LANGUAGE_ID = "tr";
	private static final String AGENCY_CODE = "PRN";
	private static final String USERNAME = "mobil";
	private static final String PASSWORD = "YOUR_PASSWORD";
	
	/**
	 * Request fields sent with every call, initialised from the constants above. They have package
	 * access and no setters, so only code in this package can change them.
	 */
	String languageID = LANGUAGE_ID;
	String username = USERNAME;
	String agencyCode = AGENCY_CODE;
	String password = PASSWORD;
	
	TourWebServiceInterface delegate;
	int tourOperation;
	public TourWebServiceInterface getDelegate() {
		return delegate;
	}
	public void setDelegate(TourWebServiceInterface delegate) {
		this.delegate = delegate;
	}
	public int getTourOperation() {
		return tourOperation;
	}
	/**
	 * Overwriting tourOperation changes both the URL of the next request and how a pending async
	 * reply is dispatched.
	 */
	public void setTourOperation(int tourOperation) {
		this.tourOperation = tourOperation;
	}
	
	public TourWebService(){
		this.delegate = null;
		this.tourOperation = 0;
	}
	
	public TourWebService(TourWebServiceInterface del) {
		this.delegate = del;
		this.tourOperation = 0;
	}

	/**
	 * Starts a completion lookup for prefix, sent as the Prefix parameter; the results come back
	 * through the delegate.
	 */
	public void getCompletionListASync(String prefix) {
		this.tourOperation = TourCompletionOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		request.setRequestURL(getServiceUrl());
		request.addRequestParameter("LanguageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("Prefix", prefix);
		ws.setCallTimeOut(DataManager.getTimeout());
		ws.callServiceASync(request);
	}

	/**
	 * Blocking completion lookup. Returns null when no response arrives or the payload has no
	 * completion array, otherwise the parsed items.
	 */
	public ArrayList<TourCompletionResult> getCompletionList(String prefix) throws JSONWebServiceException {
		ArrayList<TourCompletionResult> list = null;
		this.tourOperation = TourCompletionOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		request.setRequestURL(getServiceUrl());
		request.addRequestParameter("LanguageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("Prefix", prefix);
		ws.setCallTimeOut(DataManager.getTimeout());
		JSONServiceResponse response = ws.callService(request);
		if (response != null) {
			list = TourJsonOperations.getTourCompletionResults(response);
		}
		return list;
	}
	
	/**
	 * Starts a package search. The criteria become a table under the searchCriteria key, and the
	 * outcome is reported through JSONServiceCallCompleted.
	 */
	public void searchPackageTourAynsc(TourSearchCriteria criteria) {
		this.tourOperation = SearchPackageOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		request.setRequestURL(getServiceUrl());
		request.addRequestParameter("LanguageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("searchCriteria", criteria.toHashtable());		
		ws.setCallTimeOut(DataManager.getTimeout());
		ws.callServiceASync(request);
	}
	
	/**
	 * Blocking package search. A server-side error is not thrown but left on the returned list's
	 * error fields for the caller to check.
	 */
	public TourResultList searchPackageTour(TourSearchCriteria criteria) throws JSONWebServiceException {
		TourResultList list = null;
		this.tourOperation = SearchPackageOperation;
		JSONService ws = new JSONService(this);
		JSONServiceRequest request = new JSONServiceRequest();
		request.setRequestURL(getServiceUrl());
		request.addRequestParameter("LanguageID", languageID);
		request.addRequestParameter("AgencyCode", agencyCode);
		request.addRequestParameter("UserName", username);
		request.addRequestParameter("Password", password);
		request.addRequestParameter("searchCriteria", criteria.toHashtable());		
		ws.setCallTimeOut(DataManager.getTimeout());
		JSONServiceResponse response = ws.callService(request);
		if (response != null) {
			list = TourJsonOperations.getSearchPackageTourList(response);
		}
		return list;
	}

	/**
	 * Appends the endpoint name for the current operation to the base taken from the
	 * prontotour.saleService property or its default. For example, tourOperation 1 gives the base
	 * followed by GetTourCompletionListJson.
	 */
	private String getServiceUrl() {
		String wsBase = System.getProperty("prontotour.saleService", "https://www.agency-sales.example/PSSaleWebService/SaleSystem.asmx/");
		String wsURL = wsBase;
		if (this.tourOperation == TourCompletionOperation) {
			wsURL = wsBase.concat("GetTourCompletionListJson");
		}
		else if (this.tourOperation == SearchPackageOperation) {
			wsURL = wsBase.concat("SearchTourPackageJson");
		}
		return wsURL;
	}

	/**
	 * Dispatches an async reply on tourOperation. A null response becomes error code 500, and a
	 * thrown parse error becomes code 100 with its message.
	 */
	@Override
	public void JSONServiceCallCompleted(JSONService service,
			JSONServiceResponse response) {
		if (TourCompletionOperation == this.tourOperation) {
			if (response != null) {
				try {
					ArrayList<TourCompletionResult> list = TourJsonOperations.getTourCompletionResults(response);
					// A null completion list, as when the payload lacks the array, is not reported
					// to the delegate at all.
					if (list != null) {
						informOperation(list);
					}
				} catch (JSONWebServiceException ex) {
					informError(ex.getErrorMessage(),"100");
				}
			}
			else {
				informError("Bağlantıda bir sorun yaşanıyor.","500");
			}			
		}
		else if (SearchPackageOperation == this.tourOperation) {
			if (response != null) {
				try {
					TourResultList list = TourJsonOperations.getSearchPackageTourList(response);
					if (list != null) {
						String errCode = list.getErrorCode();
						String error = list.getError();
						// Only a non-empty error string counts as a failure, and it is passed on
						// with the list's own error code. A null list is still delivered as a
						// result.
						if (error != null && error.length() > 0) {
							informError(error, errCode);	
						} else {
							informOperation(list);	
						}
					} else {
						informOperation(list);	
					}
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
	 * With no delegate set, errors and results are discarded; each informOperation also requires
	 * tourOperation to match its result type.
	 */
	private void informError(String errMessage, String errCode) {
		if (this.delegate != null) {
			this.delegate.tourWSErrorOccured(this, errMessage, errCode);
		}
	}

	private void informOperation(ArrayList<TourCompletionResult> data) {
		if (this.delegate != null) {
			if (this.tourOperation == TourCompletionOperation) {
				this.delegate.tourPackageCompletionList(this, data);
			}
		}
	}

	private void informOperation(TourResultList data) {
		if (this.delegate != null) {
			if (this.tourOperation == SearchPackageOperation) {
				this.delegate.tourPackagedReceived(this, data);
			}
		}		
	}

}
