package com.norvania.smartad.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norvania.smartad.sdk.FullAdListener;

/**
 * 全屏广告的会话：state 1 请求中，3 已就绪，4 失败，5 已销毁；currentAd 为准备好的广告。
 */
public class AdManager {

	static AdManager session;

	int state;

	AdInfo currentAd;

	public static void prepare(Context context, FullAdListener listener) {
		session = new AdManager();
		session.state = 1;
		RequestDispatcher.getInstance().dispatch(context,
				new FullAdLoadCallback(session, listener, context));
	}

	public static void open(Context context, FullAdListener listener) {
		if (session == null || session.state != 3) {
			if (listener != null) {
				listener.onError(ErrorCode.NO_AD_DATA.code, ErrorCode.NO_AD_DATA.message);
			}
			return;
		}
		FullScreenAdActivity.adData = session.currentAd;
		Intent intent = new Intent(context, FullScreenAdActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (listener != null) {
			listener.onSucceed();
		}
	}

	public static void setCloseableOnBackPressed(boolean closeable) {
		FullScreenAdActivity.closeableOnBackPressed = closeable;
	}

	public static void destroy() {
		if (session != null) {
			session.state = 5;
		}
	}
}
