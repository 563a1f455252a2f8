/*
 * Sends form-encoded HTTP GET and POST requests over HttpURLConnection, either blocking the
 * calling thread or on AsyncTask's thread pool with the result handed back through HANDLER. Every
 * request goes through an HttpExecutor, which adds a sign field to the caller's map, sends it, and
 * records status, body or exception in its own HttpResponse. Tagged async requests stay in
 * cancelMap until their callback step so cancel can find them. Cancelling only sets a flag that
 * stops delivery; the network call still runs to its end.
 */
package com.torvidor.common.net;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.os.WeakHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleNetUtils {

    /**
     * Blocks until the request ends; network errors come back inside the HttpResponse rather than
     * as exceptions. Android rejects network use on the main thread, so call this from a worker.
     */
    public static HttpResponse getSync(String url, Map<String, String> params) {
        HttpExecutor httpExecutor = new HttpExecutor();
        httpExecutor.execute(HttpExecutor.GET, url, params);
        return httpExecutor.response;
    }

    public static HttpResponse postSync(String url, Map<String, String> params) {
        HttpExecutor httpExecutor = new HttpExecutor();
        httpExecutor.execute(HttpExecutor.POST, url, params);
        return httpExecutor.response;
    }

    /**
     * Maps each in-flight tagged executor to its tag. It is concurrent because pool threads add
     * and remove entries while cancel may iterate from another thread. Untagged requests are never
     * stored, so they cannot be cancelled.
     */
    private static final Map<HttpExecutor, Object> cancelMap = new ConcurrentHashMap<>();
    private static final WeakHandler HANDLER = new WeakHandler(Looper.getMainLooper());

    public static void get(final String url, final Map<String, String> params, final Object tag, final NetCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpExecutor httpExecutor = new HttpExecutor();
                if (tag != null) {
                    cancelMap.put(httpExecutor, tag);
                }
                httpExecutor.execute(HttpExecutor.GET, url, params);
                callback(tag, httpExecutor, callback);
            }
        });
    }

    public static void post(final String url, final Map<String, String> params, final Object tag, final NetCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpExecutor httpExecutor = new HttpExecutor();
                if (tag != null) {
                    cancelMap.put(httpExecutor, tag);
                }
                httpExecutor.execute(HttpExecutor.POST, url, params);
                callback(tag, httpExecutor, callback);
            }
        });
    }

    public static void cancel(Object tag) {
        Set<Entry<HttpExecutor, Object>> entries = cancelMap.entrySet();
        Iterator<Entry<HttpExecutor, Object>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<HttpExecutor, Object> entry = iterator.next();
            HttpExecutor exe = entry.getKey();
            Object key = entry.getValue();
            // Matches by identity or equals; since null tags never enter the map, cancel(null)
            // matches nothing.
            if (tag == key || (tag != null && tag.equals(key))) {
                // Only flags the executor: its connection keeps running, but callback drops the
                // result.
                exe.cancel();
                iterator.remove();
            }
        }
    }

    public static void cancel() {
        for (HttpExecutor exe : cancelMap.keySet()) {
            exe.cancel();
        }
        cancelMap.clear();
    }

    private static void callback(final Object tag, final HttpExecutor executor, final NetCallback callback) {
        // A cancelled executor was already removed from the map by cancel, so nothing is left to
        // clean up.
        if (executor.cancel) {
            return;
        }
        // After this removal cancel can no longer reach the executor, so the second flag check
        // below only catches a cancel made between the first check and this line.
        cancelMap.remove(executor);
        if (callback == null) {
            return;
        }
        // HANDLER was built with the main Looper, so onResponse is meant to run on the main thread
        // rather than on the pool thread.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (executor.cancel) {
                    return;
                }
                callback.onResponse(tag, executor.response);
            }
        });
    }

    private static class HttpExecutor {
        static final int GET = 1;
        static final int POST = 2;

        /**
         * Filled in by get or post and read by callers only after execute returns.
         */
        HttpResponse response = new HttpResponse();
        boolean cancel;

        void execute(int mode, String url, Map<String, String> params) {
            if (params != null) {
                // The sign is computed over the entries already present and then written into the
                // caller's own map, so the call changes that map; NetParams.param() supplies a
                // fresh copy for this.
                params.put("sign", MapSortSignUtile.GetSign(params, WalletConfig.NETKEY));
            }
            // A null map is only logged; the request is still sent with no parameters and no sign.
            if (params == null) Log.e(" 数据请求  \n ", mode + url + "  \n params == null");
            switch (mode) {
                case GET:
                    get(url, params);
                    break;
                case POST:
                    post(url, params);
                    break;
                default:
                    break;
            }
        }

        void cancel() {
            this.cancel = true;
        }

        void get(String httpUrl, Map<String, String> params) {
            URL url;
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                StringBuilder result = new StringBuilder();
                if (params != null) {
                    StringBuilder builder = new StringBuilder();
                    Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, String> entry = iterator.next();
                        String value = entry.getValue();
                        // Only values are encoded with Uri.encode; keys go in raw, and the loop
                        // leaves a trailing &.
                        builder.append(entry.getKey()).append("=")
                                .append(Uri.encode(value)).append("&");
                    }
                    // Joins the query to the URL, e.g. "/a" becomes "/a?k=v&", "/a?x=1" becomes
                    // "/a?x=1&k=v&", and "/a?" becomes "/a?k=v&".
                    if (httpUrl.contains("?")) {
                        if (!httpUrl.endsWith("?") && !httpUrl.endsWith("&")) {
                            httpUrl += "&" + builder.toString();
                        } else {
                            httpUrl += builder.toString();
                        }
                    } else {
                        httpUrl += "?" + builder.toString();
                    }
                }
                url = new URL(httpUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // The 30000 ms limit covers connecting only; no read timeout is set.
                conn.setConnectTimeout(1000 * 30);
                // Status 400 and above is read from the error stream so the server's error body is
                // still captured; lines are joined with their line breaks dropped.
                reader = new BufferedReader(new InputStreamReader(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response.setStatus(conn.getResponseCode());
                if (response.isSuccess()) {
                    response.setSuccessBody(result.toString());
                } else {
                    response.setFailureBody(result.toString());
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, is stored in the response
                // instead of being thrown, so async callers still get a callback.
                response.setException(e);
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        void post(String httpUrl, Map<String, String> params) {
            URL url;
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                StringBuilder result = new StringBuilder();
                url = new URL(httpUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // setDoOutput must be set before getOutputStream is called, so that the request
                // can carry a body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(1000 * 30);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Charset", "utf-8");
                conn.setConnectTimeout(1000 * 30);
                if (params != null) {
                    StringBuilder builder = new StringBuilder();
                    Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, String> entry = iterator.next();
                        String value = entry.getValue();
                        builder.append(entry.getKey()).append("=").append(Uri.encode(value)).append("&");
                    }
                    // The length is the builder's character count, trailing & included, while the
                    // bytes written come from getBytes in the platform default charset.
                    conn.setRequestProperty("Content-Length", String.valueOf(builder.length()));
                    OutputStream out = conn.getOutputStream();
                    out.write(builder.toString().getBytes());
                    out.flush();
                }
                InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                response.setStatus(conn.getResponseCode());
                if (response.isSuccess()) {
                    response.setSuccessBody(result.toString());
                } else {
                    response.setFailureBody(result.toString());
                }
            } catch (Exception e) {
                response.setException(e);
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
