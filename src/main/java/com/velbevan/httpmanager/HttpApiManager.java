/*
 * The three outcomes a request reports; HttpUtils calls one of them on the main thread once a
 * request finishes.
 */
package com.velbevan.httpmanager;

public class HttpApiManager {

    public interface HttpApiResponseCallback {
        void onApiReponse(String s);

        void onServerError();

        void onNetworkError();
    }
}
