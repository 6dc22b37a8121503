/*
 * Request priority levels, which getPriority maps to thread priorities 6, 7 and 8.
 */
package com.teltalio.request;

public enum RequestPrioity {
	Normal,
	High,
	XHigh
}
