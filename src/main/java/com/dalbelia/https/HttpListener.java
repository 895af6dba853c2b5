package com.dalbelia.https;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives the outcome of a VolleyUtil request on the main thread. Callers override what they need
 * and call super, so both bodies are empty.
 */
public class HttpListener
{
	public void onResponseJson(JSONObject response)
	{
	}

	public void onError(String error)
	{
	}
}
