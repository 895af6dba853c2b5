/*
 * Sends form POSTs through a Volley queue and multipart uploads through HttpClient on an
 * AsyncTask, and both paths end in deliver. deliver closes any loading dialog, then hands the
 * listener either the parsed JSONObject or an error string. The queue is static and shared; it is
 * rebuilt, with the old one stopped, when a different application context asks for it. getIntance
 * returns one lazily made instance that keeps no state of its own.
 */
package com.dalbelia.https;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalbelia.R;
import com.dalbelia.https.internet.HttpClient;
import com.dalbelia.https.internet.PostParameter;
import com.dalbelia.https.internet.SystemException;
import com.dalbelia.views.LoadingProgressDialog;

/**
 * Form POSTs through one Volley queue per application context. Results reach the HttpListener on
 * the main thread: the body parsed as JSON, or a user-facing error text. showDialog puts a
 * LoadingProgressDialog over an Activity while the request runs.
 */
public class VolleyUtil
{
	/**
	 * Fifteen seconds per attempt; the retry policy below allows zero retries, so a slow server
	 * fails after one timeout instead of being asked again.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static VolleyUtil instance;
	private static RequestQueue requestQueue;
	/**
	 * Remembers which application context built requestQueue, so getHttpImageViewQueue can tell
	 * when the queue must be replaced.
	 */
	private static Context queueContext;

	public static synchronized VolleyUtil getIntance()
	{
		if (instance == null)
		{
			instance = new VolleyUtil();
		}
		return instance;
	}

	public static synchronized RequestQueue getHttpImageViewQueue(Context context)
	{
		Context application = context.getApplicationContext();
		// Under a test runner, for example, each new Application differs from queueContext, so the
		// old queue is stopped and a new one is made for it.
		if (requestQueue == null || queueContext != application)
		{
			if (requestQueue != null)
			{
				requestQueue.stop();
			}
			requestQueue = Volley.newRequestQueue(application);
			queueContext = application;
		}
		return requestQueue;
	}

	public void httpPost(final Context context, String url, final HashMap<String, String> params,
			final HttpListener listener, boolean showDialog)
	{
		final LoadingProgressDialog dialog = showLoading(context, showDialog);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// Volley calls this on the main thread, so deliver may touch the dialog and the
				// listener may touch views.
				deliver(context, dialog, response, listener);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// The VolleyError is dropped, so a timeout and an error status both reach the
				// listener as the same connect error text, through a null body.
				deliver(context, dialog, null, listener);
			}
		})
		{
			@Override
			protected Map<String, String> getParams()
			{
				// Volley form-encodes this map as the body when the request is sent, not when it
				// is queued.
				return params;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding to the queue returns at once; the result arrives later through the listeners
		// above.
		getHttpImageViewQueue(context).add(request);
	}

	/**
	 * Uploads file as the multipart part "file" together with accessToken, on a background thread.
	 */
	public void httpPostFile(final Context context, final String url, final String accessToken, final File file,
			final HttpListener listener, boolean showDialog)
	{
		final LoadingProgressDialog dialog = showLoading(context, showDialog);
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... nothing)
			{
				try
				{
					// multPartURL blocks, which is why it runs in doInBackground; a
					// SystemException becomes a null body, so deliver reports the connect error.
					return new HttpClient().multPartURL("file", url,
							new PostParameter[] { new PostParameter("accessToken", accessToken) }, file).asString();
				} catch (SystemException e)
				{
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body)
			{
				// onPostExecute runs on the main thread, matching the thread of Volley's
				// callbacks.
				deliver(context, dialog, body, listener);
			}
		}.execute();
	}

	private LoadingProgressDialog showLoading(Context context, boolean showDialog)
	{
		// A dialog needs an Activity window, so an application or service context gets none even
		// when showDialog is true.
		if (!showDialog || !(context instanceof Activity))
		{
			return null;
		}
		LoadingProgressDialog dialog = new LoadingProgressDialog(context);
		dialog.show();
		return dialog;
	}

	/**
	 * A null body means the server could not be reached or answered with an error status.
	 */
	private void deliver(Context context, LoadingProgressDialog dialog, String body, HttpListener listener)
	{
		// The dialog is dismissed before the listener runs, so anything the listener opens is not
		// covered by it.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		if (body == null)
		{
			listener.onError(context.getString(R.string.connect_server_exception));
			return;
		}
		JSONObject response;
		try
		{
			// Malformed text throws, and some input yields null instead; both cases end in the
			// json error text below.
			response = JSON.parseObject(body);
		} catch (RuntimeException e)
		{
			response = null;
		}
		if (response == null)
		{
			listener.onError(context.getString(R.string.json_exception));
			return;
		}
		listener.onResponseJson(response);
	}
}
