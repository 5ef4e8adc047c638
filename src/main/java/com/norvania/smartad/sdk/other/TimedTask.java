/*
 * Stores a position and stopped flag, with the DownloadManager fixed as owner.
 */
package com.norvania.smartad.sdk.other;

class TimedTask
{
	public TimedTask(DownloadManager manager, long position, boolean stopped)
	{
		this.owner = manager;
		
		this.position = position;
		this.stopped = stopped;
	}
	
	long position;
	boolean stopped;
	
	final DownloadManager owner;
}
