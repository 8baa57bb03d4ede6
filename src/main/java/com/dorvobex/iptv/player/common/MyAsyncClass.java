/*
 * Sends one POST request per task and routes its outcome to the listener. onPreExecute and the
 * result callbacks run on the main thread. setParams, setHeaders and parseJson are called from
 * doInBackground, so they run on the worker thread. doInBackground returns null for success or an
 * error string, and onPostExecute turns that into onSuccess or onError. Each instance can run only
 * once, as with any AsyncTask.
 */
package com.dorvobex.iptv.player.common;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvobex.iptv.player.utils.UtilMethods;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs the listener's params and headers to the URL off the main thread, hands the body to
 * parseJson there, then reports onSuccess, or onError with the reason when the request fails.
 */
public class MyAsyncClass extends AsyncTask<Void, Void, String> {
    /**
     * A single static client shared by every task, so all requests reuse one connection pool and
     * the same 30 s connect and 60 s read timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Used only in the log tag, to tell requests apart.
     */
    private final int reqCode;
    private final String url;
    private final HashMap<String, String> queryParams;
    private final AsyncInterface listener;

    public interface AsyncInterface {
        void onPreExecute();

        void onSuccess();

        void onError(String errorMsg);

        /** Runs off the main thread. */
        void parseJson(String response);

        /**
         * A null body is replaced by an empty form, because OkHttp's post() needs a body.
         */
        RequestBody setParams();

        HashMap<String, String> setHeaders();
    }

    /** queryParams, when not null, are added to the URL's query. */
    public MyAsyncClass(Context context, int reqCode, String url, HashMap<String, String> queryParams, AsyncInterface listener) {
        this.reqCode = reqCode;
        this.url = url;
        this.queryParams = queryParams;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
    }

    /** Returns null on success, else the error message. */
    @Override
    protected String doInBackground(Void... voids) {
        // A null or unparsable URL fails before any request is made, and onError gets "Invalid
        // URL: " followed by the value.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) return "Invalid URL: " + url;
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (queryParams != null) {
            // addQueryParameter encodes the value and appends it, so a key already in the URL's
            // query is repeated rather than replaced.
            for (Map.Entry<String, String> e : queryParams.entrySet()) urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        RequestBody body = listener.setParams();
        Request.Builder builder = new Request.Builder().url(urlBuilder.build())
                .post(body != null ? body : new FormBody.Builder().build());
        HashMap<String, String> headers = listener.setHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) builder.addHeader(e.getKey(), e.getValue());
        }
        UtilMethods.LogMethod("async_" + reqCode, url);
        try (Response response = client.newCall(builder.build()).execute()) {
            // A non-2xx status, for example 404, gives "Server error 404", and parseJson is not
            // called.
            if (!response.isSuccessful()) return "Server error " + response.code();
            listener.parseJson(response.body().string());
            return null;
        } catch (IOException e) {
            // Some IOExceptions carry no message; toString at least gives the exception class.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) listener.onSuccess();
        else listener.onError(error);
    }
}
