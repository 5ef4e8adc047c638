/*
 * Maps numeric result codes to enum constants, each carrying its code and a readable message.
 * Codes 0 to 12 cover packet and protocol problems, 900 to 999 cover server-side failures, 10011
 * and up cover service-level rejections, and 2000 to 2003 cover client-side network or data
 * failures.
 */
package com.norvania.smartad.sdk.other;

/**
 * 数据包错误码。
 */
public enum ResultCode {
    OK(0, "成功。"),
    HEADER_ERROR(1, "数据包头错误。"),
    INVALID_CLIENT_ID(2, "ClientID失效。"),
    INVALID_ACTION(3, "无效的接口编号。"),
    INTERFACE_DEACTIVATED(4, "接口已经停用。"),
    DATA_DECRYPT_FAILURE(5, "数据解密失败。"),
    PARAMETER_ERROR(6, "参数错误。"),
    PARAMETER_VALUE_FAILURE(7, "参数值非法。"),
    DATA_ENCRYPT_FAILURE(8, "数据加密失败。"),
    DATA_CHECKCODE_FAILURE(9, "数据校验码校验失败。"),
    INVALID_PROTOCOL_VERSION(10, "无效的协议版本号。"),
    INVALID_ENCRYPT_MODE(11, "无效的加密方式。"),
    NET_STREAM_ERROR(12, "数据流或者通信出错。"),
    DB_OPERATION_ERROR(900, "数据库操作错误。"),
    REQUEST_LENGTH_TOO_LONG(996, "发送的请求数据太长。"),
    UNKNOWN_SERVER_ERROR(997, "未知的服务器错误。"),
    SERVER_MAINTENANCE(998, "服务器维护。"),
    INTERNAL_SERVER_ERROR(999, "服务器内部错误。"),
    INVALID_PUBLIC_KEY(10011, "公钥无效。"),
    INVALID_3DES(10012, "3DES密钥无效。"),
    WEAK_3DES(10013, "3DES密钥为弱密钥。"),
    INVALID_APPID_OR_APPKEY(10014, "该用户未授权接入(APPID,APPKEY无效)。"),
    INVALID_PACKAGE_NAME(10015, "APPID或则APPKEY与包名匹配错误。"),
    MOBILE_SAVE_FAILD(10021, "设备信息保存错误。"),
    REQUEST_AD_ERROR(10041, "请求广告数据错误。"),
    NO_ADVERTISMENT(10042, "没有广告。"),
    MSG_NO_FOUND(10051, "广告ID找不到。"),
    EVENT_ID_ERROR(10061, "事件汇报错误。"),
    UNKOWN(2000, "未知异常。"),
    NET_ERROR(2001, "网络异常，请检查网络连接。"),
    SERVER_ERROR(2002, "连接服务器异常。"),
    DATA_ERROR(2003, "网络数据异常。");

    /**
     * 错误代码。
     */
    public int code;

    /**
     * 错误说明。
     */
    public String message;

    private ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 通过错误代码获取对应的 ResultCode 的枚举值。
     * 
     * @param code 错误代码
     * @return 对应的错误码枚举。
     */
    public static ResultCode fromCode(int code) {
        // Scans all constants linearly in declaration order and returns the first whose code
        // matches, so fromCode(10042) returns NO_ADVERTISMENT.
        for (ResultCode e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        // Any unlisted code, such as 42, falls back to UNKOWN (code 2000) rather than null, so the
        // result is never null.
        return UNKOWN;
    }
}
