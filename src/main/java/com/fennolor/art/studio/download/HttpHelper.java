/*
 * Keeps one AsyncHttpClient shared by the whole app for GET requests. Requests are tied to a
 * context, so cancel can stop all requests started with that same context.
 */
package com.fennolor.art.studio.download;

import android.content.Context;

import com.fennolor.art.studio.logging.UnityLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpHelper {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // If the shared client is ever null, it is recreated and the event is logged.
        if (HttpHelper.client == null) {
            HttpHelper.client = new AsyncHttpClient();
            UnityLogger.log("null client");
        }
        // With a null context the request is dropped and the handler is never called, so no
        // callback fires.
        if (context != null) {
            HttpHelper.client.get(context, url, params, responseHandler);
        }
    }

    public static void cancel(Context context) {
        // Passing true lets requests already running be interrupted, not only queued ones.
        HttpHelper.client.cancelRequests(context, true);
    }
}
