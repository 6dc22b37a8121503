/*
 * Two operation kinds as plain constants: Deal and Query.
 */
package com.teltalio.device;

public enum DealType {
	Deal,
	Query
}
