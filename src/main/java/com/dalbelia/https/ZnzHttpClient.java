package com.dalbelia.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Form POSTs through one shared loopj client; the handler is called back on the main thread.
 */
public class ZnzHttpClient
{
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, RequestParams params, ZnzHttpResponse responseHandler)
	{
		client.post(context, url, params, responseHandler);
	}
}
