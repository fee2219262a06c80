package com.dorsabex.httpmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbelia.prontotour.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	EchoServer echo = new EchoServer();
	SaleServer sale = Host.serve();

	@After
	public void stopServers() {
		echo.server.stop(0);
		sale.stop();
	}

	static HttpRequest post(String url, String contentType) {
		HttpRequest request = new HttpRequest();
		request.setRequestUrl(url);
		request.setRequestMethod(HttpConnection.POST);
		request.setContentType(contentType);
		return request;
	}

	static String text(HttpResponse response) throws Exception {
		return new String(response.getResponseData(), "ISO-8859-1");
	}

	@Test
	public void postsFormFieldsAndMultipartPartsAsTheRequestCollectsThem() throws Exception {
		HttpRequest form = post(echo.url("/echo"), HttpRequest.FORM_CONTENTTYPE);
		form.AddHttpParameter("city", "New York");
		form.AddHttpParameter("code", "JFK");
		String body = text(new HttpConnection().sendSyncRequest(form));
		assertTrue(body, body.startsWith("application/x-www-form-urlencoded\n"));
		assertTrue(body, body.contains("city=New+York") && body.contains("code=JFK") && body.contains("&"));

		HttpRequest multipart = post(echo.url("/echo"), HttpRequest.FILE_CONTENTTYPE);
		multipart.AddHttpParameter("note", "hello");
		multipart.AddHttpParameter("photo", new byte[] {1, 2, 3});
		body = text(new HttpConnection().sendSyncRequest(multipart));
		assertTrue(body, body.startsWith("multipart/form-data; boundary=------------0xKhTmLbOuNdArY\n"));
		assertTrue(body, body.contains("Content-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"));
		assertTrue(body, body.contains("filename=\"photo\"\r\nContent-Type: application/octet-stream\r\n\r\n\u0001\u0002\u0003\r\n"));
		assertTrue(body, body.endsWith("--------------0xKhTmLbOuNdArY--\r\n"));
	}

	@Test
	public void apacheConnectionSendsGetAndPostAndReturnsTheBody() throws Exception {
		HttpRequest get = new HttpRequest();
		get.setRequestMethod(HttpApacheConnection.GET);
		get.setRequestUrl(sale.serviceUrl().replace("PSSaleWebService/SaleSystem.asmx/", "img/TK.png"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/img/TK.png")), new HttpApacheConnection().sendHttpRequest(get).getResponseData());

		HttpRequest login = post(sale.serviceUrl() + "LoginWSJSON", HttpRequest.JSON_CONTENTTYPE);
		login.setRequestPostData("{\"UserName\":\"mobil\",\"Password\":\"YOUR_PASSWORD\",\"AgencyCode\":\"PRN\"}".getBytes("UTF-8"));
		String body = text(new HttpApacheConnection().sendHttpRequest(login));
		assertTrue(body, body.contains("\"SessionID\""));

		// An error page is an error, as on the other path.
		get.setRequestUrl(echo.url("/missing"));
		assertEquals("response code = 404", new HttpApacheConnection().sendHttpRequest(get).getResponseError());
	}
}
