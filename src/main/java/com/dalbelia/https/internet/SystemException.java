package com.dalbelia.https.internet;

/**
 * A failed upload: no connection, an HTTP error status or a body that is not JSON.
 */
public class SystemException extends Exception
{
	public SystemException(String message)
	{
		super(message);
	}

	public SystemException(Throwable cause)
	{
		super(cause);
	}
}
