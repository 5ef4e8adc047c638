package com.norvania.smartad.sdk.other;

import java.util.List;

/**
 * 请求广告列表；服务器返回的广告在 {@link #list} 中。
 */
public class AdListRequest extends BaseRequest {

	public List<AdInfo> list;

	public AdListRequest() {
		command = 2;
	}
}
