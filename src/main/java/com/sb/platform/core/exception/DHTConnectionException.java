/*
 * Checked exception that can wrap another exception as its cause, with no message text.
 */
package com.sb.platform.core.exception;

public class DHTConnectionException
		extends Exception 
{
	private static final long serialVersionUID = -7975084950462481315L;

	public DHTConnectionException() {}

	public DHTConnectionException(Exception e) 
	{
		initCause(e);
	}
	
}
