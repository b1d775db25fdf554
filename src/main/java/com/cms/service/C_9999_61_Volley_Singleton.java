package com.cms.service;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application (registered in the manifest): it keeps the application context so that
 * the one request queue of the app can be reached without a context.
 */
public class C_9999_61_Volley_Singleton extends Application {

    private static C_9999_61_Volley_Singleton instance;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized C_9999_61_Volley_Singleton getInstance() {
        return instance;
    }

    static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue(this).add(req);
    }
}
