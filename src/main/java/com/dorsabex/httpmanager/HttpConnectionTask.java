/*
 * Declares a public class that has no fields and no methods.
 */
package com.dorsabex.httpmanager;

public class HttpConnectionTask {
}
