package com.landenia.bwi.catatankeuangan.util;

// The result of an in-app billing call: its response code and message
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
