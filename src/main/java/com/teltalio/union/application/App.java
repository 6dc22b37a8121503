/*
 * Holds one main-screen entry: an icon resource id, a display label and a background id, plus an
 * onClick hook that does nothing here.
 */
package com.teltalio.union.application;

import android.content.Context;

public class App {
	/**
	 * Left at 0 by the two-argument constructor.
	 */
	public int backgroundId;
	public int iconId;
	public String name;
	public App(int iconId, String name) {
		super();
		this.iconId = iconId;
		this.name = name;
	}
	
	public App(int backgroundId, int iconId, String name) {
		super();
		this.backgroundId = backgroundId;
		this.iconId = iconId;
		this.name = name;
	}

	public App(int backgroundId) {
		super();
		this.backgroundId = backgroundId;
	}

	public void onClick(Context context){
		
	}
}
