package com.taltabex.common.billing;

// Connection to the store's billing service: it is released by dispose, which refuses while an asynchronous operation runs.
public class IabHelper {
    boolean mDisposed = false;
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    public void dispose() throws IabAsyncInProgressException {
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
        mDisposed = true;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
