/*
 * Keeps one process-wide list of activities so they can be finished together; callers register
 * each one with add and drop it with remove.
 */
package com.valtavan.mobile.managers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportActivityManager {
	
	private static ReportActivityManager manager = new ReportActivityManager();
	
	private List<Activity> acs =  new ArrayList<Activity>();
	
	private ReportActivityManager(){
		
	}
	
	public static ReportActivityManager getInst(){
		return manager;
	}
	
	public void add(Activity ac){
		acs.add(ac);
	}
	
	/**
	 * Finishes every registered activity, then empties the list.
	 */
	public void removeAll(){
		Iterator<Activity> iter = acs.iterator();
		Activity ac=null;
		while(iter.hasNext()){
			ac = iter.next();
			ac.finish();
		}
		acs.clear();
	}
	
	/**
	 * Matches by reference, removes only the first occurrence, and does nothing when the activity
	 * is absent.
	 */
	public void remove(Activity ac){
		int index = 0;
		boolean found = false;
		Iterator<Activity> iter = acs.iterator();
		Activity acnow;
		while(iter.hasNext()){
			acnow = iter.next();
			if(acnow==ac){
				found = true;
				break;
			}
			index++;
		}
		if(found){
			acs.remove(index);
		}
	}

}
