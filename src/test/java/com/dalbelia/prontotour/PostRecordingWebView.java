/*
 * A Robolectric shadow for WebView that records the URL and bytes of the latest postUrl call in
 * public fields, overwriting earlier ones; a test must name it in its shadows config for it to
 * apply.
 */
package com.dalbelia.prontotour;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView loads nothing; this one also keeps what postUrl was given. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

	public String postedUrl;
	public byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
