package com.norvania.smartad.sdk.other;

import android.content.Context;
import android.content.Intent;

public interface PackageEventHandler {

	public void onReceive(Context context, Intent intent);
}
