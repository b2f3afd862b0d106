/*
 * Serializable REST result that holds an ErrorInfo with an HTTP status code and message on
 * failure, and null on success; neither object can be changed after construction.
 */
package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * REST 操作的结果，失败时带有错误信息。
 */
public class MethodResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null error is the only success signal; there is no separate flag.
     */
    private final ErrorInfo error;

    /**
     * @param error 失败时的错误信息，成功时为 null
     */
    public MethodResult(ErrorInfo error) {
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }

    /**
     * 错误信息：错误码（HTTP 状态码）与消息。
     */
    public static class ErrorInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int code;
        private final String errorMsg;

        public ErrorInfo(int code, String errorMsg) {
            this.code = code;
            this.errorMsg = errorMsg;
        }

        public int getCode() {
            return code;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
