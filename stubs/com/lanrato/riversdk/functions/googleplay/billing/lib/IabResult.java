// Stand-in for the Google Play billing helper's result (functions.googleplay.billing.lib.IabResult): a
// billing response code and its message.
package com.lanrato.riversdk.functions.googleplay.billing.lib;

/** Outcome of one billing operation. */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "IabResult: [" + mResponse + "] " + mMessage;
    }
}
