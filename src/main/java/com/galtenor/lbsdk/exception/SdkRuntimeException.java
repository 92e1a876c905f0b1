package com.galtenor.lbsdk.exception;

public class SdkRuntimeException extends RuntimeException {

    public SdkRuntimeException(String message) {
        super(message);
    }
}
