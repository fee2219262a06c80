package com.dalbelia.prontotour.fragments.listener;

import android.content.Intent;

/**
 * Callbacks through which the screen manager refreshes the result list, opens web detail, and
 * enables or disables search input.
 */
public interface LoadScreenInterface {

	/*
	* Yeni bir search sonucu dondugunde yada daha fazla secenek yuklendikten sonra bu interface'in methodu cagrilir.
	* Screen Manager fragment'tan gelen bu call'u alir ve search screem'i yeniden basar. Yani ekrana cıkan listeyi yeniler.
	* */
	public void loadSearchResult(Intent searchResult);

	public void loadWebDetail(Intent searchResult);

	/*
	* Screen Manager'da ki search Enable/Disable
	* */
	public void changeSearchInputState(boolean _isEnabled);
}
