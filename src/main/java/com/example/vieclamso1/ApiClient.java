package com.example.vieclamso1;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit for the app's REST server, with Gson, delivering callbacks on the main
 * thread so that the activities can touch their views from them.
 */
public class ApiClient {

    // The local server that CVListActivity.convertToProperUrl names
    private static final String BASE_URL = "http://127.0.0.1:8000/api/";

    private static Retrofit retrofit;

    /**
     * Built on the first call only. Synchronized, so two threads cannot each build their own
     * instance.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            // Each callback is posted to the main looper's queue, so it runs on the UI thread once
            // the work already queued there is done.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
