package com.norvania.smartad.sdk.other;

import org.apache.http.HttpEntity;

public abstract class BaseRequest2 {

	public abstract HttpEntity toHttpEntity();
}
