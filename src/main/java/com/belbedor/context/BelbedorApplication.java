/*
 * onCreate fills the static instance and Volley queue, so getContext and getmRequestQueue return
 * null until the application has been created.
 */
package com.belbedor.context;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app-wide Volley queue and context, and sets up the image loader.
 */
public class BelbedorApplication extends Application {

	private static BelbedorApplication mInstance;
	private static RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mRequestQueue = Volley.newRequestQueue(this);
		// This runs after the queue exists and passes the application itself as the context.
		AppContext.getInstance().initImageLoader(this);
	}

	public static RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	public static Context getContext() {
		return mInstance;
	}
}
