/*
 * Receives notice when the task list changes or a single task changes.
 */
package com.norvania.smartad.sdk.other;

public interface AppTaskListener {
	
	public void onListChanged();

	public void onAppChanged(AdInfo task);
	
}
