package com.norvania.smartad.sdk.other;

class TimedTask
{
	public TimedTask(DownloadManager manager, long timestamp, boolean active)
	{
		this.owner = manager;
		
		this.timestamp = timestamp;
		this.active = active;
	}
	
	long timestamp;
	boolean active;
	
	final DownloadManager owner;
}
