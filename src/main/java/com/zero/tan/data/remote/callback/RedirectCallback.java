/*
 * Callback receiving the market link that a redirect chain resolved to.
 */
package com.zero.tan.data.remote.callback;

public interface RedirectCallback {
    void onRedirectResolved(String url);
}
