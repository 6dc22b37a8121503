/*
 * Base for fragments that inflates the subclass's layout, calls initView once the host activity is
 * created, and offers toast, progress dialog and Api helpers.
 */
package com.teltalio.union.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltalio.union.http.Api;

public abstract class BaseFragment extends Fragment {

	abstract protected int getLayoutId();

	abstract protected void initView();
	protected ProgressDialog mProgress;
	protected Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = getLayoutId();
		// A layout id of 0 falls back to the default, which gives no view; otherwise the layout is
		// inflated without a parent, so its root layout params are not applied against the
		// container.
		if (layoutId == 0)
			return super.onCreateView(inflater, container, savedInstanceState);
		else
			return inflater.inflate(layoutId, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here rather than in onCreateView so the view exists and getActivity() is
		// set when it looks up views.
		initView();
	}

	protected void showToastMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast toast = Toast.makeText(getActivity(), message, 1 * 1000);
			toast.show();
		}
	}

	protected void showProgress(String msg) {
		try {
			if (mProgress == null) {
				mProgress = new ProgressDialog(getActivity());
				mProgress.setCanceledOnTouchOutside(false);
			}
			mProgress.show();
			if (msg != null && msg.length() > 0) {
				mProgress.setMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	protected void cancelProgress() {
		if (mProgress != null)
			mProgress.dismiss();
	}

	protected Api getApi() {
		return Api.getInstance(getActivity());
	}

	/**
	 * Searches the host activity's whole view tree, not only this fragment's view, and returns
	 * null when detached.
	 */
	protected View findViewById(int id) {
		Activity activity = getActivity();
		if (activity != null)
			return getActivity().findViewById(id);
		else
			return null;
	}
}
