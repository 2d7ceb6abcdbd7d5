/*
 * Runs one HTTP request per AsyncTask. The URL, plus an optional form body that switches the
 * request to POST, is fetched in doInBackground. onPostExecute then maps the outcome to one
 * callback method on the main thread. Both entry points return the already started task.
 */
package com.velbevan.httpmanager;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Each call needs a new task because an AsyncTask runs only once; with plain execute, tasks
     * run one after another.
     */
    public static AsyncTaskHttpGetRequest requestUrl(String url, HttpApiManager.HttpApiResponseCallback callback){
        AsyncTaskHttpGetRequest req = new AsyncTaskHttpGetRequest(callback);
        req.execute(url);
        return req;
    }

    /** Sends form as a POST body, so that what it holds stays out of the URL. */
    public static AsyncTaskHttpGetRequest postUrl(String url, String form, HttpApiManager.HttpApiResponseCallback callback){
        AsyncTaskHttpGetRequest req = new AsyncTaskHttpGetRequest(callback);
        req.execute(url, form);
        return req;
    }

    /**
     * One instance per request; mBody holds the reply text only after a 200.
     */
    public static class AsyncTaskHttpGetRequest extends AsyncTask<String, Void, Integer> {
        private final HttpApiManager.HttpApiResponseCallback mCallback;
        private String mBody;

        AsyncTaskHttpGetRequest(HttpApiManager.HttpApiResponseCallback callback){
            mCallback = callback;
        }

        @Override
        protected Integer doInBackground(String... urlAndForm) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(urlAndForm[0]).openConnection();
                conn.setConnectTimeout(HttpService.DEFAULT_TIME_OUT);
                conn.setReadTimeout(HttpService.DEFAULT_TIME_OUT);
                // A second argument makes this a POST whose body is the form sent exactly as
                // given, so callers must pass it already URL-encoded.
                if (urlAndForm.length > 1){
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(urlAndForm[1].getBytes("UTF-8"));
                    out.close();
                }
                // getResponseCode sends the request and waits for the status. The body is read
                // only for a 200, otherwise mBody stays null.
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    byte[] buf = new byte[4096];
                    // Reads in 4096-byte chunks until read returns -1. Decoding only once at the
                    // end keeps UTF-8 characters that are split across chunks intact.
                    for (int n; (n = in.read(buf)) != -1; ){
                        out.write(buf, 0, n);
                    }
                    in.close();
                    mBody = out.toString("UTF-8");
                }
                return code;
            } catch (Exception e) {
                e.printStackTrace();
                // Null marks any failure to connect, send or read, including a timeout.
                return null;
            } finally {
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Null becomes a network error and 200 passes the body on. Any other status, such as
            // 500, becomes a server error with no body.
            if (code == null){
                mCallback.onNetworkError();
            }else if (code == HttpURLConnection.HTTP_OK){
                mCallback.onApiReponse(mBody);
            }else{
                mCallback.onServerError();
            }
        }
    }
}
