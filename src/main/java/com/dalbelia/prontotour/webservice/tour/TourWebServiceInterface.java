/*
 * Callbacks by which TourWebService reports async outcomes: one for errors with a message and
 * code, one for completion items, and one for package search results.
 */
package com.dalbelia.prontotour.webservice.tour;

import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dalbelia.prontotour.data.tour.TourResultList;

import java.util.ArrayList;

public interface TourWebServiceInterface {

	public abstract void tourWSErrorOccured(TourWebService webService, String errMessage, String errCode);
	
	public abstract void tourPackageCompletionList(TourWebService webService, ArrayList<TourCompletionResult> list);
	
	public abstract void tourPackagedReceived(TourWebService webService, TourResultList resultList);
}
