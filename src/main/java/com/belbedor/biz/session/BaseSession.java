package com.belbedor.biz.session;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbedor.context.BelbedorApplication;
import com.belbedor.utils.SharedPreferenceUtils;

import java.nio.charset.StandardCharsets;

/**
 * Base of the Biz*Session classes: sends a GET through the app's request queue and hands the
 * answer back with the flag of the request.
 */
public abstract class BaseSession {

	protected Context mContext;
	protected String mToken;

	public BaseSession(Context context) {
		mContext = context;
		mToken = SharedPreferenceUtils.getValueByKey(context, "token");
	}

	/**
	 * The request is tagged with the context, so a screen can cancel its own requests.
	 */
	protected void get(String url, final int flag) {
		send(Request.Method.GET, url, null, flag);
	}

	/**
	 * Sends the query of a URL built like get's as a form body, so what it carries (passwords)
	 * stays out of the URL.
	 */
	protected void post(String url, final int flag) {
		int query = url.indexOf('?');
		send(Request.Method.POST, url.substring(0, query), url.substring(query + 1), flag);
	}

	private void send(int method, String url, final String form, final int flag) {
		StringRequest request = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							onSuccess(flag, response);
						} catch (Exception e) {
							onError(flag, e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onError(flag, error);
					}
				}) {
			@Override
			public byte[] getBody() {
				return form == null ? null : form.getBytes(StandardCharsets.UTF_8);
			}
		};
		request.setTag(mContext);
		BelbedorApplication.getmRequestQueue().add(request);
	}

	public abstract void onSuccess(int flag, String data) throws Exception;

	public abstract void onError(int flag, Exception exception);
}
