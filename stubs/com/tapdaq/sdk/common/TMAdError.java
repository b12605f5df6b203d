package com.tapdaq.sdk.common;

/** Stand-in for the Tapdaq SDK's error value (see com.tapdaq.sdk.Tapdaq). */
public class TMAdError {
    private final int errorCode;
    private final String errorMessage;

    public TMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
