package com.dalbelia.https;

import java.nio.charset.Charset;

import org.apache.http.Header;

import com.dalbelia.utils.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler for ZnzHttpClient: onSuccess keeps the body as text in content, so a subclass
 * reads it after calling super.onSuccess.
 */
public class ZnzHttpResponse extends AsyncHttpResponseHandler
{
	private static final String TAG = "ZnzHttpResponse";
	protected String content;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
	{
		content = new String(bytes, Charset.forName("UTF-8"));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
	{
		LogUtil.e(TAG, "request failed: " + statusCode + " " + throwable);
	}
}
