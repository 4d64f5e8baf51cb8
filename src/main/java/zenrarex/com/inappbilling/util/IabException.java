/*
 * Wraps an IabResult in a checked exception; every constructor leads to the (result, cause) one,
 * which takes the exception message from the result.
 */
package zenrarex.com.inappbilling.util;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r,null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabResult getResult() { return mResult; }
}
