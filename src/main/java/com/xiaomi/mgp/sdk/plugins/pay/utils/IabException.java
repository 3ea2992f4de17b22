package com.xiaomi.mgp.sdk.plugins.pay.utils;

/**
 * Pay exception carrying an IabResult.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}
	
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	/**
	 * The exception message is taken from the result, so r must not be null; getResult returns the
	 * same instance.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IabResult of the failed operation. */
	public IabResult getResult() {
		return mResult;
	}
}
