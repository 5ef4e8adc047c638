package com.norvania.smartad.sdk.other;

import android.content.Context;

/**
 * 与广告服务器的会话：注册时约定3DES密钥，服务器返回会话密钥，之后每个请求包头都带上它。
 */
public class SessionManager {

	/** 服务器RSA公钥的模数(十六进制)，指数为10001 */
	private static final String RSA_MODULUS =
			"b45e843b806c8ff1c1532530f943518416730ca6c8632a7fa6118a002c6ee5a8" +
			"19b176d3a76842c38c66a9e0ca8a3af6654f6e6904c4b697020cf6a089d27f14" +
			"fc66676ea191abb2e8ae61003b228679d10dadaa7c864fd465e83f4172a46424" +
			"9f29f6ff70ebdcf210fd269229660644763ec89ca3b234ca6b7a5db6ebf5377b";

	private static SessionManager instance;

	private String sessionKey = "00000000000000000000000000000000";

	private String desKey;

	private String desIv;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getRsaModulus() {
		return RSA_MODULUS;
	}

	/**
	 * 生成3DES密钥，用RSA加密发给服务器注册，服务器返回会话密钥。
	 */
	public void register(Context context) {
		desKey = DeviceUtils.randomString(24, true);
		desIv = DeviceUtils.randomString(8, true);
		TripleDesCipher.setKey(desKey.getBytes());
		TripleDesCipher.setIv(desIv.getBytes());
		RequestDispatcher.getInstance().dispatch(context, new ResponseListener<RegisterRequest>() {
			@Override
			public void onBuildRequest(Context context, RequestPacket req) {
				req.encryptType = 4;
			}

			@Override
			public Object onParse(RegisterRequest request, ResponsePacket packet) {
				sessionKey = request.sessionKey;
				return null;
			}

			@Override
			public void onSuccess(RegisterRequest request, ResponsePacket response, Object respBody) {
			}

			@Override
			public void onResult(RegisterRequest request, ResponsePacket packet, ResultCode code) {
				ErrorLogger.warn(SessionManager.this, "register refused: ", code.message);
			}

			@Override
			public void onError(Exception e) {
				ErrorLogger.error(SessionManager.this, e, "register failed");
			}
		});
	}

	/**
	 * 注册请求；服务器返回的会话密钥在 {@link #sessionKey} 中。
	 */
	public static class RegisterRequest extends BaseRequest {

		public String appId;

		public String appKey;

		public String packageName;

		public String desKey;

		public String desIv;

		public String sessionKey;

		public RegisterRequest() {
			command = 1;
		}

		@Override
		public void fillDeviceInfo(Context context) {
			super.fillDeviceInfo(context);
			packageName = context.getPackageName();
			appId = DeviceUtils.getMetaData(context, packageName, "smartad-app-id");
			appKey = DeviceUtils.getMetaData(context, packageName, "smartad-app-key");
			desKey = getInstance().desKey;
			desIv = getInstance().desIv;
		}
	}
}
