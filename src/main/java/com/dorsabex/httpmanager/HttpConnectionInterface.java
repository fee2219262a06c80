/*
 * Callbacks from HttpConnection: progress while reading a reply, and the final response after an
 * asynchronous send.
 */
package com.dorsabex.httpmanager;

public interface HttpConnectionInterface {
    void HttpConnectionCompleted(HttpConnection conn, HttpResponse resp);
    void HttpConnectionDownloadedBytes(HttpConnection conn,
                                       int bytesdownloaded, int total);
}
