package com.norvania.smartad.sdk.other;

/**
 * 下载过程中的错误类型及对应的提示信息。
 */
public enum DownloadError {

    /**
     * 网络未连接。
     */
    NETWORK_DISCONNECTED(6, "哎呀，网络没打开"),

    /**
     * 存储空间不足。
     */
    NOT_ENOUGH_SPACE(4, "存储空间不足."),

    /**
     * 当进行下载时，远程服务将不能正常访问。
     */
    ERROR_SERVICE(1, "哎呀，网络不给力"),

    /**
     * 下载文件时文件长度未知异常。
     */
    UNKNOWN_TOTAL_SIZE(2, "下载文件异常。"),

    /**
     * 下载的文件不完整。
     */
    UNREADABLE_FILE_BLOCK(5, "下载文件异常，不完整。"),

    /**
     * 未知异常。
     */
    UNKOWN(-1, "未知异常。");

    /**
     * Codes are neither contiguous nor in declaration order, so look them up by value through
     * fromCode.
     */
    public int code;

    public String message;

    private DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear scan. Any code without a constant, such as 3, maps to UNKOWN.
     */
    public static DownloadError fromCode(int code) {

        DownloadError result = UNKOWN;
        for (DownloadError e : DownloadError.values()) {
            if (e.code == code) {
                result = e;
                break;
            }
        }
        return result;
    }
}
