/*
 * Last-in-first-out stack of screens backed by an ArrayList; pop removes the most recently pushed
 * view, or returns null when empty.
 */
package com.teltalio.payplugin.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈
 */
public class ViewTaskStack {
	private List<BaseView> views = new ArrayList<BaseView>();

	public void push(BaseView view) {
		views.add(view);
	}

	/**
	 * 栈为空时返回null
	 */
	public BaseView pop() {
		if (views.size() <= 0) {
			return null;
		}
		return views.remove(views.size() - 1);
	}

	public int length() {
		return views.size();
	}
}
