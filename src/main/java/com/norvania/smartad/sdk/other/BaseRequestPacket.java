package com.norvania.smartad.sdk.other;

import org.apache.http.HttpEntity;

public abstract class BaseRequestPacket {

	public abstract HttpEntity toHttpEntity();
}
