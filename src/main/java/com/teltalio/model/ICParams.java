/*
 * Groups the CA key records and application parameter records, together with a used flag.
 */
package com.teltalio.model;

import java.util.List;

public class ICParams {
	private List<ICCA> cas;
	private List<ICAID> adis;
	/**
	 * Stays false unless given through the three-argument constructor or the setter.
	 */
	private boolean used = false;

	public ICParams(List<ICCA> cas, List<ICAID> adis) {
		this.cas = cas;
		this.adis = adis;
	}

	public ICParams(List<ICCA> cas, List<ICAID> adis, boolean used) {
		this(cas, adis);
		this.used = used;
	}

	public List<ICAID> getAdis() {
		return adis;
	}

	public void setAdis(List<ICAID> adis) {
		this.adis = adis;
	}

	public List<ICCA> getCas() {
		return cas;
	}

	public void setCas(List<ICCA> cas) {
		this.cas = cas;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

}
