/*
 * Keeps named groups of activities so that one flow of screens can be finished together.
 * createController returns the one controller for a tag, creating it on first use. Screens
 * register with addCache. The static clear methods finish a tag's activities and then drop that
 * tag.
 */
package com.teltalio.union.control;

import android.app.Activity;

import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *用于控制流程，可调用此处所有activity的finish结束流程,如下
 *      ProcessController.createController(ProcessController.class.getName()).exitProcess();
 */
public class ProcessController {
	/**
	 * Activities in the order they were registered; index 0 is the one exitProcessHome leaves
	 * open.
	 */
	private List<Activity> ProcessCache;
	String TAG="ProcessController";
	public ProcessController(){
		ProcessCache= new ArrayList<Activity>();
	}	
	// add
		public void addCache(Activity act) {
			// Nothing stops the same activity being added twice.
			ProcessCache.add(act);			
			LogUtil.log(TAG, "addCache: " + act);
		}
		// remove
		public void removeCache(Activity act) {
			// List.remove drops only the first matching entry, and finish is called even when the
			// activity was never registered.
			ProcessCache.remove(act);
			act.finish();
			LogUtil.log(TAG, "removeCache: " + act);
		}
		
		// exit
		public void exitProcess() {
			// Walks from the last index down to 0, so the newest screen finishes first.
			for (int i = ProcessCache.size()-1; i >= 0; i--) {
				Activity act = ProcessCache.get(i);
				act.finish();
			}
			ProcessCache.clear();
		}
		
		// 结束首页以下其他页面
		public void exitProcessHome() {
			// Stops at index 1, so the first-registered activity stays open; the list is not
			// cleared, so finished entries remain in it.
			for (int i = ProcessCache.size()-1; i >= 1; i--) {
				Activity act = ProcessCache.get(i);
				act.finish();
			}
		}
		
		/**
		 * Shared by all callers and keyed by tag; it is created lazily by createController.
		 */
		private static Map<String, ProcessController> mProcessControllerCache=null;
		
		public static ProcessController createController(String TAG){
			ProcessController mProcess=null;
			if(mProcessControllerCache==null)
				mProcessControllerCache= new HashMap<String, ProcessController>();
			
			 // Repeated calls with the same tag return the same instance, so screens in one flow
			 // share one list.
			 if(mProcessControllerCache.containsKey(TAG))
				 mProcess=mProcessControllerCache.get(TAG);
			 else{
				 mProcess=	new ProcessController();
				 mProcessControllerCache.put(TAG, mProcess);
			 }
			return mProcess;
		}
		/**
		 * An unknown tag does nothing; otherwise every activity is finished and the tag's
		 * controller is dropped.
		 */
		public static void clearController(String TAG){
			ProcessController mProcess=getController(TAG);
			if(mProcess!=null){
				mProcess.exitProcess();
				mProcessControllerCache.remove(TAG);
			}
		}
		public static void clearControllerHome(String TAG){
			ProcessController mProcess=getController(TAG);
			if(mProcess!=null){
				mProcess.exitProcessHome();
				mProcessControllerCache.remove(TAG);
			}
		}
		/**
		 * Unlike createController this never creates anything, and it returns null before any
		 * controller exists.
		 */
		public static ProcessController getController(String TAG){
			ProcessController mProcess=null;
			 if(mProcessControllerCache!=null&&mProcessControllerCache.containsKey(TAG))
				 mProcess=mProcessControllerCache.get(TAG);
			return mProcess;
		}
}
