/*
 * Runs asynchronous HTTP GET requests through one shared OkHttp client and hands each result back
 * on the main thread. The static get builds a request, and executeRequest enqueues it. OkHttp's
 * background callback then routes the body to deliverSuccess or the error to deliverFailure, and
 * both post to a Handler bound to the main looper. The client and its cookie handler live in a
 * lazily created singleton, so cookies set by one response go out with later requests for as long
 * as that instance lives.
 */
package com.selnovan.newplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

public class HttpManager {

    private Map<String, String> headers = new HashMap<>();
    private OkHttpClient client;
    /**
     * Declared volatile so that the double-checked creation in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile HttpManager instance;
    private Handler mainHandler;

    private HttpManager() {
        client = new OkHttpClient();
        // A null store makes CookieManager use its default in-memory store. The policy accepts a
        // cookie only from the host that set it.
        CookieManager manager = new CookieManager(null,
                CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        client.setCookieHandler(manager);
        // Bound to the main looper so that posted runnables run on the UI thread, not on OkHttp's
        // worker thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                // The second check, inside the lock, stops two threads that both saw null from
                // each creating a client.
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private void requestGet(String url, ResponseCallback callback) {
        // 创建请求,url为字符串类型
        Request request = new Request.Builder().url(url).build();
        // 执行请求
        executeRequest(callback, request);
    }

    public static void get(String url, ResponseCallback callback) {
        getInstance().requestGet(url, callback);
    }

    private void executeRequest(final ResponseCallback callback, Request request) {
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliverFailure(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Reads the whole body into memory as one string. The status code is not
                    // checked, so the body of any response that arrives takes the success path.
                    // Only a read error is reported as a failure.
                    String responseBody = response.body().string();
                    // responseType comes from resolveType, which returns String.class whenever it
                    // returns at all, so this branch runs for every callback that was constructed
                    // without an exception.
                    if (callback.responseType == String.class) {
                        deliverSuccess(responseBody, callback);
                    }
                } catch (IOException e) {
                    deliverFailure(response.request(), e, callback);
                }
            }
        });
    }

    private void deliverFailure(final Request request, final Exception e, final ResponseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback gets no notification; the post still happens, but the runnable
                // does nothing.
                if (callback != null) {
                    callback.onFailure2(request, e);
                }
            }
        });
    }

    private void deliverSuccess(final Object result, final ResponseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public abstract static class ResponseCallback<T> {

        Type responseType;

        public ResponseCallback() {
            // Runs while the subclass is being constructed, so getClass() is the concrete
            // subclass, such as an anonymous new ResponseCallback<String>() {...}.
            responseType = resolveType(getClass());
        }

        static Type resolveType(Class<?> clazz) {
            Type type = clazz.getGenericSuperclass();
            // A subclass that extends ResponseCallback without a type argument has a plain Class
            // as its generic superclass, so it fails here at construction.
            if (type instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterizedType = (ParameterizedType) type;

            return String.class;
        }


        public abstract void onSuccess(T result);

        public abstract void onFailure2(Request request, Exception e);
    }
}
