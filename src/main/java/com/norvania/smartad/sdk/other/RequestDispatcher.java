package com.norvania.smartad.sdk.other;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.google.gson.JsonParseException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 在后台依次发送请求：按监听器的 valueType 生成请求，服务器的应答解析为同一类型，
 * 在主线程回调 onSuccess / onResult / onError。
 */
public class RequestDispatcher extends TaskRunner {

	private static RequestDispatcher instance;

	private RequestDispatcher() {
		super(1);
	}

	public static synchronized RequestDispatcher getInstance() {
		if (instance == null) {
			instance = new RequestDispatcher();
		}
		return instance;
	}

	public void dispatch(Context context, ResponseListener<?> listener) {
		runTask(null, context, listener);
	}

	/**
	 * 发送数据包到广告服务器(manifest 的 smartad-server)，返回解析后的应答包。
	 */
	ResponsePacket send(Context context, RequestPacket packet) throws Exception {
		if (DeviceUtils.getConnectedNetwork(context) == null) {
			throw new NetworkErrorException("network disconnected");
		}
		String url = DeviceUtils.getMetaData(context, context.getPackageName(), "smartad-server");
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(packet.toHttpEntity());
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			ResponsePacket result = new ResponsePacket();
			result.rawData = EntityUtils.toByteArray(response.getEntity());
			result.parse();
			if (result.resultStatus == null) {
				throw new DataParseException("empty response");
			}
			return result;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object doInBackground(Object... args) {
		Context context = (Context) args[0];
		ResponseListener listener = (ResponseListener) args[1];
		try {
			BaseRequest request = (BaseRequest) ((Class<?>) listener.valueType).getDeclaredConstructor().newInstance();
			RequestPacket packet = new RequestPacket(request.command);
			packet.fillData(context, request);
			listener.onBuildRequest(context, packet);
			ResponsePacket response = send(context, packet);
			if (response.resultStatus != ResultCode.OK) {
				postToHandler(listener, request, response, response.resultStatus);
				return null;
			}
			Object answer;
			try {
				answer = JsonWriter.gson.fromJson(response.getContent(), listener.valueType);
			} catch (JsonParseException e) {
				throw new DataParseException(e.getMessage());
			}
			postToHandler(listener, answer, response, listener.onParse(answer, response));
		} catch (Exception e) {
			postToHandler(listener, e);
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onPublish(Object... args) {
		ResponseListener listener = (ResponseListener) args[0];
		if (args.length == 2) {
			listener.onError((Exception) args[1]);
		} else if (args[3] instanceof ResultCode) {
			listener.onResult(args[1], (ResponsePacket) args[2], (ResultCode) args[3]);
		} else {
			listener.onSuccess(args[1], (ResponsePacket) args[2], args[3]);
		}
	}
}
