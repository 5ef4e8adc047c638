package com.norvania.smartad.sdk.other;

public abstract class BaseResponse {

	public byte[] rawData;

	public abstract void parse() throws DataParseException;

	public abstract String getContent();
}
