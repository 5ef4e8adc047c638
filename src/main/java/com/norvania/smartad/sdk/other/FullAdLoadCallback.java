/*
 * Handles the response to a full-screen ad list request for an AdManager session and shares that
 * session's state field. It sets 3 on success and 4 on any failure, and state 5 makes parsing and
 * success handling skip. onParse takes the first ad off the list, reports the fetch, and loads the
 * icon and full-screen bitmaps. onSuccess then judges the outcome from what onParse stored, while
 * onResult and onError report failures to the optional FullAdListener.
 */
package com.norvania.smartad.sdk.other;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.norvania.smartad.sdk.FullAdListener;

import java.io.IOException;

class FullAdLoadCallback extends ResponseListener<AdListRequest> {

	final AdManager session;
	private final FullAdListener listener;
	private final Context context;

	FullAdLoadCallback(AdManager session, FullAdListener listener,
			Context context) {
		this.session = session;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public Object onParse(AdListRequest request, ResponsePacket response) {
		if (session.state == 5) {
			return null;
		}
		if (request != null && request.list != null && !request.list.isEmpty()) {
			EventReport report;
			// Removes the ad from the request's list, so the list shrinks by one on each parse.
			session.currentAd = request.list.remove(0);
			report = new EventReport(EventCode.FETCH_FULL_AD.code,
					session.currentAd.taskId, session.currentAd.adId);
			EventReporter.getInstance().reportFullAd(context, report);
			ImageLoader loader = ImageLoader.getInstance();
			session.currentAd.iconBitmap = loader.loadBitmap(
					session.currentAd.appIconUrl, true);
			session.currentAd.adBitmap = loader.loadBitmap(
					session.currentAd.fullScreenUrl, true);
			// A second report goes out only when the full-screen image loaded, since onSuccess
			// treats an ad without it as a failure.
			if (session.currentAd.adBitmap != null) {
				report = new EventReport(EventCode.FULL_AD_RES_DOWNLOAD.code,
						session.currentAd.taskId, session.currentAd.adId);
				EventReporter.getInstance().reportFullAd(context, report);
			}
		}
		return null;
	}

	@Override
	public void onResult(AdListRequest request, ResponsePacket response,
			ResultCode code) {
		// Always treated as a failure whatever the result code, and the state is set even when
		// there is no listener.
		session.state = 4;
		if (listener != null) {
			listener.onError(ErrorCode.RESPONSE_ERROR.code,
					ErrorCode.RESPONSE_ERROR.message);
		}
	}

	@Override
	public void onSuccess(AdListRequest request, ResponsePacket response,
			Object data) {
		if (session.state != 5) {
			// A missing ad or a missing full-screen image counts as no data; a failed icon alone
			// does not prevent success.
			if (session.currentAd == null || session.currentAd.adBitmap == null) {
				session.state = 4;
				if (listener != null) {
					listener.onError(ErrorCode.NO_AD_DATA.code,
							ErrorCode.NO_AD_DATA.message);
				}
			} else {
				session.state = 3;
				if (listener != null) {
					listener.onSucceed();
				}
			}
		}
	}

	@Override
	public void onError(Exception e) {
		session.state = 4;
		if (listener != null) {
			// The first matching type wins, so the IOException branch receives only errors that
			// the two checks above did not match.
			if (e instanceof NetworkErrorException) {
				listener.onError(ErrorCode.NETWORK_DISCONNECTED.code,
						ErrorCode.NETWORK_DISCONNECTED.message);
			} else if (e instanceof DataParseException) {
				listener.onError(ErrorCode.PARSE_DATA_ERROR.code,
						ErrorCode.PARSE_DATA_ERROR.message);
			} else if (e instanceof IOException) {
				listener.onError(ErrorCode.NET_IO_ERROR.code,
						ErrorCode.NET_IO_ERROR.message);
			} else {
				listener.onError(ErrorCode.UNKOWN.code,
						ErrorCode.UNKOWN.message);
			}
		}
	}

}
