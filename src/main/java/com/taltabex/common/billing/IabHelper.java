package com.taltabex.common.billing;

// Connection to the store's billing service. Nothing here opens one (the tuner's helper stays null), so dispose has
// nothing to release; it keeps the exception its caller catches.
public class IabHelper {
    public void dispose() throws IabAsyncInProgressException {
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
