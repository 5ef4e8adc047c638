/*
 * Receives broadcasts sent to this receiver and passes each context and intent unchanged to a
 * PackageEventReceiverHandler kept in a field.
 */
package com.norvania.smartad.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvania.smartad.sdk.other.PackageEventHandler;
import com.norvania.smartad.sdk.other.PackageEventReceiverHandler;

/**
 * 监听应用安装状态
 */
public class AppStateReceiver extends BroadcastReceiver {

	private PackageEventHandler stateHandler = new PackageEventReceiverHandler();

	@Override
	public void onReceive(Context context, Intent intent) {
		stateHandler.onReceive(context, intent);
	}
}
