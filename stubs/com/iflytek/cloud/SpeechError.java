// Stand-in for the iFlytek speech SDK (MSC): an error with the SDK's code and description.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** No speech was heard. */
    public static final int ERROR_NO_MATCH = 10118;
    /** The SDK was not set up with SpeechUtility.createUtility. */
    public static final int ERROR_ENGINE_INIT_FAIL = 20021;

    private final int errorCode;

    public SpeechError(int errorCode) {
        super(describe(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return describe(errorCode);
    }

    public String getPlainDescription(boolean showCode) {
        String text = describe(errorCode);
        return showCode ? text + ".(错误码:" + errorCode + ")" : text;
    }

    private static String describe(int code) {
        switch (code) {
            case ERROR_NO_MATCH:
                return "您好像没有说话哦";
            case ERROR_ENGINE_INIT_FAIL:
                return "引擎初始化失败";
            // Every other code gets this text here, while the iFlytek SDK gives its own
            // description for each of its codes.
            default:
                return "未知错误";
        }
    }
}
