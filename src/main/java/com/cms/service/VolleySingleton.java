/*
 * Keeps a single instance that holds the application context and hands each request to the shared
 * queue of C_9999_61_Volley_Singleton, so uploads and other requests use the same queue.
 */
package com.cms.service;

import android.content.Context;

import com.android.volley.Request;

/**
 * Holds the request queue for multipart uploads; it shares the app's one queue.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final Context context;

    private VolleySingleton(Context context) {
        // Keeps the application context rather than the caller's, so the static instance does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        C_9999_61_Volley_Singleton.getRequestQueue(context).add(req);
    }
}
