// Stand-in for the outside library class com.transsion.http.HttpClient: fluent asynchronous GET and JSON POST over HttpURLConnection.
package com.transsion.http;

import android.util.Log;

import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.impl.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {

    public static Request get() {
        return new Request("GET");
    }

    public static Request postJson() {
        return new Request("POST");
    }

    /** Builder and request in one: every setter returns this, build() too. */
    public static class Request {
        private final String method;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean log;
        private String url;
        private String content;
        private SSLSocketFactory sslSocketFactory;
        private int connectTimeout = 15000;
        private int readTimeout = 15000;

        Request(String method) {
            this.method = method;
        }

        public Request log(boolean log) {
            this.log = log;
            return this;
        }

        public Request url(String url) {
            this.url = url;
            return this;
        }

        public Request sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Request addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Request connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Request readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Request content(String content) {
            this.content = content;
            return this;
        }

        public Request build() {
            return this;
        }

        public void execute(final StringCallback callback) {
            TranssionPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    int status = 0;
                    try {
                        // '|' (as in the media config's control_params) is quoted: the JDK server
                        // behind the ad server stand-in refuses it, where a real server takes it.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
                        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                        }
                        connection.setRequestMethod(method);
                        connection.setConnectTimeout(connectTimeout);
                        connection.setReadTimeout(readTimeout);
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                        if ("POST".equals(method)) {
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            OutputStream out = connection.getOutputStream();
                            out.write(content == null ? new byte[0] : content.getBytes("UTF-8"));
                            out.close();
                        }
                        status = connection.getResponseCode();
                        String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                        connection.disconnect();
                        if (log) {
                            Log.d("HttpClient", method + " " + url + " -> " + status + " " + body);
                        }
                        callback.deliver(status, body, status < 400 ? null : new IOException("HTTP " + status + " from " + url));
                    } catch (Exception e) {
                        if (log) {
                            Log.d("HttpClient", method + " " + url + " failed: " + e);
                        }
                        callback.deliver(status, null, e);
                    }
                }
            });
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
