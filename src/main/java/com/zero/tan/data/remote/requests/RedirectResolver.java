package com.zero.tan.data.remote.requests;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.pool.TranssionPoolManager;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.data.remote.callback.RedirectCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class RedirectResolver {
    /** Hops followed before a chain that reaches no store link is given up. */
    private static final int MAX_REDIRECTS = 20;
    /**
     * Holds the latest hop's connection, so the pool task can disconnect it after resolveRedirect
     * returns.
     */
    private HttpURLConnection connection = null;
    TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
        }
    } };

    private void resolveRedirect(final String startUrl, final RedirectCallback callback, int hops) {
        // Spaces are removed, not encoded, before the URL is opened.
        final String url = startUrl.replace(" ", "");

        try {
            // Below KitKat, the request asks the server to close the connection instead of keeping
            // it alive.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Connection", "close");
            }else{
                connection = (HttpURLConnection) new URL(url).openConnection();
            }

            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            // Automatic redirects must stay off; otherwise the Location header of each hop would
            // never be visible here.
            connection.setInstanceFollowRedirects(false);
            connection.connect();

            int code = connection.getResponseCode();
            // Only 302 and 301 continue the chain. Codes such as 303 or 307 are logged and end it.
            if (HttpURLConnection.HTTP_MOVED_TEMP == code || HttpURLConnection.HTTP_MOVED_PERM == code) {
                String redirectUrl = connection.getHeaderField("Location");
                AdLogUtil.TAN.d("appsflyer地址转换 location:" + redirectUrl);

                if (!TextUtils.isEmpty(redirectUrl)) {
                    AdLogUtil.TAN.d("http redirect url is:" + redirectUrl);
                    if(redirectUrl != null && redirectUrl.startsWith("market://")){
                        if (null != callback) {
                            callback.onRedirectResolved(redirectUrl);
                        }
                    }else if (redirectUrl != null && redirectUrl.startsWith("https://play.google.com/store/apps/")){
                        String marketUrl = redirectUrl.replaceAll("https://play.google.com/store/apps/", "market://");
                        if (null != callback) {
                            callback.onRedirectResolved(marketUrl);
                        }
                    }else if (hops < MAX_REDIRECTS) {
                        // Keep following redirects until a store link is reached
                        connection.disconnect();
                        // hops starts at 0 and recursion stops once it reaches MAX_REDIRECTS, so
                        // at most 21 requests are made per chain.
                        resolveRedirect(redirectUrl, callback, hops + 1);
                    }
                }
            } else {
                AdLogUtil.TAN.w("地址转换code:" + code);
            }

        } catch (Exception e) {
            // On failure the current hop's connection is closed and the callback is not called.
            if (connection != null) {
                connection.disconnect();
            }
            AdLogUtil.TAN.w("地址转换失败:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns at once. The whole chain runs as one pool task, and the callback is invoked from
     * inside that task.
     */
    public void resolveAsync(final String url, final RedirectCallback callback) {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
           public void run() {
              resolveRedirect(url, callback, 0);
              if (connection != null) {
                  connection.disconnect();
              }
           }
        });
    }
}
