/*
 * Checked exception holding an IabResult; constructors taking a code and message build that result
 * first, and the exception message comes from the result's getMessage.
 */
package com.landenia.bwi.catatankeuangan.util;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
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
