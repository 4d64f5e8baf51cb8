// Stand-in for IabResult of Google's in-app billing sample (not served): the response code and message
// of one billing call. Written from its callers in zenrarex.com.inappbilling.
package zenrarex.com.inappbilling.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage + " (response: " + mResponse + ")"; }
}
