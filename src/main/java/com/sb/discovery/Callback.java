package com.sb.discovery;

/**
 * callback handler mechanism to keep async task call back.
 *
 */
public interface Callback {
	/**
	 * Reports the end of an asynchronous discovery step without a result value.
	 */
	void onSuccess();
	void onFailure();
}
