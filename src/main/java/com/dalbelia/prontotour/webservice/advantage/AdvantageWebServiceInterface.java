/*
 * Callbacks through which AdvantageWebService delivers a parsed result list or an error message
 * with its code.
 */
package com.dalbelia.prontotour.webservice.advantage;

import com.dalbelia.prontotour.data.AdvantageResultList;

public interface AdvantageWebServiceInterface {

	 public  void advResultListReceived(AdvantageWebService service,AdvantageResultList resultList);
	 public  void advantageServiceErrorOccured(AdvantageWebService service,String errorMessage,String errorCode);
	 
}
