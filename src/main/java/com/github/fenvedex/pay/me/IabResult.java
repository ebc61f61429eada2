/*
 * Wraps a billing response and a readable message, filling in or extending the message with the
 * response's description. Success means exactly the OK response. Equality and hashing look only at
 * the response, so two results with different messages but the same response are equal.
 */
package com.github.fenvedex.pay.me;

/**
 * Represents the result of an in-app billing operation.
 */
public class IabResult {

    private final String mMessage;
    private final Response mResponse;

    public IabResult(int response, String message) {
        this(Response.fromCode(response), message);
    }

    public IabResult(Response response) {
        this(response, null);
    }

    public IabResult(Response response, String message) {
        mResponse = response;
        // A null, empty or whitespace-only message yields the description alone; a message such as
        // "Purchase failed" becomes that text followed by " (response: " plus the description and
        // ")".
        if (message == null || message.trim().length() == 0) {
            mMessage = response.description;
        } else {
            mMessage = message + " (response: " + response.description + ")";
        }
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == Response.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }

    public boolean equals(Object o) {
        // The message is left out of the comparison so that it stays consistent with hashCode,
        // which hashes only the response.
        return o != null && getClass() == o.getClass() && mResponse == ((IabResult) o).mResponse;
    }

    public int hashCode() {
        return mResponse.hashCode();
    }
}
