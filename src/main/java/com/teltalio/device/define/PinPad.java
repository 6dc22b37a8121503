/*
 * Serializable key pad settings: digit keys to show, up to twelve key views, and a visibility mode
 * defaulting to NONE.
 */
package com.teltalio.device.define;

import android.view.View;

import java.io.Serializable;

public class PinPad implements Serializable {
	
	public enum ViewType {
		ALL,    //全部按键
		SHOW,   //部分按键显示
		NONE	//全部按键不显示
	}
	
	//需要显示的按键
	public byte[] keys = {0,1,2,3,4,5,6,7,8,9};  
	public View[] keyViews = new View[12];
	public ViewType mViewType = ViewType.NONE;
}
