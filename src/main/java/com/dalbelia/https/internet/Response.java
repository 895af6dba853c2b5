/*
 * Wraps the body text from HttpClient: asString returns it raw, and asJSONObject parses it,
 * turning a JSON error into SystemException.
 */
package com.dalbelia.https.internet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body text of an HttpClient response.
 */
public class Response
{
	private String body;

	/**
	 * Package-private, so only classes in this package, such as HttpClient, create one.
	 */
	Response(String body)
	{
		this.body = body;
	}

	public String asString()
	{
		return body;
	}

	public JSONObject asJSONObject() throws SystemException
	{
		try
		{
			return new JSONObject(body);
		} catch (JSONException e)
		{
			throw new SystemException(e);
		}
	}
}
